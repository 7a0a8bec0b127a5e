package com.dorlafen.global;

import java.util.LinkedHashMap;

/**
 * A map from int keys to objects, in insertion order.
 */
public class IntKeyMap {
  private final LinkedHashMap<Integer, Object> map;

  public IntKeyMap(int capacity) {
    this.map = new LinkedHashMap<Integer, Object>(Math.max(capacity, 1));
  }

  public int size() {
    return this.map.size();
  }

  public Object put(int key, Object value) {
    return this.map.put(Integer.valueOf(key), value);
  }

  public Object get(int key) {
    return this.map.get(Integer.valueOf(key));
  }

  public int[] keys() {
    int[] keys = new int[this.map.size()];
    int i = 0;
    for (Integer k : this.map.keySet())
      keys[i++] = k.intValue();
    return keys;
  }

  /** Values in the order of keys(). */
  public Object[] values() {
    return this.map.values().toArray();
  }

  public Object remove(int key) {
    return this.map.remove(Integer.valueOf(key));
  }

  public void clear() {
    this.map.clear();
  }

  /** Drops the older half of the entries, as a cache that has grown full does. */
  public void shrink() {
    int drop = this.map.size() / 2;
    java.util.Iterator<Integer> it = this.map.keySet().iterator();
    while (drop-- > 0 && it.hasNext()) {
      it.next();
      it.remove();
    }
  }
}
