/*
 * Holds one named JSON member, encoded by BinaryCodec under tag 53. clone and deepCopy replace
 * only the value through ValueUtil, while the name String is shared, and Java serialization writes
 * just the two fields.
 */
package com.valsalia.json;

import com.valsalia.global.NamedValue;
import com.valsalia.global.ValueUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class JsonPair implements NamedValue, Serializable {
  private static final long serialVersionUID = 0x1;
  private String name;
  private Object value;

  public String getName() { return name; }
  public Object getValue() { return value; }
  public boolean equals(Object obj) {
    if (obj instanceof JsonPair) {
      JsonPair pair = (JsonPair) obj;
      // Names must match exactly; values match when both are the same reference, including both
      // null, or are equal.
      return name.equals(pair.name) && (value == pair.value || (value != null && value.equals(pair.value)));
    }
    return false;
  }
  public Object clone() {
    JsonPair _json = null;
    try {
      _json = (JsonPair) super.clone();
      _json.value = ValueUtil.shallowCopy(value);
    } catch (CloneNotSupportedException ex) {
      ex.printStackTrace();
    }
    return _json;
  }
  public Object deepCopy() {
    JsonPair _json = null;
    try {
      _json = (JsonPair) super.clone();
      _json.value = ValueUtil.deepCopy(value);
    } catch (CloneNotSupportedException ex) {
      ex.printStackTrace();
    }
    return _json;
  }

  /**
   * The pair keeps the given value reference as is.
   */
  public JsonPair(String name, Object value) {
    this.name = name;
    this.value = value;
  }
  private void writeObject(ObjectOutputStream s) throws IOException {
    // readObject reads in this same order, name then value.
    s.writeObject(name);
    s.writeObject(value);
  }
  private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
    name = (String) s.readObject();
    value = s.readObject();
  }
}
