/*
 * Holds a value whose SQL type is computed from getValue on first request and cached. Subclasses
 * supply the value and the operations that bind, encode, store and write it.
 */
package com.valsalia.sql;

import com.valsalia.global.RowIterable;
import com.valsalia.expr.Condition;
import com.valsalia.sql.common.SqlTypes;

import java.sql.SQLException;

public abstract class ValueTypeCache {
  /**
   * -80298029 marks the type as not yet computed; if SqlTypes itself returns that code, the lookup
   * is repeated on every call.
   */
  private int cachedSqlType = -80298029;

  protected abstract Object getValue();

  protected int getSqlType() {
    if (cachedSqlType == -80298029) {
      cachedSqlType = SqlTypes.getSqlType(getValue());
    }
    return cachedSqlType;
  }

  protected abstract void bind(RecordUpdater updater, int column) throws
      SQLException;

  protected abstract void clearState();

  protected abstract void writeRow(RowIterable rows, Condition condition, byte[][] data) throws
      SQLException;

  public abstract byte[][] encodeValue(Object fieldName, String obj) throws
      SQLException;

  protected abstract void putValue(Object fieldName, int obj, String sql) throws
      SQLException;

  protected abstract void putValueFallback(Object obj, int i, String sql) throws
      SQLException;
}
