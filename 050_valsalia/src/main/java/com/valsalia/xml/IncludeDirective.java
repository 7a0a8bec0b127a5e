/*
 * Records an include directive. setAttribute keeps the code-2 value as identifier and stores
 * schemaLocation (code 44) unfiltered, ignoring other attributes. addChild accepts only a single
 * annotation child, throwing XmlException code 1 on a second one and code 3 on any other kind.
 */
package com.valsalia.xml;

/**
 * Represents an XSD include directive collected from the schema document.
 */
class IncludeDirective extends AstNode {
   protected String schemaLocation;
   protected String identifier;
   protected ListNode annotation;

   protected IncludeDirective(SchemaDecl schema) throws XmlException {
      // Kind 32 is INCLUDE, whose elementNames entry is xs:include.
      super(schema, 32);
   }

   @Override
   protected void setAttribute(int attribute, String value) throws XmlException {
      switch(attribute) {
      case 2:
         this.identifier = value;
         return;
      case 44:
         this.schemaLocation = value;
         return;
      default:
      }
   }

   @Override
   protected void addChild(AstNode child) throws XmlException {
      switch(child.kind) {
      case 23:
         if (this.annotation != null) {
            throw new XmlException(2, "1", this.nodeName + " doesn't allow more than one " + child.nodeName);
         }

         this.annotation = (ListNode)child;
         return;
      default:
         throw new XmlException(2, "3", this.nodeName + " doesn't allow sub " + child.nodeName);
      }
   }
}
