package com.valsalia.global;

import java.util.HashMap;

/**
 * A map from int keys to int values; get and remove answer -1 for a key that is not there.
 */
public class IntMap {

  private final HashMap<Integer, Integer> map;

  public IntMap(int capacity) {
    map = new HashMap<>(capacity);
  }

  public void put(int key, int value) {
    map.put(key, value);
  }

  public int get(int key) {
    Integer v = map.get(key);
    return v == null ? -1 : v;
  }

  /** Removes the key and returns the value it held, or -1. */
  public int remove(int key) {
    Integer v = map.remove(key);
    return v == null ? -1 : v;
  }

  public int size() {
    return map.size();
  }

  public void clear() {
    map.clear();
  }
}
