/*
 * Holds an ExprList of rows with a key as a command of type 161; getTarget returns those rows.
 */
package com.valsalia.sql;

import com.dorlafen.global.ExprList;

class KeyedRowList extends SqlCommand {
  protected ExprList rows;
  protected Object key;

  protected final Object getTarget() {
    return rows;
  }
  
  protected KeyedRowList(ExprList rows, Object key) {
    this.type=161;
    this.rows=rows;
    this.key=key;
  }
}
