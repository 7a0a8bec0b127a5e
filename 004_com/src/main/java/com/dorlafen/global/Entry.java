package com.dorlafen.global;

/**
 * A chained hash entry: an int key, its value and the next entry of the bucket.
 */
public class Entry {
  protected int key;
  protected Object value;
  protected Entry next;

  protected Entry(int key, Object value, Entry next) {
    this.key = key;
    this.value = value;
    this.next = next;
  }
}
