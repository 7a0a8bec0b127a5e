/*
 * Pairs a list of rows with a key object; the node's value is the row list itself, and its type
 * code is 161.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

class KeyedRowList extends TypedNode {
  protected ObjectArrayList rows;
  protected Object key;

  @Override
  protected final Object getValue() {
    return rows;
  }

  protected KeyedRowList(ObjectArrayList rows, Object key) {
    typeCode = 161;
    this.rows = rows;
    this.key = key;
  }
}
