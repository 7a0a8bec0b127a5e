/*
 * Tree node of kind 19. Attribute ids 2, 25 and 26 set id, title and link, and any other id is
 * ignored.
 */
package com.valsalia.xml;

class FooterNode extends AstNode{
  protected String id,title,link;
  ListNode listNode;

  
  protected FooterNode(SchemaDecl schemaDecl)throws XmlException{ 
    super(schemaDecl,19);
    }
  

  protected void setAttribute(int id,String text)throws XmlException{
    switch (id) {
      case 2:
        this.id=text; 
        break;
      case 25:
        this.title=text; 
        break;
      case 26:
        this.link=text; 
        break;
      }
    }      
  

  /**
   * Accepts a single kind-23 child as listNode; a second one throws with "1", and any other kind
   * throws with "3".
   */
  protected void addChild(AstNode child)throws XmlException{
    switch (child.kind) {
      case 23:
        if (listNode!=null) 
          throw new XmlException(2,"1",this.nodeName+" doesn't allow more than one "+child.nodeName);
        this.listNode=(ListNode)child;
        break;
      default:
        throw new XmlException(2,"3",this.nodeName+" doesn't allow sub "+child.nodeName);
      }
    }



  }//end of class FooterNode
