package com.dorlafen.global;

/**
 * A chained entry of IntHashMap: an int key, its int value and the next entry of the bucket.
 */
class IntEntry {
  int key;
  int value;
  IntEntry next;

  IntEntry(int key, int value, IntEntry next) {
    this.key = key;
    this.value = value;
    this.next = next;
  }
}
