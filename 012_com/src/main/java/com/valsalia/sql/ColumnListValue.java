/*
 * Value whose compute result is a new ObjectList made of element 0 of each row in rows, so every
 * row must be an Object[].
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectList;

class ColumnListValue
    extends ValueBase {
  @Override
  protected final Object compute() {
    ObjectList l = new ObjectList();
    for (int i = 0; i < rows.size(); i++) {
      l.add( ( (Object[]) rows.get(i))[0]);
    }
    return l;
  }

  protected com.dorlafen.global.ObjectList rows;

  protected ColumnListValue(com.dorlafen.global.ObjectList rows) {
    // Type is fixed at 75 for every instance.
    type = 75;
    this.rows = rows;
  }
}
