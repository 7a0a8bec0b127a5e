package com.valsalia.global;

import java.util.HashMap;

/**
 * Ints to ints, looked up either way. A key or value that isn't there gives -1.
 */
public class IntMap {
  private final HashMap<Integer, Integer> values;
  private final HashMap<Integer, Integer> keys;

  public IntMap(int capacity) {
    values = new HashMap<>(capacity);
    keys = new HashMap<>(capacity);
  }

  public void put(int key, int value) {
    Integer old = values.put(key, value);
    if (old != null) keys.remove(old, key);
    keys.put(value, key);
  }

  public int get(int key) {
    Integer value = values.get(key);
    return value == null ? -1 : value;
  }

  public int keyOf(int value) {
    Integer key = keys.get(value);
    return key == null ? -1 : key;
  }
}
