/*
 * Stores a JSON object as an ordered ParseList of JsonPair entries, so key lookups are linear
 * scans through indexOf and entries keep insertion order. put replaces the pair at the matching
 * position or appends a new one. Both mutators call invalidate(null) after changing the list.
 * Equality is decided by the entries list.
 */
package com.valsalia.json;

import com.valsalia.global.ParseList;
import com.valsalia.global.ValueUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class JsonObject extends AbstractJsonObject
  implements Serializable
{
  ParseList entries;
  private static final long SERIAL_VERSION = 1L;

  public byte getTypeCode()
  {
    return 49;
  }
  /**
   * A JsonObject argument is unwrapped to its entries list, and any other argument goes to the
   * list's equals as is. Objects sharing one list, or both holding null, are equal by identity.
   */
  public boolean equals(Object other) {
    if ((other instanceof JsonObject))
      other = ((JsonObject)other).entries;
    if (other == this.entries)
      return true;
    if (this.entries != null)
      return this.entries.equals(other);
    return false;
  }
  public int size() {
    return this.entries == null ? 0 : this.entries.size();
  }
  public JsonPair getEntry(int index) {
    return (JsonPair)this.entries.get(index);
  }
  public void setEntry(int index, JsonPair pair) {
    this.entries.set(index, pair);
    invalidate(null);
  }
  public void addEntry(String key, Object value) {
    this.entries.add(new JsonPair(key, value));
    invalidate(null);
  }
  public Object findValue(String key, boolean ignoreCase) {
    int i = indexOf(key, ignoreCase);
    if (i >= 0) {
      return ((JsonPair)this.entries.getItem(i)).getValue();
    }
    return null;
  }
  public boolean containsKey(String key, boolean ignoreCase) {
    return indexOf(key, ignoreCase) >= 0;
  }
  /**
   * Returns the first matching position, or -1. key must not be null, since its own equals methods
   * are called.
   */
  public int indexOf(String key, boolean ignoreCase) {
    for (int i = 0; i < size(); i++) {
      JsonPair pair = getEntry(i);
      if ((ignoreCase) && (key.equalsIgnoreCase(pair.getName())) || (!ignoreCase) && (key.equals(pair.getName()))) {
        return i;
      }
    }
    return -1;
  }
  public Object[] keys() {
    Object[] names = new Object[size()];
    for (int i = 0; i < names.length; i++) {
      names[i] = getEntry(i).getName();
    }
    return names;
  }
  public Object getValue(String key, boolean ignoreCase) {
    int i = indexOf(key, ignoreCase);
    if (i >= 0) {
      JsonPair pair = getEntry(i);
      if (pair != null) {
        return pair.getValue();
      }
    }
    return null;
  }
  public String keyOf(Object value) {
    for (int i = 0; i < size(); i++) {
      JsonPair pair = getEntry(i);
      if ((value == pair.getValue()) || ((value != null) && (value.equals(pair.getValue()))))
        return pair.getName();
    }
    return null;
  }
  /**
   * The replacement pair takes the caller's spelling, so with ignoreCase, putting "NAME" over
   * "Name" renames the entry but keeps its position.
   */
  public void put(String key, Object value, boolean ignoreCase) {
    int i = indexOf(key, ignoreCase);
    if (i >= 0) {
      setEntry(i, new JsonPair(key, value));
    } else {
      addEntry(key, value);
    }
  }
  public Object clone() {
    JsonObject copy = (JsonObject)super.clone();
    copy.entries = ((ParseList)ValueUtil.shallowCopy(this.entries));
    return copy;
  }
  public Object deepCopy() {
    JsonObject copy = (JsonObject)super.clone();
    copy.entries = ((ParseList)ValueUtil.deepCopy(this.entries));
    return copy;
  }

  /**
   * Starts with an empty list, so addEntry can append straight away.
   */
  public JsonObject() {
    this(new ParseList());
  }
  public JsonObject(ParseList entries) {
    this.entries = entries;
  }
  private void writeEntries(ObjectOutputStream out) throws IOException {
    out.writeObject(this.entries);
  }
  private void readEntries(ObjectInputStream in) throws IOException, ClassNotFoundException {
    this.entries = ((ParseList)in.readObject());
  }
}
