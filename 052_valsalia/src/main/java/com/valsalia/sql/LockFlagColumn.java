/*
 * A BIT column named _LockFlag_ whose value comes from the row it was built for: Boolean.TRUE when
 * that BaseRow reports it is locked, otherwise Boolean.FALSE.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class LockFlagColumn extends ColumnMeta2 {

  LockFlagColumn(BaseRow dataSource) {
    super(dataSource, -2, "_LockFlag_", java.sql.Types.BIT, 1, 1, 0, 0, null);
    this.dataSource = dataSource;
  }

  public Object evaluate(int tableIndex, String catalogName) throws
      SQLException {
    // Both arguments are ignored; the answer depends only on the row's lock state.
    return ( (BaseRow) dataSource).isLocked() ? Boolean.TRUE : Boolean.FALSE;
  }

  private LockFlagColumn() {
    super();
  }

  protected Object clone() {
    LockFlagColumn newObject = new LockFlagColumn();
    newObject.copyFrom(this);
    return newObject;
  }
}
