/*
 * Holds the state of one prepared query result: its table, constant fields, SQL text, column
 * filter, parameter type codes and ranges, layout, cursor state, and paging settings. One
 * constructor builds a single result. The other builds a root that only groups child results with
 * their indexes, with no row limit and a fetch size of 100. release drops these references and
 * releases each child with the same perspective.
 */
package com.valsalia.sql;

class PreparedResult
    extends StatementHolder {
  protected transient ConstantValue[] fields = null;
  protected transient String sql;
  protected transient ColumnFilter metadata = null;
  protected transient int[] typeCodes = null;
  protected transient int[][] ranges = (int[][]) null;
  protected transient ResultLayout parameters = null;
  protected transient CursorState resultSet;

  transient boolean isRoot;
  transient boolean isLast;
  transient boolean isReadOnly;
  transient int offset;
  transient int maxRows;
  transient Object[] args;
  transient short fetchSize;
  transient boolean forward;

  protected PreparedResult[] children;
  protected int[] childIndexes;

  protected PreparedResult(WrappedTable table,
                           ConstantValue[] fields,
                           String sql,
                           ColumnFilter metadata,

                           CursorState conn,
                           int[] types,
                           int[][] paramRanges,
                           ResultLayout params,
                           boolean isRoot, boolean isLast,

                           int offset, int max_count, Object[] args,
                           short fetchSize, boolean fWdDr) {
    super();
    this.statement = table;
    this.fields = fields;
    this.sql = sql;
    this.metadata = metadata;
    this.resultSet = conn;
    this.typeCodes = types;
    this.ranges = paramRanges;
    this.parameters = params;
    this.isRoot = isRoot;
    // A result marked as root is never marked last, whatever is passed in.
    this.isLast = ! isRoot && isLast;
    this.offset = offset;
    this.maxRows = max_count;
    this.args = args;
    this.fetchSize = fetchSize;
    this.forward = fWdDr;
  }

  protected PreparedResult(WrappedTable table,
                           PreparedResult[] children,
                           int[] indexes) {
    super();
    this.statement = table;
    this.isRoot = true;
    // The grouping root is always built with forward set to false.
    this.forward = false;
    this.children = children;
    this.childIndexes = indexes;
    // Integer.MAX_VALUE stands for no limit on rows.
    this.maxRows = Integer.MAX_VALUE;
    this.fetchSize = 100;
  }

  @Override
  protected void release(int perspective) {
    super.release(perspective);
    fields = null;
    metadata = null;
    typeCodes = null;
    ranges = (int[][]) null;
    parameters = null;
    if (children != null) {
      for (int i = 0; i < children.length; i++) {
        if (children[i] != null) {
          // Each child is released before its slot is nulled, so calling release again does not
          // release it twice.
          children[i].release(perspective);
          children[i] = null;
        }
      }
      children = null;
    }
    // childIndexes is cleared even for a result with no children.
    childIndexes = null;
  }

}
