/*
 * Schema component of type 23 that takes a name and collects child components of types 24 and 25
 * in the order they are added.
 */
package com.valsalia.xml;

import com.dorlafen.global.ParseContext;

import com.dorlafen.global.ExprList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ContentGroup extends SchemaComponent {
   protected transient String name;
   transient ExprList items;

   protected ContentGroup(ParseContext context) throws XQueryException {
      super(context, 23);
   }

   /**
    * Only attribute 2 is used; other codes are ignored without error.
    */
   protected void setStringAttribute(int attribute, String value) throws XQueryException {
      switch(attribute) {
      case 2:
         this.name = value;
      default:
      }
   }

   protected void addChild(SchemaComponent child) throws XQueryException {
      switch(child.componentType) {
      case 24:
      case 25:
         // The list is created on the first child, so items stays null for a group with no
         // children.
         if (this.items == null) {
            this.items = new ExprList();
         }

         this.items.add(child);
         return;
      default:
         // Any other child type is rejected with error code "3".
         throw new XQueryException(787202, "3", this.getComponentName() + " doesn't allow sub " + child.getComponentName());
      }
   }

   private synchronized void serialize(ObjectOutputStream stream) throws IOException {
      XmlUtils.writeNullableString(stream, this.name);
      stream.writeObject(this.items);
   }

   private synchronized void deserialize(ObjectInputStream stream) throws IOException, ClassNotFoundException {
      this.name = XmlUtils.readNullableString(stream);
      this.items = (ExprList)stream.readObject();
   }
}
