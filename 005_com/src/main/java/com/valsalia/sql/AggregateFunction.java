/*
 * Pivots the result of an inner query so that each distinct value read from the last inner column
 * becomes its own output column, which holds the result of one aggregate function. The constructor
 * builds the aggregate and a filter expression over the expected names. prepareQuery rewrites the
 * caller's query node into that inner query and returns an outer node that reads from this object.
 * setupCache compiles the inner query and derives the output columns. openResultSet runs the query
 * once and folds adjacent rows with equal key values into single output rows. Two caches map names
 * to output columns, and the calls must come in this order because each step uses fields the one
 * before it sets.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 聚集函数结果集拆分转换: 按名称列的值把聚集结果转成各自的列.
 */
class AggregateFunction extends PivotTransform
{
  /**
   * Its count() is the SQL type given to every generated output column.
   */
  private com.valsalia.value.Aggregate aggregateFunction;
  /**
   * Added once to the inner query's extra arguments in prepareQuery, and its compared constants
   * are converted in setupCache.
   */
  private com.dorlafen.resultset.TableSource argumentExpr;
  /**
   * Each entry is {int[]{key position, matched column index}, original ColumnRef2} for a select
   * key that names a pivot output column.
   */
  private com.dorlafen.global.ObjectList deferredColumns;
  /**
   * Describes the aggregate result. Every new output column copies its precision, scale, radix and
   * catalog.
   */
  private com.dorlafen.sql.ColumnInfo valueColumn2;
  /**
   * Maps an output column name (the string of a columnValues entry) to its ColumnInfo. Finding a
   * name here a second time turns that column into a merged column.
   */
  private com.dorlafen.global.ObjectHashMap columnCache;
  /**
   * Maps a source key string to its ColumnInfo. Each key is assigned once, and rows look up their
   * target column by the key text.
   */
  private com.dorlafen.global.ObjectHashMap resultCache;

  protected AggregateFunction(Object t, String s, Object arg, com.dorlafen.global.CompoundName nameColumn,
                              com.dorlafen.global.ObjectList valueColumn, String label,
                              com.valsalia.concurrent.StorageConfig global) throws SQLException {
    super(true, t, label, nameColumn, valueColumn, global);
    // A name that is not an aggregate function is rejected with an SQL exception.
    this.aggregateFunction = com.valsalia.value.Aggregate.create(s, false, new Object[]{arg});
    if (this.aggregateFunction == null)
      throw com.dorlafen.global.SqlErrors.createSqlException(s + " isn't an aggregate function", 139299);
    // With 3 columnNames and matchCount 1 there are 2 expressions: an IN over valueColumn with the
    // first 2 names, then the third entry as an ExprNode. With matchCount 0 the IN alone remains.
    com.valsalia.value.ExprNode[] exprs = new com.valsalia.value.ExprNode[(this.columnNames.length > this.matchCount ? 1 : 0) + this.matchCount];
    int i = 0;
    if (this.columnNames.length > this.matchCount) {
      exprs[i++] = com.valsalia.value.ExprNode.createIn(this.valueColumn, null, com.dorlafen.global.ArrayUtil.copyOf(this.columnNames, this.columnNames.length - this.matchCount));
    }
    for (int j = this.columnNames.length - this.matchCount; j < this.columnNames.length; j++)
      exprs[i++] = (com.valsalia.value.ExprNode) this.columnNames[j];
    // A single expression is used directly. Several are joined under an NaryOperation with code
    // 1043.
    if (exprs.length == 1) {
      this.argumentExpr = exprs[0];
    } else {
      this.argumentExpr = new com.valsalia.value.NaryOperation(1043, exprs);
    }
  }

  protected QueryNode prepareQuery(QueryNode stub) throws SQLException {
    // Each list is created only when missing, so earlier contents survive a second call.
    if (stub.extras == null) stub.extras = new com.dorlafen.global.ObjectList();
    if (stub.extraArgs == null) stub.extraArgs = new com.dorlafen.global.ObjectList();
    // The containment check keeps the filter from being added twice when the same stub is prepared
    // again.
    if (!stub.extraArgs.contains(this.argumentExpr)) stub.extraArgs.add(this.argumentExpr);
    if (stub.extraValues == null) stub.extraValues = new com.dorlafen.global.ObjectList();
    stub.buffer.setAt(0, this.key);
    com.dorlafen.global.ObjectList list = new com.dorlafen.global.ObjectList(0);
    this.deferredColumns = new com.dorlafen.global.ObjectList(16);
    for (int i = 0; i < stub.keys.size(); i++) {
      Object column = stub.keys.get(i);
      if (column instanceof com.valsalia.value.ColumnRef2) {
        com.valsalia.value.ColumnRef2 ref = (com.valsalia.value.ColumnRef2) column;
        // A key naming a pivot output column cannot come from the inner query. Its slot is nulled
        // rather than removed, which keeps the later positions valid, and it is recorded for
        // filling from the pivot. Other references become extras. Either way the outer list gets a
        // fresh reference with the same text and alias.
        int index = findColumn(ref.getName(), true);
        if (index >= 0) {
          this.deferredColumns.add(new Object[]{new int[]{i, index}, column});
          stub.keys.setAt(i, null);
        } else if (stub.extras.indexOf(column) < 0) stub.extras.add(column);
        com.valsalia.value.ColumnRef2 column2 = new com.valsalia.value.ColumnRef2(ref.getText());
        column2.setAlias(ref.getAlias());
        list.add(column2);
      } else if (column != null) {
        if (column instanceof String[]) {
          // A String[] key is removed and replaced by every copyable extra that is not yet a key.
          // i-- makes the loop visit the element that moved into slot i.
          stub.keys.removeAt(i);
          i--;
          for (int j = 0; j < stub.extras.size(); j++) {
            Object c = stub.extras.get(j);
            if (c instanceof com.dorlafen.global.CopyableObject && !stub.keys.contains(c))
              stub.keys.add(c);
          }
        } else if (column instanceof com.dorlafen.global.CopyableObject) {
          if (stub.extras.indexOf(column) < 0) stub.extras.add(column);
          // Other copyable keys become inner extras, and the outer list receives a clone.
          list.add(((com.dorlafen.global.CopyableObject) column).clone());
        }
      }
    }
    // With no extras and an indexed source, names are taken from the parent query's extras that
    // also appear among its keys. An alias is preferred over a name.
    if (stub.extras.size() == 0 && this.key instanceof IndexedResultSet) {
      IndexedResultSet resultset = (IndexedResultSet) this.key;
      com.dorlafen.global.ObjectList extras = ((QueryNode) resultset.parent.target).extras;
      if (extras != null) for (int i = 0; i < extras.size(); i++) {
        Object key = extras.get(i);
        int pos = ((QueryNode) resultset.parent.target).keys.indexOf(key);
        if (pos >= 0) {
          Object value = ((QueryNode) resultset.parent.target).keys.get(pos);
          if (value instanceof com.valsalia.value.ColumnRef2) {
            com.valsalia.value.ColumnRef2 ref = (com.valsalia.value.ColumnRef2) value;
            String name = ref.getAlias();
            if (name == null) name = ref.getName();
            ref = new com.valsalia.value.ColumnRef2(name);
            // A reference equal to valueColumn is skipped entirely. Others go to the outer list
            // and, if missing, to the keys and extras.
            if (!this.valueColumn.equals(ref))list.add(ref);
            else continue;
            ref = new com.valsalia.value.ColumnRef2(name);
            if (stub.keys.indexOf(ref) < 0) {
              stub.keys.add(ref);
              if (stub.extras.indexOf(ref) < 0)stub.extras.add(ref);
            }
          }
        }
      }
    }
    // Every copy is removed and one is appended, so valueColumn ends the extras exactly once.
    while (stub.extras.contains(this.valueColumn))
      stub.extras.remove(this.valueColumn);
    stub.extras.add(this.valueColumn);
    this.valueColumn.clearOverride();
    // The keys now end with the aggregate and then valueColumn. setupCache and openResultSet rely
    // on these being the second-to-last (value) and last (name) inner columns.
    stub.keys.add(this.aggregateFunction);
    stub.keys.add(this.valueColumn);
    while (list.contains(this.valueColumn))list.remove(this.valueColumn);
    // Without deferred columns, the outer list gets the non-matched columnValues, with Strings
    // wrapped as references. When matchCount > 0 the output columns are only known after the data
    // is read, so the list is replaced by a single String[] holding the label.
    if (this.deferredColumns.size() == 0) {
      for (int i = 0; i < this.columnValues.length - this.matchCount; i++) {
        Object column = this.columnValues[i];
        if (column instanceof String) column = new com.valsalia.value.ColumnRef2((String) column);
        list.add(column);
      }
      if (this.matchCount > 0) {
        String[] names = {getLabel()};
        list.clear();
        list.add(names);
      }
    }
    this.table = stub;
    com.dorlafen.global.ObjectList sources = new com.dorlafen.global.ObjectList(1);
    sources.add(this);
    // The outer node reads from this object as its only source.
    QueryNode query = new QueryNode(null, null, list, null);
    query.buffer = sources;
    return query;
  }

  protected void setupCache(CacheHolder ctx, CacheHolder valueCache, int flags) throws SQLException {
    RowState att = new RowState(valueCache);
    try {
      // The children reach only the inner compilation. The finally block clears ctx.children even
      // if the build throws.
      if (ctx.children != null) att.children = ctx.children;
      this.context2 = SelectCompiler.build(0, null, this.table, att, flags, true, getContext());
    } finally {
      if (ctx.children != null) ctx.children = null;
    }
    Object[] operands;
    if (this.argumentExpr instanceof com.valsalia.value.NaryOperation) {
      operands = ((com.valsalia.value.NaryOperation) this.argumentExpr).operands;
    } else operands = new Object[]{this.argumentExpr};
    // 把比较值转换成值列的类型
    for (int i = 0; i < operands.length - this.matchCount; i++) {
      int type = com.dorlafen.sql.SqlValues.getSqlType(this.valueColumn);
      // Only fixed-length value types trigger conversion. For variable-length types the constants
      // stay as written.
      if (!com.valsalia.value.ExpressionOps.isVariableLength(type)) {
        com.valsalia.value.ExprNode expr = (com.valsalia.value.ExprNode) operands[i];
        // Under code 1081 the compared values sit in an array on the right from index 1 onward,
        // and index 0 is left untouched.
        if (expr.opCode == 1081) {
          Object[] fq = (Object[]) expr.right;
          for (int j = 1; j < fq.length; j++) {
            if (com.dorlafen.sql.SqlValues.getSqlType(fq[j]) != type)
              fq[j] = com.valsalia.value.ValueConverter.convert(type, fq[j], getContext().prefetchCount, getContext().charset);
          }
        } else {
          if (com.dorlafen.sql.SqlValues.getSqlType(expr.right) != type)
            expr.right = com.valsalia.value.ValueConverter.convert(type, expr.right, getContext().prefetchCount, getContext().charset);
        }
      }
    }
    com.dorlafen.global.ObjectList list = new com.dorlafen.global.ObjectList();
    // Every inner value except the last two becomes a leading output column.
    for (int i = 0; i < att.values.length - 2; i++)
      list.add(ColumnDescriptor.toColumn(att.values[i], getContext().charset));
    this.valueColumn2 = ColumnDescriptor.toColumn(att.values[att.values.length - 2], getContext().charset);
    // The caches are rebuilt on each setup, so mappings from an earlier setup are not reused.
    this.columnCache = new com.dorlafen.global.ObjectHashMap(16, true);
    this.resultCache = new com.dorlafen.global.ObjectHashMap(16, true);
    if (this.deferredColumns.size() > 0) {
      for (int i = 0; i < this.deferredColumns.size(); i++) {
        Object[] objects = (Object[]) this.deferredColumns.get(i);
        int k = ((int[]) objects[0])[0];
        int idx = ((int[]) objects[0])[1];
        com.valsalia.value.ColumnRef2 column = (com.valsalia.value.ColumnRef2) objects[1];
        // Each deferred column gets the next free index. A null (key already mapped) or a merged
        // 1134 column is not added again. An alias becomes the column label.
        com.dorlafen.sql.ColumnInfo col = columnFor(idx, list.size());
        if (col != null && col.count() != 1134) {
          list.add(col);
          if (column.getAlias() != null) {
            col.setColumnLabel(column.getAlias());
          }
        }
      }
    } else {
      for (int i = 0; i < this.columnValues.length - this.matchCount; i++) {
        com.dorlafen.sql.ColumnInfo col = columnFor(i, list.size());
        if (col != null && col.count() != 1134) {
          list.add(col);
        }
      }
    }
    super.setColumns(list.toArray(), false, getContext().charset);
    // Matched names are found only while reading data, so the result set is built here to complete
    // the column list during setup.
    if (this.matchCount > 0) {
      openResultSet();
    }
  }

  private com.dorlafen.sql.ColumnInfo columnFor(int key, int keyfield) throws SQLException {
    Object keyValue;
    // With 4 columnNames and matchCount 1, keys 0 to 2 use columnNames[key]. Key 3 uses
    // nameColumn, whose override openResultSet sets to the current row's name.
    if (key < this.columnNames.length - this.matchCount) {
      keyValue = com.valsalia.value.ExpressionOps.convertValue(this.columnNames[key], getContext().prefetchCount, getContext().charset);
    } else {
      keyValue = com.valsalia.value.ExpressionOps.convertValue(this.nameColumn, getContext().prefetchCount, getContext().charset);
    }
    String fullKey = com.dorlafen.global.ValueConverter.toString2(keyValue, getContext().charset);
    // A key that is already mapped yields null, and callers skip it.
    Object column = this.resultCache.get(fullKey);
    if (column != null) {
      return null;
    }
    keyValue = com.valsalia.value.ExpressionOps.convertValue(this.columnValues[key], getContext().prefetchCount, getContext().charset);
    String actKey = com.dorlafen.global.ValueConverter.toString2(keyValue, getContext().charset);
    column = this.columnCache.get(actKey);
    // Another key produced the same output name, so both keys must share this column.
    if (column != null) {
      com.dorlafen.sql.ColumnInfo col = (com.dorlafen.sql.ColumnInfo) column;
      // 同名的列出现多次时, 改为多值列
      if (col.count() != 1134) {
        // The type changes both in the ColumnInfo and in the descriptor at its getCachedHash
        // index, so columns already handed to setColumns agree.
        col.setType(1134);
        col.setPrecision(0);
        ColumnDescriptor[] columns = getColumns();
        if (columns != null) {
          columns[col.getCachedHash()].setType(1134);
          columns[col.getCachedHash()].setPrecision(0);
        }
      }
      // The returned column now has type 1134. Callers do not add it again, but openResultSet
      // writes values into it.
      this.resultCache.put(fullKey, col);
      return col;
    } else {
      // The new column is named actKey and takes the aggregate's type. Callers pass the current
      // column count as keyfield, so it is positioned at the end.
      com.dorlafen.sql.ColumnInfo col = new com.dorlafen.sql.ColumnInfo(null, keyfield, actKey, this.aggregateFunction.count(),
          1, this.valueColumn2.getPrecision(), this.valueColumn2.getScale(),
          this.valueColumn2.getRadix(), this.valueColumn2.getCatalogName());
      this.resultCache.put(fullKey, col);
      this.columnCache.put(actKey, col);
      return col;
    }
  }

  protected ResultSet openResultSet() throws SQLException {
    // The query runs only once, and later calls return the cached dataset.
    if (this.dataset == null) {
      com.dorlafen.sql.AbstractResultSet resultset = CacheUtil.buildQuery(false, this.context2,
          new com.valsalia.concurrent.QueryState(""), null, 0, 0, false, false, this.context2.resource.owner.connectionInfo);
      com.dorlafen.global.ObjectList data = new com.dorlafen.global.ObjectList();
      int count = getColumnCount();
      Object[] current = new Object[count];
      Object[] previous = null;
      Object[] values = ((RowState) this.context2.resource).values;
      // keyIndices are the leading slots whose compiled value is non-null, minus the deferred
      // positions. These grouping keys are copied into each output row.
      com.dorlafen.global.IntList constField = new com.dorlafen.global.IntList(values.length - 2);
      int nameColumn = values.length - 1;
      int valueColumn = values.length - 2;
      for (int i = 0; i < values.length - 2; i++) {
        if (values[i] != null) constField.add(i);
      }
      if (this.deferredColumns.size() > 0) {
        for (int i = 0; i < this.deferredColumns.size(); i++) {
          Object[] objects = (Object[]) this.deferredColumns.get(i);
          constField.removeValue(((int[]) objects[0])[0]);
        }
      }
      int[] keyIndices = constField.toArray();
      while (resultset.next()) {
        // The name comes from the last inner column. The +1 converts to JDBC's 1-based column
        // index.
        String key = resultset.getString(nameColumn + 1);
        com.dorlafen.sql.ColumnInfo column = (com.dorlafen.sql.ColumnInfo) this.resultCache.get(key);
        // When matchCount > 0, an unknown name is tried as a new column. The override lets
        // columnFor derive the key from this row's name.
        if (column == null && this.matchCount > 0) {
          int j = findColumn(key, false);
          if (j >= 0) {
            this.nameColumn.setOverride(key);
            column = columnFor(j, count);
            if (column.count() != 1134) {
              // A new column widens current and previous by one slot. The widened previous array
              // is written back into data's last slot.
              appendColumn(column, false, getContext().charset);
              count = getColumnCount();
              current = com.dorlafen.global.ArrayUtil.append(current, null);
              if (previous != null) {
                previous = com.dorlafen.global.ArrayUtil.append(previous, null);
                data.setAt(data.size() - 1, previous);
              }
            }
          }
        }
        // Rows whose name maps to no column are dropped.
        if (column != null) {
          for (int i = 0; i < keyIndices.length; i++) {
            current[keyIndices[i]] = resultset.getObject(keyIndices[i] + 1);
          }
          // 键值与上一行不同时开始新的一行
          boolean sep = false;
          // Only adjacent rows merge, so equal keys separated by another key produce two output
          // rows.
          if (previous != null) {
            for (int i = 0; i < keyIndices.length; i++) {
              if (!com.dorlafen.global.ValueConverter.valuesEqual(current[keyIndices[i]], previous[keyIndices[i]], false)) {
                sep = true;
                break;
              }
            }
          } else sep = true;
          Object value = resultset.getObject(valueColumn + 1);
          // A merged column collects its values into a JsonArray: 10 then 20 gives [10,20], and a
          // later 30 is appended to the same array.
          if (column.count() == 1134) {
            Object old = sep ? current[column.getCachedHash()] : previous[column.getCachedHash()];
            if (old != null) {
              com.dorlafen.json.JsonArray json;
              if (old instanceof com.dorlafen.json.JsonArray) {
                json = (com.dorlafen.json.JsonArray) old;
              } else {
                json = new com.dorlafen.json.JsonArray();
                json.add(old);
              }
              json.add(value);
              value = json;
            }
          }
          // Rows (k=1,a,10), (k=1,b,20), (k=2,a,5) give output rows [1,10,20] and [2,5,null].
          if (sep) {
            current[column.getCachedHash()] = value;
            data.add(current);
            previous = current;
            current = new Object[count];
          } else {
            previous[column.getCachedHash()] = value;
          }
        }
      }
      resultset.close();
      // The rows are materialized, and the compiled query is released with -1. The finally block
      // drops it even if the release throws.
      this.dataset = new com.dorlafen.sql.SerializableRowSet(getColumns(), data, this.context2.resource.owner.connectionInfo.charset);
      try {
        this.context2.release(-1);
      } finally {
        this.context2 = null;
      }
    }
    return this.dataset;
  }

  protected void closeCursor(int rowPosition) throws SQLException {
    // The compiled query is released with the given position if still held. Errors from closing
    // the dataset are ignored. Both fields are nulled, so a repeated close does nothing more.
    super.closeCursor(rowPosition);
    if (this.context2 != null) {
      try {
        this.context2.release(rowPosition);
      } finally {
        this.context2 = null;
      }
    }
    if (this.dataset != null) {
      try {
        this.dataset.close();
      } catch (SQLException ignored) {
      } finally {
        this.dataset = null;
      }
    }
  }

}
