/*
 * Groups one value with two parallel lists; addEntry appends to both, so an index and an entry at
 * the same position belong together, and the constructor records the first pair.
 */
package com.valsalia.sql;

import com.valsalia.global.IntArrayList;
import com.valsalia.global.ObjectArrayList;

class KeyedBuffer {
  protected Object value;
  protected IntArrayList indexes;
  protected ObjectArrayList entries;

  protected KeyedBuffer(Object value, int index, Object entry) {
    this.value = value;
    indexes = new IntArrayList(5);
    entries = new ObjectArrayList(5);
    addEntry(index, entry);
  }

  protected void addEntry(int index, Object entry) {
    indexes.add(index);
    entries.add(entry);
  }
}
