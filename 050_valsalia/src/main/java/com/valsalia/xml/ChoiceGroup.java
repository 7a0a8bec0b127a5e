/*
 * Builds a choice group. setAttribute records the code-2 name and the occurrence bounds, both of
 * which default to 1. addChild keeps element, group, choice, sequence and any children in
 * particles in arrival order, accepts a single annotation, and throws for any other kind.
 */
package com.valsalia.xml;

/**
 * Represents a choice group collected from the schema document.
 */
class ChoiceGroup extends AstNode {
   protected ListNode annotation;
   protected int maxOccurs = 1;
   protected com.valsalia.global.ObjectList particles;
   protected String name;
   protected int minOccurs = 1;

   protected ChoiceGroup(SchemaDecl schema) throws XmlException {
      super(schema, 11);
   }

   @Override
   protected void setAttribute(int attribute, String value) throws XmlException {
      switch(attribute) {
      case 2:
         this.name = value;
         return;
      case 18:
         // -1 stands for an unbounded maximum
         if (value.equals("unbounded")) {
            this.maxOccurs = -1;
         } else {
            this.maxOccurs = BooleanParser.parseNonNegativeInt(value);
         }

         return;
      case 19:
         // minOccurs has no unbounded branch, so the string unbounded is passed to
         // parseNonNegativeInt as is.
         this.minOccurs = BooleanParser.parseNonNegativeInt(value);
         return;
      default:
      }
   }

   @Override
   protected void addChild(AstNode child) throws XmlException {
      switch(child.kind) {
      case 2:
      case 9:
      case 11:
      case 12:
      case 13:
         // particles is created on the first particle child, so it stays null for a choice with no
         // particles.
         if (this.particles == null) {
            this.particles = new com.valsalia.global.ObjectList();
         }

         this.particles.add(child);
         return;
      case 23:
         if (this.annotation != null) {
            throw new XmlException(2, "1", this.nodeName + " doesn't allow more than one " + child.nodeName);
         }

         this.annotation = (ListNode)child;
         return;
      }

      // Reached only by kinds that the switch did not return for; code 3 marks a disallowed child.
      throw new XmlException(2, "3", this.nodeName + " doesn't allow sub " + child.nodeName);
   }
}
