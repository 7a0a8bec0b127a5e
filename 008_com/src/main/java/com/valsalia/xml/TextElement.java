/*
 * A schema node built with type code 24 that keeps one text value from attribute code 30 and
 * accepts no children. Its writeFields and readFields stream the text and a list field in the same
 * order.
 */
package com.valsalia.xml;

import com.dorlafen.global.ObjectArrayList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class TextElement extends SchemaNode {
   protected transient String text;
   transient ObjectArrayList children7;

   protected TextElement(ResultNode src) throws XmlException2 {
      super(src, 24);
   }

   @Override
   protected void setAttribute(int at, String av) throws XmlException2 {
      switch(at) {
      case 30:
         this.text = av;
      // Any other attribute code is ignored.
      default:
      }
   }

   @Override
   protected void addChild(SchemaNode sn) throws XmlException2 {
      // Every child is refused with error "3", whatever its type code.
      XmlException2 error = new XmlException2(XmlException2.CODE_GENERIC, "3", this.getName() + " doesn't allow sub " + sn.getName());
      throw error;
   }

   private synchronized void writeFields(ObjectOutputStream os) throws IOException {
      SerialUtil.writeString(os, this.text);
      os.writeObject(this.children7);
   }

   private synchronized void readFields(ObjectInputStream is) throws IOException, ClassNotFoundException {
      this.text = SerialUtil.readString(is);
      this.children7 = (ObjectArrayList)is.readObject();
   }
}
