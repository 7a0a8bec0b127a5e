/*
 * Writes a whole document into a character buffer, part by part and in a fixed order, then flushes
 * the result to a handler. Any of its five public parts may be null, and invoke skips that part.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

public class Document extends SequenceWrapper {

  public byte get2() {
    return -96;
  }
  
  /**
   * The order is header, leading list, body, middle list, content from SequenceWrapper.invoke,
   * trailing list, and then a final flush of whatever remains in the buffer.
   */
  public void invoke(com.dorlafen.global.SqlErrorHandler handler, com.dorlafen.global.CharBuilder buffer, String enc) 
    throws SQLException {
    if (header != null)
      header.invoke(handler, buffer, "ISO8859_1");
    if (leading != null)
      com.dorlafen.global.ValueWriter.writeValue((byte) -94, handler, buffer, leading, enc);
    if (body != null)
      body.invoke(handler, buffer, enc);
    if (middle != null)
      com.dorlafen.global.ValueWriter.writeValue((byte) -94, handler, buffer, middle, enc);
    super.invoke(handler, buffer, enc);
    if (trailing != null)
      com.dorlafen.global.ValueWriter.writeValue((byte) -94, handler, buffer, trailing, enc);
    com.dorlafen.global.CharBuilder.flushTo(handler, buffer, enc);
  }

  public XmlDeclaration header;
  
  public com.dorlafen.global.ObjectList leading;
  
  public DocumentType body;
  
  public com.dorlafen.global.ObjectList middle;
  
  public com.dorlafen.global.ObjectList trailing;
  
 private synchronized void writeFields(ObjectOutputStream s)
      throws IOException {
    s.defaultWriteObject();
    s.writeObject(header);
    s.writeObject(leading);
    s.writeObject(body);
    s.writeObject(middle);
    s.writeObject(trailing);
  }
  
  /**
   * Reads the five parts in the same order writeFields writes them.
   */
  private synchronized void readFields(ObjectInputStream s)
      throws IOException, ClassNotFoundException {
    s.defaultReadObject();
    header = (XmlDeclaration) s.readObject();
    leading = (com.dorlafen.global.ObjectList) s.readObject();
    body = (DocumentType) s.readObject();
    middle = (com.dorlafen.global.ObjectList) s.readObject();
    trailing = (com.dorlafen.global.ObjectList) s.readObject();
  }
 
}
