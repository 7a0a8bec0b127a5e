/*
 * Parse-tree node for a simple type. Its name comes from kind-2 attributes and its uri from kind
 * 32 after filterText. It accepts one annotation and one kind-26 complex type as children.
 */
package com.valsalia.xml;

class SchemaSimpleTypeNode extends AstNode {

   protected String name;    
   protected String uri;
   protected ListNode annotation;
   /**
    * Holds a SchemaComplexTypeNode, whose own simpleContent field holds this type, so the two
    * classes can nest.
    */
   protected SchemaComplexTypeNode complexType;
     
   protected SchemaSimpleTypeNode(SchemaDecl context) throws XmlException {
      super(context, 28);
   }

   @Override
   protected void setAttribute(int kind, String value) throws XmlException {
      switch(kind) {
         case 2:
            name = value;
            break;
         case 32:
            // Unlike the name, the value passes through the inherited filterText before it is
            // stored.
            uri = filterText(value);
            break; 
         default:
            break;
      }
   }

   @Override
   protected void addChild(AstNode node) throws XmlException {
      // Each of the two child kinds may appear once; a repeat fails with code "1". Unlisted kinds
      // fail with code "3".
      switch(node.kind) {
         case 23:
            if (annotation != null) {
               throw new XmlException(2, "1", nodeName + " doesn't allow more than one " + node.nodeName);
            }
            annotation = (ListNode) node;
            break;   
         case 26:
            if (complexType != null) {
               throw new XmlException(2, "1", nodeName + " doesn't allow more than one " + node.nodeName);
            }
            complexType = (SchemaComplexTypeNode) node;
            break;
         default: 
            throw new XmlException(2, "3", nodeName + " doesn't allow sub " + node.nodeName);
      }
   }

}
