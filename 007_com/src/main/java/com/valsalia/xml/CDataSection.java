/*
 * Writes its text as a CDATA section followed by a line break.
 */
package com.valsalia.xml;

import com.dorlafen.global.TextBuffer;
import com.dorlafen.global.CharSink;
import com.dorlafen.global.XmlWritable;

import java.sql.SQLException;

public class CDataSection extends TextNode implements XmlWritable {
   public CDataSection(String text) {
      super(text);
   }

   public void write(CharSink context, TextBuffer out, String indent) throws SQLException {
      out.print("<![CDATA[");
      if (this.text != null) {
         // Each "]]>" is split across two sections, so "a]]>b" becomes "a]]]]><![CDATA[>b" inside
         // the wrapper.
         out.print(this.text.replace("]]>", "]]]]><![CDATA[>"));
      }

      out.print("]]>");
      TextBuffer.newLine(context, out, indent);
   }
}
