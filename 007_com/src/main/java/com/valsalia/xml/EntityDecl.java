/*
 * Schema component of type 14 holding a name, a value, a kind number and at most one content
 * group, plus two lists that are serialized with the rest.
 */
package com.valsalia.xml;

import com.dorlafen.global.ParseContext;

import com.dorlafen.global.ExprList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class EntityDecl extends SchemaComponent {
   protected transient String name;
   protected transient Object value;
   protected transient ExprList parameters;
   protected transient ExprList options;
   protected transient int kind;
   protected transient ContentGroup contentGroup;

   protected EntityDecl(ParseContext context) throws XQueryException {
      super(context, 14);
   }

   /**
    * Attribute 2 sets the name and attribute 20 the value, stored as a string in an Object field;
    * other codes are ignored.
    */
   protected void setStringAttribute(int attribute, String text) throws XQueryException {
      switch(attribute) {
      case 2:
         this.name = text;
         break;
      case 20:
         this.value = text;
      }

   }

   protected void setIntAttribute(int attribute, int number) throws XQueryException {
      // Only int attribute 23 is kept, as the kind.
      switch(attribute) {
      case 23:
         this.kind = number;
      default:
      }
   }

   protected void addChild(SchemaComponent child) throws XQueryException {
      // A content group (23) is the only child allowed: a second one raises code "1" and any other
      // type raises code "3".
      switch(child.componentType) {
      case 23:
         if (this.contentGroup != null) {
            throw new XQueryException(787202, "1", this.getComponentName() + " doesn't allow more than one " + child.getComponentName());
         }

         this.contentGroup = (ContentGroup)child;
         break;
      default:
         throw new XQueryException(787202, "3", this.getComponentName() + " doesn't allow sub " + child.getComponentName());
      }

   }

   private synchronized void serialize(ObjectOutputStream stream) throws IOException {
      XmlUtils.writeNullableString(stream, this.name);
      stream.writeObject(this.value);
      stream.writeObject(this.parameters);
      stream.writeObject(this.options);
      stream.writeInt(this.kind);
      stream.writeObject(this.contentGroup);
   }

   /**
    * Reads name, value, both lists, kind and group in serialize's order; the value comes back as
    * whatever object was written.
    */
   private synchronized void deserialize(ObjectInputStream stream) throws IOException, ClassNotFoundException {
      this.name = XmlUtils.readNullableString(stream);
      this.value = stream.readObject();
      this.parameters = (ExprList)stream.readObject();
      this.options = (ExprList)stream.readObject();
      this.kind = stream.readInt();
      this.contentGroup = (ContentGroup)stream.readObject();
   }
}
