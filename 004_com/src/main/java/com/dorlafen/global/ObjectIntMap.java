package com.dorlafen.global;

import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * A map from objects to ints, in insertion order. A flagged map matches String keys ignoring
 * case.
 */
public class ObjectIntMap {
  private final boolean flagged;
  private final LinkedHashMap<Object, Object[]> map;

  public ObjectIntMap(int capacity, boolean flagged) {
    this.flagged = flagged;
    this.map = new LinkedHashMap<Object, Object[]>(Math.max(capacity, 1));
  }

  public boolean isFlagged() {
    return this.flagged;
  }

  public int size() {
    return this.map.size();
  }

  public void put(Object key, int value) {
    this.map.put(this.flagged && key instanceof String ? ((String) key).toUpperCase(Locale.ROOT) : key,
        new Object[] {key, Integer.valueOf(value)});
  }

  public Object[] keys() {
    Object[] keys = new Object[this.map.size()];
    int i = 0;
    for (Object[] e : this.map.values())
      keys[i++] = e[0];
    return keys;
  }

  /** Values in the order of keys(). */
  public int[] values() {
    int[] values = new int[this.map.size()];
    int i = 0;
    for (Object[] e : this.map.values())
      values[i++] = ((Integer) e[1]).intValue();
    return values;
  }

  /** The value of key, or -1 when it has none. */
  public int get(Object key) {
    Object[] e = this.map.get(this.flagged && key instanceof String ? ((String) key).toUpperCase(Locale.ROOT) : key);
    return e == null ? -1 : ((Integer) e[1]).intValue();
  }
}
