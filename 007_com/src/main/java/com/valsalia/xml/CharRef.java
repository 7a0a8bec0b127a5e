/*
 * Writes its text as a hexadecimal character reference of the form "&#x...;" followed by a line
 * break.
 */
package com.valsalia.xml;

import com.dorlafen.global.TextBuffer;
import com.dorlafen.global.CharSink;
import com.dorlafen.global.XmlWritable;

import java.sql.SQLException;

public class CharRef extends TextNode implements XmlWritable {
   public CharRef(String text) {
      super(text);
   }

   public void write(CharSink context, TextBuffer out, String indent) throws SQLException {
      // A null text writes nothing at all, not even the line break.
      if (this.text != null) {
         out.print("&#x");
         XmlUtils.writeCharCodes(out, this.text, 16);
         out.print(";");
         TextBuffer.newLine(context, out, indent);
      }

   }
}
