package com.valsalia.sql;

import com.valsalia.global.IndexResolver;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.TableName;
import java.sql.SQLException;

public final class ExpressionBinder2
{
  private static final int DEFAULT_BLOCK_SIZE = 8;

  private static com.valsalia.sql.common.CommonResultSet buildCursor(boolean useClient, CursorParams params, DatabaseStatement statement, int maxRows, int lockTimeout, boolean flag, com.valsalia.concurrent.ExecutionContext context) throws SQLException {
    com.valsalia.sql.common.CommonResultSet re = prepareQuery(useClient, params.subqueries[0], statement, maxRows, lockTimeout, flag, false, context);

    // The chained path needs no ORDER BY and every set operator to be 58, the one that appends
    // rows without comparing them. It is taken only when every subquery is non-streaming, has its
    // own ORDER BY, or has null condition values.
    if (params.orderBy == null) {
      int lastOrBefore = 0;
      while ((lastOrBefore < params.setOperators.length) && (params.setOperators[lastOrBefore] == 58))
        ++lastOrBefore;
      if (lastOrBefore == params.setOperators.length) {
        int subqueryRows = 0;
        while ((subqueryRows < params.subqueries.length) && 
          (!params.subqueries[subqueryRows].streaming || (params.subqueries[subqueryRows].orderBy != null) || (params.subqueries[subqueryRows].condition.values == null)))
        {
          ++subqueryRows;
        }

        // the results can simply be chained one after another
        if (subqueryRows == params.subqueries.length) {
          for (int i = 1; i < params.subqueries.length; ++i) {
            com.valsalia.sql.common.CommonResultSet ce = prepareQuery(useClient, params.subqueries[i], statement, maxRows, lockTimeout, flag, false, context);

            re = new ConcatResultSet(re, ce);
          }
          return re;
        }

      }

    }

    RowCollector mergedRows = collectRows(re, context);
    for (int i = 1; i < params.subqueries.length; ++i) {
      com.valsalia.sql.common.CommonResultSet ce = prepareQuery(useClient, params.subqueries[i], statement, maxRows, lockTimeout, flag, false, context);
      switch (params.setOperators[(i - 1)]) {
      case 55:
        // Sorting is skipped when the preceding operator passes isComparisonOp. The sorted order
        // is what lets duplicates be found by binary search.
        if ((i == 1) || ((i > 1) && (!isComparisonOp(params.setOperators[(i - 2)]))))
          mergedRows.sort(context.environment);
        int idx;
        while (ce.next()) {
          Object[] rowVal = ce.currentRow();
          idx = mergedRows.binarySearch(rowVal, context.environment);

          // A row already present is dropped. A negative result encodes the insertion point, so -3
          // becomes index 2.
          if (idx >= 0)
            continue;
          idx = -1 - idx;
          mergedRows.insert(idx, com.valsalia.global.BinarySearch.cloneRow(rowVal));
        }

        break;
      case 56:
        mergedRows.intersect((i == 1) || ((i > 1) && (!isComparisonOp(params.setOperators[(i - 2)]))), collectRows(ce, context), context.environment);

        break;
      case 57:
        mergedRows.except((i == 1) || ((i > 1) && (!isComparisonOp(params.setOperators[(i - 2)]))), collectRows(ce, context), context.environment);

        break;
      case 58:
        while (ce.next()) {
          mergedRows.add((Object) com.valsalia.global.BinarySearch.cloneRow(ce.currentRow()));
        }
        break;
      case 59:
        mergedRows.intersectAll(collectRows(ce, context), context.environment);

        break;
      case 60:
        mergedRows.exceptAll(collectRows(ce, context), context.environment);
      }

      // Every operator code, including codes with no case, closes the subquery cursor before the
      // next one is opened.
      ce.close();
    }

    if (params.orderBy != null) {
      mergedRows.orderBy(params.orderBy.keys, params.orderBy.descending, context.environment);
    }
    // Column descriptors, statement and warnings come from the first subquery, so it is closed
    // only after they are copied.
    com.valsalia.sql.common.ColumnDescriptor[] descriptors = re.columnDescriptors();
    com.valsalia.sql.common.VirtualResultSet rs = new com.valsalia.sql.common.VirtualResultSet(descriptors, mergedRows, context.environment);
    rs.setStatement(re.getStatement());
    if (re.getWarnings() != null) rs.addWarning(re.getWarnings());
    re.close();
    return rs; } 
  private static RowCollector collectRows(com.valsalia.sql.common.CommonResultSet re, com.valsalia.concurrent.ExecutionContext context) throws SQLException {
    RowCollector newRows = new RowCollector(context);
    while (re.next()) {
      newRows.add((Object) com.valsalia.global.BinarySearch.cloneRow(re.currentRow()));
    }
    return newRows;
  }

  protected static com.valsalia.sql.common.CommonResultSet prepareQuery(boolean readOnly, CursorParams params, DatabaseStatement statement, int maxRows, int fetchSize, boolean wantsScrollable, boolean forceCursor, com.valsalia.concurrent.ExecutionContext context) throws SQLException
  {
    int effectiveMaxRows = (wantsScrollable) ? 0 : maxRows;
    if (wantsScrollable) {
      effectiveMaxRows = 0;
    }

    // A zero percent or zero row limit resets both of them and the cap to 0, writing into params
    // so later use sees the change. Otherwise a cap of 0 means no cap and becomes
    // Integer.MAX_VALUE.
    if ((params.percent == 0) || (params.rowLimit == 0)) {
      effectiveMaxRows = 0;
      params.rowLimit = 0;
      params.percent = 0;
    } else if (effectiveMaxRows == 0) {
      effectiveMaxRows = 2147483647;
    }

    // The row limit can lower the cap only without ORDER BY, because sorting must see every row
    // before the first N are known. For example, maxRows 0 and rowLimit 10 give a cap of 10. With
    // ORDER BY the cap stays 2147483647 and the limit goes to executor.limits instead.
    if ((params.rowLimit < effectiveMaxRows) && (params.orderBy == null)) {
      effectiveMaxRows = params.rowLimit;
    }

    if (params.subqueries != null) {
      return buildCursor(readOnly, params, statement, maxRows, fetchSize, wantsScrollable, context);
    }
    BaseCursorState info = (BaseCursorState)params.select;
    bindSelectHandle(readOnly, info, statement, maxRows, fetchSize, context);
    int i;
    // no source tables: a single row of evaluated expressions
    if (info.sources.length == 0) {
      com.valsalia.sql.common.ColumnDescriptor[] field = ColumnInfo.describe(info.columns, context.environment);

      // This is a reference comparison: the label becomes "Expression" only when it is the same
      // String instance as the name.
      if ((field.length == 1) && (field[0].getLabel() == field[0].getName()))
        field[0].setLabel("Expression");
      if (info.groupBy != null)
      {
        for (i = 0; i < info.aggregates.size(); ++i) {
          ((com.valsalia.expr.ExpressionNode)info.aggregates.get(i)).evaluate(context.variables, context.environment);
        }
      }
      Object[] cond = new Object[field.length];
      for (i = 0; i < field.length; ++i) {
        cond[i] = com.valsalia.expr.ExpressionUtil.resolveValue(info.columns[i], context.variables, context.environment);
      }
      ObjectList dataList = new ObjectList(1);
      dataList.add((Object) cond);
      com.valsalia.sql.common.VirtualResultSet rs = new com.valsalia.sql.common.VirtualResultSet(field, dataList, context.environment);
      rs.setStatement(statement);

      // intoVariables must have at least as many entries as there are columns.
      if (params.intoVariables != null) {
        for (i = 0; i < cond.length; ++i) {
          params.intoVariables[i].setValue(com.valsalia.expr.ExpressionUtil.castValue(params.intoVariables[i].getType(), cond[i], context.variables, context.environment));
        }
      }

      return rs;
    }

    // Join cursors get the effective cap only when condition values are null; otherwise they are
    // uncapped.
    for (i = 0; i < info.sources.length; ++i) {
      ByteSource aktFrom = info.sources[i];
      if (aktFrom instanceof JoinCursor) {
        ((JoinCursor)aktFrom).setRowLimit(params.condition.values == null ? effectiveMaxRows : 2147483647, context);
      }
    }

    QueryRunner rs = null;
    Executor2 executor = null;

    boolean primary = params.streaming;
    try
    {
      boolean isActualQuery = params.condition.mayMatch(context.variables, context.environment);
      ObjectList dataList;
      if (isActualQuery)
      {
        if (info.groupBy != null) {
          if ((params.orderBy == null) || (com.valsalia.expr.ExpressionUtil.isNullValue(params.orderBy.expression)))
            dataList = new ObjectList(1);
          else
            dataList = new ObjectList(50);
        }
        else if (effectiveMaxRows != 2147483647) dataList = new ObjectList((effectiveMaxRows <= 2000) ? effectiveMaxRows : 500); else
          dataList = new ObjectList(300);

      }
      else if (params.singleRow) {
        dataList = new ObjectList(1);
        primary = false;
        effectiveMaxRows = 0;
      } else {
        dataList = new ObjectList(10);
      }

      // The extra trailing slot exists only for a streaming multi-row result or for a CONNECT BY
      // query. The CONNECT BY pass below reads it back as a FlaggedBytes holding the row's
      // position in the first source.
      Object[] cond = new Object[info.columns.length + (((!primary) || (params.singleRow)) && (params.connectBy == null) ? 0 : 1)];

      if (params.constantColumns != null) {
        for (i = 0; i < params.constantColumns.length; ++i) {
          cond[params.constantColumns[i]] = com.valsalia.expr.ExpressionUtil.resolveValue(info.columns[params.constantColumns[i]], context.variables, context.environment);
        }
      }

      if (isActualQuery) {
        // Without CONNECT BY the local limit is fetchSize; with it, the effective cap.
        int localMaxRows = (params.connectBy == null) ? fetchSize : effectiveMaxRows;

        if (params.orderBy == null) {
          NestedExecutor x = new NestedExecutor(params, info, cond, effectiveMaxRows, localMaxRows);

          executor = x;

          x.joinPlan = params.joinPlan;

          x.cursors = new ScrollableCursor[info.sources.length][info.sources.length];
        } else {
          ExtendedExecutor ext = new ExtendedExecutor(params, info, cond, effectiveMaxRows, localMaxRows, context.variables);

          executor = ext;

          // forceCursor replaces name registration with a ResultFilter and also skips rs.prepare
          // below.
          if (forceCursor)
            ext.filter = new ResultFilter(params.condition, params.orderBy);
          else {
            registerNames(ext, params.condition, info.sources, params.orderBy, ext.keys, effectiveMaxRows, context);
          }

        }

        if ((params.percent < 100) || (params.rowLimit < effectiveMaxRows)) {
          int[] conv = { params.rowLimit, params.percent };
          executor.limits = conv;
        }
      }
      rs = new QueryRunner(statement, info.sources, info.sourceNames, info.columns, dataList, params.outputFlags, context);

      rs.setExecutor(executor, params.connectBy == null);

      if (!forceCursor) {
        rs.prepare();
      }

      // A streaming result fetches rows later. Otherwise rows are pumped now, and CONNECT BY
      // always needs them here.
      if ((!primary) || (params.connectBy != null)) {
        if (isActualQuery) {
          if (executor instanceof NestedExecutor)
          {
            if ((params.countOnly) && ((context.includeDeleted) || (params.select.request.options.mode != 2))) {
              // multiply the row counts of each join level
              int rowCount = 1;
              int level = 0;
              // The loop stops as soon as the product reaches 0. fillRows is called for the next
              // level before its count is read. For example, 3 rows joined with 4 give 12.
              while (rowCount > 0)
              {
                if (((NestedExecutor)executor).cursors[level][level] == null)
                  rowCount *= info.sources[level].rowCount();
                else {
                  rowCount *= ((NestedExecutor)executor).cursors[level][level].rowCount();
                }
                if (level == info.sources.length - 1)
                  break;
                ++level;
                fillRows(((NestedExecutor)executor).cursors, level, ((NestedExecutor)executor).condition, info.sources, 46, effectiveMaxRows, context);
              }

              Object[] rowData = { new Integer(rowCount) };
              dataList.add((Object) rowData);
            } else {
              pumpNestedRows(info.sources, info.columns, dataList, (NestedExecutor)executor, executor.columnMap, (executor.sortSpec != null) && (executor.sortedIndex == null), context);
            }
          }
          else
          {
            pumpRows(info.sources, info.columns, dataList, (ExtendedExecutor)executor, executor.columnMap, (executor.sortSpec != null) && (executor.sortedIndex == null), context);
          }

        }

        if (params.connectBy != null)
        {
          ObjectList UtilBytes = new ObjectList();

          UtilBytes.addAll(dataList);
          dataList.clear();
          ByteSource firstFrom = info.sources[0];

          // Rows are moved to a temporary list and re-added root by root. A row whose stored
          // position can no longer be sought is dropped. Each kept root is followed directly by
          // its expanded tree, with a fresh IndexResolver per root.
          for (i = 0; i < UtilBytes.size(); ++i)
          {
            Object[] row = (Object[])UtilBytes.get(i);

            FlaggedBytes value = (FlaggedBytes)row[info.columns.length];
            if (!firstFrom.seek(value.position)) continue;

            dataList.add((Object) row);
            IndexResolver vh = new IndexResolver();

            expandConnectByTree(params.connectBy, vh, 2, com.valsalia.expr.ExpressionUtil.resolveValue(params.connectBy.startWith, context.variables, context.environment), firstFrom, info.columns, dataList, effectiveMaxRows, context);
          }

        }

        if (params.intoVariables != null)
        {
          // With exactly one row the variables take their values from cond, the working row. Zero
          // rows leave them unchanged, and more than one row is an error.
          if (dataList.size() == 1) {
            for (i = 0; i < cond.length; ++i) {
              params.intoVariables[i].setValue(com.valsalia.expr.ExpressionUtil.castValue(params.intoVariables[i].getType(), cond[i], context.variables, context.environment));
            }
          }
          else if (dataList.size() > 1) {
            throw SQLState.SQLException("single-row query returns more than one row for INTO variable[,...]", 5159);
          }

        }

      }

      // A streaming writable result clears the sources and names from info. A streaming read-only
      // one only marks rs read-only.
      if (primary) {
        if (readOnly) {
          rs.readOnly = readOnly;
        } else {
          info.sources = null;
          info.sourceNames = null;
        }
      } else {
        rs.materialize();
      }

      rs.reset();
    } finally {
      // A streaming result keeps using its executor after this method returns, so only a
      // non-primary, already materialized result releases it here.
      if ((!primary) && (executor != null))
        executor.release();
    }

    return rs;
  }

  /**
   * This is a depth-first nested-loop join. joinCol is the current level. A match at the last
   * level appends one full combination to every result column; otherwise the next level is
   * cleared, filled and reset. An exhausted level backtracks, and exhausting level 0 ends the
   * search. Output stops at maxRows combinations.
   */
  protected static ScrollableCursor[] enumerateCombinations(int joinType, ByteSource[] sources, ValueChecker where, int maxRows, com.valsalia.concurrent.ExecutionContext context)
    throws SQLException
  {
    ScrollableCursor[][] cursors = new ScrollableCursor[sources.length][sources.length];
    IndexWalker[] result = new IndexWalker[sources.length];
    StepHandler[] traverser = new StepHandler[sources.length];

    int i;
    // Sources of type 4 collect into an int list and the rest into a long list, each starting at
    // 200 entries.
    for (i = 0; i < sources.length; ++i) {
      if (sources[i].sourceType() == 4) {
        result[i] = new IntListVector(new IntList(200), false, 0);

        traverser[i] = new FailedCommand();
      } else {
        result[i] = new LobImpl(new com.valsalia.index.LongList(200), false, 0);

        traverser[i] = new AppendCommand();
      }
    }

    int joinCol = 0;

    fillRows(cursors, joinCol, where, sources, joinType, maxRows, context);

    resetSource(sources[joinCol], cursors[joinCol][joinCol]);

    // Join type 51 or 47 keeps partial combinations that found no match, and 52 or 47 adds a
    // second pass over source 1.
    boolean preMergeRequired = (joinType == 51) || (joinType == 47);

    boolean postMergeRequired = (joinType == 52) || (joinType == 47);

    while (result[0].rowCount() < maxRows) {
      if (advanceSource(sources[joinCol], cursors[joinCol][joinCol], 1))
      {
        boolean match = checkRowCombination(joinCol, joinCol, sources, where, cursors[joinCol][joinCol], context.includeDeleted, context);

        if (match)
        {
          traverser[joinCol].record(sources[joinCol]);

          if (joinCol == sources.length - 1) {
            for (i = 0; i < sources.length; ++i)
              result[i].append(traverser[i]);
          }
          else {
            traverser[(++joinCol)].clear();

            fillRows(cursors, joinCol, where, sources, joinType, maxRows, context);

            resetSource(sources[joinCol], cursors[joinCol][joinCol]);
          }

        }
        continue;
      }

      if (joinCol == 0)
      {
        break;
      }

      // outer join: keep the partial combination even without a match at this level
      if (preMergeRequired) if ((joinCol > 0) && (traverser[joinCol].isUnmatched())) {
          for (i = 0; i < sources.length; ++i)
            result[i].append(traverser[i]);
        }

      --joinCol;
    }

    // The second pass needs at least two sources. result[1] is sorted before it is searched, with
    // pos2 taken before any row is appended. A source-1 row is added, with traverser[0] cleared,
    // only when it matches and is not found.
    if (postMergeRequired)
    {
      traverser[0].clear();

      result[1].sort();
      int pos2 = result[1].rowCount();

      resetSource(sources[1], cursors[1][0]);

      while ((result[0].rowCount() < maxRows) && (advanceSource(sources[1], cursors[1][0], 1)))
      {
        boolean match = checkRowCombination(0, 1, sources, where, cursors[1][0], context.includeDeleted, context);

        if ((match) && (result[1].search(pos2, sources[1]) < 0)) {
          traverser[1].record(sources[1]);
          for (i = 0; i < sources.length; ++i)
            result[i].append(traverser[i]);
        }
      }
    }
    return result;
  }

  protected static PreparedSelect prepareSelect(SqlHolder req, CursorStateBase info, int lockTimeout, com.valsalia.concurrent.ExecutionContext context) throws SQLException
  {
    info.fields = new ParamQuery[] { info.request.tableManager.openTable(req.tableName, req.statement, 3, lockTimeout, true) };

    linkCursorSource(info.cache, info.fields[0], 0);

    bindSelect(null, req, info, lockTimeout, context);

    ValueChecker result = buildValueChecker(req.value, info, false, 0);

    int[] ranges = result.columnIndexes[0][0];

    if (ranges != null) {
      for (int i = 0; i < ranges.length; ++i) {
        ((Condition)result.values[ranges[i]]).flag = true;
      }
    }

    return new PreparedSelect(info, result);
  }

  /**
   * Every row that passes canStepRow is deleted, and only successful deletions are counted.
   */
  protected static int countMatchedRows(boolean count, PreparedSelect pr, DatabaseStatement statement, com.valsalia.concurrent.ExecutionContext context)
    throws SQLException
  {
    AbstractResultSet rs = (AbstractResultSet)pr.state.fields[0];

    applyLimits(count, pr.state, statement, statement.getMaxRows(), statement.getFetchSize(), context);

    int hits = 0;
    if (pr.condition.mayMatch(context.variables, context.environment)) {
      com.valsalia.index.ScanPosition cursors = openScan(rs, pr.condition, context.variables);

      attachScan(rs, cursors);

      while (advanceScan(rs, cursors, 1)) {
        boolean result = canStepRow(0, 0, pr.state.fields, pr.condition, cursors, false, context);

        if ((result) && (rs.deleteRow(true)))
          ++hits;
      }
    }
    return hits;
  }

  protected static PreparedRowOp prepareRowOp(StatementBase req, CursorStateBase info, int lockTimeout, com.valsalia.concurrent.ExecutionContext context) throws SQLException
  {
    AbstractResultSet rs = null;

    ParamQuery field = info.request.tableManager.openTable(req.tableName, req.statement, 3, lockTimeout, true);

    info.fields = new ParamQuery[] { field };

    linkCursorSource(info.cache, field, 0);

    if ((field instanceof TableOperation) && (((TableOperation)field).isUpdatable())) {
      rs = (AbstractResultSet)field;
    }

    bindRowOp(rs, req, info, lockTimeout, context);

    ValueChecker vc = buildValueChecker(req.where, info, false, 0);

    // Row sources are linked only when the table is an updatable TableOperation.
    if (rs != null) {
      linkRowSources(vc, info.fields);
    }
    ObjectList reqColVal = req.assignments;

    Object finalVal = null;
    int[] columnInfo = new int[reqColVal.size()];

    Object[] rowSetRowVal = new Object[columnInfo.length];
    boolean noRollback = false;

    ColumnInfo column = null;
    int pos = 0;
    IntList napos = new IntList(rowSetRowVal.length);

    IntList appos = new IntList(rowSetRowVal.length);
    // Each assignment is an Object[] of column name and value. pos counts only real columns, so
    // the arrays end up shorter than the list when other names occur.
    for (int i = 0; i < columnInfo.length; ++i) {
      Object[] cv = (Object[])reqColVal.get(i);

      column = field.findColumn((String)cv[0]);

      // "_DeletedFlag" accepts only Boolean false, which sets noRollback. "_rowid_" is ignored,
      // and any other unknown name throws.
      if (column == null)
      {
        if ("_DeletedFlag".equals(cv[0])) {
          if (((cv[1] instanceof Boolean)) && (!((Boolean)cv[1]).booleanValue()))
          {
            noRollback = true;
          } else {
            throw SQLState.SQLException("_DeletedFlag can only use false as value to unmark records marked for deletion!", 139264);
          }

        }
        else if (!"_rowid_".equals(cv[0])) {
          throw SQLState.SQLException("Can't find column: " + cv[0] + " in table " + field.getTableName(), 213249);
        }
      } else if (column.index() < 0) {
        switch (column.index())
        {
        // Index -2 takes the value as finalVal, with null becoming Boolean.FALSE. Its evaluated
        // copy sits in slot pos without advancing pos, so the next real column overwrites it.
        // Other negative indexes are ignored.
        case -2:
          finalVal = cv[1];
          if (finalVal == null) {
            finalVal = Boolean.FALSE;
          } else {
            rowSetRowVal[pos] = finalVal;
            evaluateAssignment(rowSetRowVal, pos, info, 0);
          }
          break;
        }
      } else {
        columnInfo[pos] = column.index();

        rowSetRowVal[pos] = cv[1];

        int[] columnTyp = evaluateAssignment(rowSetRowVal, pos, info, 0);

        int index = 0;
        // When the first type code is -2147483546, the second entry decides. A code of -2147483545
        // puts the position in napos; anything else puts it in appos.
        if (columnTyp[0] == -2147483546) {
          index = 1;
        }
        if (columnTyp[index] == -2147483545) {
          napos.add(pos);
        } else {
          appos.add(pos);
        }
        ++pos;
      }
    }

    // For example, three assignments with one "_rowid_" leave pos at 2, so both arrays are cut to
    // two entries.
    if (pos != columnInfo.length) {
      int[] newColumnInfo = new int[pos];
      System.arraycopy(columnInfo, 0, newColumnInfo, 0, pos);

      columnInfo = newColumnInfo;
      rowSetRowVal = com.valsalia.global.BinarySearch.truncate(rowSetRowVal, pos);
    }

    int[] ranges = vc.columnIndexes[0][0];

    if (ranges != null) {
      for (int i = 0; i < ranges.length; ++i) {
        ((Condition)vc.values[ranges[i]]).flag = true;
      }
    }

    return new PreparedRowOp(info, vc, finalVal, columnInfo, rowSetRowVal, (napos.size() != 0) ? napos.toArray() : null, (appos.size() != 0) ? appos.toArray() : null, noRollback);
  }

  protected static int countAffectedRows(boolean forward, PreparedRowOp pr, DatabaseStatement statement, com.valsalia.concurrent.ExecutionContext context) throws SQLException
  {
    AbstractResultSet rs = (AbstractResultSet)pr.state.fields[0];

    int rowsAffected = 0;

    applyLimits(forward, pr.state, statement, statement.getMaxRows(), statement.getFetchSize(), context);

    if (pr.condition.mayMatch(context.variables, context.environment)) {
      int i = 0;
      Object[] rowSetRowVal = new Object[pr.values.length];
      // Constant values are resolved once before the scan rather than for each row.
      if (pr.constantIndexes != null) {
        for (i = 0; i < pr.constantIndexes.length; ++i) {
          rowSetRowVal[pr.constantIndexes[i]] = com.valsalia.expr.ExpressionUtil.resolveValue(pr.values[pr.constantIndexes[i]], context.variables, context.environment);
        }
      }

      com.valsalia.index.ScanPosition cursors = openScan(rs, pr.condition, context.variables);

      attachScan(rs, cursors);

      while (advanceScan(rs, cursors, 1)) {
        // deleted rows are skipped unless they are being undeleted or deleted rows are visible
        if ((pr.undelete) || (context.includeDeleted) || (!rs.isDeleted()))
        {
          if (pr.condition.matches(0, 0, context.variables, context.environment)) {
            if ((pr.columnIndexes.length != 0) || (pr.undelete))
            {
              boolean isOk = rs.update(pr.columnIndexes, rowSetRowVal, pr.values, pr.expressionIndexes, pr.undelete);

              if (isOk)
                ++rowsAffected;
            }
            // deleteFlag is evaluated per row: true marks the row, false unmarks it. The mark
            // counts only when no columns are updated, so a row that is both updated and flagged
            // is counted once.
            if (pr.deleteFlag != null)
            {
              boolean isOk;
              if (com.valsalia.expr.ExpressionUtil.evaluateBoolean(pr.deleteFlag, context.variables, context.environment)) isOk = rs.markDeleted(statement.connection, rs.recordStamp()); else {
                isOk = rs.unmarkDeleted(statement.connection, rs.recordStamp());
              }
              if ((isOk) && (pr.columnIndexes.length == 0)) ++rowsAffected;
            }
          }
        }
      }
    }
    return rowsAffected;
  }

  /**
   * forward calls markDeleted and otherwise unmarkDeleted, with the default stamp, returning 1 on
   * success and 0 otherwise. The table is closed on both the normal and the failing path, and the
   * original throwable is rethrown.
   */
  protected static int runWithCleanup(TableName TableRef, boolean forward, DatabaseConnection con) throws SQLException {
    AbstractResultSet rs = con.openTable(74, TableRef, 3, 0, true);
    boolean isOk;
    try {
      isOk = forward ? rs.markDeleted(con, com.valsalia.global.Constants.DEFAULT_STAMP) : rs.unmarkDeleted(con, com.valsalia.global.Constants.DEFAULT_STAMP);
    } catch (Throwable t) {
      closeResultSet(rs, con.getContext().tablePool);
      throw t;
    }
    int result = isOk ? 1 : 0;
    closeResultSet(rs, con.getContext().tablePool);
    return result;
  }
}
