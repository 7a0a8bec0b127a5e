package com.valsalia.sql;

/**
 * A prepared INSERT, made by QueryPlanner.prepareInsert and run by executeInsert: the statement's
 * context, whose one source is the table, the target columns (nullFlags), and where the rows come
 * from: literal rows (their expressions, and in rowKeys their values evaluated at prepare time), a
 * compiled query (pageCache), or a bound parameter that yields a result set (codec).
 */
class CachedRows extends AbstractDbObject {
  protected transient int[] nullFlags;
  protected transient Object[][] rows;
  protected transient Object[][] rowKeys = null;
  protected transient CompiledQuery pageCache;
  protected transient com.valsalia.expr.ValueRef codec;

  protected CachedRows(
      QueryContext context
      , int[] nullFlags
      , Object[][] rows
      , Object[][] rowKeys
      , CompiledQuery pageCache
      , com.valsalia.expr.ValueRef codec) {
    this.context = context;
    this.nullFlags = nullFlags;
    this.rows = rows;
    this.rowKeys = rowKeys;
    this.pageCache = pageCache;
    this.codec = codec;
  }

  /**
   * Drops all references after the base release. The page cache is released with the same id
   * before it is dropped.
   */
  protected void release(int myId) {
    super.release(myId);
    nullFlags = null;
    rows = null;
    rowKeys = null;
    if (pageCache != null) {
      pageCache.release(myId);
      pageCache = null;
    }
    codec = null;
  }
}
