/*
 * Writes an entity reference into the output as an ampersand, the stored text and a semicolon.
 */
package com.valsalia.xml;

import java.sql.SQLException;

public class EntityReference extends com.valsalia.xml.CharData implements com.dorlafen.global.SqlCallback {

  public EntityReference(String string) {
    super(string);
  }

  /**
   * When text is null, nothing is appended and the buffer is not flushed.
   */
  public void invoke(com.dorlafen.global.SqlErrorHandler handler, com.dorlafen.global.CharBuilder buffer, String enc) throws SQLException {
    // writes the reference as &name;
    if (text != null) {
      buffer.appendString("&");
      buffer.appendString(text);
      buffer.appendString(";");
      com.dorlafen.global.CharBuilder.flushTo(handler, buffer, enc);
    }
  }
  
}
