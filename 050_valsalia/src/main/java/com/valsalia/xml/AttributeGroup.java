/*
 * Collects an attribute group declaration. setAttribute stores the code-2 value in identifier,
 * keeps the name, and filters the ref. addChild accepts one annotation at any time; once a name is
 * set, it also takes any number of attribute and attribute-group children in arrival order plus at
 * most one anyAttribute. The name check runs as each child arrives, so the name must be set before
 * content children are added.
 */
package com.valsalia.xml;

/**
 * Represents an attribute group collected from the schema document.
 */
class AttributeGroup extends AstNode {
   protected SchemaElementNode anyAttribute;
   protected com.valsalia.global.ObjectList particles;
   protected String ref;
   protected ListNode annotation;
   protected String identifier;
   protected String name;

   protected AttributeGroup(SchemaDecl schema) throws XmlException {
      super(schema, 8);
   }

   @Override
   protected void setAttribute(int attribute, String value) throws XmlException {
      switch(attribute) {
      case 2:
         this.identifier = value;
         return;
      case 5:
         this.name = value;
         return;
      case 6:
         this.ref = this.filterText(value);
         return;
      default:
      }
   }

   @Override
   protected void addChild(AstNode child) throws XmlException {
      // Kind 23 is ANNOTATION; it is accepted even while name is null, so a group with only a ref
      // may still carry one.
      if (child.kind == 23) {
         if (this.annotation != null) {
            throw new XmlException(2, "1", this.nodeName + " " + this.name + " doesn't allow more than one " + child.nodeName);
         }

         this.annotation = (ListNode)child;
      } else {
         // only a named group may have content
         if (this.name == null) {
            throw new XmlException(2, "3", this.nodeName + " " + this.name + " doesn't allow sub " + child.nodeName);
         }

         switch(child.kind) {
         // Kinds 1 and 8 are ATTRIBUTE and ATTRIBUTE_GROUP; particles is created lazily, so it
         // stays null for a group with no such children.
         case 1:
         case 8:
            if (this.particles == null) {
               this.particles = new com.valsalia.global.ObjectList();
            }

            this.particles.add(child);
            return;
         case 14:
            if (this.anyAttribute != null) {
               throw new XmlException(2, "1", this.nodeName + " " + this.name + " doesn't allow more than one " + child.nodeName);
            }

            this.anyAttribute = (SchemaElementNode)child;
            return;
         default:
            throw new XmlException(2, "3", this.nodeName + " " + this.name + " doesn't allow sub " + child.nodeName);
         }
      }
   }
}
