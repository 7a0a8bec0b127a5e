/*
 * Holds the per-query state of a select over an indexed FROM clause (rows read, null flags, cached
 * values, column mapping and filter) on top of QueryContext2, and drops it in release.
 */
package com.valsalia.sql;

import com.valsalia.collect.AbstractObjectList;
import com.valsalia.collect.ArrayObjectList;
import com.valsalia.collect.ColumnIndex;
import com.valsalia.collect.ObjectList;

class QueryBase
    extends QueryContext2 {

  protected IndexedFromClause fromClause;
  protected ColumnIndex columnIndex;
  protected Object[] values;
  protected transient boolean[] nullFlags;
  protected ObjectList list;
  protected transient Object[] cachedValues = null;
  protected AbstractObjectList items = new ArrayObjectList();
  /** The result's columns by their index in the rows read, the query's filter and its values (ResultSetCursor). */
  protected int[] columnIndexes;
  protected Object filter;
  protected Object[] filterValues;

  /**
   * Takes only the request from state0; every other field starts empty.
   */
  protected QueryBase(QueryContext2 state0) {
    this(state0.request);
  }

  protected QueryBase(ParsedStatement request) {
    super(request);
  }

  /**
   * After super.release the fields are nulled so rows and values can be collected; items ends up
   * null, not empty, so the object must not be used after release.
   */
  protected void release(int level) {
    super.release(level);
    this.columnIndex = null;
    this.values = null;
    this.nullFlags = null;
    this.list = null;
    this.cachedValues = null;
    this.items = null;
    this.columnIndexes = null;
    this.filter = null;
    this.filterValues = null;
  }

}
