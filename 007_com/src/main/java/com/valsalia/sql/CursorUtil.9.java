package com.valsalia.sql;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.ExecutionContext;
import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.Expression;
import com.dorlafen.global.IntList;
import com.dorlafen.global.Markers;
import com.dorlafen.global.NameList;
import com.dorlafen.sql.Column;
import com.dorlafen.sql.ResultCursor;
import com.valsalia.country.Operators;
import com.valsalia.country.RowBuffer;
import com.valsalia.country.ValueSource;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Internal helpers for resolving and executing parsed statement plans.
 */
public final class CursorUtil {
  private static final int MODE_EIGHT = 8;
  protected static final int MODE_THIRTY_TWO = 32;

  /**
   * Builds an update plan. Cursor 0 is the table being written, and every assigned column must
   * belong to it. The other cursors only feed joins and conditions.
   */
  protected static UpdatePlan buildUpdate(final UpdateQuery query, final QueryState state, final int access, final ConnectOptions options) throws SQLException {
    final QueryCommand master = state.connection.connection.openTable(query.kind, (Expression) query.tables.get(0), 3, access, true);
    state.cursors = new PlanItem[query.tables.size()];
    state.cursors[0] = master;
    CursorUtil.registerSourceNames(state.cache, master, 0);
    for (int x = 1; x < state.cursors.length; ++x) {
      CursorUtil.bindSourceItem(query.kind, state.cursors, x, query.tables.get(x), state, 6, access, options);
    }
    QueryCommand readQuery = null;
    if (master instanceof AbstractResultSet && ((AbstractResultSet) master).isWritable()) {
      readQuery = master;
    }
    CursorUtil.checkNamed(readQuery, query, state, access, options);
    CursorUtil.resolveColumns(true, false, readQuery, query, state, access, options);
    CursorUtil.resolveSubqueries(state, state, access, options);
    CursorUtil.resolveColumns(false, false, readQuery, query, state, access, options);
    boolean nonOptimizable = false;
    for (int i = 0; i < state.cursors.length; ++i) {
      if (state.cursors[i] instanceof TableScan) {
        final TableScan cq = (TableScan) state.cursors[i];
        // The condition list is created on demand for TableScan cursors. If nothing is collected
        // into it, it is reset to null below, which buildPlan takes as having no conditions.
        if (query.conditions == null) {
          query.conditions = new ExprList(5);
        }
        cq.collectConditions(query.conditions);
        nonOptimizable = true;
      }
    }
    if (nonOptimizable) {
      CursorUtil.resolveGroupRefs(state, null, query.conditions);
      if (query.conditions.size() == 0) {
        query.conditions = null;
      }
    }
    final ColumnFilter plan = CursorUtil.buildPlan(query.conditions, state, false, 0);
    if (readQuery != null) {
      CursorUtil.addColumn(plan, state.cursors, 0);
    }
    final ExprList vl = query.assignments;
    Object deleted = null;
    boolean markDeleted = false;
    final ExprList cols = new ExprList(vl.size());
    final ExprList values = new ExprList(vl.size());
    final IntList returnAfterIndices = new IntList(vl.size());
    final IntList returnBeforeIndices = new IntList(vl.size());
    boolean batchUpdate = false;
    // Each assignment is an Object[] of {column reference list, value}. A list of several columns
    // may hold only real, writable columns of the master table.
    for (int j = 0; j < vl.size(); ++j) {
      final Object[] expression = (Object[]) vl.get(j);
      final ExprList colNames = (ExprList) expression[0];
      final Object value = expression[1];
      final ExprList actualColumns = new ExprList(colNames.size());
      for (int ci = 0; ci < colNames.size(); ++ci) {
        final ColumnRef colRef = (ColumnRef) colNames.get(ci);
        final ResultValue column = CursorUtil.findCursorColumn(colRef, state);
        if (column == null) {
          if (colNames.size() > 1) {
            throw ExceptionFactory.create(colRef + " can not be used in update batch column list", 139264);
          }
          if ("_DeletedFlag".equals(colRef)) {
            if (!(value instanceof Boolean) || (Boolean) value) {
              throw ExceptionFactory.create("_DeletedFlag can only use false as value to unmark records marked for deletion!", 139264);
            }
            markDeleted = true;
          } else if (!Column.isSystemColumn(colRef)) {
            throw ExceptionFactory.create("Can't find column: " + colRef + " in table " + master.getName(), 213249);
          }
        } else if (column.getTable() != master) {
          throw ExceptionFactory.create(colRef + " doesn't belong to " + master, 139264);
        } else if (column.getIndex() >= 0) {
          if (column.isReadOnly()) {
            throw ExceptionFactory.create(colRef + " is readonly, and can not be used in update batch column list", 139264);
          }
          actualColumns.add((Object) column);
        } else {
          if (colNames.size() > 1) {
            throw ExceptionFactory.create(colRef + " can not be used in update batch column list", 139264);
          }
          switch (column.getIndex()) {
            // pseudo column carrying the deletion mark
            case -16777218: {
              if ((deleted = value) == null) {
                deleted = Boolean.FALSE;
                break;
              }
              CursorUtil.resolveFlags(new Object[] { deleted }, 0, state, CursorUtil.MODE_THIRTY_TWO);
              break;
            }
          }
        }
      }
      if (actualColumns.size() > 0) {
        // A tuple assignment whose value array matches the column count is split into
        // single-column assignments. For example, (a, b) = (1, 2) becomes a = 1 and b = 2.
        if (actualColumns.size() > 1 && value instanceof Object[] && ((Object[]) value).length == actualColumns.size()) {
          final Object[] v = (Object[]) value;
          for (int k = 0; k < actualColumns.size(); ++k) {
            cols.add(new Column[] { (Column) actualColumns.get(k) });
            values.add(v[k]);
            final int[] mode = CursorUtil.resolveFlags(v, k, state, CursorUtil.MODE_THIRTY_TWO);
            // When the first flag is the marker value, the second entry decides which index list
            // the value joins.
            final int sub = (mode[0] == -2147483546) ? 1 : 0;
            if (mode[sub] == -2147483545) {
              returnAfterIndices.add(values.size() - 1);
            } else {
              returnBeforeIndices.add(values.size() - 1);
            }
          }
        } else {
          // Any group still holding several columns switches the whole plan to the batch form,
          // where each entry of the column array is a Column[].
          batchUpdate |= (actualColumns.size() > 1);
          final Column[] colNameArray = new Column[actualColumns.size()];
          actualColumns.copyInto(colNameArray);
          cols.add((Object) colNameArray);
          values.add(value);
          final int[] mode2 = CursorUtil.resolveFlags(values, values.size() - 1, state, CursorUtil.MODE_THIRTY_TWO);
          final int sub2 = (mode2[0] == -2147483546) ? 1 : 0;
          if (mode2[sub2] == -2147483545) {
            returnAfterIndices.add(values.size() - 1);
          } else {
            returnBeforeIndices.add(values.size() - 1);
          }
        }
      }
    }
    final Object[] colArgs;
    if (batchUpdate) {
      colArgs = cols.toArray();
    } else if (cols.size() == 0) {
      // executeUpdate compares the column array with Column.EMPTY by identity, so the shared
      // instance must be used when there are no updated columns.
      colArgs = Column.EMPTY;
    } else {
      final Column[] singleColumns = new Column[cols.size()];
      for (int l = 0; l < cols.size(); ++l) {
        singleColumns[l] = ((Column[]) cols.get(l))[0];
      }
      colArgs = singleColumns;
    }
    final Object[] valuesArg = values.toArray();
    final int[] t = plan.conditionIndexes[0][0];
    if (t != null) {
      for (int j2 = 0; j2 < t.length; ++j2) {
        ((FilterCondition) plan.conditions[t[j2]]).done = true;
      }
    }
    // Empty index lists are passed as null.
    return new UpdatePlan(state, plan, deleted, colArgs, valuesArg, (returnAfterIndices.size() == 0) ? null : returnAfterIndices.toArray(), (returnBeforeIndices.size() == 0) ? null : returnBeforeIndices.toArray(), markDeleted);
  }

  /**
   * Walks the joined cursors depth first and updates the master row for each full match. Cursor 0
   * must be an AbstractResultSet. Returns the number of affected rows, or 0 when the filter does
   * not prepare.
   */
  protected static int executeUpdate(final boolean hasMeta, final UpdatePlan plan, final ExecutionContext ctx, final BaseStatement stat, final ConnectOptions options) throws SQLException {
    final QueryState query = plan.state;
    final PlanItem[] cqs = query.cursors;
    final AbstractResultSet writeCursor = (AbstractResultSet) cqs[0];
    int effectCount = 0;
    final int maxRows = stat.getMaxRows();
    CursorUtil.applyToChildren(hasMeta, query, ctx, stat, stat.getMaxRows(), stat.getFetchSize(), options);
    for (int i = 1; i < cqs.length; ++i) {
      if (cqs[i] instanceof TableScan) {
        ((TableScan) cqs[i]).open((plan.filter.conditions == null) ? maxRows : Integer.MAX_VALUE, ctx, options);
      }
    }
    if (plan.filter.prepare(query, options)) {
      final Object[] rawData = new Object[plan.values.length];
      // These values are resolved once before the walk and reused for every updated row.
      if (plan.preResolvedIndexes != null) {
        for (int j = 0; j < plan.preResolvedIndexes.length; ++j) {
          rawData[plan.preResolvedIndexes[j]] = Operators.resolve(plan.values[plan.preResolvedIndexes[j]], options.variables, options.environment);
        }
      }
      final ByteCursor[][] byteCursor = new ByteCursor[cqs.length][cqs.length];
      int level = 0;
      CursorUtil.fillColumn(byteCursor, level, plan.filter, cqs, ctx, 1003, maxRows, options);
      CursorUtil.initCursor(cqs[level], byteCursor[level][level]);
      // Nested walk over the joined cursors; an exhausted cursor backs up one level.
      while (true) {
        if (CursorUtil.advanceRow(cqs[level], byteCursor[level][level], 1)) {
          // Marking deleted rows forces a full scan on the master cursor.
          if (CursorUtil.canFillFrom(level, cqs, plan.filter, byteCursor[level][level], options.fullScan || (level == 0 && plan.markDeleted), options)) {
            if (level == cqs.length - 1) {
              if ((plan.columns != Column.EMPTY || plan.markDeleted) && writeCursor.updateRow(plan.columns, rawData, plan.values, plan.rowIndexes, plan.markDeleted)) {
                ++effectCount;
                // After a row is updated, the walk resumes from the outermost cursor, so no
                // further joined rows update the same master row again.
                level = 0;
              }
              if (plan.deletedValue != null) {
                boolean deleted;
                if (Operators.asBoolean(plan.deletedValue, options.variables, options.environment)) {
                  deleted = (writeCursor.deleteRecord(stat.connection.session, writeCursor.getValueObject()) != null);
                } else {
                  deleted = writeCursor.recallRecord(stat.connection.session, writeCursor.getValueObject());
                }
                // A row that has both its columns and its deletion mark changed is counted only
                // once, through updateRow.
                if (deleted && plan.columns == Column.EMPTY) {
                  ++effectCount;
                }
              }
            } else {
              CursorUtil.fillColumn(byteCursor, ++level, plan.filter, cqs, ctx, 1003, maxRows, options);
              CursorUtil.initCursor(cqs[level], byteCursor[level][level]);
            }
          }
        } else {
          // Exhausting the outermost cursor ends the walk. Any other level backs up to its parent.
          if (level == 0) {
            return effectCount;
          }
          --level;
        }
        // Cancellation is checked once per step of the walk.
        ctx.checkCancel();
      }
    }
    return effectCount;
  }

  /**
   * Returns 1 or 0. Without a lock the answer is recallRecord on the current row; with a lock it
   * is whether deleteRecord returns non-null. A cursor that is not an AbstractResultSet always
   * gives 0. The cursor is released even when the check throws.
   */
  protected static int existsRecord(final Expression condition, final boolean lock, final BaseConnection options) throws SQLException {
    final QueryCommand table = options.openTable(71, condition, 3, 0, true);
    try {
      final boolean exists = table instanceof AbstractResultSet && !(!lock ? (!((AbstractResultSet) table).recallRecord(options.session, Markers.CURRENT)) : (((AbstractResultSet) table).deleteRecord(options.session, Markers.CURRENT) == null));
      return (!exists) ? 0 : 1;
    } finally {
      CursorUtil.releaseCursor(table, options.getSettings().releaseMode);
    }
  }

  /**
   * Builds an insert plan from literal rows, a SELECT or a ValueSource. Columns whose index is at
   * or below -16777217 are removed together with their values.
   */
  protected static InsertPlan buildInsert(final boolean hasMeta, final InsertSpec spec, final QueryState state, final int mode, final ConnectOptions options) throws SQLException {
    final QueryCommand table = state.connection.connection.openTable(spec.kind, spec.table, 3, 1, true);
    state.cursors = new QueryCommand[] { table };
    CursorUtil.registerSourceNames(state.cache, table, 0);
    CursorUtil.checkNamed(null, spec, state, mode, options);
    CursorUtil.resolveColumns(false, false, null, spec, state, mode, options);
    final NameList colNames = spec.columnNames;
    Column[] columns;
    // Without a column list, every table column is targeted in table order.
    if (colNames == null) {
      columns = new Column[table.getColumnCount()];
      for (int d = 0; d < columns.length; ++d) {
        columns[d] = table.getColumn(d);
      }
    } else {
      columns = new Column[colNames.size()];
      int optionalCount = 0;
      for (int k = 0; k < columns.length; ++k) {
        try {
          columns[k] = table.findColumn((String) colNames.get(k));
          if (columns[k].getIndex() <= -16777217) {
            ++optionalCount;
          }
        } catch (NullPointerException e) {
          throw ExceptionFactory.create("Can't find column: " + colNames.get(k) + " in table " + table.getName(), 213249);
        }
      }
      removePseudoColumns: {
        if (optionalCount > 0) {
          for (int i = 0; i < columns.length; ++i) {
            if (columns[i].getIndex() <= -16777217) {
              // A single row given as an Object[] of full length loses entry i. A flat value list
              // loses entry i only if it is long enough.
              if (spec.values instanceof ExprList) {
                final ExprList valueRow = (ExprList) spec.values;
                if (valueRow.size() == 1 && valueRow.get(0) instanceof Object[] && ((Object[]) valueRow.get(0)).length == columns.length) {
                  valueRow.set(0, ArgumentUtil.removeAt((Object[]) valueRow.get(0), i));
                } else if (valueRow.size() > i) {
                  valueRow.remove(i);
                }
                columns = (Column[]) ArgumentUtil.removeAt((Object[]) columns, i);
                if (--optionalCount <= 0) {
                  break removePseudoColumns;
                }
                // Removing column i shifts the next column into slot i, so the same slot is
                // checked again.
                --i;
              }
            }
          }
        }
      }
    }
    Object[][] values = null;
    StatementSpec selectSpec = null;
    ValueSource valueSource = null;
    int valueCount;
    if (spec.values instanceof ExprList) {
      ExprList valueList = (ExprList) spec.values;
      // With one column, several bare values become one row each. For example, (a) with values 1,
      // 2, 3 gives rows {1}, {2}, {3}.
      if (columns.length == 1 && valueList.size() > 1 && !(valueList.get(0) instanceof Object[])) {
        final ExprList rows = new ExprList(valueList.size());
        for (int l = 0; l < valueList.size(); ++l) {
          rows.add(new Object[] { valueList.get(l) });
        }
        valueList = rows;
      }
      if (valueList.size() > 0 && valueList.get(0) instanceof Object[]) {
        valueCount = ((Object[]) valueList.get(0)).length;
        if (valueCount == columns.length) {
          values = new Object[valueList.size()][];
          for (int l = 0; l < valueList.size(); ++l) {
            if (!(valueList.get(l) instanceof Object[])) {
              throw ExceptionFactory.create("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (1 - columns.length) + " column-identifier.", 135169);
            }
            final Object[] row = (Object[]) valueList.get(l);
            // A row whose length differs from the first row's replaces valueCount and stops the
            // copy, so the column-count check below rejects the statement. For example, with 2
            // columns and rows of 2 and 3 values, valueCount becomes 3 and the error reports 1
            // missed column-identifier.
            if (row.length != valueCount) {
              valueCount = row.length;
              break;
            }
            values[l] = row;
          }
        }
      } else {
        // A flat value list is a single row.
        valueCount = valueList.size();
        if (valueCount == columns.length) {
          values = new Object[1][valueCount];
          valueList.copyInto(values[0]);
        }
      }
      // References are resolved only when the counts match, which is also the only case where
      // values was filled.
      if (valueCount == columns.length) {
        for (int dc = 0; dc < values.length; ++dc) {
          for (int m = 0; m < valueCount; ++m) {
            CursorUtil.resolveReferences(values[dc][m], state);
          }
        }
      }
    } else if (spec.values instanceof SelectClause) {
      final IndexPlan selectState = new IndexPlan(state);
      selectSpec = CursorUtil.buildSelectSpec(0, table, (SelectClause) spec.values, selectState, mode, true, options);
      valueCount = selectState.outputColumns.length;
    } else {
      valueSource = (ValueSource) spec.values;
      valueSource.setSource(state.connection.buffer);
      valueCount = columns.length;
    }
    if (columns.length != valueCount) {
      if (columns.length > valueCount) {
        throw ExceptionFactory.create("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (columns.length - valueCount) + " insert-value.", 135169);
      }
      throw ExceptionFactory.create("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (valueCount - columns.length) + " column-identifier.", 135169);
    } else {
      return new InsertPlan(state, columns, values, selectSpec, valueSource);
    }
  }

  /**
   * Binds every cached result set to the target table, descending into both halves of a wrapped
   * pair.
   */
  private static void bindResultSet(final ResultSet rs, final QueryCommand target) throws SQLException {
    if (rs instanceof CachedResultSet) {
      ((CachedResultSet) rs).bindTable(target);
    } else if (rs instanceof WrappedResultSet) {
      CursorUtil.bindResultSet(((WrappedResultSet) rs).first, target);
      CursorUtil.bindResultSet(((WrappedResultSet) rs).second, target);
    }
  }

  /**
   * Inserts literal rows, then SELECT output, then a ValueSource result, in that order of
   * precedence. Returns the number of rows inserted.
   */
  protected static int executeInsert(final boolean hasMeta, final InsertPlan plan, final ExecutionContext ctx, final BaseStatement stat, final ResultHolder holder, final ConnectOptions options) throws SQLException {
    final QueryCommand table = (QueryCommand) plan.state.cursors[0];
    CursorUtil.applyToChildren(hasMeta, plan.state, ctx, stat, stat.getMaxRows(), stat.getFetchSize(), options);
    int valueCount = 0;
    if (plan.rows != null) {
      if (ResultHolder.hasGeneratedKeys(holder)) {
        Column[] generatedColumns = null;
        // Boolean.TRUE requests generated keys with no named columns. An int[] holds 1-based
        // positions in the insert column list; for example, 3 selects plan.columns[2], while 0 or
        // 4 are rejected for a 3-column insert.
        if (holder.keyColumns == Boolean.TRUE) {
          generatedColumns = Column.EMPTY;
        } else if (holder.keyColumns instanceof String[]) {
          final String[] cols = (String[]) holder.keyColumns;
          generatedColumns = new Column[cols.length];
          for (int i = 0; i < generatedColumns.length; ++i) {
            generatedColumns[i] = table.findColumn(cols[i]);
          }
        } else if (holder.keyColumns instanceof int[]) {
          final int[] indexes = (int[]) holder.keyColumns;
          generatedColumns = new Column[indexes.length];
          for (int i = 0; i < generatedColumns.length; ++i) {
            if (indexes[i] < 1 || indexes[i] > plan.columns.length) {
              throw ExceptionFactory.create("Invalid column index: " + indexes[i], 217346);
            }
            generatedColumns[i] = plan.columns[indexes[i] - 1];
          }
        }
        holder.keyColumns = generatedColumns;
      }
      // One buffer is reused for every row. Only the last insertRow gets the holder, so only that
      // call can report generated keys.
      final Object[] values = new Object[plan.rows[valueCount].length];
      if (plan.rows.length > 1) {
        while (valueCount < plan.rows.length - 1) {
          Operators.resolveInto(plan.rows[valueCount], values, options.variables, options.environment);
          table.insertRow(plan.columns, values, null);
          ++valueCount;
        }
      }
      Operators.resolveInto(plan.rows[valueCount], values, options.variables, options.environment);
      table.insertRow(plan.columns, values, holder);
      return valueCount + 1;
    }
    if (plan.selectSpec != null) {
      ResultCursor valueCursor = null;
      try {
        valueCursor = CursorUtil.executeStatement(hasMeta, plan.selectSpec, ctx, stat, stat.getMaxRows(), stat.getFetchSize(), false, false, options);
        return table.insertRows(plan.columns, valueCursor);
      } finally {
        if (valueCursor != null) {
          try {
            valueCursor.close();
          } catch (SQLException ex) {}
          valueCursor = null;
        }
      }
    }
    final Object value = plan.valueSource.evaluate(options.variables, options.environment);
    if (value instanceof ResultSet) {
      final ResultSet valueRs = (ResultSet) value;
      final int valueColumnCount = valueRs.getMetaData().getColumnCount();
      if (plan.columns.length != valueColumnCount) {
        if (plan.columns.length > valueColumnCount) {
          throw ExceptionFactory.create("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (plan.columns.length - valueColumnCount) + " insert-value.", 135169);
        }
        throw ExceptionFactory.create("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (valueColumnCount - plan.columns.length) + " column-identifier.", 135169);
      } else {
        CursorUtil.bindResultSet(valueRs, table);
        // ResultSet type 1003 is TYPE_FORWARD_ONLY, which cannot be rewound. Any other type is
        // moved before its first row so that every row is inserted.
        if (valueRs.getType() != 1003) {
          valueRs.beforeFirst();
        }
        return table.insertRows(plan.columns, valueRs);
      }
    } else {
      throw ExceptionFactory.create("Insert Grammar Error: a ResultSet as value is exspected.", 135169);
    }
  }

  /**
   * Inserts count rows from the connection's row buffer, advancing its position once per row. If
   * indices is null, the same values array is inserted count times.
   */
  protected static int executeInsertBatch(final InsertPlan plan, final DataSession connection, final ResultHolder holder, final int count, final Object[] values, final int[] indices, final int[] invIndices, final ConnectOptions options) throws SQLException {
    final QueryCommand table = (QueryCommand) plan.state.cursors[0];
    int valueCount = 0;
    try {
      final Column[] columns = plan.columns;
      if (indices != null) {
        final RowBuffer batch = connection.buffer;
        // When the buffer columns already line up one to one with the insert columns, buffered
        // rows are passed through without copying.
        boolean sameSequence = columns.length == indices.length;
        if (sameSequence) {
          for (int i = 0; i < invIndices.length; ++i) {
            if (i != invIndices[i]) {
              sameSequence = false;
              break;
            }
          }
        }
        if (sameSequence) {
          while (valueCount < count) {
            table.insertRow(columns, batch.rows[batch.position], null);
            ++batch.position;
            ++valueCount;
          }
        } else {
          while (valueCount < count) {
            for (int i = 0; i < indices.length; ++i) {
              // Otherwise each row is remapped: buffer slot invIndices[i] fills values slot
              // indices[i].
              values[indices[i]] = batch.rows[batch.position][invIndices[i]];
            }
            table.insertRow(columns, values, null);
            ++batch.position;
            ++valueCount;
          }
        }
      } else {
        while (valueCount < count) {
          table.insertRow(columns, values, null);
          ++valueCount;
        }
      }
    } finally {
      // The counts are filled in a finally block, so a failure partway still reports one count of
      // 1 per row already inserted. For example, if the third of five rows fails, updateCounts is
      // {1, 1}.
      final int[] abc = new int[valueCount];
      for (int j = 0; j < abc.length; ++j) {
        abc[j] = 1;
      }
      holder.updateCounts = abc;
    }
    return valueCount;
  }
}
