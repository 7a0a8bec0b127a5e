/*
 * Renders a node by writing an optional prefix node, a leading list, a document-type body, a
 * middle list, the wrapped value through the superclass and a trailing list, in that order. Any
 * part that is null is skipped. The extra fields are streamed after the default fields, and
 * writeFields and readFields must keep the same order.
 */
package com.valsalia.xml;

import com.dorlafen.global.CharStringBuilder;
import com.dorlafen.global.JsonXmlWriter;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.StringBinder;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

public class WrappedNode extends ValueWrapper {
   public PrefixNode prefix;
   public ObjectArrayList leading;
   public DocumentType body;
   public ObjectArrayList middle;
   public ObjectArrayList trailing;

   @Override
   public byte nextByte() {
      return -96;
   }

   @Override
   public void execute(StringBinder cs, CharStringBuilder buf, String et) throws SQLException {
      if(this.prefix != null) {
         // The prefix is always rendered with the encoding name "ISO8859_1", whatever et holds;
         // every other part receives et.
         this.prefix.execute(cs, buf, "ISO8859_1");
      }

      if(this.leading != null) {
         // The leading, middle and trailing lists are all written through JsonXmlWriter with the
         // same type byte.
         JsonXmlWriter.writeValue((byte)-94, cs, buf, this.leading, et);
      }

      if(this.body != null) {
         this.body.execute(cs, buf, et);
      }

      if(this.middle != null) {
         JsonXmlWriter.writeValue((byte)-94, cs, buf, this.middle, et);
      }

      // The superclass output falls between the middle and trailing lists, after the body.
      super.execute(cs, buf, et);
      if(this.trailing != null) {
         JsonXmlWriter.writeValue((byte)-94, cs, buf, this.trailing, et);
      }

      CharStringBuilder.writeTo(cs, buf, et);
   }

   private synchronized void writeFields(ObjectOutputStream os) throws IOException {
      os.defaultWriteObject();
      os.writeObject(this.prefix);
      os.writeObject(this.leading);
      os.writeObject(this.body);
      os.writeObject(this.middle);
      os.writeObject(this.trailing);
   }

   private synchronized void readFields(ObjectInputStream is) throws IOException, ClassNotFoundException {
      is.defaultReadObject();
      this.prefix = (PrefixNode)is.readObject();
      this.leading = (ObjectArrayList)is.readObject();
      this.body = (DocumentType)is.readObject();
      this.middle = (ObjectArrayList)is.readObject();
      this.trailing = (ObjectArrayList)is.readObject();
   }
}
