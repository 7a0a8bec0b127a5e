package com.valsalia.json;

import com.valsalia.global.ErrorFactory;
import com.valsalia.global.JsonNode;
import com.valsalia.global.ParseList;
import com.valsalia.global.ValueUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * JSON array.
 */
public class JsonArray extends JsonNode implements Serializable {
  private static final long serialVersionUID = 0x1;

  public byte getTypeCode() { return 51; }
  private ParseList list;
  public ParseList getList() { return list; }
  protected void setList(ParseList list) { this.list = list; }
  /**
   * Equality is decided by the list, so a bare ParseList with equal contents also compares equal.
   */
  public boolean equals(Object obj) {
    if (obj instanceof JsonArray) obj = ((JsonArray) obj).getList();
    if (obj == getList()) return true;
    if (getList() != null) return getList().equals(obj);
    return false;
  }

  public int size() { return getList().size(); }
  // a negative index counts from the end
  public Object get(int i) {
    // With 3 members, get(-1) reads index 2. An index below -size stays negative after the shift.
    if (i < 0)
      i += getList().size();
    return getList().get(i);
  }
  // grows the array with nulls up to the index
  public void set(int idx, Object value) {
    // set(5, x) on 3 members adds nulls at 3, 4 and 5, then overwrites 5. A negative idx is passed
    // on unchanged, not counted from the end.
    while (size() <= idx)
      add(null);
    getList().set(idx, value);
    // Every mutator clears the cache after changing the list.
    setCache(null);
  }
  public void add(Object value) {
    getList().add(value);
    setCache(null);
  }
  public void insert(int index, Object value) {
    getList().insert(index, value);
    setCache(null);
  }
  public Object remove(int index) {
    Object value = getList().remove(index);
    setCache(null);
    return value;
  }

  /**
   * Only JsonPair members are matched; other members are skipped. Returns -1 when nothing matches.
   * key must be non-null.
   */
  public int indexOf(String key, boolean ic) {
    for (int i = 0; i < getList().size(); ++i) {
      Object o = getList().get(i);
      if (o instanceof JsonPair) {
        JsonPair pair = (JsonPair) o;
        // && binds tighter than ||, so this reads (ic && case-insensitive match) || (!ic && exact
        // match).
        if (ic && key.equalsIgnoreCase(pair.getName()) || !ic && key.equals(pair.getName()))
          return i;
      }
    }
    return -1;
  }

  public Object clone() {
    JsonArray _json = (JsonArray) super.clone();
    // The copy gets its own list, so adding or removing on one does not affect the other; deepCopy
    // also copies the members.
    _json.setList((ParseList) ValueUtil.shallowCopy(getList()));
    return _json;
  }
  public Object deepCopy() {
    JsonArray _json = (JsonArray) super.clone();
    _json.setList((ParseList) ValueUtil.deepCopy(getList()));
    return _json;
  }

  public JsonArray(ParseList list) {
    setList(list);
  }
  protected void appendJson(StringBuffer buf) throws SQLException {
    JsonCodec.writeArray(buf, getList());
  }
  /**
   * Only the list is written; readObject must read this one object back.
   */
  private void writeObject(ObjectOutputStream s) throws IOException {
    s.writeObject(getList());
  }
  private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
    setList((ParseList) s.readObject());
  }

  /**
   * Get a member as an int value, throws <code>SQLException</code> if the member is null.
   * 
   * @param index
   *          0-based member index.
   */
  public int getInt(int index) throws SQLException {
    // get counts negative indexes from the end, so getInt(-1) reads the last member.
    Object v = get(index);
    if (v != null)
      return ValueUtil.toInt(v, null);
    throw ErrorFactory.conversionError(v, "an int value");
  }

  /**
   * Get a member as an int value, default to given value on cast failed.
   */
  public int getIntDefault(int index, int defVal) {
    Object v = get(index);
    // A null member and a failed conversion both yield defVal.
    if (v != null) {
      try {
        return ValueUtil.toInt(v, null);
      } catch (SQLException ex) {
        // ignore
      }
    }
    return defVal;
  }

  /**
   * Get a member as a double, default to given value on cast failed.
   */
  public double getDoubleDefault(int index, double defVal) {
    Object v = get(index);
    if (v != null) {
      try {
        return ValueUtil.toDouble(v, null, null);
      } catch (SQLException ex) {
        // ignore
      }
    }
    return defVal;
  }

  /**
   * Get a member as a JSON array, or null if cast failed.
   */
  public JsonArray getArray(int index) {
    Object v = get(index);
    if (v instanceof JsonArray)
      return (JsonArray) v;
    return null;
  }
  /**
   * Get a member as a text string, or null if it is not a string, number or boolean.
   */
  public String getText(int index) {
    Object v = get(index);
    if (v instanceof String)
      return (String) v;
    if (v instanceof Number)
      return ((Number) v).toString();
    if (v instanceof Boolean)
      return ((Boolean) v).toString();
    return null;
  }
  /**
   * Get a member as a string, throws <code>SQLException</code> if the member is null.
   */
  public String getString(int index) throws SQLException {
    Object v = get(index);
    if (v != null)
      return ValueUtil.toText(v, null);
    throw ErrorFactory.conversionError(v, "a string value");
  }
}
