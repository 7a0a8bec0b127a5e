package com.valsalia.xml;

import com.dorlafen.global.OutputBuffer;
import com.dorlafen.global.TextWritable;
import com.dorlafen.global.WriteContext;

import java.sql.SQLException;

public class ParameterEntityReference extends TextNode implements TextWritable {
  public ParameterEntityReference(String name) {
    super(name);
  }

  public void writeText(WriteContext ctx, OutputBuffer out,String charset) throws SQLException {

    // Written as %name;, the parameter-entity form, and then flushed. When the text is null
    // nothing is appended and there is no flush.
    if(this.text!=null){
      out.append("%");
      out.append(this.text);
      out.append(";");
      OutputBuffer.writeTo(ctx, out,charset);
    }

  }
}
