/*
 * Presents a row's id as a pseudo column named _rowid_, whose value comes from the bytes currently
 * held by its RowSource.
 */
package com.valsalia.sql;

import com.valsalia.global.ByteConverter;
import com.valsalia.global.ObjectUtil;

import java.sql.SQLException;

/**
 * Row Id column object
 */
public class RowIdColumn extends BaseColumn {

  protected RowIdColumn(RowSource sequence, int sequenceId, int type) {
    super(sequence, -1, "_rowid_",
            sequenceId, 1,
            type, 0, null);
    rowSource = sequence;
  }

  public Object getRowIdValue(int offset, String encoding) throws SQLException {

    byte[] bytes = ((RowSource) rowSource).getBytes();
    // For type 4 the bytes become a boxed int; any other type returns the raw array.
    if (getType() == 4)
      return ObjectUtil.boxInt(ByteConverter.toInt(bytes));
    return bytes;
  }

  private RowIdColumn() {
  }

  /**
   * The copy is built through the private empty constructor and filled by copyFrom.
   */
  protected Object clone() {
    RowIdColumn copy = new RowIdColumn();
    copy.copyFrom(this);
    return copy;
  }
}
