package com.valsalia.xml;

import com.dorlafen.global.OutputBuffer;
import com.dorlafen.global.TextWritable;
import com.dorlafen.global.WriteContext;

import java.sql.SQLException;

public class EntityReference
    extends TextNode implements TextWritable {

  public EntityReference(String name) {
    super(name);
  }

  public void writeText(WriteContext ctx, OutputBuffer out,String charset) throws SQLException {
    // Written as &name; and then flushed. When the text is null nothing is appended and the flush
    // is skipped.
    if(this.text!=null){
      out.append("&");
      out.append(this.text);
      out.append(";");
      OutputBuffer.writeTo(ctx, out,charset);
    }
  }
}
