/*
 * Clause of kind 175 holding a key placeholder, a key name and the key column placeholders copied
 * from the list; getKeyCount returns 0 when no list is given.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

class IndexKeyOption extends Clause {
com.valsalia.cache.Placeholder keyRef;
String keyName;
com.valsalia.cache.Placeholder[] keyColumns;
protected IndexKeyOption(com.valsalia.cache.Placeholder type, String name, ObjectArrayList keyColumns) {
  kind = 175;
  keyRef = type;
  keyName = name;
  if (keyColumns != null) {
    this.keyColumns = new com.valsalia.cache.Placeholder[keyColumns.size()];
    keyColumns.copyInto(this.keyColumns);
  }
}
protected int getKeyCount() {
  return keyColumns == null ? 0 : keyColumns.length;
}
}
