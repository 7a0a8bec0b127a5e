/*
 * Schema component of type 26 that holds an occurrence number, a name, a value and its child
 * components. The addChild checks allow a ContentGroup (23) at most once. They also allow at most
 * one of the children of type 27, 28 or 29, since each excludes the other two. Fields are written
 * and read back in one fixed order.
 */
package com.valsalia.xml;

import com.dorlafen.global.ParseContext;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ContentModel extends SchemaComponent {
   protected transient int occurrence;
   protected transient String name;
   protected transient String value;
   protected transient ContentGroup contentGroup;
   protected transient ElementDecl2 choice;
   protected transient ElementSpec elementSpec;
   protected transient SchemaRestriction mixed;

   protected ContentModel(ParseContext context) throws XQueryException {
      super(context, 26);
   }

   /**
    * Attribute 2 sets the name and 5 the value; other codes are ignored.
    */
   protected void setStringAttribute(int attribute, String text) throws XQueryException {
      switch(attribute) {
      case 2:
         this.name = text;
         break;
      case 5:
         this.value = text;
      }

   }

   /**
    * Only attribute 13 is kept, as the occurrence number; other codes are ignored.
    */
   protected void setIntAttribute(int attribute, int number) throws XQueryException {
      switch(attribute) {
      case 13:
         this.occurrence = number;
      default:
      }
   }

   protected void addChild(SchemaComponent child) throws XQueryException {
      // A repeat of the same child type, or two types from 27–29 together, raises XQueryException
      // code "1"; a child type outside 23, 27, 28 and 29 raises code "3". For example a 28 after a
      // 27 fails on the coexistence check, while a 23 after a 27 is accepted.
      switch(child.componentType) {
      case 23:
         // The group check stands alone, so a group can sit beside any one of the other three.
         if (this.contentGroup != null) {
            throw new XQueryException(787202, "1", this.getComponentName() + " doesn't allow more than one " + child.getComponentName());
         }

         this.contentGroup = (ContentGroup)child;
         break;
      case 27:
         // The duplicate check runs before the coexistence checks, so a second 27 reports "more
         // than one" rather than coexistence.
         if (this.choice != null) {
            throw new XQueryException(787202, "1", this.getComponentName() + " doesn't allow more than one " + child.getComponentName());
         }

         if (this.elementSpec != null) {
            throw new XQueryException(787202, "1", this.getComponentName() + " doesn't allow coexistence of " + child.getComponentName() + " and " + this.elementSpec.getComponentName());
         }

         if (this.mixed != null) {
            throw new XQueryException(787202, "1", this.getComponentName() + " doesn't allow coexistence of " + child.getComponentName() + " and " + this.mixed.getComponentName());
         }

         this.choice = (ElementDecl2)child;
         break;
      case 28:
         if (this.elementSpec != null) {
            throw new XQueryException(787202, "1", this.getComponentName() + " doesn't allow more than one " + child.getComponentName());
         }

         if (this.choice != null) {
            throw new XQueryException(787202, "1", this.getComponentName() + " doesn't allow coexistence of " + child.getComponentName() + " and " + this.choice.getComponentName());
         }

         if (this.mixed != null) {
            throw new XQueryException(787202, "1", this.getComponentName() + " doesn't allow coexistence of " + child.getComponentName() + " and " + this.mixed.getComponentName());
         }

         this.elementSpec = (ElementSpec)child;
         break;
      case 29:
         if (this.mixed != null) {
            throw new XQueryException(787202, "1", this.getComponentName() + " doesn't allow more than one " + child.getComponentName());
         }

         if (this.choice != null) {
            throw new XQueryException(787202, "1", this.getComponentName() + " doesn't allow coexistence of " + child.getComponentName() + " and " + this.choice.getComponentName());
         }

         if (this.elementSpec != null) {
            throw new XQueryException(787202, "1", this.getComponentName() + " doesn't allow coexistence of " + child.getComponentName() + " and " + this.elementSpec.getComponentName());
         }

         this.mixed = (SchemaRestriction)child;
         break;
      default:
         throw new XQueryException(787202, "3", this.getComponentName() + " doesn't allow sub " + child.getComponentName());
      }

   }

   private synchronized void serialize(ObjectOutputStream stream) throws IOException {
      stream.writeInt(this.occurrence);
      XmlUtils.writeNullableString(stream, this.name);
      XmlUtils.writeNullableString(stream, this.value);
      // The child references are written even when null, so the reader always finds all four
      // objects.
      stream.writeObject(this.contentGroup);
      stream.writeObject(this.choice);
      stream.writeObject(this.elementSpec);
      stream.writeObject(this.mixed);
   }

   /**
    * Reads fields in the same order serialize writes them: occurrence, name, value, then the four
    * child references.
    */
   private synchronized void deserialize(ObjectInputStream stream) throws IOException, ClassNotFoundException {
      this.occurrence = stream.readInt();
      this.name = XmlUtils.readNullableString(stream);
      this.value = XmlUtils.readNullableString(stream);
      this.contentGroup = (ContentGroup)stream.readObject();
      this.choice = (ElementDecl2)stream.readObject();
      this.elementSpec = (ElementSpec)stream.readObject();
      this.mixed = (SchemaRestriction)stream.readObject();
   }
}
