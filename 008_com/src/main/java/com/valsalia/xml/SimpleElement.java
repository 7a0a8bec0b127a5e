/*
 * Gathers the settings and children of a schema node built with type code 21. It keeps text from
 * code 2, prefix from code 26 and uri from code 27, and accepts at most one child of code 23.
 * Other attribute codes are ignored. Other child codes raise error "3", and a second code 23 child
 * raises error "1".
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class SimpleElement extends SchemaNode {
   protected transient String text;
   protected transient String uri;
   protected transient String prefix;
   transient ContainerDecl child;

   protected SimpleElement(ResultNode src) throws XmlException2 {
      super(src, 21);
   }

   @Override
   protected void setAttribute(int at, String av) throws XmlException2 {
      switch(at) {
      case 2:
         this.text = av;
         return;
      case 26:
         this.prefix = av;
         return;
      case 27:
         this.uri = av;
      default:
      }
   }

   @Override
   protected void addChild(SchemaNode sn) throws XmlException2 {
      XmlException2 error;
      switch(sn.typeCode) {
      // Only a code 23 child is accepted, and it is cast to the class of the single child slot.
      case 23:
         if(this.child != null) {
            error = new XmlException2(XmlException2.CODE_GENERIC, "1", this.getName() + " doesn't allow more than one " + sn.getName());
            throw error;
         }

         this.child = (ContainerDecl)sn;
         return;
      default:
         error = new XmlException2(XmlException2.CODE_GENERIC, "3", this.getName() + " doesn't allow sub " + sn.getName());
         throw error;
      }
   }

   /**
    * Text, uri and prefix are written in a different order from their declarations; readFields
    * must follow this order, not the declarations.
    */
   private synchronized void writeFields(ObjectOutputStream os) throws IOException {
      SerialUtil.writeString(os, this.text);
      SerialUtil.writeString(os, this.uri);
      SerialUtil.writeString(os, this.prefix);
      os.writeObject(this.child);
   }

   private synchronized void readFields(ObjectInputStream is) throws IOException, ClassNotFoundException {
      this.text = SerialUtil.readString(is);
      this.uri = SerialUtil.readString(is);
      this.prefix = SerialUtil.readString(is);
      this.child = (ContainerDecl)is.readObject();
   }
}
