/*
 * Result column that carries a column index beside the ResultValue data. Cloning builds an empty
 * instance and copies both the inherited fields and the index.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ColumnBase;
import com.valsalia.sql.common.ColumnDef;

public class ColumnDef2 extends ResultValue {
  transient int columnIndex;

  public ColumnDef2(FilterSource source, int columnIndex, ColumnDef property,
                    int index, String name, ColumnBase column,
                    String tableName) {
    super(source, property, index, name, column, tableName);
    this.columnIndex = columnIndex;
  }

  protected ColumnDef2() {
  }

  public void copyFrom(ResultValue d) {
    super.copyFrom(d);
    // The cast requires d to be a ColumnDef2; any other ResultValue throws ClassCastException.
    this.columnIndex = ( (ColumnDef2)d).columnIndex;
  }

  public Object clone() {
    ColumnDef2 d = new ColumnDef2();
    d.copyFrom(this);
    return d;
  }
}
