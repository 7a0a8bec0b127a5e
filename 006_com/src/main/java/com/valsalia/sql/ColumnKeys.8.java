package com.valsalia.sql;

import com.dorlafen.convert.TypeConverter;
import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntList;
import com.dorlafen.global.KeyWrapper;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectHashtable;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.RowCursor;
import com.valsalia.concurrent.SpillList;
import com.valsalia.data.IntVector;
import com.valsalia.data.LobLocator;
import com.valsalia.expr.Aggregator;
import com.valsalia.data.RowUtil;
import com.valsalia.schema.TableReference;
import java.sql.SQLException;

/**
 * Static helpers that run select plans and combined queries, collect index search results, and
 * prepare single-table queries and batch updates.
 */
public final class ColumnKeys
{
    private static final int FLAG_GROUPED = 0x10;

    private static com.valsalia.sql.common.BaseResultSet executeSetQuery(boolean forward, PlanExecutor plan, RowCursor cursor, JdbcStatement statement, int maxRow, int fetchSize, boolean executedQuery, ConnectionConfig source) throws SQLException
    {
        com.valsalia.sql.common.BaseResultSet result = executeSelect(forward, plan.queries[0], cursor, statement, maxRow, fetchSize, executedQuery, false, source);
        if(plan.connectBy == null)
        {
            int i = 0;
            // Stops at the first operator that is not 1012. An empty operator array also counts as
            // all 1012.
            for(; i < plan.operators.length && plan.operators[i] == 1012; i++);
            if(i == plan.operators.length) // every operator is 1012: the results are simply chained
            {
                for(i = 1; i < plan.queries.length; i++)
                {
                    com.valsalia.sql.common.BaseResultSet result1 = executeSelect(forward, plan.queries[i], cursor, statement, maxRow, fetchSize, executedQuery, false, source);
                    result = new CombinedResultSet(result, result1);
                }
                return result;
            }
        }
        // Any other operator mix buffers every row of the first query. Later operators then merge
        // into or remove from that buffer.
        SpillList list = createResultBuffer(result, source);
        for(int i = 1; i < plan.queries.length; i++)
        {
            com.valsalia.sql.common.BaseResultSet rs1 = executeSelect(forward, plan.queries[i], cursor, statement, maxRow, fetchSize, executedQuery, false, source);
            switch(plan.operators[i - 1])
            {
                case 1011:
                    // The first argument is true for the first combined query, or when the
                    // operator before the previous one is not accepted by isSupportedTypeCode. The
                    // same rule is used for operators 1013 and 1015.
                    appendUniqueRows(i == 1 || i > 1 && !isSupportedTypeCode(plan.operators[i - 2]), list, rs1, cursor, source.charset);
                    break;
                case 1012:
                    fillResultBuffer(list, rs1);
                    break;
                case 1013:
                    groupEqualRows(i == 1 || i > 1 && !isSupportedTypeCode(plan.operators[i - 2]), list, rs1, cursor, source.charset);
                    break;
                case 1014:
                    markEqualRange(list, rs1, cursor, source.charset);
                    break;
                case 1015:
                    appendRows(i == 1 || i > 1 && !isSupportedTypeCode(plan.operators[i - 2]), list, rs1, cursor, source.charset);
                    break;
                case 1016:
                    removeMatchingRows(list, rs1, cursor, source.charset);
                    break;
                default:
                    break;
            }
            // Each later result is closed once merged. The first result stays open until its
            // columns, statement and warnings are copied.
            rs1.close();
        }
        if(plan.connectBy != null)
        {
            // Sorting happens only when connectBy is present, after all operators have been
            // applied.
            ByteArrayUtil.sort(list, 0, list.size(), plan.connectBy.columns, plan.connectBy.flags, source.charset);
            cursor.checkCancel();
        }
        com.valsalia.sql.common.Column[] columns = result.getColumns();
        com.valsalia.sql.common.CachedResultSet result0 = new com.valsalia.sql.common.CachedResultSet(columns, list, source.charset);
        result0.setStatement(result.getStatement());
        if(result.getWarnings() != null)
        {
            result0.addWarning(result.getWarnings());
        }
        result.close();
        return result0;
    }

    private static SpillList createResultBuffer(com.valsalia.sql.common.BaseResultSet result, ConnectionConfig source) throws SQLException
    {
        SpillList list = new SpillList(null, source, null);
        fillResultBuffer(list, result);
        return list;
    }

    private static void fillResultBuffer(SpillList list, com.valsalia.sql.common.BaseResultSet result) throws SQLException
    {
        while(result.next())
        {
            list.add(ByteArrayUtil.copyRow(result.getCurrentRow()));
        }
    }

    protected static com.valsalia.sql.common.BaseResultSet executeSelect(boolean forward, PlanExecutor plan, RowCursor list1, JdbcStatement statement, int fetchSize, int scrollResultSet, boolean pooledResource, boolean pooledCache, ConnectionConfig source) throws SQLException
    {
        // A pooled resource never gets a row limit here.
        int rowLimit = pooledResource ? 0 : fetchSize;
        if(pooledResource)
        {
            rowLimit = 0;
        }
        // A zero offset or zero limit clears both, and the row limit as well. Otherwise a zero row
        // limit means no limit and becomes Integer.MAX_VALUE.
        if(plan.offset == 0 || plan.limit == 0)
        {
            plan.offset = 0;
            plan.limit = 0;
            rowLimit = 0;
        }
        else if(rowLimit == 0)
        {
            rowLimit = Integer.MAX_VALUE;
        }
        // The start is raised to bounds[0] and the end is lowered to bounds[1]; values that do not
        // convert to a Number are ignored. For example, rowLimit 5 with bounds[0] of 10 gives 10,
        // and limit 100 with bounds[1] of 20 gives 20.
        int forCacheMod = plan.rowLimit;
        int manipulationCount = plan.limit;
        if(plan.bounds != null)
        {
            if(plan.bounds[0] != null)
            {
                Object o = TypeConverter.convert(4, plan.bounds[0], source.source, source.charset);
                if(o instanceof Number)
                {
                    int i = ((Number)o).intValue();
                    if(i > forCacheMod)
                    {
                        forCacheMod = i;
                    }
                }
            }
            if(plan.bounds[1] != null)
            {
                Object o = TypeConverter.convert(4, plan.bounds[1], source.source, source.charset);
                if(o instanceof Number)
                {
                    int i = ((Number)o).intValue();
                    if(i < manipulationCount)
                    {
                        manipulationCount = i;
                    }
                }
            }
        }
        // With connectBy the row limit is kept as it is and is not cut down to the end bound.
        if(manipulationCount < rowLimit && plan.connectBy == null)
        {
            rowLimit = manipulationCount;
        }
        if(plan.queries != null) // combined queries
        {
            return executeSetQuery(forward, plan, list1, statement, fetchSize, scrollResultSet, pooledResource, source);
        }
        SelectQuery query = (SelectQuery)plan.root;

        bindQuery(forward, query, list1, statement, fetchSize, scrollResultSet, source);
        if(query.expressions.length == 0 && !pooledCache)
        { // no tables: a single row of evaluated expressions
            com.valsalia.sql.common.Column[] columns = ColumnFactory.createColumns(query.cells, source.charset);
            // This compares references, so the label is replaced only when it is the very same
            // String object as the name.
            if(columns.length == 1 && columns[0].getLabel() == columns[0].getName())
            {
                columns[0].setLabel("Expression");
            }
            // Aggregates are finished before any cell is evaluated, so cells that read them see
            // final values.
            if(query.nullMask != null)
            {
                for(int i = 0; i < query.aggregates.size(); i++)
                {
                    ((Aggregator)query.aggregates.get(i)).finish(source.source, source.charset);
                }
            }
            Object[] objects = new Object[columns.length];
            for(int i = 0; i < columns.length; i++)
            {
                objects[i] = RowUtil.evaluate(query.cells[i], source.source, source.charset);
            }
            ObjectArrayList rows = new ObjectArrayList(1);
            rows.add(objects);
            com.valsalia.sql.common.CachedResultSet result = new com.valsalia.sql.common.CachedResultSet(columns, rows, source.charset);
            result.setStatement(statement);
            if(plan.intoVars != null)
            {
                // Writes one variable per column, indexed the same way, so intoVars needs at least
                // as many entries as there are columns.
                for(int i = 0; i < objects.length; i++)
                {
                    plan.intoVars[i].setValue(TypeConverter.convert(plan.intoVars[i].getType(), objects[i], source.source, source.charset));
                }
            }
            return result;
        }

        for(int i = 0; i < query.expressions.length; i++) // join
        {
            AbstractExpression t = query.expressions[i];
            if(t instanceof JoinTable)
            {
                ((JoinTable)t).prepareJoin(plan.paramBinding.params == null ? rowLimit : Integer.MAX_VALUE, list1, source);
            }
        } // join

        ScanCursor list2 = null;
        boolean paging = plan.cacheable;
        try
        {
            // When this is false, no scroll cursor is built and the result stays empty, except
            // that INTO handling still runs.
            boolean validatedFilters = plan.paramBinding.resolve(plan.root, source);
            ObjectArrayList list3;
            if(validatedFilters)
            {
                if(query.nullMask != null)
                {
                    if(plan.connectBy != null && !RowUtil.isConstant(plan.connectBy.items))
                    {
                        list3 = new ObjectArrayList(50); // can be more than 1-row
                    }
                    else
                    {
                        list3 = new ObjectArrayList(1);
                    }
                }
                else if(rowLimit != Integer.MAX_VALUE)
                {
                    // Initial capacity is capped at 500. For example, rowLimit 5000 gives 500 and
                    // rowLimit 50 gives 50.
                    list3 = new ObjectArrayList(rowLimit > 2000 ? 500 : rowLimit);
                }
                else
                {
                    list3 = new ObjectArrayList(300);
                }
            }
            else if(plan.singleRow)
            {
                list3 = new ObjectArrayList(1);
                paging = false;
                rowLimit = 0;
            }
            else
            {
                list3 = new ObjectArrayList(10);
            }
            // When paging outside single-row mode, or when nested expansion is used, one extra
            // trailing slot holds the row pointer. The nested step reads it back as
            // row[query.cells.length].
            Object[] objects = new Object[query.cells.length
                    + ((paging && !plan.singleRow || plan.nested != null) ? 1 /* resultRow */ : 0)];

            if(plan.intoIndexes != null)
            {
                for(int i = 0; i < plan.intoIndexes.length; i++)
                {
                    // INTO-indexed cells are evaluated once here, before any scan.
                    objects[plan.intoIndexes[i]] = RowUtil.evaluate(query.cells[plan.intoIndexes[i]], source.source, source.charset);
                }
            }

            if(validatedFilters) // scroll cursor
            {
                int maxRows1 = scrollResultSet;
                if(plan.nested != null)
                {
                    maxRows1 = rowLimit;
                }
                if(query.expressions.length == 0)
                {
                    maxRows1 = Integer.MAX_VALUE;
                }
                if(plan.connectBy == null)
                {
                    // Without connectBy, a ConnectByNode with one cursor slot per pair of
                    // expressions is built. With connectBy, a ResultCursor is built instead.
                    ConnectByNode result1 = new ConnectByNode(plan, query, objects, rowLimit, maxRows1);
                    list2 = result1;
                    result1.order = plan.order;
                    result1.cursors = new IndexCursor[query.expressions.length][query.expressions.length];
                }
                else
                {
                    ResultCursor result2 = new ResultCursor(plan, query, objects, rowLimit, maxRows1, source.source);
                    list2 = result2;
                    // With a pooled cache the binding and connectBy are stored for later, and the
                    // cursor is not rebuilt now.
                    if(pooledCache)
                    {
                        result2.sourceRef = new KeyValuePair(plan.paramBinding, plan.connectBy);
                    }
                    else
                    {
                        rebuildCursor(result2, plan.paramBinding, query.expressions, plan.connectBy, result2.rowCursor, list1, rowLimit, source);
                    }
                }
                list2.start = forCacheMod;
                list2.end = manipulationCount;
                list2.offset = plan.offset;
                // maxRows never exceeds the end bound.
                if(list2.maxRows > list2.end)
                {
                    list2.maxRows = list2.end;
                }
            } // scroll cursor

            ConfigurableSource result = new ConfigurableSource(list1, statement, query.expressions, query.filters, query.cells, list3, plan.mode, source);
            result.setCursor(list2, plan.nested == null);
            if(!pooledCache)
            {
                result.prepare();
            }

            if(!paging || plan.nested != null)
            {
                if(validatedFilters)
                {
                    if(list2 instanceof ConnectByNode)
                    {
                        ConnectByNode c = (ConnectByNode)list2;
                        // Counting path: no rows are fetched. The result is one row holding the
                        // product of each level's row count, from the full expression count or
                        // from the opened cursor. For example, three levels with 10, 4 and 5 rows
                        // give 200. A level with zero rows ends the loop, so deeper cursors are
                        // never opened.
                        if(plan.flatten && (source.strict || plan.root.handle.config.engine != 2))
                        {
                            int n = 1, i = 0;
                            while(n > 0)
                            {
                                if(c.cursors[i][i] == null)
                                {
                                    n *= query.expressions[i].getRowCount(true);
                                }
                                else
                                {
                                    n *= c.cursors[i][i].count();
                                }
                                if(i == query.expressions.length - 1)
                                {
                                    break;
                                }
                                // The cursor for the next level is opened only after the current
                                // level's count is taken, because level i+1 is needed on the next
                                // pass.
                                openCursor(c.cursors, ++i, c.binding, query.expressions, list1, 1003, rowLimit, source);
                            }
                            list3.add(new Object[]{new Integer(n)});
                        }
                        else
                        {
                            // Leading rows are skipped here only without nested expansion; nested
                            // results are trimmed after expansion instead.
                            if(list2.start != 0 && plan.nested == null)
                            {
                                runLevelLoop(list2.start, query.expressions, query.cells, list1, c, list2.maxRows, source);
                            }
                            collectRows(query.expressions, query.cells, list3, list1, c, list2.maxRows, list2.nullFlags != null && list2.extra == null, source);
                        }
                    }
                    else
                    {
                        ResultCursor result3 = (ResultCursor)list2;
                        if(list2.start != 0 && plan.nested == null)
                        {
                            skipRows(list2.start, query.expressions, result3.indexes, result3.cursorState, list2.extra, source);
                        }
                        collectPlainRows(query.expressions, query.cells, list3, list1, result3, list2.maxRows, list2.nullFlags != null && list2.extra == null, source);
                    }
                }
                if(plan.nested != null)
                {
                    // The collected rows are moved out and list3 is rebuilt. A row is kept only if
                    // the first expression can seek to its row pointer, and it is followed at once
                    // by the rows that expandNested adds for it.
                    ObjectArrayList list6 = new ObjectArrayList();
                    list6.addAll(list3);
                    list3.clear();
                    AbstractExpression t = query.expressions[0];
                    for(int i = 0; i < list6.size(); i++)
                    {
                        Object[] row = (Object[])list6.get(i);
                        if(t.seek(((RowPointer)row[query.cells.length]).position))
                        {
                            list3.add(row);
                            ObjectHashtable map = new ObjectHashtable();
                            expandNested(plan.nested, map, 2, RowUtil.evaluate(plan.nested.expression, source.source, source.charset), t, query.cells, list3, list1, rowLimit, source);
                        }
                    }
                    // Trimming happens after nested expansion, so start and end count expanded
                    // rows. The leading rows are removed first, so end applies to what remains.
                    // For example, with 10 rows, start 2 and end 5, rows 2 to 6 of the original
                    // list are kept.
                    if(list2.start > 0) // trim leading rows
                    {
                        list3.removeRange(0, list2.start);
                    }
                    if(list2.end < list3.size()) // trim trailing rows
                    {
                        list3.removeRange(list2.end, list3.size());
                    }
                }
                if(plan.intoVars != null)
                { // INTO variables accept a single row only
                    // Zero rows leave the variables untouched, while more than one row is an
                    // error.
                    if(list3.size() == 1)
                    {
                        for(int i = 0; i < objects.length; i++)
                        {
                            plan.intoVars[i].setValue(TypeConverter.convert(plan.intoVars[i].getType(), objects[i], source.source, source.charset));
                        }
                    }
                    else if(list3.size() > 1)
                    {
                        throw ErrorFactory.createException("single-row query returns more than one row for INTO variable[,...]", 5159);
                    }
                }
            }

            if(paging)
            {
                // When paging without forward mode, expressions and filters are dropped and cannot
                // be used again on this query.
                if(forward)
                {
                    result.forward = forward;
                }
                else // release memory of filters
                {
                    query.expressions = null;
                    query.filters = null;
                }
            }
            else
            {
                result.detach();
            }

            result.ready();
            return result;
        }
        finally
        {
            // A paging result keeps using list2, so the cursor is released only when not paging,
            // and also on exceptions.
            if(!paging && list2 != null)
            {
                list2.release();
            }
        }
    }

    protected static IndexCursor[] solveSearch(int type, AbstractExpression[] children, ParamBinding pb, RowCursor list1, int maxRows, ConnectionConfig source) throws SQLException
    {
        int len = children.length;
        IndexCursor[][] result1 = new IndexCursor[len][len];
        ExecutableCommand[] list2 = new ExecutableCommand[len];
        CommandVisitor[] sorter = new CommandVisitor[len];
        for(int i = 0; i < len; i++)
        {
            // Children of type 4 collect into an IntList-backed index, and all others into an
            // IntVector-backed column.
            if(children[i].getType() == 4)
            {
                list2[i] = new BitSetIndex(new IntList(200), false, 0);
                sorter[i] = new RowCountTracker();
            }
            else
            {
                list2[i] = new BinaryColumn(new IntVector(200), false, 0);
                sorter[i] = new BinaryValueTracker();
            }
        }
        // docid is the current nesting level. A match goes one level deeper and opens that level's
        // cursor, while exhaustion backs up one level. The loop ends when level 0 runs out or when
        // list2[0] holds maxRows entries.
        int docid = 0;
        openCursor(result1, docid, pb, children, list1, type, maxRows, source);
        rewind(children[docid], result1[docid][docid]);
        // Type 1004 enables both the pre and post steps.
        boolean pre = type == 1001 || type == 1004;
        boolean post = type == 1002 || type == 1004;
        while(list2[0].count() < maxRows)
        { // collect row indexes
            if(advance(children[docid], result1[docid][docid], 1))
            {
                if(matches(docid, children, pb, result1[docid][docid], source.strict, source))
                {
                    sorter[docid].execute(children[docid]);
                    // A match at the deepest level completes one combination, so every level's
                    // tracked value is recorded.
                    if(docid == children.length - 1)
                    {
                        for(int i = 0; i < children.length; i++)
                        {
                            list2[i].process(sorter[i]);
                        }
                    }
                    else
                    {
                        ++docid;
                        sorter[docid].reset();
                        openCursor(result1, docid, pb, children, list1, type, maxRows, source);
                        rewind(children[docid], result1[docid][docid]);
                    }
                }
            }
            else
            {
                if(docid == 0)
                {
                    break;
                }
                // In pre mode, backing out of a level whose tracker is ready also records the
                // current values.
                if(pre)
                {
                    if(docid > 0)
                    {
                        if(sorter[docid].isReady())
                        {
                            for(int i = 0; i < children.length; i++)
                            {
                                list2[i].process(sorter[i]);
                            }
                        }
                    }
                }
                --docid;
            }
            // Cancellation is checked on every step, including steps that back up a level.
            list1.checkCancel();
        } // while collect row indexes

        // The post pass reuses children[1] through cursor slot [1][0], so at least two children
        // are needed. It records only rows for which apply gives a negative result against the
        // value read before the pass.
        if(post)
        {
            sorter[0].reset();
            Object var = list2[1].getValue();
            rewind(children[1], result1[1][0]);
            while(list2[0].count() < maxRows && advance(children[1], result1[1][0], 1))
            {
                if(matchesRange(0, 1, children, pb, result1[1][0], source.strict, source))
                {
                    if(list2[1].apply(var, children[1]) < 0)
                    {
                        sorter[1].execute(children[1]);
                        for(int i = 0; i < children.length; i++)
                        {
                            list2[i].process(sorter[i]);
                        }
                    }
                }
                list1.checkCancel();
            }
        }

        return list2;
    }

    protected static DataStoreRow prepareQuery(SingleTableStatement node, ResourceHolder context, int dbms, ConnectionConfig source) throws SQLException
    {
        context.columnDefs = new ParamEncoder[]{context.handle.tableManager.openTable(node.kind, node.table, 3, dbms, true)};
        registerTable(context.cache, context.columnDefs[0], 0);

        bindStatement(null, node, context, dbms, source);

        ParamBinding pb = createBinding(node.keyValues, context, false, 0);
        // Parameters listed in primaryCache[0][0] are marked resolved; a null list marks none.
        int[] result = pb.primaryCache[0][0];
        if(result != null)
        {
            for(int i = 0; i < result.length; i++)
            {
                ((ColumnCondition)pb.params[result[i]]).resolved = true;
            }
        }
        return new DataStoreRow(context, pb);
    }

    protected static int executeUpdateCount(boolean forward, DataStoreRow query, RowCursor list1, JdbcStatement statement, ConnectionConfig source) throws SQLException
    {
        RecordTable source0 = (RecordTable)query.holder.columnDefs[0];
        bindQuery(forward, query.holder, list1, statement, statement.getMaxRows(), statement.getFetchSize(), source);
        int updateCount = 0;
        // When the cursor fails to resolve, nothing is scanned and the count is 0.
        if(query.cursor.resolve(query.holder, source))
        {
            LobLocator list2 = createCursor(source0, query.cursor, source.source);
            rewind(source0, list2);
            while(advance(source0, list2, 1))
            {
                // Only rows that match and for which applyChange returns true are counted.
                if(matches(0, query.holder.columnDefs, query.cursor, list2, false, source) && source0.applyChange(true))
                {
                    ++updateCount;
                }
                list1.checkCancel();
            }
        }
        return updateCount;
    }

    protected static ResultSetState prepareBatchUpdate(UpdateStatement query, ResourceHolder context, int dbms, ConnectionConfig source) throws SQLException
    {
        ParamEncoder result = context.handle.tableManager.openTable(query.kind, (TableReference)query.tables.get(0), 3, dbms, true);
        context.columnDefs = new AbstractExpression[query.tables.size()];
        context.columnDefs[0] = result;
        registerTable(context.cache, result, 0);
        for(int i = 1; i < context.columnDefs.length; i++) // bind the joined tables
        {
            // Slot 0 always holds the target table. With dialect 7 the joined tables fill the
            // remaining slots in reverse, so with three tables i=1 goes to slot 2 and i=2 goes to
            // slot 1.
            bindFromItem(query.kind, context.columnDefs, context.handle.config.dialect != 7 ? i : context.columnDefs.length - 1 - i, query.tables.get(i), context, 6, dbms, source);
        }
        RecordTable source0 = null;
        // Only an updatable RecordTable is passed on, and only then is the binding attached.
        if(result instanceof RecordTable && ((RecordTable)result).isUpdatable())
        {
            source0 = (RecordTable)result;
        }
        bindStatement(source0, query, context, dbms, source);

        resolveColumns(context, context, dbms, source);

        boolean hasJoin = false;
        for(int i = 0; i < context.columnDefs.length; i++)
        {
            AbstractExpression t = context.columnDefs[i];
            if(t instanceof JoinTable)
            {
                JoinTable n = (JoinTable)t;
                if(query.tableRef == null)
                {
                    query.tableRef = new ObjectArrayList(5);
                }
                n.resolveJoin(query.tableRef);
                hasJoin = true;
            }
        }
        if(hasJoin)
        {
            mergeConditions(context, null, query.tableRef);
            // An empty join reference list is reset to null before createBinding sees it.
            if(query.tableRef.size() == 0)
            {
                query.tableRef = null;
            }
        }

        ParamBinding pb = createBinding(query.tableRef, context, false, 0);
        if(source0 != null)
        {
            attachBinding(pb, context.columnDefs, 0);
        }

        ObjectArrayList mm = query.values;
        Object flag2 = null;
        boolean primaryVisitor = false;
        ObjectArrayList list2 = new ObjectArrayList(mm.size());
        ObjectArrayList list3 = new ObjectArrayList(mm.size());
        IntList list4 = new IntList(mm.size());
        IntList list5 = new IntList(mm.size());
        boolean isGrouped = false;
        for(int i = 0; i < mm.size(); i++)
        {
            Object[] pair = (Object[])mm.get(i);
            ObjectArrayList list7 = (ObjectArrayList)pair[0];
            Object v = pair[1];
            ObjectArrayList list6 = new ObjectArrayList(list7.size());
            for(int j = 0; j < list7.size(); j++)
            {
                KeyWrapper field0 = (KeyWrapper)list7.get(j);
                ColumnFactory cc = findColumnRef(field0, context);
                if(cc == null)
                {
                    // Names that do not resolve to a column must stand alone. _DeletedFlag accepts
                    // only Boolean false and sets primaryVisitor, and _rowid_ is accepted with no
                    // entry; any other name is an error.
                    if(list7.size() > 1)
                    {
                        throw ErrorFactory.createException(field0 + " can not be used in update batch column list", 139264);
                    }
                    if("_DeletedFlag".equals(field0))
                    {
                        if(!(v instanceof Boolean) || (Boolean)v)
                        {
                            throw ErrorFactory.createException("_DeletedFlag can only use false as value to unmark records marked for deletion!", 139264);
                        }
                        primaryVisitor = true;
                    }
                    else if(!"_rowid_".equals(field0))
                    {
                        throw ErrorFactory.createException("Can't find column: " + field0 + " in table " + result.getTableName(), 213249);
                    }
                }
                else
                {
                    // Every assigned column must belong to the target table.
                    if(cc.getTable() != result)
                    {
                        throw ErrorFactory.createException(field0 + " doesn't belong to " + result, 139264);
                    }
                    else if(cc.getIndex() < 0) // pseudo column
                    {
                        if(list7.size() > 1)
                        {
                            throw ErrorFactory.createException(field0 + " can not be used in update batch column list", 139264);
                        }
                        switch(cc.getIndex())
                        {
                            // A null value for this pseudo column becomes Boolean.FALSE and is not
                            // checked; any other value is checked.
                            case -16777218:
                                flag2 = v;
                                if(flag2 == null)
                                {
                                    flag2 = Boolean.FALSE;
                                    break;
                                }
                                checkValue(new Object[]{flag2}, 0, context, 32);
                                break;
                            default:
                                break;
                        }
                    }
                    else if(cc.isReadOnly())
                    {
                        throw ErrorFactory.createException(field0 + " is readonly, and can not be used in update batch column list", 139264);
                    }
                    else
                    {
                        list6.add(cc);
                    }
                }
            }
            if(list6.size() > 0)
            {
                // A tuple assignment is split into one entry per column only when the value array
                // length equals the column count. Otherwise the columns form one grouped entry.
                if(list6.size() > 1 && v instanceof Object[]
                        && ((Object[])v).length == list6.size())
                { // (a,b,c)=(1,2,3)
                    Object[] vv = (Object[])v;
                    for(int j = 0; j < list6.size(); j++)
                    {
                        list2.add(new FieldColumn[]{(FieldColumn)list6.get(j)});
                        list3.add(vv[j]);
                        int[] result2 = checkValue(vv, j, context, 32);
                        int dateFormat = 0;
                        // When the first check code is -2147483546, the second code decides.
                        // Entries whose deciding code is -2147483545 go to list4, and all others
                        // go to list5.
                        if(result2[0] == -2147483546)
                        {
                            dateFormat = 1;
                        }
                        if(result2[dateFormat] == -2147483545)
                        {
                            list4.add(list3.size() - 1);
                        }
                        else
                        {
                            list5.add(list3.size() - 1);
                        }
                    }
                }
                else
                {
                    isGrouped |= list6.size() > 1;
                    FieldColumn[] v1 = new FieldColumn[list6.size()];
                    list6.copyInto(v1);
                    list2.add(v1);
                    list3.add(v);
                    int[] result2 = checkListValue(list3, list3.size() - 1, context, 32);
                    int dateFormat = 0;
                    if(result2[0] == -2147483546)
                    {
                        dateFormat = 1;
                    }
                    if(result2[dateFormat] == -2147483545)
                    {
                        list4.add(list3.size() - 1);
                    }
                    else
                    {
                        list5.add(list3.size() - 1);
                    }
                }
            }
        }

        Object[] v2;
        // If any entry is grouped, v2 holds FieldColumn[] arrays. Otherwise it holds single
        // FieldColumn values, or FieldColumn.EMPTY when there are none.
        if(isGrouped)
        {
            v2 = list2.toArray();
        }
        else
        {
            if(list2.size() == 0)
            {
                v2 = FieldColumn.EMPTY;
            }
            else
            {
                FieldColumn[] v1 = new FieldColumn[list2.size()];
                for(int i = 0; i < list2.size(); i++)
                {
                    v1[i] = ((FieldColumn[])list2.get(i))[0];
                }
                v2 = v1;
            }
        }
        Object[] v3 = list3.toArray();

        int[] index = pb.primaryCache[0][0];
        if(index != null)
        {
            for(int i = 0; i < index.length; i++)
            {
                ((ColumnCondition)pb.params[index[i]]).resolved = true;
            }
        }
        // Empty index lists are passed as null rather than as empty arrays.
        return new ResultSetState(context, pb, flag2, v2, v3, list4.size() == 0 ? null : list4.toArray(), list5.size() == 0 ? null : list5.toArray(), primaryVisitor);
    }
}
