/*
 * Schema component of type 5 holding an element name, a normalized keyword, one optional content
 * group and a list of child entries. Children of the nine listed types are appended to entries in
 * arrival order. A type 23 child becomes the content group, and any other type is rejected.
 */
package com.valsalia.xml;

import com.dorlafen.global.ParseContext;

import com.dorlafen.global.ExprList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ElementDecl extends SchemaComponent {
   protected transient String defaultKeyword;
   protected transient String elementName;
   protected transient ContentGroup contentGroup;
   protected transient ExprList entries;

   protected ElementDecl(ParseContext context) throws XQueryException {
      super(context, 5);
   }

   protected void setStringAttribute(int attribute, String value) throws XQueryException {
      switch(attribute) {
      case 2:
         this.elementName = value;
         break;
      case 16:
         // Attribute 16 goes through normalizeValue before it is stored; attribute 2 is stored as
         // given and other codes are ignored.
         this.defaultKeyword = this.normalizeValue(value);
      }

   }

   protected void addChild(SchemaComponent child) throws XQueryException {
      switch(child.componentType) {
      case 1:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 14:
      case 21:
         // The list is created lazily, so entries stays null until a matching child arrives.
         if (this.entries == null) {
            this.entries = new ExprList();
         }

         this.entries.add(child);
         break;
      case 23:
         if (this.contentGroup != null) {
            // A second type 23 child raises code "1"; an unlisted type raises code "3".
            throw new XQueryException(787202, "1", this.getComponentName() + " doesn't allow more than one " + child.getComponentName());
         }

         this.contentGroup = (ContentGroup)child;
         break;
      default:
         throw new XQueryException(787202, "3", this.getComponentName() + " doesn't allow sub " + child.getComponentName());
      }

   }

   private synchronized void serialize(ObjectOutputStream stream) throws IOException {
      XmlUtils.writeNullableString(stream, this.defaultKeyword);
      XmlUtils.writeNullableString(stream, this.elementName);
      stream.writeObject(this.contentGroup);
      stream.writeObject(this.entries);
   }

   /**
    * Reads the keyword, name, group and entries in the order serialize writes them.
    */
   private synchronized void deserialize(ObjectInputStream stream) throws IOException, ClassNotFoundException {
      this.defaultKeyword = XmlUtils.readNullableString(stream);
      this.elementName = XmlUtils.readNullableString(stream);
      this.contentGroup = (ContentGroup)stream.readObject();
      this.entries = (ExprList)stream.readObject();
   }
}
