/*
 * Tree node of kind 17. Attribute ids 2 and 5 set id and title, and ids 6 and 24 set description
 * and hint after filterText.
 */
package com.valsalia.xml;

import com.valsalia.global.ObjectList;

class ItemNode extends AstNode{
  protected String id;
  protected String title,description,hint;
  ListNode listNode;
  SchemaNotationNode detailNode;
  ObjectList items;
  

  protected ItemNode(SchemaDecl schemaDecl)throws XmlException{ 
    super(schemaDecl,17);
    }
  

  protected void setAttribute(int id,String text)throws XmlException{
    switch (id) {
      case 2:
        this.id=text; 
        break;
      case 5:
        this.title=text; 
        break;
      case 6:
        this.description=filterText(text);
        break;
      case 24:
        this.hint=filterText(text);
        break;
      }
    }      
  

  /**
   * Kind-19 children gather in items in arrival order, while kinds 18 and 23 fill single slots. A
   * repeat throws with "1", and any other kind throws with "3". Messages include title as set so
   * far, which prints as "null" if no id-5 attribute came first.
   */
  protected void addChild(AstNode child)throws XmlException{
    switch (child.kind) {
      case 19:
        if (items==null) items=new ObjectList();
        items.add(child);
        break;
      case 18:
        if (this.detailNode!=null) 
          throw new XmlException(2,"1",this.nodeName+" doesn't allow more than one "+child.nodeName);
        this.detailNode=(SchemaNotationNode)child;
        break;
      case 23:
        if (this.listNode!=null) 
          throw new XmlException(2,"1",this.nodeName+" "+this.title+" doesn't allow more than one "+child.nodeName);
        this.listNode=(ListNode)child;
        break;
      default:
        throw new XmlException(2,"3",this.nodeName+" "+this.title+" doesn't allow sub "+child.nodeName);
      }
    }



  }//end of class ItemNode
