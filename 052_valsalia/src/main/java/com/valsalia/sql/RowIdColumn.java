/*
 * A pseudo-column named _rowid_ that reads the current bookmark of its row set; evaluate returns
 * the bookmark bytes, or passes them through ByteUtil.toInt and Charsets.valueOf when getSqlType()
 * is 4.
 */
package com.valsalia.sql;

import com.valsalia.global.ByteUtil;
import com.valsalia.global.Charsets;
import java.sql.SQLException;

/**
 * a rowid column.
 */
public class RowIdColumn
    extends ColumnMeta2 {

  protected RowIdColumn(AbstractRowSet rt, int dataType, int len) {
    super(rt, -1, "_rowid_", dataType, 1, len, 0, 0, null);
    this.dataSource = rt;
  }

  public Object evaluate(int capacity, String offset) throws SQLException {
    AbstractRowSet resultTable = (AbstractRowSet) dataSource;
    byte[] r = resultTable.getBookmark();
    if (getSqlType() == 4) {
      return Charsets.valueOf(ByteUtil.toInt(r));
    }
    return r;
  }

  private RowIdColumn() {}

  /**
   * Uses the private no-argument constructor, then copies the fields with copyFrom.
   */
  protected Object clone() {
    RowIdColumn clone = new RowIdColumn();
    clone.copyFrom(this);
    return clone;
  }

  public StringBuffer appendTo(StringBuffer buf) {
    return buf.append("_rowid_");
  }
}
