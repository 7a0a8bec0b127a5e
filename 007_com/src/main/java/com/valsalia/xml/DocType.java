/*
 * Holds a document type declaration and writes it as "<!DOCTYPE name ...>", adding external
 * identifiers and a bracketed internal subset when present. The declarations field is serialized
 * with the rest but is not written out by write. Serialization writes and reads the fields in one
 * fixed order after the default field data.
 */
package com.valsalia.xml;

import com.dorlafen.global.ExprList;
import com.dorlafen.global.NodeFormatter;
import com.dorlafen.global.TextBuffer;
import com.dorlafen.global.CharSink;
import com.dorlafen.global.XmlWritable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class DocType implements XmlWritable, Serializable {
   private static final long serialVersionUID = 1L;
   public transient String doctypeName;
   public transient String[] externalIds;
   public transient XmlDeclaration declarations;
   public transient ExprList internalSubset;

   public void write(CharSink context, TextBuffer out, String indent) throws SQLException {
      out.print("<!DOCTYPE");
      out.printChar(' ');
      out.print(this.doctypeName);
      // A null externalIds array omits the identifiers entirely.
      if (this.externalIds != null) {
         XmlUtils.writeDoctype(out, this.externalIds);
      }

      if (this.internalSubset != null) {
         out.printChar('[');
         // The subset entries are formatted with the given context and indent between the
         // brackets; a null subset omits the brackets.
         NodeFormatter.format((byte)-94, context, out, this.internalSubset, indent);
         out.printChar(']');
      }

      out.printChar('>');
      // Ends with a line break through the shared helper, using the same context and indent.
      TextBuffer.newLine(context, out, indent);
   }

   private synchronized void serialize(ObjectOutputStream stream) throws IOException {
      XmlUtils.writeNullableString(stream, this.doctypeName);
      stream.writeObject(this.externalIds);
      stream.writeObject(this.declarations);
      stream.writeObject(this.internalSubset);
   }

   /**
    * Reads in serialize's order: name, external ids, declarations, internal subset.
    */
   private synchronized void deserialize(ObjectInputStream stream) throws IOException, ClassNotFoundException {
      this.doctypeName = XmlUtils.readNullableString(stream);
      this.externalIds = (String[])stream.readObject();
      this.declarations = (XmlDeclaration)stream.readObject();
      this.internalSubset = (ExprList)stream.readObject();
   }

   private void writeObject(ObjectOutputStream stream) throws IOException {
      stream.defaultWriteObject();
      this.serialize(stream);
   }

   private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
      stream.defaultReadObject();
      this.deserialize(stream);
   }
}
