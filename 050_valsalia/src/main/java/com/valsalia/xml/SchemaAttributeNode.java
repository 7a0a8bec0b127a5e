/*
 * Parse-tree node for a schema attribute declaration. The parser feeds it string attributes by
 * numeric kind and then its child nodes. Unknown attribute kinds are dropped silently. Any child
 * other than a single kind-23 annotation raises XmlException.
 */
package com.valsalia.xml;

class SchemaAttributeNode extends AstNode {

   protected String name;    
   protected String typeName;       
   protected String defaultValue;   
   ListNode annotation;   

   protected SchemaAttributeNode(SchemaDecl schema) throws XmlException {
      super(schema, 18);
   }

   @Override
   protected void setAttribute(int kind, String value) throws XmlException {
      switch(kind) {
         case 2:
            name = value;
            break;
         case 25:
            typeName = value;
            break;
         case 26:
            this.defaultValue = value;
            break;
         default:
            break;
      }
   }

   @Override
   protected void addChild(AstNode node) throws XmlException {
      switch(node.kind) {
         case 23:
            // A second annotation fails with code "1". Any other child kind fails with code "3".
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
