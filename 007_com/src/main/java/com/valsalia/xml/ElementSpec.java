/*
 * Schema component of type 28 holding a name, a normalized default kind, at most one content group
 * (23) and at most one content model (26).
 */
package com.valsalia.xml;

import com.dorlafen.global.ParseContext;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ElementSpec extends SchemaComponent {
   protected transient String name;
   protected transient String defaultKind;
   protected transient ContentGroup contentGroup;
   protected transient ContentModel contentSpec;

   protected ElementSpec(ParseContext context) throws XQueryException {
      super(context, 28);
   }

   protected void setStringAttribute(int attribute, String value) throws XQueryException {
      switch(attribute) {
      case 2:
         this.name = value;
         break;
      case 32:
         // Attribute 32 is stored after normalizeValue; attribute 2 is stored as given and other
         // codes are ignored.
         this.defaultKind = this.normalizeValue(value);
      }

   }

   protected void addChild(SchemaComponent child) throws XQueryException {
      switch(child.componentType) {
      case 23:
         // Each of the two child slots accepts one component; a repeat raises XQueryException code
         // "1", so adding a second 26 fails even when no group is set.
         if (this.contentGroup != null) {
            throw new XQueryException(787202, "1", this.getComponentName() + " doesn't allow more than one " + child.getComponentName());
         }

         this.contentGroup = (ContentGroup)child;
         break;
      case 26:
         if (this.contentSpec != null) {
            throw new XQueryException(787202, "1", this.getComponentName() + " doesn't allow more than one " + child.getComponentName());
         }

         // The cast relies on components of type 26 being ContentModel instances, which is the
         // type ContentModel's own constructor registers.
         this.contentSpec = (ContentModel)child;
         break;
      default:
         // Any child type other than 23 or 26 is rejected with code "3".
         throw new XQueryException(787202, "3", this.getComponentName() + " doesn't allow sub " + child.getComponentName());
      }

   }

   private synchronized void serialize(ObjectOutputStream stream) throws IOException {
      XmlUtils.writeNullableString(stream, this.name);
      XmlUtils.writeNullableString(stream, this.defaultKind);
      stream.writeObject(this.contentGroup);
      stream.writeObject(this.contentSpec);
   }

   /**
    * Field order here must match serialize: name, default kind, group, then model.
    */
   private synchronized void deserialize(ObjectInputStream stream) throws IOException, ClassNotFoundException {
      this.name = XmlUtils.readNullableString(stream);
      this.defaultKind = XmlUtils.readNullableString(stream);
      this.contentGroup = (ContentGroup)stream.readObject();
      this.contentSpec = (ContentModel)stream.readObject();
   }
}
