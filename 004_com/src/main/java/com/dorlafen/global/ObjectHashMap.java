package com.dorlafen.global;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A plain hash map of objects, written by SerialBuffer as its keys and values.
 */
public class ObjectHashMap implements Serializable {
  private static final long serialVersionUID = 1L;
  private final HashMap<Object, Object> map = new HashMap<Object, Object>();

  public int size() {
    return this.map.size();
  }

  public Object put(Object key, Object value) {
    return this.map.put(key, value);
  }

  public Object get(Object key) {
    return this.map.get(key);
  }

  public Object[] keys() {
    return this.map.keySet().toArray();
  }

  /** Values in the order of keys(). */
  public Object[] values() {
    Object[] keys = keys();
    Object[] values = new Object[keys.length];
    for (int i = 0; i < keys.length; i++)
      values[i] = this.map.get(keys[i]);
    return values;
  }
}
