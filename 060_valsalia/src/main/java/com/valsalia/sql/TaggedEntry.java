/*
 * Ties one value to the positions where it was seen and an object for each position, kept in two
 * lists that the constructor and addEntry always grow together, one pair at a time.
 */
package com.valsalia.sql;

class TaggedEntry {
  protected Object value;
  protected com.valsalia.global.IntSet indexes;
  protected com.valsalia.global.RecordList values;

  protected TaggedEntry(Object value, int ind, Object val) {
    this.value = value;
    indexes = new com.valsalia.global.IntSet(5);
    values = new com.valsalia.global.RecordList(5);
    this.addEntry(ind, val);
  }

  protected void addEntry(int ind, Object val) {
    indexes.add(ind);
    values.add(val);
  }
}
