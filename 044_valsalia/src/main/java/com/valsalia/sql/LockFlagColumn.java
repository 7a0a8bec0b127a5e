/*
 * Virtual column that reports whether the current row of the owning result set is locked; the row
 * index and caller arguments are ignored. clone keeps the subclass type by using its own private
 * constructor.
 */
package com.valsalia.sql;

import java.sql.SQLException;

/**
 * 虚拟的_LockFlag_列，返回当前行是否已被锁定。
 */
public class LockFlagColumn
    extends ColumnInfo implements VirtualColumn {
  LockFlagColumn(AbstractResultSet owner) {
    //    owner, index, name,        jdbcType, nullable, length, scale, info
    super(owner, -2,    "_LockFlag_", -7,       1,        1,      0,     null);
    this.owner = owner;
  }
  public Object evaluate(int rowIndex_0,String callerInfo) throws SQLException{
    return ( (AbstractResultSet) this.owner).isRowLocked() ? Boolean.TRUE :
        Boolean.FALSE;
  }

  private LockFlagColumn() {}
  protected Object clone() {
    LockFlagColumn nret = new LockFlagColumn();
    nret.copyFrom(this);
    return nret;
  }
}
