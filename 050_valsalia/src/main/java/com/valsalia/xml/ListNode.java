/*
 * Tree node of kind 23 whose id-2 attribute sets name. It collects kinds 24 and 25 together in
 * childList in arrival order.
 */
package com.valsalia.xml;

import com.valsalia.global.ObjectList;

class ListNode extends AstNode{
  protected String name;
  ObjectList childList;
  

  protected ListNode(SchemaDecl schemaDecl)throws XmlException{ 
    super(schemaDecl,23);
    }
  

  protected void setAttribute(int id,String text)throws XmlException{
    switch (id) {
      case 2:
        this.name=text; 
        break;
      }
    }      
  

  /**
   * The return inside the case skips the throw, so only kinds other than 24 and 25 reach it.
   */
  protected void addChild(AstNode child)throws XmlException{
    switch (child.kind) {
      case 24:
      case 25:
        if (this.childList==null) this.childList=new ObjectList();
        this.childList.add(child);
        return;
      }
    throw new XmlException(2,"3",this.nodeName+" doesn't allow sub "+child.nodeName);
    }



  }//end of class ListNode
