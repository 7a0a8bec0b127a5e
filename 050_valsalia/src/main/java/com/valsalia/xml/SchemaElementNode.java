/*
 * Parse-tree node for a schema element declaration. It keeps the name and default value from
 * string attributes and the block flags from int kind 23. It accepts one annotation child and no
 * other children. Attribute kinds not listed are ignored.
 */
package com.valsalia.xml;

import com.valsalia.global.ObjectList;

class SchemaElementNode extends AstNode {

   protected String name;
   /**
    * Declared as Object, but setAttribute stores only the raw String given for kind 20.
    */
   protected Object defaultValue;
   protected ObjectList minOccursRef;
   protected ObjectList maxOccursRef;
   protected int blockFlags;
   protected ListNode annotation;

   protected SchemaElementNode(SchemaDecl schema) throws XmlException {
      super(schema, 14);
   }

   @Override
   protected void setAttribute(int kind, String value) throws XmlException {
      switch(kind) {
         case 2:
            name = value;
            break;
         case 20:
            this.defaultValue = value;
            break; 
         default:
            break;
      }
   }

   @Override
   protected void setIntAttribute(int kind, int value) throws XmlException {
      // Only int kind 23 is kept. Other kinds, including 13, which the complex-type node uses for
      // its block flags, fall through unchanged.
      switch(kind) {
         case 23:
            this.blockFlags = value;
            break;
         default:
            break;
      }
   }

   @Override
   protected void addChild(AstNode node) throws XmlException {
      // Any child kind other than a single annotation is rejected with code "3". A second
      // annotation is rejected with code "1".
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
