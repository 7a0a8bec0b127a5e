/*
 * Parse-tree node for a named model group. It takes its name from kind-2 attributes and accepts
 * one annotation plus one content child. The content child is either a kind-27 GroupNode or a
 * kind-5 node cast to SchemaImportNode, never both. Any other child raises XmlException with code
 * "3".
 */
package com.valsalia.xml;

class SchemaGroupNode extends AstNode {

   protected String name;    
   protected ListNode annotation;
   protected GroupNode modelGroup;
   /**
    * Filled from a kind-5 child and cast to SchemaImportNode, so a kind-5 node of another class
    * fails with ClassCastException.
    */
   protected SchemaImportNode allGroup;

   protected SchemaGroupNode(SchemaDecl schema) throws XmlException {
      super(schema, 4);
   }

   @Override
   protected void setAttribute(int kind, String value) throws XmlException {
      switch(kind) {
         case 2:
            name = value;
            break;
         default:
            break;
      }
   }

   @Override
   protected void addChild(AstNode node) throws XmlException {
      // The checks mirror each other: each content case rejects its own duplicate first and then
      // the other content field. Adding a group after the kind-5 child therefore reports
      // coexistence and names the stored node.
      switch(node.kind) {
         case 23:
            if (annotation != null) {
               throw new XmlException(2, "1", nodeName + " doesn't allow more than one " + node.nodeName);
            }
            annotation = (ListNode) node;
            break;   
         case 27:
            if (this.modelGroup != null) {
               throw new XmlException(2, "1", nodeName + " doesn't allow more than one " + node.nodeName);
            }
            // Adding the kind-5 child after a group fails in its own case below, so whichever
            // child came first stays stored.
            if (this.allGroup != null) {
               throw new XmlException(2, "1", nodeName + " doesn't allow coexistence of " + node.nodeName + " and " + this.allGroup.nodeName);
            }
            modelGroup = (GroupNode) node;
            break;
         case 5:
            if (this.allGroup != null) {
               throw new XmlException(2, "1", nodeName + " doesn't allow more than one " + node.nodeName);
            }
            if (this.modelGroup != null) {
               throw new XmlException(2, "1", nodeName + " doesn't allow coexistence of " + node.nodeName + " and " + this.modelGroup.nodeName);
            }
            allGroup = (SchemaImportNode) node;
            break;   
         default: 
            throw new XmlException(2, "3", nodeName + " doesn't allow sub " + node.nodeName);
      }
   }

}
