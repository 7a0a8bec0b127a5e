/*
 * Writes an entity reference as "&" + name + ";" into the text cache and flushes it to the chunk
 * buffer in the given encoding; a null name writes nothing.
 */
package com.valsalia.xml;

import com.valsalia.collect.TextWriter;
import com.valsalia.concurrent.ChunkBuffer;
import java.sql.SQLException;

class EntityRef extends XmlTextNode implements XmlWritable {

  EntityRef (String name) {
    super (name);
  }

  public void writeSql (ChunkBuffer buf, TextWriter cache, String enc) throws SQLException {
    if (text!=null) {
      cache.write("&");
      cache.write(text);
      cache.write(";");
      XmlUtil.flushText (buf,cache,enc);
    }
  }
}
