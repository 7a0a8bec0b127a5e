/*
 * Tree node of kind 1. String attributes arrive through setAttribute, and ids 4 and 9 come as ints
 * through setIntAttribute into width and size.
 */
package com.valsalia.xml;

class NamedNode extends AstNode{
  protected String name,type,description,label,pattern,format,encodedValue;
  protected int width,size;
  protected boolean enabled2;
  protected ListNode listNode;
  protected SchemaComplexTypeNode extraNode;

  
  protected NamedNode(SchemaDecl schemaDecl)throws XmlException{ 
    super(schemaDecl,1);
    }
  

  /**
   * Ids 6 and 8 pass through filterText, and id 10 is parsed by BooleanParser into enabled2; ids
   * not listed are ignored.
   */
  protected void setAttribute(int id,String text)throws XmlException{
    switch (id) {
      case 1:
        name=text; 
        break;
      case 2:
        description=text; 
        break;
      case 3:
        type=text; 
        break;
      case 5:
        label=text; 
        break;
      case 6:
        pattern=filterText(text);
        break;
      case 7:
        format=text; 
        break;
      case 8:
        encodedValue=filterText(text);                  
        break;
      case 10:
        this.enabled2=BooleanParser.parseBoolean(text);                 
        break;
      }
    }      
  

  protected void setIntAttribute(int id,int value)throws XmlException{
    switch (id) {
      case 4:
        width=value;
        break;
      case 9:
        size=value;
        break;
      }
    }      
  

  /**
   * Kinds 23 and 26 each fill one slot; a second child of either kind throws with "1", and any
   * other kind throws with "3". Messages include label, which prints as "null" if no id-5
   * attribute has been set.
   */
  protected void addChild(AstNode child)throws XmlException{
    switch (child.kind) {
      case 23:
        if (this.listNode!=null) 
          throw new XmlException(2,"1",this.nodeName+" "+this.label+" doesn't allow more than one "+child.nodeName);
        this.listNode=(ListNode)child;
        break;
      case 26:
        if (this.extraNode!=null) 
          throw new XmlException(2,"1",this.nodeName+" "+this.label+" doesn't allow more than one "+child.nodeName);
        this.extraNode=(SchemaComplexTypeNode)child;
        break;
      default:
        throw new XmlException(2,"3",this.nodeName+" "+this.label+" doesn't allow sub "+child.nodeName);
      }
    }



  }//end of class NamedNode
