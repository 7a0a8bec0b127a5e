/*
 * Base node holding one string of text, which toString returns as is; its custom serialization
 * stores only that possibly-null string.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

class TextNode implements Serializable {
   public transient String text;

   public String toString() {
      return this.text;
   }

   TextNode(String text) {
      this.text = text;
   }

   /**
    * The write order must match readObject.
    */
   private synchronized void writeObject(ObjectOutputStream stream) throws IOException {
      XmlUtils.writeNullableString(stream, this.text);
   }

   /**
    * Reads back the single nullable string that writeObject stores.
    */
   private synchronized void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
      this.text = XmlUtils.readNullableString(stream);
   }
}
