/*
 * Tree node of kind 21. Attribute id 2 sets title, 26 sets link and 27 sets subtitle, and other
 * ids are ignored.
 */
package com.valsalia.xml;

class HeaderNode extends AstNode{
  protected String title,subtitle,link;
  ListNode listNode;

  
  protected HeaderNode(SchemaDecl schemaDecl)throws XmlException{ 
    super(schemaDecl,21);
    }
  

  protected void setAttribute(int id,String text)throws XmlException{
    switch (id) {
      case 2:
        this.title=text; 
        break;
      case 26:
        this.link=text; 
        break;
      case 27:
        this.subtitle=text; 
        break;
      }
    }      
  

  /**
   * At most one kind-23 child is kept as listNode; a repeat throws with "1", and every other kind
   * throws with "3".
   */
  protected void addChild(AstNode child)throws XmlException{
    switch (child.kind) {
      case 23:
        if (this.listNode!=null) 
          throw new XmlException(2,"1",this.nodeName+" doesn't allow more than one "+child.nodeName);
        this.listNode=(ListNode)child;
        break;
      default:
        throw new XmlException(2,"3",this.nodeName+" doesn't allow sub "+child.nodeName);
      }
    }



  }//end of class HeaderNode
