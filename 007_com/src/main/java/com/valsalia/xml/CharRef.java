package com.valsalia.xml;

import com.dorlafen.global.OutputBuffer;
import com.dorlafen.global.WriteContext;
import com.dorlafen.global.XmlWritable;

import java.sql.SQLException;

public class CharRef extends TextNode implements XmlWritable {
   public CharRef(String text) {
      super(text);
   }

   /**
    * Null text writes nothing, not even the line break. Otherwise the code is written in hex
    * between "&#x" and ";".
    */
   public void write(WriteContext context, OutputBuffer out, String indent) throws SQLException {
      if (this.text != null) {
         out.print("&#x");
         XmlUtils.writeCharCodes(out, this.text, 16);
         out.print(";");
         OutputBuffer.newLine(context, out, indent);
      }

   }
}
