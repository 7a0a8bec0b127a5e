/*
 * Writes a general entity reference as "&" + text + ";" into the buffer and then calls
 * TextBuffer.writeTo with the sink and charset; for example, text "foo" yields "&foo;". Null text
 * appends and writes nothing.
 */
package com.valsalia.xml;

import com.dorlafen.global.TextBuffer;
import com.dorlafen.global.StreamSource;
import com.dorlafen.global.CharSink;

import java.sql.SQLException;

public class EntityReference
    extends TextNode implements StreamSource {

  public EntityReference(String name) {
    super(name);
  }

  public void writeTo(CharSink ctx, TextBuffer out,String charset) throws SQLException {
    if(this.text!=null){
      out.append("&");
      out.append(this.text);
      out.append(";");
      TextBuffer.writeTo(ctx, out,charset);
    }
  }
}
