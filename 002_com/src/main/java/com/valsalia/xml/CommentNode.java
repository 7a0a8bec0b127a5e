/*
 * Writes a comment node as "<!--", then its text if that is not null, then "-->", and passes the
 * result to XmlUtil.flushText with the buffer and indentation.
 */
package com.valsalia.xml;

import com.valsalia.collect.TextWriter;
import com.valsalia.concurrent.ChunkBuffer;
import java.sql.SQLException;

class CommentNode extends XmlTextNode implements XmlWritable
{
  CommentNode(String text)
  {
    super(text);
  }

  public void writeSql(ChunkBuffer bufer, TextWriter tw, String indentation)
      throws SQLException
  {
    tw.write("<!--");
    if(text != null) tw.write(text);
    tw.write("-->");
    XmlUtil.flushText(bufer, tw, indentation);
  }
}
