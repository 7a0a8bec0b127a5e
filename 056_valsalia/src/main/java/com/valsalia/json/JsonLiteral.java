/*
 * Wraps a single scalar JSON value as a node with type code 52; copying, equality, JSON text
 * output and Java serialization all work on that one value.
 */
package com.valsalia.json;

import com.valsalia.global.JsonNode;
import com.valsalia.global.ValueUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class JsonLiteral extends JsonNode implements Serializable {
  static private final long serialVersionUID = 0x1;
  Object value;
  public JsonLiteral(byte[] buf) throws SQLException {
    // Bytes are decoded as ISO-8859-1, one character per byte.
    this(ValueUtil.toText(buf, "ISO-8859-1"));
  }
  public JsonLiteral(Object obj) {
    // Unwrapping a nested literal and turning a StringBuffer into a String keep the value plain,
    // so equals compares content.
    if (obj instanceof JsonLiteral) obj = ((JsonLiteral) obj).value;
    if (obj instanceof StringBuffer) obj = obj.toString();
    value = obj;
  }

  public byte getTypeCode() { return 52; }
  public boolean equals(Object obj) {
    // A literal equals both another literal with an equal value and the bare value itself.
    if (obj instanceof JsonLiteral) obj = ((JsonLiteral) obj).value;
    if (obj == value) return true;
    if (value != null) return value.equals(obj);
    return false;
  }
  public Object getValue() { return value; }
  public void setValue(Object v) {
    value = v;
    // Resets the base node's cache so it does not keep a form built from the old value.
    setCache(null);
  }
  public Object clone() {
    JsonLiteral _json = (JsonLiteral)super.clone();
    _json.value = ValueUtil.shallowCopy(value);
    return _json;
  }
  public Object deepCopy() {
    JsonLiteral _json = (JsonLiteral)super.clone();
    _json.value = ValueUtil.deepCopy(value);
    return _json;
  }

  protected void appendJson(StringBuffer buf) throws SQLException {
    JsonCodec.writeValue(buf, value);
  }
  private void writeObject(ObjectOutputStream s) throws IOException {
    s.writeObject(value);
  }
  private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
    value = s.readObject();
  }
}
