package com.valsalia.global;

import java.util.HashMap;
import java.util.Map;

/**
 * Objects by name, the names compared in any case when it is made so: an archive's entries by
 * their names (CompressFile), the names a rewrite drops, a connection's cached queries, a cursor's
 * key indexes.
 */
public class NameIndex {

  private final Map<Object, Object> items;
  private final boolean ignoreCase;

  public NameIndex() {
    this(16, false);
  }

  public NameIndex(int capacity, boolean ignoreCase) {
    items = new HashMap<Object, Object>(capacity);
    this.ignoreCase = ignoreCase;
  }

  private Object key(Object name) {
    return ignoreCase && name instanceof String ? ((String) name).toUpperCase() : name;
  }

  public void put(Object name, Object value) {
    items.put(key(name), value);
  }

  /** The object under name; null when there is none. */
  public Object get(Object name) {
    return items.get(key(name));
  }

  public boolean contains(Object name) {
    return items.containsKey(key(name));
  }

  public void clear() {
    items.clear();
  }
}
