/*
 * Gathers the settings and children of a schema node built with type code 7. It keeps a text value
 * from code 2 and an index from integer code 17, and accepts at most one child each of codes 23
 * and 13. Unknown attribute codes are ignored. Other child codes raise error "3", and a second
 * child in either slot raises error "1". The transient fields are streamed by hand in a fixed
 * order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class IntElement extends SchemaNode {
   protected transient String text;
   protected transient int index;
   protected transient ContainerDecl primary;
   protected transient ElementDecl2 secondary;

   protected IntElement(ResultNode src) throws XmlException2 {
      super(src, 7);
   }

   @Override
   protected void setAttribute(int at, String av) throws XmlException2 {
      switch(at) {
      // Only code 2 is kept; every other string attribute is dropped.
      case 2:
         this.text = av;
      default:
      }
   }

   @Override
   protected void setIntAttribute(int at, int v) throws XmlException2 {
      switch(at) {
      case 17:
         this.index = v;
      default:
      }
   }

   @Override
   protected void addChild(SchemaNode sn) throws XmlException2 {
      XmlException2 error;
      switch(sn.typeCode) {
      // Each slot takes one child; the cast assumes the class that goes with the code.
      case 13:
         if(this.secondary != null) {
            error = new XmlException2(XmlException2.CODE_GENERIC, "1", this.getName() + " doesn\'t allow more than one " + sn.getName());
            throw error;
         }

         this.secondary = (ElementDecl2)sn;
         return;
      case 23:
         if(this.primary != null) {
            error = new XmlException2(XmlException2.CODE_GENERIC, "1", this.getName() + " doesn\'t allow more than one " + sn.getName());
            throw error;
         }

         this.primary = (ContainerDecl)sn;
         return;
      default:
         error = new XmlException2(XmlException2.CODE_GENERIC, "3", this.getName() + " doesn\'t allow sub " + sn.getName());
         throw error;
      }
   }

   /**
    * Text, index, primary, secondary: readFields must read them in this same order.
    */
   private synchronized void writeFields(ObjectOutputStream os) throws IOException {
      SerialUtil.writeString(os, this.text);
      os.writeInt(this.index);
      os.writeObject(this.primary);
      os.writeObject(this.secondary);
   }

   private synchronized void readFields(ObjectInputStream is) throws IOException, ClassNotFoundException {
      this.text = SerialUtil.readString(is);
      this.index = is.readInt();
      this.primary = (ContainerDecl)is.readObject();
      this.secondary = (ElementDecl2)is.readObject();
   }
}
