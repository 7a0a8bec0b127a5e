package com.valsalia.global;

import java.util.HashMap;

/**
 * A map from int keys to objects.
 */
public class IntHashMap {

  private final HashMap<Integer, Object> map = new HashMap<>();

  public boolean containsKey(int key) {
    return map.containsKey(key);
  }

  public Object get(int key) {
    return map.get(key);
  }

  /** Returns the value the key held before, or null. */
  public Object put(int key, Object value) {
    return map.put(key, value);
  }
}
