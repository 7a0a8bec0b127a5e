package com.valsalia.xml;

import java.sql.SQLException;

import com.valsalia.global.XmlTextSink;
import com.valsalia.global.TextBuffer;
import com.valsalia.global.StatementHandler;

public class CDataSection extends EntityRef implements StatementHandler {

  public CDataSection(String value) {
    super(value);
  }

  public void handle(XmlTextSink pstmt, TextBuffer sb, String indent)
      throws SQLException {

    // The text is written between the markers, split at each "]]>" so the section does not end
    // early. A null text gives an empty section.
    sb.appendString("<![CDATA[");
    if (text != null) {
      sb.appendString(text.replace("]]>", "]]]]><![CDATA[>"));
    }
    sb.appendString("]]>");
    XmlUtils.writeChildren(pstmt, sb, indent);
  }

}
