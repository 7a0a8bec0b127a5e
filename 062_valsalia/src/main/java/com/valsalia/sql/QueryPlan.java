/*
 * Holds a compiled query's settings: projections, SQL text, row filter, key set, column and cell
 * index maps, options, and paging and fetch values. A composite plan instead holds child plans
 * with their indexes. Every field except children and childIndexes is transient. releaseFrom
 * clears the plan's references and walks down through the child plans recursively.
 */
package com.valsalia.sql;

/**
 * This class stores the query plan
 */
class QueryPlan extends SqlNode{
  protected transient BoundValue[] projections = null;
  protected transient String sqlText;
  protected transient RowFilter storage = null;
  protected transient int[] columnOrder = null;
  protected transient int[][] cellIndexes = null;
  protected transient QueryOptions options = null;
  protected transient KeySet keys;
  
  transient boolean distinct, hasMore, scrollable;
  transient int startRow, endRow;
  transient Object[] params;
  transient short fetchSize;
  transient boolean readOnly;
  
  protected QueryPlan[] children;
  protected int[] childIndexes;

  /**
   * hasMore is stored as false for a distinct plan, whatever the caller passes.
   */
  protected QueryPlan(ProcedureInfo procedure, BoundValue[] projections, String sql, RowFilter storage, KeySet keySet, int[] columnIndexes, int[][] cellIndexes, QueryOptions info, boolean distinct, boolean hasMore, int startRow, int endRow, Object[] params, short fetchSize, boolean readOnly) {
    this.info = procedure;

    this.projections = projections;
    this.sqlText = sql;
    this.storage = storage;
    this.keys = keySet;
    this.columnOrder = columnIndexes;
    this.cellIndexes = cellIndexes;
    this.options = info;
    
    this.distinct = distinct;
    this.hasMore = !distinct && hasMore;
    this.startRow = startRow;
    this.endRow = endRow;
    this.params = params;
    this.fetchSize = fetchSize;
    this.readOnly = readOnly;
  }
  
  /**
   * Composite constructor. It fixes distinct to true, readOnly to false, endRow to
   * Integer.MAX_VALUE and fetchSize to 100, and leaves the single-query fields unset.
   */
  protected QueryPlan(ProcedureInfo procedure, QueryPlan[] children, int[] childIndexes) {
    this.info = procedure;
    this.distinct = true;
    this.readOnly = false;
    this.children = children;
    this.childIndexes = childIndexes;
    this.endRow = Integer.MAX_VALUE;
    this.fetchSize = 100;
  }
  
  /**
   * release resources, including those of the child plans
   */
  protected void releaseFrom(int depth) {
    // Each child is released with the same depth and its slot nulled. sqlText, keys and params
    // stay set.
    super.releaseFrom(depth);

    this.projections = null; 
    this.storage = null;
    this.columnOrder = null;
    this.cellIndexes = null;
    this.options = null;
    
    if (children != null) {
      for (int i=0;i<children.length;i++) {
        if (children[i] != null) {
          children[i].releaseFrom(depth);
          children[i] = null;
        }
      }
      children = null;
    }
    childIndexes = null;
  }
}
