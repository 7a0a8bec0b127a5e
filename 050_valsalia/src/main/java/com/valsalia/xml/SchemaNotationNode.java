/*
 * Parse-tree node for a schema notation. It keeps the name, the public id and the system id from
 * string attributes of kinds 2, 27 and 26. A single annotation is its only allowed child.
 */
package com.valsalia.xml;

class SchemaNotationNode extends AstNode {

   protected String name;    
   protected String publicId;
   protected String systemId;
   ListNode annotation;

   protected SchemaNotationNode(SchemaDecl schema) throws XmlException {
      super(schema, 21); 
   }

   @Override
   protected void setAttribute(int kind, String value) throws XmlException {
      // Other kinds are ignored. Kind 26 here fills systemId, while the same number fills
      // defaultValue in SchemaAttributeNode, so kind numbers only mean something within each node
      // class.
      switch(kind) {
         case 2:
            name = value;
            break;
         case 27:
            publicId = value;
            break; 
         case 26:
            systemId = value;
            break;
         default:
            break;
      }
   }

   @Override
   protected void addChild(AstNode node) throws XmlException {
      // A second annotation fails with code "1"; any other child fails with code "3".
      switch(node.kind) {
         case 23:
            if (annotation != null) {
               throw new XmlException(2, "1", nodeName + " doesn't allow more than one " + node.nodeName);
            }
            annotation = (ListNode) node;
            break;   
         default: 
            throw new XmlException(2, "3", nodeName + " doesn't allow sub " + node.nodeName);
      }
   }   
}
