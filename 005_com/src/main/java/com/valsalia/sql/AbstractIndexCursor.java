/*
 * Wraps a temporary index descriptor, built in the constructor from the given flags, error text
 * and expression, and leaves lookup, insert, update and state flushing to subclasses. The
 * expression stored as the descriptor's data is what getTempKey returns, and getKeyHash derives
 * the key's SQL type from it once and caches it.
 */
package com.valsalia.sql;

import com.dorlafen.sql.SqlValues;
import java.sql.SQLException;

/**
 * A class to create a index on table.
 */
public abstract class AbstractIndexCursor implements ResultProvider {

  protected ScanCursor owner;
  protected ColumnInfo tempIndex;
  private int fillFactor=96;
  /**
   * A marker meaning the key type has not been computed yet; if getSqlType ever returned this
   * value it would be recomputed on each call.
   */
  private int cachedHash = -80298029;
  protected boolean isUnique=false;
  /**
   * The index name is always TEMP_INDEX, and paramSqlExpr becomes the key that getTempKey returns.
   */
  public AbstractIndexCursor(ScanCursor owner, int flags, String errorText, Object paramSqlExpr)throws SQLException{
    this.owner=owner;
    tempIndex = new ColumnInfo();
    tempIndex.setIndexName("TEMP_INDEX");
    tempIndex.setFlags(flags);
    tempIndex.errorText = errorText;
    tempIndex.setData(paramSqlExpr);
  }

  public int getIndexFlags() {
    // Adds 256 for a unique index and 128 otherwise, e.g. stored flags 1 with isUnique false give
    // 1 | 128 = 129.
    return tempIndex.getFlags()|(this.isUnique?256:128);
  }

  // fill factor
  public int getParamCount() {
    return fillFactor;
  }

  // fill factor
  protected void setFillFactor(int fillFactor) {
    this.fillFactor = fillFactor;
  }

  protected final Object getTempKey() {
    return this.tempIndex.getData();
  }

  protected final Object getTempValue() {
    return this.tempIndex.getMeta();
  }

  protected int getKeyHash() {
    if (this.cachedHash == -80298029) {
      cachedHash = SqlValues.getSqlType(this.getTempKey());
    }
    return this.cachedHash;
  }

  protected abstract void flushState();

  protected abstract long lookup(Object key, String tz) throws SQLException;

  protected abstract void insertValue(Object key, long rowId, String tz) throws SQLException;

  protected abstract void updateValue(Object key, long nk, String tz) throws SQLException;
}
