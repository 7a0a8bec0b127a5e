package com.valsalia.sql;

import java.util.ArrayList;

/**
 * Buffered row entries in the order they were added, each found again by its row key. Adding an
 * entry under a key that is already held replaces the entry in place.
 */
class KeyedEntryList {
  private final ArrayList keys = new ArrayList();
  private final ArrayList entries = new ArrayList();

  public int size() {
    return entries.size();
  }

  public ValueWrapper peekAt(int index) {
    return (ValueWrapper) entries.get(index);
  }

  public ValueWrapper entryAt(int index) {
    return (ValueWrapper) entries.get(index);
  }

  /** Position of the entry held under key, or -1. */
  public int indexOf(Object key) {
    return keys.indexOf(key);
  }

  public void add(ValueWrapper entry, Object key) {
    int index = keys.indexOf(key);
    if (index >= 0) {
      entries.set(index, entry);
    } else {
      keys.add(key);
      entries.add(entry);
    }
  }

  public ValueWrapper getByKey(Object key) {
    int index = keys.indexOf(key);
    return index < 0 ? null : (ValueWrapper) entries.get(index);
  }

  /** Removes and returns the entry held under key, or null. */
  public ValueWrapper pollByKey(Object key) {
    int index = keys.indexOf(key);
    if (index < 0) {
      return null;
    }
    keys.remove(index);
    return (ValueWrapper) entries.remove(index);
  }

  /** Removes and returns the entry whose value equals value, or null. */
  public ValueWrapper removeMatching(Object value) {
    for (int i = 0; i < entries.size(); i++) {
      if (((ValueWrapper) entries.get(i)).getValue().equals(value)) {
        keys.remove(i);
        return (ValueWrapper) entries.remove(i);
      }
    }
    return null;
  }

  public void clear() {
    keys.clear();
    entries.clear();
  }
}
