/*
 * Holds one alternative element of a schema. setAttribute stores its test, type,
 * xpathDefaultNamespace and code-2 values as strings. addChild attaches at most one annotation and
 * at most one inline type child, which may be complex or simple but never both. Any other child
 * kind is rejected with an XmlException.
 */
package com.valsalia.xml;

/**
 * Represents a type alternative collected from the schema document.
 */
class Alternative extends AstNode {
   protected String test;
   protected String xpathDefaultNamespace;
   protected String type;
   protected String name;
   ListNode annotation;
   SchemaComplexTypeNode simpleType;
   ElementNode complexType;

   protected Alternative(SchemaDecl schema) throws XmlException {
      // Kind 20 is ALTERNATIVE in SchemaConstants, and elementNames[20] gives the xs:alternative
      // tag used in nodeName-based messages.
      super(schema, 20);
   }

   @Override
   protected void setAttribute(int attribute, String value) throws XmlException {
      // Attribute codes not listed fall to the empty default and are ignored; only the type value
      // goes through filterText.
      switch(attribute) {
      case 2:
         this.name = value;
         return;
      case 8:
         this.type = this.filterText(value);
         return;
      case 26:
         this.xpathDefaultNamespace = value;
         return;
      case 27:
         this.test = value;
         return;
      default:
      }
   }

   @Override
   protected void addChild(AstNode child) throws XmlException {
      // createComponent builds kind 3 children as ElementNode and kind 26 children as
      // SchemaComplexTypeNode, which is why the casts below match. Error code 1 marks a repeat or
      // a clash, and code 3 a child kind that is not allowed.
      switch(child.kind) {
      case 3:
         if (this.complexType != null) {
            throw new XmlException(2, "1", this.nodeName + " doesn't allow more than one " + child.nodeName);
         }

         if (this.simpleType != null) {
            throw new XmlException(2, "1", this.nodeName + " doesn't allow coexistence of " + child.nodeName + " and " + this.simpleType.nodeName);
         }

         this.complexType = (ElementNode)child;
         return;
      case 23:
         if (this.annotation != null) {
            throw new XmlException(2, "1", this.nodeName + " doesn't allow more than one " + child.nodeName);
         }

         this.annotation = (ListNode)child;
         return;
      case 26:
         if (this.simpleType != null) {
            throw new XmlException(2, "1", this.nodeName + " doesn't allow more than one " + child.nodeName);
         }

         if (this.complexType != null) {
            throw new XmlException(2, "1", this.nodeName + " doesn't allow coexistence of " + child.nodeName + " and " + this.complexType.nodeName);
         }

         this.simpleType = (SchemaComplexTypeNode)child;
         return;
      default:
         throw new XmlException(2, "3", this.nodeName + " doesn't allow sub " + child.nodeName);
      }
   }
}
