/*
 * Node of a singly linked chain keyed by int; clone copies every following node but shares the
 * value objects.
 */
package com.dorlafen.global;

public class HashEntry implements Cloneable {

  public final int key;
  public Object value;
  public HashEntry next;

  public HashEntry(final int k, final Object v, final HashEntry n) {
    key = k;
    value = v;
    next = n;
  }

  public Object clone() {
    return new HashEntry(key, value, next == null ? null : (HashEntry) next.clone());
  }

}
