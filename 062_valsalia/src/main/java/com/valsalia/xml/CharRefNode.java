/*
 * Writes a character reference node as a hexadecimal "&#x...;" reference built by
 * XmlUtils.appendCharCodes, then calls XmlUtils.writeChildren; when the text is null nothing at
 * all is written.
 */
package com.valsalia.xml;

import java.sql.SQLException;

import com.valsalia.global.XmlTextSink;
import com.valsalia.global.TextBuffer;
import com.valsalia.global.StatementHandler;

public class CharRefNode extends EntityRef implements StatementHandler {

  public CharRefNode(String value) {
    super(value);
  }

  public void handle(XmlTextSink pstmt, TextBuffer sb, String indent) throws
      SQLException {

    if (text != null) {
      int base = 16; //default is hex
      sb.appendString("&#x");
      XmlUtils.appendCharCodes(sb, text, base);
      sb.appendString(";");
      XmlUtils.writeChildren(pstmt,sb,indent);
    }
  }

}
