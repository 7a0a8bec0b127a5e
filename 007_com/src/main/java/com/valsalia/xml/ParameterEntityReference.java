/*
 * Writes a parameter entity reference as "%" + text + ";" into the buffer and then calls
 * TextBuffer.writeTo with the sink and charset; null text writes nothing. Example: text "ent"
 * yields "%ent;".
 */
package com.valsalia.xml;

import com.dorlafen.global.TextBuffer;
import com.dorlafen.global.StreamSource;
import com.dorlafen.global.CharSink;

import java.sql.SQLException;

public class ParameterEntityReference extends TextNode implements StreamSource {
  public ParameterEntityReference(String name) {
    super(name);
  }

  public void writeTo(CharSink ctx, TextBuffer out,String charset) throws SQLException {

    if(this.text!=null){
      out.append("%");
      out.append(this.text);
      out.append(";");
      TextBuffer.writeTo(ctx, out,charset);
    }

  }
}
