/*
 * Exposes a table's row id as a column named _rowid_ at position -1. Its value is read from the
 * owning AbstractTable2's saveState rather than from row data.
 */
package com.valsalia.sql;

import com.valsalia.global.ByteUtils;
import com.valsalia.global.ValueConverter;

import java.sql.SQLException;
import java.sql.Types;

public class RowIdColumn
    extends Row
{
  protected RowIdColumn(AbstractTable2 view, int sqlType, int length) {
    super(view, -1, "_rowid_", sqlType, 1, length, 0, 0, null);
    owner = view;
  }

  /**
   * Ignores the row and prefix arguments, so every call reads saveState again.
   */
  public Object lookup(int row, String prefix) throws SQLException {
    byte[] val = ( (AbstractTable2) owner).saveState();
    // An INTEGER rowid is returned as a number, otherwise as raw bytes.
    return getType() == Types.INTEGER ? ValueConverter.boxInt(ByteUtils.bytesToInt(val)) :
        val;
  }

  private RowIdColumn() {
  }

  protected Object clone() {
    RowIdColumn cd = new RowIdColumn();
    cd.copyFrom(this);
    return cd;
  }

  public StringBuffer appendTo(StringBuffer buffer) {
    buffer.append("_rowid_");
    return buffer;
  }

}
