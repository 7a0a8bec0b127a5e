package com.valsalia.global;

import java.util.HashMap;
import java.util.Locale;

/**
 * A map from object keys to ints. get gives Integer.MIN_VALUE for a key that has no mapping. With
 * ignoreCase, text keys match whatever their case (column names, and a column's values as
 * TableIndex looks them up). Written from its callers (TableIndex).
 */
public class ObjectIntMap {

  private final HashMap<Object, Integer> map;
  private final boolean ignoreCase;

  public ObjectIntMap(int initialCapacity, boolean ignoreCase) {
    this.map = new HashMap<Object, Integer>(Math.max(initialCapacity, 1));
    this.ignoreCase = ignoreCase;
  }

  private Object keyOf(Object key) {
    return ignoreCase && key instanceof String ? ((String) key).toUpperCase(Locale.ROOT) : key;
  }

  public synchronized void put(Object key, int value) {
    map.put(keyOf(key), value);
  }

  public synchronized int get(Object key) {
    Integer value = map.get(keyOf(key));
    return value == null ? Integer.MIN_VALUE : value;
  }
}
