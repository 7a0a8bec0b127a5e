package com.dorlafen.global;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A map of values in insertion order. A flagged map matches String keys ignoring case and keeps
 * each key as first put.
 */
public class ValueMap implements DeepCopyable, Serializable, Cloneable {
  private static final long serialVersionUID = 1L;
  private final boolean flagged;
  private LinkedHashMap<Object, Object[]> entries;

  public ValueMap() {
    this(16, false);
  }

  public ValueMap(int capacity) {
    this(capacity, false);
  }

  public ValueMap(int capacity, boolean flagged) {
    this.flagged = flagged;
    this.entries = new LinkedHashMap<Object, Object[]>(Math.max(capacity, 1));
  }

  private Object lookupKey(Object key) {
    return this.flagged && key instanceof String ? ((String) key).toUpperCase(Locale.ROOT) : key;
  }

  public boolean isFlagged() {
    return this.flagged;
  }

  public int size() {
    return this.entries.size();
  }

  public Object put(Object key, Object value) {
    Object lookup = lookupKey(key);
    Object[] old = this.entries.get(lookup);
    if (old != null) {
      Object previous = old[1];
      old[1] = value;
      return previous;
    }
    this.entries.put(lookup, new Object[] {key, value});
    return null;
  }

  public Object get(Object key) {
    Object[] e = this.entries.get(lookupKey(key));
    return e == null ? null : e[1];
  }

  public boolean containsKey(Object key) {
    return this.entries.containsKey(lookupKey(key));
  }

  public Object remove(Object key) {
    Object[] e = this.entries.remove(lookupKey(key));
    return e == null ? null : e[1];
  }

  /** The first key whose value equals value, or null. */
  public Object keyOf(Object value) {
    for (Object[] e : this.entries.values())
      if (value == null ? e[1] == null : value.equals(e[1]))
        return e[0];
    return null;
  }

  public Object[] keys() {
    return toArrays()[0];
  }

  /** Keys in row 0 and values in row 1, at matching indexes. */
  public Object[][] toArrays() {
    Object[][] result = new Object[2][this.entries.size()];
    int i = 0;
    for (Object[] e : this.entries.values()) {
      result[0][i] = e[0];
      result[1][i++] = e[1];
    }
    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ValueMap))
      return false;
    ValueMap other = (ValueMap) o;
    if (other.size() != size())
      return false;
    for (Object[] e : this.entries.values()) {
      if (!other.containsKey(e[0]))
        return false;
      Object v = other.get(e[0]);
      if (e[1] == null ? v != null : !e[1].equals(v))
        return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    return size();
  }

  @Override
  public Object clone() {
    ValueMap copy = new ValueMap(size(), this.flagged);
    for (Object[] e : this.entries.values())
      copy.put(e[0], e[1]);
    return copy;
  }

  @Override
  public Object deepCopy() {
    ValueMap copy = new ValueMap(size(), this.flagged);
    for (Object[] e : this.entries.values())
      copy.put(e[0], Coerce.copyValue(e[1]));
    return copy;
  }
}
