package com.valsalia.global;

import java.util.HashMap;

/**
 * Names to ints, optionally ignoring case. A name that isn't there gives -1.
 */
public class NameMap {
  private final HashMap<String, Integer> map;
  private final boolean ignoreCase;

  public NameMap(int capacity) {
    this(capacity, false);
  }

  public NameMap(int capacity, boolean ignoreCase) {
    map = new HashMap<>(capacity);
    this.ignoreCase = ignoreCase;
  }

  private String key(String name) {
    return ignoreCase && name != null ? name.toUpperCase() : name;
  }

  public void put(String name, int value) {
    map.put(key(name), value);
  }

  public int get(String name) {
    Integer value = map.get(key(name));
    return value == null ? -1 : value;
  }

  public void clear() {
    map.clear();
  }
}
