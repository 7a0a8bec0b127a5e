/*
 * Tree node of kind 27 that sorts each child into a slot by its kind. Kinds 23, 26, 14 and 7 each
 * fill one slot, and kinds 9 to 12 share a single slot. Kind 21 goes to footerItems, kinds 1 and 8
 * to innerItems, and kinds 36 to 51 to bodyItems.
 */
package com.valsalia.xml;

import com.valsalia.global.ObjectList;

class GroupNode extends AstNode{
  protected String groupName,id;
  protected ListNode listNode;
  protected SchemaComplexTypeNode extraNode;
  protected ObjectList bodyItems,innerItems;
  protected SchemaElementNode optionNode;
  protected ObjectList footerItems;
  protected ComplexNode kNode;
  protected AstNode child;
  
  
  protected GroupNode(SchemaDecl schemaDecl)throws XmlException{ 
    super(schemaDecl,27);
    }
  

  /**
   * Only ids 2 and 16 are stored, with groupName passed through filterText; any other id is
   * ignored without error.
   */
  protected void setAttribute(int id,String text)throws XmlException{
    switch (id) {
      case 2:
        this.id=text; 
        break;
      case 16:
        this.groupName=filterText(text);
        break;
      }
    }      
  

  /**
   * A single-slot kind arriving twice throws with "1", and any unlisted kind throws with "3".
   * Because kinds 9 to 12 share child, a kind-9 child followed by a kind-12 child also throws.
   */
  protected void addChild(AstNode child2)throws XmlException{
    switch (child2.kind) {
      case 23:
        if (this.listNode!=null) 
          throw new XmlException(2,"1",this.nodeName+" doesn't allow more than one "+child2.nodeName);
        this.listNode=(ListNode)child2;
        break;
      case 26:
        if (this.extraNode!=null) 
          throw new XmlException(2,"1",this.nodeName+" doesn't allow more than one "+child2.nodeName);
        this.extraNode=(SchemaComplexTypeNode)child2;
        break;
      case 14:
        if (this.optionNode!=null) 
          throw new XmlException(2,"1",this.nodeName+" doesn't allow more than one "+child2.nodeName);
        this.optionNode=(SchemaElementNode)child2;
        break;
      case 21:
        // The lists are created on first use, so a null list means no child of those kinds
        // arrived; each list keeps arrival order.
        if (this.footerItems==null) this.footerItems=new ObjectList();
        this.footerItems.add(child2);
        break;
      case 1:
      case 8:
        if (this.innerItems==null) this.innerItems=new ObjectList();
        this.innerItems.add(child2);
        break;
      case 7:
        if (this.kNode!=null) 
          throw new XmlException(2,"1",this.nodeName+" doesn't allow more than one "+child2.nodeName);
        this.kNode=(ComplexNode)child2;
        break;
      case 9:
      case 10:
      case 11:
      case 12:
        if (this.child!=null) 
          throw new XmlException(2,"1",this.nodeName+" doesn't allow more than one "+child2.nodeName);
        this.child=child2;
        break;
      case 36:
      case 37:
      case 38:
      case 39:
      case 40:
      case 41:
      case 42:
      case 43:
      case 44:
      case 45:
      case 46:
      case 47:
      case 48:
      case 49:
      case 50:
      case 51:
        if (this.bodyItems==null) this.bodyItems=new ObjectList();
        this.bodyItems.add(child2);
        break;
      default:
        throw new XmlException(2,"3",this.nodeName+" doesn't allow sub "+child2.nodeName);
      }
    }



  }//end of class GroupNode
