package com.valsalia.sql;

import com.valsalia.collect.AbstractObjectList;
import com.valsalia.collect.ColumnIndex;
import com.valsalia.collect.IntList;
import com.valsalia.concurrent.FileNodeFactory;
import com.valsalia.concurrent.OpenOptions;
import com.valsalia.concurrent.OperationState;
import com.valsalia.data.GrowableBuffer;

import java.sql.SQLException;
import java.util.Properties;

/** The engine's static helpers, as the drivers and statements call them. */
public final class IndexMaintainer {
    private IndexMaintainer() {
    }

    /**
     * The options of an embedded driver's URL: the text after the driver's prefix is the database
     * path, options after '?' or ';' go into the properties, and the path's node (a directory, an
     * archive, memory or a remote location by its prefix) becomes the root of the tables. An
     * empty path is the current directory.
     */
    public static OpenOptions parseUrl(int driverMode, String url, Properties info) throws SQLException {
        String prefix = HxttDriver.getUrlPrefix(driverMode);
        OpenOptions options = new OpenOptions(driverMode, url.substring(prefix.length()), info,
                HxttDriver.subprotocolOf(prefix));
        options.url = url;
        if (options.path == null)
            options.path = "";
        options.host = FileNodeFactory.create(options.path, options);
        return options;
    }

    /**
     * The table that a condition or one of its operands reads, from the table numbers it names
     * (AbstractTable's index planner): the one table when all name the same, -2147483541 when they
     * name several (the last of them is the one the condition waits for), -2147483542 when they
     * name none (a constant).
     */
    public static int resolveTable(int[] tables) {
        if (tables == null || tables.length == 0)
            return -2147483542;
        for (int i = 1; i < tables.length; i++)
            if (tables[i] != tables[0])
                return -2147483541;
        return tables[0];
    }

    /**
     * The name under which a table keeps the index of an expression: the expression's SQL text,
     * as temporary indexes are keyed (StatementBase.getOrCreateIndex) and index files name their
     * key (IndexColumn.sqlText); ColumnChecker asks the table for it by this name.
     */
    public static String formatValue(SqlStatement table, Object expression) {
        return com.valsalia.aggregate.ExprUtil.toSql(expression);
    }

    /**
     * Binds the column names of a column's default value to the table's columns as the record
     * being written (context) holds them (FixedWidthTextTable binds each default that is not a constant
     * when it prepares its blank record), so the default is evaluated on every insert.
     */
    public static void bindExpression(Object expression, FileContext context, AbstractTable table,
            com.valsalia.sql.common.ColumnDef descriptor) throws SQLException {
        bindNames(expression, context, table, descriptor, null);
    }

    /**
     * Binds the column names of an index's key expression and of its filter to the table's
     * columns, as the record context holds them: for the indexes of an index file as the index
     * set opens them (indexSet, index), and with no context to check a new index's expression
     * and find its type. A name the table lacks is refused, naming the index file.
     */
    public static void bindExpression(FileContext context, AbstractTable table, String fileName,
            BaseTable indexSet, IndexFile index, Object expression, Object filter) throws SQLException {
        bindNames(expression, context, table, null, fileName);
        bindNames(filter, context, table, null, fileName);
    }

    /** Each unbound column name of the expression tree gets the table's column as its target. */
    private static void bindNames(Object e, FilterSource source, AbstractTable table,
            com.valsalia.sql.common.ColumnDef descriptor, String fileName) throws SQLException {
        if (e instanceof Object[]) {
            Object[] items = (Object[]) e;
            for (int i = 0; i < items.length; i++)
                bindNames(items[i], source, table, descriptor, fileName);
        } else if (e instanceof com.valsalia.aggregate.NamedExpression) {
            com.valsalia.aggregate.NamedExpression named = (com.valsalia.aggregate.NamedExpression) e;
            if (named.getTarget() != null) {
                bindNames(named.getTarget(), source, table, descriptor, fileName);
                return;
            }
            int column = table.findColumn(named.getName());
            if (column < 0)
                throw com.valsalia.collect.ErrorFactory.create("Invalid column name: " + named.getName()
                        + (fileName == null ? "" : " in " + fileName), 213249);
            named.setTarget(table.buildFilteredPlan(source, column, descriptor, column, null));
        } else if (e instanceof com.valsalia.aggregate.BinaryValue) {
            bindNames(((com.valsalia.aggregate.BinaryValue) e).left, source, table, descriptor, fileName);
            bindNames(((com.valsalia.aggregate.BinaryValue) e).right, source, table, descriptor, fileName);
        } else if (e instanceof com.valsalia.aggregate.ArrayValue) {
            bindNames(((com.valsalia.aggregate.ArrayValue) e).operand, source, table, descriptor, fileName);
        } else if (e instanceof com.valsalia.aggregate.CompositeValue) {
            bindNames(((com.valsalia.aggregate.CompositeValue) e).operands, source, table, descriptor, fileName);
        } else if (e instanceof com.valsalia.aggregate.IndexedValue) {
            bindNames(((com.valsalia.aggregate.IndexedValue) e).arguments, source, table, descriptor, fileName);
        }
    }

    /**
     * The rows of left that right holds too, as a condition narrows the rows of the ones before
     * it (AbstractTable's chain, RowCursor's and RecordCache's pending rows, BufferedRecordSet's
     * index narrowing, by the names join, joinDataSets, combine and merge): row numbers through
     * RowIndexSet's and RangeSet's intersections, keyed rows by their key bytes. The result keeps
     * left's kind; prefix is the first condition's, as the callers hand it.
     */
    public static CacheEntry join(String name, int prefix, CacheEntry left, CacheEntry right) {
        if (left instanceof RowIndexSet && right instanceof RowIndexSet)
            return RowIndexSet.combine(name, (RowIndexSet) left, (RowIndexSet) right);
        if (left instanceof RowIndexSet && right instanceof QueryPlanner)
            return RowIndexSet.combineWithBound(name, (RowIndexSet) left, (QueryPlanner) right);
        if (left instanceof QueryPlanner && right instanceof RowIndexSet)
            return RowIndexSet.combineBoundWith(name, (QueryPlanner) left, (RowIndexSet) right);
        if (left instanceof QueryPlanner && right instanceof QueryPlanner) {
            Object rows = RangeSet.intersect(((QueryPlanner) left).ranges, ((QueryPlanner) right).ranges);
            return rows instanceof IntList ? (CacheEntry) new RowIndexSet(name, (IntList) rows, left.length)
                    : new QueryPlanner(name, (RangeSet) rows, left.length);
        }
        GrowableBuffer keys = new GrowableBuffer(right.size());
        right.writeToHolder(keys);
        ColumnIndex index = keys.buildIndex();
        GrowableBuffer both = new GrowableBuffer(left.size());
        left.reset();
        while (left.hasNext()) {
            byte[] key = left.toBytes();
            if (index.indexOf(key) >= 0)
                both.add(key);
        }
        return new BytesField(name, both, left.length);
    }

    /** Closes a table that was opened, flag as its release stage; null when opening failed. */
    public static void release(SqlStatement table, int flag) throws SQLException {
        if (table != null)
            table.closeCursor(flag);
    }

    /**
     * Closes each table of a statement, flag as their release stage (a rollback flag or the
     * connection's close delay); a table that fails to close doesn't keep the others open.
     */
    public static void releaseAll(SqlStatement[] tables, int flag) {
        for (int i = 0; i < tables.length; i++) {
            if (tables[i] != null) {
                try {
                    tables[i].closeCursor(flag);
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Fills a temporary index (TableFile) with the rows it is asked over: a statement's rows not
     * yet written, each put in the statement's row context (StatementBase.syncRecords), as the
     * table's stored rows are found through its own indexes; a result set's rows (TableFile.openIndex),
     * each row it moves to, by number from 1, whose filter holds giving the value of the index's
     * expression.
     */
    public static void buildIndex(FilterSource context, com.valsalia.sql.common.ColumnDef source, String what, TableFile set,
            ResultSetBase index, Object value, Object filter) throws SQLException {
        if (source instanceof StatementBase) {
            ((StatementBase) source).syncRecords(index);
            return;
        }
        IndexedQueryPlanner rows = (IndexedQueryPlanner) source;
        OpenOptions options = rows.session;
        int count = rows.getRowCount();
        IntList numbers = new IntList(count);
        for (int i = 1; i <= count; i++)
            numbers.add(i);
        CompleteRows cursor = new CompleteRows(numbers, true, 0);
        while (cursor.move(1)) {
            if (!rows.applyFilter(cursor))
                continue;
            if (filter == null || com.valsalia.aggregate.ExprUtil.isTrue(filter, options.contextId, options.encoding))
                index.setValue(com.valsalia.aggregate.ExprUtil.evaluate(value, options.contextId, options.encoding),
                        cursor.getCurrentInt(), options.contextId, options.encoding);
        }
    }

    /**
     * Puts a table of a result set back before its first row; rows, the row list a plan reads it
     * by (null for a full scan), starts again as well (CursorResultSet). A table view over records
     * (BinaryLocatorStatement, the text tables' TextTable) is put before its first record and moved
     * by its record set (openLocator, trySeek).
     */
    public static void rewindTable(SqlStatement table, ResultCursor rows) throws SQLException {
        if (rows != null)
            rows.beforeFirst();
        if (table instanceof IndexedQueryPlanner)
            ((IndexedQueryPlanner) table).beforeFirstRow();
        else if (table instanceof JoinedTable)
            ((JoinedTable) table).beginUpdate();
        else if (table instanceof BinaryLocatorStatement)
            ((BinaryLocatorStatement) table).openLocator();
    }

    /** Moves a lone table forward by delta rows: through rows when a plan reads it by a row list. */
    public static void skipTableRows(SqlStatement table, ResultCursor rows, int delta) throws SQLException {
        if (rows != null)
            rows.move(delta);
        else if (table instanceof IndexedQueryPlanner)
            ((IndexedQueryPlanner) table).moveRelative(delta);
        else if (table instanceof JoinedTable)
            ((JoinedTable) table).advanceBy(delta);
        else if (table instanceof BinaryLocatorStatement)
            ((BinaryLocatorStatement) table).trySeek(delta);
        else if (table instanceof ColumnFilter)
            ((ColumnFilter) table).advance(delta);
    }

    /** Moves a table by delta rows, through rows, the row list a plan reads it by, when given; whether a row is there. */
    private static boolean moveTable(SqlStatement table, ResultCursor rows, int delta) throws SQLException {
        if (rows != null)
            return rows.move(delta) && table.applyFilter(rows);
        if (table instanceof IndexedQueryPlanner)
            return ((IndexedQueryPlanner) table).moveRelative(delta);
        if (table instanceof BinaryLocatorStatement)
            return ((BinaryLocatorStatement) table).trySeek(delta);
        return table instanceof JoinedTable && ((JoinedTable) table).advanceBy(delta);
    }

    /**
     * Opens the row lists a join reads its tables by, from table start on (CursorResultSet, and
     * each level a join walk enters): rows[r][start] is table r's list at level start. A list
     * left empty ends the opening in modes 1003 and 1001; in 1003 the level's own list is
     * emptied too, so the level gives no rows.
     */
    public static void prepareJoin(ResultCursor[][] rows, int start, ColumnChecker checker, SqlStatement[] tables,
            OperationState state, int mode, int limit, OpenOptions options) throws SQLException {
        for (int r = start; r < tables.length; r++) {
            openRows(rows[r], start, r, tables[r], checker, limit, options);
            state.checkState();
            if (rows[r][start] != null && rows[r][start].getSize() == 0) {
                if (r != start && mode == 1003)
                    rows[start][start] = new CompleteRows(new IntList(), false, 0);
                if (mode == 1003 || mode == 1001)
                    return;
            }
        }
    }

    /**
     * Table row's list at level col: the previous level's list, narrowed by the rows each of the
     * table's index conditions finds (ColumnChecker.indexArrays; a table view's through its
     * statement, ColumnFilter.openCursor), then, where other conditions
     * on it hold at this level (rowIndexes; the last table's own are tested as the join walks),
     * the rows that meet them, at most limit times 10000.
     */
    private static void openRows(ResultCursor[] rows, int col, int row, SqlStatement table, ColumnChecker checker,
            int limit, OpenOptions options) throws SQLException {
        if (limit < 214748)
            limit *= 10000;
        rows[col] = col > 0 ? rows[col - 1] : null;
        int[] ids = checker.indexArrays[col][row];
        if (ids != null && (table instanceof IndexedQueryPlanner || table instanceof ColumnFilter)) {
            for (int i = 0; i < ids.length && (rows[col] == null || rows[col].getSize() != 0); i++) {
                ResultCursor prev = rows[col];
                rows[col] = table instanceof IndexedQueryPlanner
                        ? ((IndexedQueryPlanner) table).getRecordAt((ColumnDef) checker.values[ids[i]], options.contextId)
                        : ((ColumnFilter) table).openCursor((ColumnDef) checker.values[ids[i]], options.contextId);
                if (prev != null)
                    rows[col] = intersect(prev, rows[col]);
            }
        }
        if (checker.rowIndexes[col][row] != null && (col != row || col < checker.rowIndexes.length - 1)) {
            ResultCursor prev = rows[col];
            rows[col] = new CompleteRows(new IntList(), false, 0);
            rewindTable(table, prev);
            while (moveTable(table, prev, 1) && rows[col].getSize() < limit) {
                if ((options.keepDeleted || !table.hasMore()) && checker.checkAt(col, row, options.contextId, options.encoding))
                    rows[col].insertFrom(table);
            }
        }
    }

    /** The rows of a that b holds too, in a's order. */
    private static ResultCursor intersect(ResultCursor a, ResultCursor b) throws SQLException {
        java.util.HashSet<Integer> inB = new java.util.HashSet<>();
        for (int i = 0; i < b.getSize(); i++)
            inB.add(b.getIntAt(i));
        IntList rows = new IntList();
        for (int i = 0; i < a.getSize(); i++)
            if (inB.contains(a.getIntAt(i)))
                rows.add(a.getIntAt(i));
        return new CompleteRows(rows, false, 0);
    }

    /**
     * Enters the next level of a join walk: its tables' row lists opened (at most limit rows) and
     * its table put before its first row, or after its last when the walk goes backward.
     */
    private static int descend(RowCache plan, int level, SqlStatement[] tables, OperationState state, int limit,
            boolean backward, OpenOptions options) throws SQLException {
        level++;
        prepareJoin(plan.bufferedRows, level, plan.cursorSource, tables, state, 1003, limit, options);
        ResultCursor rows = plan.bufferedRows[level][level];
        if (!backward) {
            rewindTable(tables[level], rows);
        } else {
            if (rows != null)
                rows.afterLast();
            tables[level].seekEnd();
        }
        return level;
    }

    /**
     * Whether the row a join walk's table at level stands on is one it reads: a row the table
     * still holds (any with keepDeleted), and on the last table one meeting its own conditions
     * (those of earlier tables are met by their row lists).
     */
    private static boolean accepts(int level, SqlStatement[] tables, ColumnChecker checker, OpenOptions options) throws SQLException {
        return (options.keepDeleted || !tables[level].hasMore()) && (level < tables.length - 1
                || checker.checkAt(level, level, options.contextId, options.encoding));
    }

    /** Whether each of the conditions a plan holds apart (none when null) is true. */
    private static boolean allHold(Object[] conditions, OpenOptions options) throws SQLException {
        for (int i = 0; conditions != null && i < conditions.length; i++)
            if (!com.valsalia.aggregate.ExprUtil.isTrue(conditions[i], options.contextId, options.encoding))
                return false;
        return true;
    }

    /**
     * The result row the tables stand on: the select list's values and, last, its status, whose
     * locator is the table's position when the result reads one table (CursorResultSet reloads
     * and changes rows of its first table by it).
     */
    private static Object[] currentRow(SqlStatement[] tables, Object[] values, OpenOptions options) throws SQLException {
        Object[] row = new Object[values.length + 1];
        for (int i = 0; i < values.length; i++)
            row[i] = com.valsalia.aggregate.ExprUtil.evaluate(values[i], options.contextId, options.encoding);
        RowStatus status = new RowStatus();
        if (tables.length == 1)
            status.locator = tables[0].saveState();
        row[values.length] = status;
        return row;
    }

    /**
     * Reads a join cursor's next result rows into rows until it holds count (CursorResultSet): a
     * nested walk over the tables from the level the cursor stands on (position), each row that
     * meets the conditions and those held apart added; a plan with aggregate functions feeds them
     * each row instead and gives one row once all are read, with obtain one even over no rows, when
     * the conditions held apart hold for it. Without tables the one row of values is given once.
     */
    public static void fetchJoinRows(SqlStatement[] tables, Object[] values, AbstractObjectList rows, OperationState state,
            RowCache plan, int count, boolean obtain, OpenOptions options) throws SQLException {
        int level = plan.position;
        boolean any = false;
        if (tables.length == 0) {
            any = level == 0;
            plan.position = 1;
        }
        while (tables.length != 0 && rows.getCount() < count) {
            if (moveTable(tables[level], plan.bufferedRows[level][level], 1)) {
                if (accepts(level, tables, plan.cursorSource, options)) {
                    if (level < tables.length - 1) {
                        level = descend(plan, level, tables, state, count, false, options);
                    } else if (plan.handles != null) {
                        any = true;
                        for (int i = 0; i < plan.handles.length; i++)
                            plan.handles[i].addRow(options.contextId, options.encoding);
                    } else if (allHold(plan.filter, options)) {
                        rows.add(currentRow(tables, values, options));
                    }
                }
            } else if (level == 0) {
                break;
            } else {
                level--;
            }
            state.checkState();
        }
        if (tables.length != 0)
            plan.position = level;
        if ((tables.length == 0 ? any : plan.handles != null && (any || obtain)) && allHold(plan.filter, options))
            rows.add(currentRow(tables, values, options));
    }

    /**
     * Moves a join cursor by step rows of its result, backward when negative (CursorResultSet):
     * the nested walk of fetchJoinRows, counting the rows that meet all conditions; it stops at
     * either end and keeps the level it stands on.
     */
    public static void skipJoinRows(int step, SqlStatement[] tables, Object[] values, OperationState state,
            RowCache plan, int max, OpenOptions options) throws SQLException {
        int level = plan.position;
        int direction = step < 0 ? -1 : 1;
        for (int left = Math.abs(step); left > 0 && tables.length != 0; state.checkState()) {
            if (moveTable(tables[level], plan.bufferedRows[level][level], direction)) {
                if (accepts(level, tables, plan.cursorSource, options)) {
                    if (level < tables.length - 1)
                        level = descend(plan, level, tables, state, max, direction < 0, options);
                    else if (allHold(plan.filter, options))
                        left--;
                }
            } else if (level == 0) {
                break;
            } else {
                level--;
            }
        }
        plan.position = level;
    }

    /**
     * The number of rows of a result set's source (CursorResultSet): a sorted source's records;
     * one row for an aggregate plan or one without tables; with exact and conditions, the rows a
     * nested walk over the tables finds, at most maxRows, the tables rewound after; else the
     * product of the tables' row counts (the first table's row list when it has one).
     */
    public static int countRows(boolean exact, SqlStatement[] tables, OperationState state, CursorBase cursor,
            OpenOptions options) throws SQLException {
        if (!(cursor instanceof RowCache))
            return ((ResultSetCursor) cursor).cursor.getRecordCount();
        RowCache plan = (RowCache) cursor;
        ResultCursor[][] rows = plan.bufferedRows;
        int size = 1;
        if (plan.handles != null || tables.length == 0) {
            size = 1;
        } else if (exact && plan.cursorSource.values != null) {
            size = 0;
            int level = 0;
            for (int i = 0; i < tables.length; i++)
                rewindTable(tables[i], rows[i][i]);
            while (size < plan.maxRows) {
                if (moveTable(tables[level], rows[level][level], 1)) {
                    if (accepts(level, tables, plan.cursorSource, options)) {
                        if (level == tables.length - 1)
                            size++;
                        else
                            level = descend(plan, level, tables, state, plan.maxRows, false, options);
                    }
                } else if (level == 0) {
                    break;
                } else {
                    level--;
                }
                state.checkState();
            }
            for (int i = 0; i < tables.length; i++)
                rewindTable(tables[i], rows[i][i]);
        } else {
            for (int i = 0; i < tables.length; i++)
                size *= i == 0 && rows[i][i] != null ? rows[i][i].getSize() : tables[i].getRowCount(exact);
        }
        if (size < 0)
            size = size & 0x7fffffff | 0x10000000;
        return size;
    }

    /**
     * Puts each table of a sorted source (columns, by their index in tables) on the row of the
     * source's present record: a record's part after its sort key holds each table's position
     * (saveState), four bytes apiece in the order of columns (the record's first field), then the
     * states of the aggregate functions of a grouping sort (aggregates, its second), which are loaded.
     */
    private static void seekSortedRow(SqlStatement[] tables, int[] columns, com.valsalia.aggregate.RecordPageBuffer records,
            com.valsalia.aggregate.RowSource aggregates, OpenOptions options) throws SQLException {
        byte[] positions = records.readField(0);
        for (int j = 0; j < columns.length; j++)
            tables[columns[j]].restoreState(com.valsalia.collect.ArrayOps.copyRange(positions, 4 * j, 4));
        if (aggregates != null)
            aggregates.evaluate(records.readField(1), 0, options.contextId, options.encoding);
    }

    /**
     * Moves a sorted source by step records, backward when negative (CursorResultSet): its tables
     * are put on each record passed and only those meeting the conditions held apart count; it
     * stops at either end.
     */
    public static void skipSortedRows(int step, SqlStatement[] tables, int[] columns,
            com.valsalia.aggregate.RecordPageBuffer records, Object[] conditions, OpenOptions options) throws SQLException {
        int direction = step < 0 ? -1 : 1;
        for (int left = Math.abs(step); left > 0 && records.moveCursor(direction); ) {
            seekSortedRow(tables, columns, records, null, options);
            if (allHold(conditions, options))
                left--;
        }
    }

    /**
     * Reads up to count rows of a sorted source into rows (CursorResultSet): for each record its
     * tables are put on their rows and, when the conditions held apart hold, the select values
     * read; with none read and obtain, one row of the values.
     */
    public static void fetchSortedRows(SqlStatement[] tables, Object[] values, AbstractObjectList rows, OperationState state,
            ResultSetCursor source, int count, boolean obtain, OpenOptions options) throws SQLException {
        int start = rows.getCount();
        while (rows.getCount() < count && source.cursor.moveCursor(1)) {
            seekSortedRow(tables, source.columnIndexes, source.cursor, source.source, options);
            if (allHold(source.filter, options))
                rows.add(currentRow(tables, values, options));
            state.checkState();
        }
        if (rows.getCount() == start && obtain)
            rows.add(currentRow(tables, values, options));
    }

    /**
     * Fills a sorted source's records (CursorResultSet, before it reads them): a walk over the rows
     * of its tables that meet the plan's conditions (ResultSetCursor.conditions, through their row
     * lists as a join walk reads them), each a record of its rank among the rows ordered by the sort keys
     * (descending where flags says so; equal keys share a rank), then each table's position
     * (saveState, four bytes apiece in columnIndexes order, which fetchSortedRows reads), then,
     * with aggregate functions, the row's states (source), which the records of one rank fold into
     * one; at most maxRows records are kept.
     */
    public static void prepareSort(ResultSetCursor sorted, final Object[] keys, SqlStatement[] tables,
            final boolean[] flags, com.valsalia.aggregate.RowSource source, OperationState state, int maxRows,
            final OpenOptions options) throws SQLException {
        if (sorted.cursor != null)
            sorted.cursor.close();
        final int width = keys == null ? 0 : keys.length;
        int[] columns = sorted.columnIndexes;
        int size = 4 * columns.length + (source == null ? 0 : source.dataLength);
        java.util.ArrayList<Object[]> rows = new java.util.ArrayList<Object[]>();
        int level = 0;
        ColumnChecker checker = sorted.conditions;
        ResultCursor[][] lists = new ResultCursor[tables.length][tables.length];
        if (tables.length > 0) {
            prepareJoin(lists, 0, checker, tables, state, 48, Integer.MAX_VALUE, options);
            rewindTable(tables[0], lists[0][0]);
        }
        while (tables.length > 0) {
            if (moveTable(tables[level], lists[level][level], 1)) {
                if (accepts(level, tables, checker, options)) {
                    if (level < tables.length - 1) {
                        level++;
                        prepareJoin(lists, level, checker, tables, state, 1003, Integer.MAX_VALUE, options);
                        rewindTable(tables[level], lists[level][level]);
                    } else {
                        Object[] row = new Object[width + 1];
                        for (int k = 0; k < width; k++)
                            row[k] = com.valsalia.aggregate.ExprUtil.evaluate(keys[k], options.contextId, options.encoding);
                        byte[] record = new byte[4 + size];
                        for (int j = 0; j < columns.length; j++)
                            System.arraycopy(tables[columns[j]].saveState(), 0, record, 4 + 4 * j, 4);
                        if (source != null)
                            source.writeTo(record, 4 + 4 * columns.length, options);
                        row[width] = record;
                        rows.add(row);
                    }
                }
            } else if (level == 0) {
                break;
            } else {
                level--;
            }
            state.checkState();
        }
        final SQLException[] failed = new SQLException[1];
        java.util.Comparator<Object[]> order = new java.util.Comparator<Object[]>() {
            public int compare(Object[] a, Object[] b) {
                try {
                    for (int k = 0; k < width; k++) {
                        int c = com.valsalia.collect.ArrayOps.compare(a[k], b[k], options.encoding);
                        if (c != 0)
                            return flags != null && flags[k] ? -c : c;
                    }
                } catch (SQLException e) {
                    failed[0] = e;
                }
                return 0;
            }
        };
        java.util.Collections.sort(rows, order);
        if (failed[0] != null)
            throw failed[0];
        com.valsalia.aggregate.RecordPageBuffer records = new com.valsalia.aggregate.RecordPageBuffer(
                source == null ? 99 : 98, 4 + size, 4, null, null, null, 4 * columns.length,
                source == null ? new int[] {4 * columns.length} : new int[] {4 * columns.length, source.dataLength},
                source, state, options, options.encoding);
        int rank = 0;
        for (int i = 0; i < rows.size(); i++) {
            byte[] record = (byte[]) rows.get(i)[width];
            if (i > 0 && order.compare(rows.get(i - 1), rows.get(i)) != 0)
                rank = i;
            for (int b = 0; b < 4; b++)
                record[b] = (byte) (rank >>> 24 - 8 * b);
            records.appendRecord(record, options.contextId);
        }
        records.flush(options.contextId);
        if (records.getRecordCount() > maxRows)
            records.truncate(maxRows);
        sorted.cursor = records;
    }

    /**
     * Opens source i of a FROM list (JoinedTable.initTables): a table the parser named is opened by
     * the statement's connection (mode type1, row list limit type2), a nested join opens its own
     * sources, and another source stands as given; the source is filed under its names at
     * position i in the list's name map.
     */
    public static void openSource(int command, SqlStatement[] cells, int i, Object operand, QueryBase from,
            int type1, int type2, OpenOptions options) throws SQLException {
        if (operand instanceof JoinedTable)
            ((JoinedTable) operand).initTables(from, type1, type2, options);
        cells[i] = operand instanceof SqlStatement ? (SqlStatement) operand
                : from.request.connection.openDataTable(command, (com.valsalia.sql.common.ColumnDef) operand, type1, type2, false);
        if (from.cache == null)
            from.cache = new ColumnIndex(8, true);
        registerName(from.cache, cells[i], i);
    }

    /**
     * Files a FROM list's table at position under its names in the list's name map (JoinedTable):
     * under its alias when it has one; else the first table of a name keeps the bare name, and a
     * table with a catalog or schema is filed under its qualified name too.
     */
    public static void registerName(ColumnIndex names, SqlStatement table, int position) {
        String name = table.getTableName();
        if (table.getAlias() != null) {
            names.put(table.getAlias(), position);
        } else if (name != null) {
            if (names.get(name) < 0)
                names.put(name, position);
            String schema = table.getQualifier();
            String catalog = table.getCatalogName();
            if (schema != null || catalog != null)
                names.put((catalog == null ? "" : catalog + ".") + (schema == null ? "" : schema + ".") + name, position);
        }
    }

    /**
     * Binds the column names of a condition, expression, to the columns of a join's sources
     * (JoinedTable.updateJoinType asks so of each WHERE condition; outer, level and bind are
     * passed by it as none, 0 and true): a name "q.c" to column c of the source filed as q in the
     * sources' name map, a bare one to the first source that has it, else in a subquery to a
     * column of the query around it (correlating the subquery), a source's column itself to that
     * source, a correlated subquery to the last source; the positions of the sources it reads go
     * into sources. Whether every name is a column of the sources (else the
     * condition is not the join's).
     */
    public static boolean prepareExpression(IntList sources, Object outer, int level, Object expression,
            Object[] values, QueryBase from, boolean bind) throws SQLException {
        if (expression instanceof Object[]) {
            Object[] items = (Object[]) expression;
            for (int i = 0; i < items.length; i++)
                if (!prepareExpression(sources, outer, level, items[i], values, from, bind))
                    return false;
            return true;
        }
        if (expression instanceof com.valsalia.aggregate.NamedExpression) {
            com.valsalia.aggregate.NamedExpression named = (com.valsalia.aggregate.NamedExpression) expression;
            if (named.getTarget() != null && !(named.getTarget() instanceof ResultValue))
                return prepareExpression(sources, outer, level, named.getTarget(), values, from, bind);
            String name = named.getName();
            int dot = name.lastIndexOf('.');
            int at = dot > 0 && dot < name.length() - 1 ? from.cache.indexOf(name.substring(0, dot)) : -1;
            for (int i = at >= 0 ? at : 0; i < from.cells.length && (at < 0 || i == at); i++) {
                ResultValue column = from.cells[i].getColumnByName(at >= 0 ? name.substring(dot + 1) : name);
                if (column != null) {
                    if (bind)
                        named.setTarget(column);
                    if (!sources.contains(i))
                        sources.add(i);
                    return true;
                }
            }
            // a subquery's name that none of its sources has may be a column of the query around
            // it (fromClause: the outer query and the subquery's place among its children): bound
            // to it, the subquery is correlated (run again for each outer row, SubqueryValue), and
            // the name reads as a constant of each of its own rows (filed under its first source)
            if (from.fromClause != null && from.fromClause.source instanceof QueryBase) {
                QueryBase around = (QueryBase) from.fromClause.source;
                if (around.cells != null && prepareExpression(new IntList(), null, 0, named, values, around, bind)) {
                    if (around.children != null && from.fromClause.index < around.children.length)
                        around.children[from.fromClause.index].correlated = true;
                    if (from.cells.length > 0 && !sources.contains(0))
                        sources.add(0);
                    return true;
                }
            }
            return false;
        }
        if (expression instanceof SubqueryValue) {
            // a correlated subquery reads the outer row: tested, or its value taken, once every
            // source is on its row (filed under the last)
            if (((SubqueryValue) expression).correlated && from.cells.length > 0 && !sources.contains(from.cells.length - 1))
                sources.add(from.cells.length - 1);
            return true;
        }
        if (expression instanceof ResultValue) {
            // a source's column itself, as a NATURAL or USING join pairs its sources' columns
            // (JoinedTable): the source it is a column of is read
            for (int i = 0; i < from.cells.length; i++)
                for (int k = 0; k < from.cells[i].getColumnCount(); k++)
                    if (from.cells[i].getColumn(k) == expression) {
                        if (!sources.contains(i))
                            sources.add(i);
                        return true;
                    }
            return true;
        }
        if (expression instanceof com.valsalia.aggregate.BinaryValue)
            return prepareExpression(sources, outer, level, ((com.valsalia.aggregate.BinaryValue) expression).left, values, from, bind)
                    && prepareExpression(sources, outer, level, ((com.valsalia.aggregate.BinaryValue) expression).right, values, from, bind);
        if (expression instanceof com.valsalia.aggregate.ArrayValue)
            return prepareExpression(sources, outer, level, ((com.valsalia.aggregate.ArrayValue) expression).operand, values, from, bind);
        if (expression instanceof com.valsalia.aggregate.CompositeValue)
            return prepareExpression(sources, outer, level, ((com.valsalia.aggregate.CompositeValue) expression).operands, values, from, bind);
        if (expression instanceof com.valsalia.aggregate.IndexedValue)
            return prepareExpression(sources, outer, level, ((com.valsalia.aggregate.IndexedValue) expression).arguments, values, from, bind);
        if (expression instanceof com.valsalia.aggregate.AggregateFunction)
            return prepareExpression(sources, outer, level, ((com.valsalia.aggregate.AggregateFunction) expression).getValue(), values, from, bind);
        return true;
    }

    /**
     * The plan of a join's conditions over its sources (JoinedTable.finishJoin; flags is the
     * caller's order hint, which this plan needs not): each is bound to the sources and filed by
     * those it reads, under the last of them at the level after the one before it (rowIndexes,
     * tested on the rows), or, reading none, tested once before the walk (columnIndexes); without
     * reorder (an outer join's conditions, which must not drop the rows of the side it keeps) each
     * is tested on the last source's rows, at the last level; a comparison of a column of one source with a value that reads none is
     * handed to the source's indexes each time the plan is applied (pairs). The plan is flagged
     * to be applied again when a condition holds a parameter.
     */
    public static ColumnChecker buildPlan(com.valsalia.collect.ObjectList conditions, QueryBase from, boolean reorder,
            int flags) throws SQLException {
        int count = from.cells.length;
        ColumnChecker plan = new ColumnChecker();
        plan.indexArrays = new int[count][count][];
        plan.rowIndexes = new int[count][count][];
        if (conditions == null || conditions.getCount() == 0)
            return plan;
        plan.values = conditions.toArray();
        for (int i = 0; i < plan.values.length; i++) {
            IntList read = new IntList();
            prepareExpression(read, null, 0, plan.values[i], plan.values, from, true);
            plan.flagged |= holdsParameter(plan.values[i]);
            if (read.getSize() == 0) {
                plan.columnIndexes = com.valsalia.collect.ArrayOps.append(plan.columnIndexes, i);
                continue;
            }
            int[] tables = read.toArray();
            java.util.Arrays.sort(tables);
            int table = reorder ? tables[tables.length - 1] : count - 1;
            int lowest = !reorder ? count - 1 : tables.length > 1 ? tables[tables.length - 2] + 1 : 0;
            Object value = plan.values[i];
            IntList valueReads = new IntList();
            if (tables.length == 1 && tables[0] == table && value instanceof com.valsalia.aggregate.BinaryValue
                    && ((com.valsalia.aggregate.BinaryValue) value).left instanceof com.valsalia.aggregate.NamedExpression
                    && prepareExpression(valueReads, null, 0, ((com.valsalia.aggregate.BinaryValue) value).right, plan.values, from, false)
                    && valueReads.getSize() == 0) {
                int[][] pairs = new int[plan.pairs == null ? 1 : plan.pairs.length + 1][];
                if (plan.pairs != null)
                    System.arraycopy(plan.pairs, 0, pairs, 0, plan.pairs.length);
                pairs[pairs.length - 1] = new int[] {table, i};
                plan.pairs = pairs;
                continue;
            }
            plan.rowIndexes[lowest][table] = com.valsalia.collect.ArrayOps.append(plan.rowIndexes[lowest][table], i);
        }
        return plan;
    }

    /**
     * Puts table, the one a result set's changes go through (CursorResultSet.setUpdateTable), in
     * the place of the result's table of its name (the first when none has it), and points the
     * columns the plan's conditions read of the table it replaces at its own (outer is none).
     */
    public static void bindUpdateTable(Object outer, ColumnChecker plan, SqlStatement[] tables, SqlStatement table)
            throws SQLException {
        int at = 0;
        for (int i = tables.length - 1; i >= 0; i--)
            if (table.getTableName() != null && table.getTableName().equalsIgnoreCase(tables[i].getTableName()))
                at = i;
        SqlStatement replaced = tables[at];
        tables[at] = table;
        if (plan != null)
            rebindColumns(plan.values, replaced, table);
    }

    /** Points each column name of e that stands for a column of replaced at the column of table. */
    private static void rebindColumns(Object e, SqlStatement replaced, SqlStatement table) throws SQLException {
        if (e instanceof Object[]) {
            for (Object item : (Object[]) e)
                rebindColumns(item, replaced, table);
        } else if (e instanceof com.valsalia.aggregate.NamedExpression) {
            com.valsalia.aggregate.NamedExpression named = (com.valsalia.aggregate.NamedExpression) e;
            String name = named.getName().substring(named.getName().lastIndexOf('.') + 1);
            if (named.getTarget() instanceof ResultValue && named.getTarget() == replaced.getColumnByName(name))
                named.setTarget(table.getColumnByName(name));
            else if (!(named.getTarget() instanceof ResultValue))
                rebindColumns(named.getTarget(), replaced, table);
        } else if (e instanceof com.valsalia.aggregate.BinaryValue) {
            rebindColumns(((com.valsalia.aggregate.BinaryValue) e).left, replaced, table);
            rebindColumns(((com.valsalia.aggregate.BinaryValue) e).right, replaced, table);
        } else if (e instanceof com.valsalia.aggregate.ArrayValue) {
            rebindColumns(((com.valsalia.aggregate.ArrayValue) e).operand, replaced, table);
        } else if (e instanceof com.valsalia.aggregate.CompositeValue) {
            rebindColumns(((com.valsalia.aggregate.CompositeValue) e).operands, replaced, table);
        } else if (e instanceof com.valsalia.aggregate.IndexedValue) {
            rebindColumns(((com.valsalia.aggregate.IndexedValue) e).arguments, replaced, table);
        }
    }

    /** Whether an expression holds a parameter marker. */
    private static boolean holdsParameter(Object e) {
        if (e instanceof Object[]) {
            for (Object item : (Object[]) e)
                if (holdsParameter(item))
                    return true;
            return false;
        }
        if (e instanceof com.valsalia.aggregate.BinaryValue)
            return holdsParameter(((com.valsalia.aggregate.BinaryValue) e).left) || holdsParameter(((com.valsalia.aggregate.BinaryValue) e).right);
        if (e instanceof com.valsalia.aggregate.ArrayValue)
            return holdsParameter(((com.valsalia.aggregate.ArrayValue) e).operand);
        if (e instanceof com.valsalia.aggregate.CompositeValue)
            return holdsParameter(((com.valsalia.aggregate.CompositeValue) e).operands);
        if (e instanceof com.valsalia.aggregate.IndexedValue)
            return holdsParameter(((com.valsalia.aggregate.IndexedValue) e).arguments);
        return e instanceof com.valsalia.aggregate.ParameterValue;
    }

    /**
     * The plan of a query (ParsedStatement, AutoKeyResult), as release 010's helper-written
     * openSelect plans its query into the same plan fields (BlockNode is its PreparedResult, one for
     * one): a compound query's parts are each planned under a context of their own, with their set
     * operators; otherwise the FROM sources are opened (openSource), the query's subqueries planned
     * under contexts that remember this one and their position (fromClause), a derived table given
     * the columns of its subquery, a PIVOT or UNPIVOT its own query planned, lent the subqueries (as
     * release 010's bindSources has them planned), the joins given the WHERE conditions they read and finished
     * (setupJoin); the select list is expanded ("*" and "t.*", a String[], to the sources' columns)
     * and bound to the sources, each value filed under the last source it reads (keyMap) or, reading
     * none, evaluated once (columnMap), its aggregate functions gathered (QueryBase.list, nullFlags
     * the values over them); the WHERE conditions are planned (buildPlan), the HAVING ones held
     * apart (cachedValues); the GROUP BY keys (groupBy), else the ORDER BY keys (orderKeys, as the
     * parser's last action sets them; a key wrapped in an Object[] descending, a number the select
     * value at that position) are the sort keys of a sorted source (RowBuffer keyValues, keyFlags),
     * a GROUP BY's rows folded by rank and, with an ORDER BY too, put in its order once they are
     * made (sortKeys); with DISTINCT (joinCondition, the
     * actions' DISTINCT marker) followed by all the select values, whose equal rows the grouping
     * sort folds into one (as release 010 sorts a DISTINCT query's rows by all their values, each
     * given once); TOP (condition) and a numeric LIMIT
     * (having, {offset, count}) are folded into the plan's row counts, TOP n PERCENT as its percent
     * (priority), other limits evaluated as it opens (parameters). FOR UPDATE (command 75) locks
     * the rows as they are read (isReverse); hold is the plan's updatable flag (isConstant): a plan
     * whose rows may be changed (hold false, an updatable result set) opens its tables for writing
     * (mode 3, as a writing command opens its table), others read only (mode 6).
     */
    public static BlockNode compileSelect(int type, SqlStatement source, SelectCommand query, QueryBase from,
            int fetchSize, boolean hold, OpenOptions options) throws SQLException {
        if (query.limit != null) {
            com.valsalia.collect.ObjectList parts = query.limit.queries;
            BlockNode[] children = new BlockNode[parts.size()];
            for (int i = 0; i < children.length; i++) {
                Object part = parts.get(i);
                SelectCommand select = part instanceof UnionQuery ? new SelectCommand((UnionQuery) part) : (SelectCommand) part;
                children[i] = compileSelect(type, source, select, new QueryBase(from), fetchSize, true, options);
            }
            int[] operators = new int[query.limit.operators.size()];
            for (int i = 0; i < operators.length; i++)
                operators[i] = ((Integer) query.limit.operators.get(i)).intValue();
            BlockNode compound = new BlockNode(from, children, operators);
            if (query.orderKeys != null && query.orderKeys.size() > 0)
                compound.sortKeys = query.orderKeys.toArray();
            if (query.having != null) {
                // LIMIT on the whole compound: its numbers folded (offset limitCount, count
                // offsetCount, as openQuery reads them), others evaluated as it opens
                Object[] limits = {query.having[0], query.having[1]};
                if (limits[0] instanceof Number) {
                    compound.limitCount = ((Number) limits[0]).intValue();
                    limits[0] = null;
                }
                if (limits[1] instanceof Number) {
                    compound.offsetCount = ((Number) limits[1]).intValue();
                    limits[1] = null;
                }
                if (limits[0] != null || limits[1] != null)
                    compound.parameters = limits;
            }
            return compound;
        }
        if (from.cells == null) {
            from.cells = new SqlStatement[query.sources == null ? 0 : query.sources.size()];
            for (int i = 0; i < from.cells.length; i++)
                openSource(type, from.cells, i, query.sources.get(i), from, hold ? 6 : 3, fetchSize, options);
        }
        if (query.subqueries != null) {
            if (from.children == null)
                from.children = query.subqueryValues;
            for (int i = 0; i < query.subqueries.length; i++) {
                if (from.children[i].context == null) {
                    QueryBase inner = new QueryBase(from);
                    inner.fromClause = new IndexedFromClause(from, i);
                    from.children[i].context = compileSelect(2, source, query.subqueries[i].select, inner, fetchSize, true, options);
                }
            }
        }
        com.valsalia.collect.ObjectList conditions = new com.valsalia.collect.ObjectList(5);
        if (query.whereClause != null)
            conditions.addAll(query.whereClause);
        boolean joined = false;
        for (int i = 0; i < from.cells.length; i++) {
            if (from.cells[i] instanceof IndexedResult) {
                IndexedResult derived = (IndexedResult) from.cells[i];
                derived.initialize(from.children[derived.tableIndex].context.query, derived.getAlias());
            } else if (from.cells[i] instanceof AutoKeyResult) {
                ((AutoKeyResult) from.cells[i]).buildColumns(from, from, fetchSize, options);
            } else if (from.cells[i] instanceof PivotAggregate) {
                ((PivotAggregate) from.cells[i]).buildColumns(from, from, fetchSize, options);
            } else if (from.cells[i] instanceof JoinedTable) {
                ((JoinedTable) from.cells[i]).updateJoinType(conditions);
                joined = true;
            }
        }
        if (joined)
            setupJoin(from, null, conditions);
        com.valsalia.collect.ObjectList values = new com.valsalia.collect.ObjectList(query.columns.size() * 3);
        for (int i = 0; i < query.columns.size(); i++) {
            Object item = query.columns.get(i);
            if (item instanceof String[]) {
                String[] name = (String[]) item;
                if (name.length == 1 && from.cache.get(name[0]) < 0)
                    throw com.valsalia.collect.ErrorFactory.create("Invalid column name: " + name[0] + ".*", 213249);
                for (int t = 0; t < from.cells.length; t++)
                    if (name.length == 0 || from.cache.get(name[0]) == t)
                        for (int c = 0; c < from.cells[t].getColumnCount(); c++)
                            values.add(from.cells[t].getColumn(c));
            } else {
                values.add(item);
            }
        }
        from.values = values.toArray();
        ColumnChecker filter = buildPlan(conditions, from, true, type);
        int levels = Math.max(from.cells.length, 1);
        IntList once = new IntList();
        IntList[] byLevel = new IntList[levels];
        from.nullFlags = new boolean[from.values.length];
        for (int i = 0; i < from.values.length; i++) {
            IntList read = new IntList();
            bindValue(read, from.values[i], from);
            from.nullFlags[i] = gatherAggregates(from.values[i], from);
            if (read.getSize() == 0) {
                once.add(i);
                continue;
            }
            int[] tables = read.toArray();
            java.util.Arrays.sort(tables);
            int last = tables[tables.length - 1];
            if (byLevel[last] == null)
                byLevel[last] = new IntList();
            byLevel[last].add(i);
        }
        int[][] keyMap = new int[levels][];
        for (int l = 0; l < levels; l++)
            keyMap[l] = byLevel[l] == null ? null : byLevel[l].toArray();
        if (query.orderBy != null) {
            from.cachedValues = query.orderBy.toArray();
            for (int i = 0; i < from.cachedValues.length; i++) {
                bindValue(new IntList(), from.cachedValues[i], from);
                // HAVING's own aggregate functions are computed with the select list's (an equal
                // call of the select list is a call of its own, as the parser builds each); one
                // the select list holds itself is computed once
                int gathered = from.list == null ? 0 : from.list.size();
                gatherAggregates(from.cachedValues[i], from);
                for (int k = from.list == null ? -1 : from.list.size() - 1; k >= gathered; k--)
                    for (int m = 0; m < k; m++)
                        if (from.list.get(m) == from.list.get(k)) {
                            from.list.remove(k);
                            break;
                        }
            }
        }
        from.columnIndexes = new int[from.cells.length];
        for (int i = 0; i < from.columnIndexes.length; i++)
            from.columnIndexes[i] = i;
        RowBuffer keys = null;
        boolean grouping = query.groupBy != null && query.groupBy.size() > 0;
        boolean ordering = query.orderKeys != null && query.orderKeys.size() > 0;
        // the sorted source's keys: GROUP BY's, else ORDER BY's; with both, the groups' rows are
        // put in ORDER BY's order after they are made (BlockNode.sortKeys, openQuery)
        com.valsalia.collect.ObjectList keyList = grouping ? query.groupBy : ordering ? query.orderKeys : null;
        if (keyList != null) {
            keys = new RowBuffer();
            keys.keyValues = new Object[keyList.size()];
            keys.keyFlags = new boolean[keys.keyValues.length];
            for (int i = 0; i < keys.keyValues.length; i++) {
                Object key = keyList.get(i);
                if (key instanceof Object[]) {
                    key = ((Object[]) key)[0];
                    keys.keyFlags[i] = true;
                }
                Object aliased = aliasedValue(key, from.values);
                if (key instanceof Number && ((Number) key).intValue() >= 1 && ((Number) key).intValue() <= from.values.length)
                    key = from.values[((Number) key).intValue() - 1];
                else if (aliased != null)
                    key = aliased;
                else
                    bindValue(new IntList(), key, from);
                keys.keyValues[i] = key;
            }
        }
        if (grouping) {
            // GROUP BY: the grouping sort folds each group's rows into one, with the aggregate
            // functions (without any, an empty RowSource, as for DISTINCT); no conditions held
            // apart (an empty list), so no group is made when no row is read, where an aggregate
            // query without groups gives its one row over none (COUNT(*) of no rows is 0)
            if (from.list == null)
                from.list = new com.valsalia.collect.ObjectList(0);
            if (from.cachedValues == null)
                from.cachedValues = new Object[0];
        }
        if (Boolean.TRUE.equals(query.joinCondition) && from.list == null) {
            // DISTINCT: the rows sorted by their ORDER BY keys, then by all their values, and the
            // rows of one rank folded into one by a grouping sort without aggregate functions (an
            // empty RowSource); no conditions held apart (an empty list), so no row is made over none
            int ordered = keys == null ? 0 : keys.keyValues.length;
            Object[] keyValues = new Object[ordered + from.values.length];
            boolean[] keyFlags = new boolean[keyValues.length];
            if (keys != null) {
                System.arraycopy(keys.keyValues, 0, keyValues, 0, ordered);
                System.arraycopy(keys.keyFlags, 0, keyFlags, 0, ordered);
            } else {
                keys = new RowBuffer();
            }
            System.arraycopy(from.values, 0, keyValues, ordered, from.values.length);
            keys.keyValues = keyValues;
            keys.keyFlags = keyFlags;
            from.list = new com.valsalia.collect.ObjectList(0);
            if (from.cachedValues == null)
                from.cachedValues = new Object[0];
        }
        int offset = 0;
        int maxRows = Integer.MAX_VALUE;
        short percent = 100;
        if (query.condition instanceof Number)
            maxRows = ((Number) query.condition).intValue();
        else if (query.condition instanceof Object[])
            percent = ((Number) ((Object[]) query.condition)[0]).shortValue();
        Object[] limits = null;
        if (query.having != null) {
            limits = new Object[] {query.having[0], query.having[1]};
            if (limits[0] instanceof Number) {
                offset = ((Number) limits[0]).intValue();
                limits[0] = null;
            }
            if (limits[1] instanceof Number) {
                maxRows = Math.min(maxRows, ((Number) limits[1]).intValue());
                limits[1] = null;
            }
            if (limits[0] == null && limits[1] == null)
                limits = null;
        }
        BlockNode block = new BlockNode(from, null, query.outFile, filter, null, once.toArray(), keyMap, keys, hold,
                query.commandType == 75, offset, maxRows, limits, percent, false);
        if (grouping && ordering)
            block.sortKeys = query.orderKeys.toArray();
        return block;
    }

    /**
     * Opens the result set of a query's plan (SubqueryValue, AutoKeyResult), as release 010's
     * helper-written select opens its PreparedResult: the rows given are at most maxRows (none
     * given: all; for update: all) and the plan's row count, skipping its offset, a LIMIT held as
     * parameters evaluated now; the query's subqueries are opened and its outer joins' row pairs
     * found (JoinedTable.computeResults, which nothing called); when the conditions that read no
     * source hold (ColumnChecker.checkAndUpdate) the rows are read block by block by a join cursor
     * (RowCache, a row list per level) or, with sort keys, a sorted source (ResultSetCursor, whose
     * records prepareSort fills, folded by rank with aggregate functions), else there are none; the
     * result set locks its rows as it reads them on a FOR UPDATE plan. A plan that keeps its rows'
     * keys (isConstant) leaves its tables to the result set, or with keep to the query as well.
     * A compound query's parts are run one after another and their rows joined (openCompound).
     */
    public static com.valsalia.sql.common.AbstractResultSet openQuery(boolean keep, PlanBase plan,
            OperationState state, StatementImpl statement, int maxRows, int fetchSize, boolean forUpdate,
            boolean prepareOnly, OpenOptions options) throws SQLException {
        BlockNode block = (BlockNode) plan;
        QueryBase query = block.query;
        int cap = forUpdate || maxRows == 0 ? Integer.MAX_VALUE : maxRows;
        int offset = block.limitCount;
        int limit = block.offsetCount;
        if (block.parameters != null) {
            Object v = block.parameters[0] == null ? null : com.valsalia.aggregate.ExprUtil.evaluate(block.parameters[0], options.contextId, options.encoding);
            if (v instanceof Number && ((Number) v).intValue() > offset)
                offset = ((Number) v).intValue();
            v = block.parameters[1] == null ? null : com.valsalia.aggregate.ExprUtil.evaluate(block.parameters[1], options.contextId, options.encoding);
            if (v instanceof Number && ((Number) v).intValue() < limit)
                limit = ((Number) v).intValue();
        }
        if (block.children != null)
            return openCompound(keep, block, state, statement, offset, Math.min(cap, limit), fetchSize, options);
        int skip = 0;
        int count = Integer.MAX_VALUE;
        if (block.sortKeys != null) {
            // a GROUP BY with an ORDER BY: the groups are all made, then ordered, then limited
            skip = offset;
            count = Math.min(cap, limit);
            offset = 0;
            cap = limit = Integer.MAX_VALUE;
        }
        if (query.children != null)
            for (int i = 0; i < query.children.length; i++)
                query.children[i].open(keep, state, statement, maxRows, fetchSize, options);
        // the row pairs of the joins kept whole (outer joins) are found first, as release 010's
        // select prepares its joins before it walks its tables
        for (int i = 0; i < query.cells.length; i++)
            if (query.cells[i] instanceof JoinedTable)
                ((JoinedTable) query.cells[i]).computeResults(java.sql.ResultSet.FETCH_FORWARD, state, options);
        CursorBase cursor = null;
        if (block.filter.checkAndUpdate(query, options)) {
            if (block.orderBy == null) {
                RowCache rows = new RowCache(block, query, null, Math.min(cap, limit), fetchSize);
                rows.bufferedRows = new ResultCursor[query.cells.length][query.cells.length];
                cursor = rows;
            } else {
                ResultSetCursor sorted = new ResultSetCursor(block, query, null, Math.min(cap, limit), fetchSize, options.contextId);
                sorted.buffer = block.orderBy;
                cursor = sorted;
            }
            cursor.offset = offset;
            cursor.percent = block.priority;
        }
        CursorResultSet result = new CursorResultSet(state, statement, query.cells, query.children, query.values,
                new com.valsalia.collect.ObjectList(10), block.isReverse, options);
        result.setCursor(cursor, cursor != null);
        if (!prepareOnly)
            result.prefetchRows();
        if (block.isConstant) {
            if (keep)
                result.keepTables = true;
            else
                query.cells = null;
        }
        if (block.sortKeys == null)
            return result;
        com.valsalia.sql.common.ColumnInfo[] columns = result.getColumnInfos();
        java.util.List<Object[]> rows = new java.util.ArrayList<>();
        try {
            while (result.next()) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < row.length; i++)
                    row[i] = result.getObject(i + 1);
                rows.add(row);
            }
        } finally {
            result.close();
        }
        return heldRows(rows, block.sortKeys, columns, query.values, skip, count, statement, options);
    }

    /**
     * Rows read whole, as a result set over them (CachedResultSet, named by columns): ordered by
     * sortKeys (a column's position, its name or label, or a value equal to the select value at a
     * place of values, or written as it is; one wrapped in an Object[] descending; values compared by ArrayOps.compare,
     * numbers by value), skip rows skipped and at most count given.
     */
    private static com.valsalia.sql.common.AbstractResultSet heldRows(java.util.List<Object[]> rows, Object[] sortKeys,
            com.valsalia.sql.common.ColumnInfo[] columns, Object[] values, int skip, int count, StatementImpl statement,
            OpenOptions options) throws SQLException {
        if (sortKeys != null) {
            final int[] at = new int[sortKeys.length];
            final boolean[] descending = new boolean[at.length];
            for (int k = 0; k < at.length; k++) {
                Object key = sortKeys[k];
                if (key instanceof Object[]) {
                    key = ((Object[]) key)[0];
                    descending[k] = true;
                }
                at[k] = -1;
                if (key instanceof Number)
                    at[k] = ((Number) key).intValue() - 1;
                else if (key instanceof com.valsalia.aggregate.NamedExpression || key instanceof String) {
                    String name = key instanceof String ? (String) key : ((com.valsalia.aggregate.NamedExpression) key).getName();
                    for (int i = 0; i < columns.length && at[k] < 0; i++)
                        if (name.equalsIgnoreCase(columns[i].getAlias()) || name.equalsIgnoreCase(columns[i].getName()))
                            at[k] = i;
                }
                for (int i = 0; values != null && i < values.length && i < columns.length && at[k] < 0; i++)
                    if (key == values[i] || key.equals(values[i])
                            || values[i] != null && String.valueOf(key).equalsIgnoreCase(values[i].toString()))
                        at[k] = i;
                if (at[k] < 0 || at[k] >= columns.length)
                    throw com.valsalia.collect.ErrorFactory.create("An ORDER BY key names no selected column: " + key, 270336);
            }
            final String collate = options.encoding;
            try {
                rows.sort((a, b) -> {
                    for (int k = 0; k < at.length; k++) {
                        int c;
                        try {
                            c = com.valsalia.collect.ArrayOps.compare(a[at[k]], b[at[k]], collate);
                        } catch (SQLException e) {
                            throw new IllegalStateException(e);
                        }
                        if (c != 0)
                            return descending[k] ? -c : c;
                    }
                    return 0;
                });
            } catch (IllegalStateException e) {
                if (e.getCause() instanceof SQLException)
                    throw (SQLException) e.getCause();
                throw e;
            }
        }
        com.valsalia.collect.ObjectList given = new com.valsalia.collect.ObjectList(Math.max(1, rows.size()));
        for (int i = Math.max(0, skip); i < rows.size() && given.size() < count; i++)
            given.add(rows.get(i));
        com.valsalia.sql.common.CachedResultSet result = new com.valsalia.sql.common.CachedResultSet(columns, given, null);
        if (statement != null)
            result.setStatement(statement);
        return result;
    }

    /**
     * The rows of a compound query: each part's rows read whole (its result set opened as a query's
     * is, then closed) and joined left to right by the set operators (the parser's tokens,
     * SymbolID): UNION (57) and UNION ALL (60) add the right part's rows, INTERSECT (58) and
     * INTERSECT ALL (61) keep the rows the right part has too, EXCEPT (59) and EXCEPT ALL (62) those
     * it hasn't; without ALL the result holds each row once, with ALL a row as many times as the
     * rule gives (for INTERSECT ALL the fewer of its counts, for EXCEPT ALL the left count less the
     * right). Rows are equal when their values compare equal (ArrayOps.compare: numbers by value).
     * The compound's ORDER BY keys are the first part's columns, by position or name; then offset
     * rows are skipped and at most count given, in a result set over the rows held in memory, named
     * by the first part's columns.
     */
    private static com.valsalia.sql.common.AbstractResultSet openCompound(boolean keep, BlockNode block,
            OperationState state, StatementImpl statement, int offset, int count, int fetchSize,
            OpenOptions options) throws SQLException {
        final String collate = options.encoding;
        java.util.Comparator<Object> order = (a, b) -> {
            try {
                return com.valsalia.collect.ArrayOps.compare(a, b, collate);
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        };
        com.valsalia.sql.common.ColumnInfo[] columns = null;
        java.util.List<Object[]> rows = null;
        for (int part = 0; part < block.children.length; part++) {
            com.valsalia.sql.common.AbstractResultSet rs = openQuery(keep, block.children[part], state, statement, 0,
                    fetchSize, false, false, options);
            java.util.List<Object[]> read = new java.util.ArrayList<>();
            try {
                int width = rs.getMetaData().getColumnCount();
                if (columns == null)
                    columns = rs.getColumnInfos();
                else if (width != columns.length)
                    throw com.valsalia.collect.ErrorFactory.create("The queries of a " + setOperatorName(block.childIndexes[part - 1])
                            + " give " + columns.length + " and " + width + " columns.", 270336);
                while (rs.next()) {
                    Object[] row = new Object[width];
                    for (int i = 0; i < width; i++)
                        row[i] = rs.getObject(i + 1);
                    read.add(row);
                }
            } finally {
                rs.close();
            }
            if (rows == null) {
                rows = read;
                continue;
            }
            int operator = block.childIndexes[part - 1];
            java.util.TreeMap<Object, int[]> right = new java.util.TreeMap<>(order);
            for (Object[] row : read)
                right.computeIfAbsent(row, k -> new int[1])[0]++;
            java.util.List<Object[]> joined = new java.util.ArrayList<>();
            try {
                switch (operator) {
                case 57: // UNION
                case 60: // UNION ALL
                    joined.addAll(rows);
                    joined.addAll(read);
                    break;
                case 58: // INTERSECT
                case 61: // INTERSECT ALL
                    for (Object[] row : rows) {
                        int[] n = right.get(row);
                        if (n != null && n[0] > 0) {
                            joined.add(row);
                            if (operator == 61)
                                n[0]--;
                        }
                    }
                    break;
                case 59: // EXCEPT
                case 62: // EXCEPT ALL
                    for (Object[] row : rows) {
                        int[] n = right.get(row);
                        if (n == null || n[0] == 0)
                            joined.add(row);
                        else if (operator == 62)
                            n[0]--;
                    }
                    break;
                default:
                    throw com.valsalia.collect.ErrorFactory.create("Unknown set operator: " + operator, 270336);
                }
                if (operator == 57 || operator == 58 || operator == 59) {
                    java.util.TreeSet<Object> seen = new java.util.TreeSet<>(order);
                    java.util.List<Object[]> once = new java.util.ArrayList<>();
                    for (Object[] row : joined)
                        if (seen.add(row))
                            once.add(row);
                    joined = once;
                }
            } catch (IllegalStateException e) {
                if (e.getCause() instanceof SQLException)
                    throw (SQLException) e.getCause();
                throw e;
            }
            rows = joined;
        }
        return heldRows(rows, block.sortKeys, columns, null, offset, count, statement, options);
    }

    private static String setOperatorName(int operator) {
        switch (operator) {
        case 58:
        case 61:
            return "INTERSECT";
        case 59:
        case 62:
            return "EXCEPT";
        default:
            return "UNION";
        }
    }

    /**
     * The plan of an INSERT (ParsedStatement), as release 010's helper-written openInsert plans one:
     * its table opened for writing as the plan's one table, its subqueries planned, the columns
     * named (all the table's when none are) found by name, and its values kept as rows bound to the
     * table (args; a list of single values one row, or one column's values one row each), or an
     * INSERT ... SELECT's query planned (subquery, its conditions options), or a parameter holding
     * the rows kept (subquery); the columns and the values must match in number (error 135169).
     */
    public static CallNode buildInsertPlan(boolean updatable, InsertStatement insert, QueryContext2 query,
            int fetchSize, OpenOptions options) throws SQLException {
        QueryBase from = new QueryBase(query);
        CallNode plan = new CallNode();
        plan.query = from;
        try {
            openTarget(73, insert.table, insert, from, 1, options);
            SqlStatement table = from.cells[0];
            if (insert.columns == null) {
                plan.indexes = new int[table.getColumnCount()];
                for (int i = 0; i < plan.indexes.length; i++)
                    plan.indexes[i] = i;
            } else {
                plan.indexes = new int[insert.columns.size()];
                for (int i = 0; i < plan.indexes.length; i++)
                    plan.indexes[i] = columnIndex(table, insert.columns.get(i));
            }
            int count;
            if (insert.values instanceof com.valsalia.collect.ObjectList) {
                com.valsalia.collect.ObjectList list = (com.valsalia.collect.ObjectList) insert.values;
                if (list.size() > 0 && list.get(0) instanceof Object[]) {
                    plan.args = new Object[list.size()][];
                    list.copyInto(plan.args);
                } else if (plan.indexes.length == 1 && list.size() > 1) {
                    plan.args = new Object[list.size()][];
                    for (int i = 0; i < list.size(); i++)
                        plan.args[i] = new Object[] {list.get(i)};
                } else {
                    plan.args = new Object[][] {list.toArray()};
                }
                count = plan.args[0].length;
                for (int i = 0; i < plan.args.length; i++) {
                    if (plan.args[i].length != plan.indexes.length)
                        count = plan.args[i].length;
                    for (int j = 0; j < plan.args[i].length; j++)
                        bindValue(new IntList(), plan.args[i][j], from);
                }
            } else if (insert.values instanceof SelectCommand) {
                BlockNode select = compileSelect(0, table, (SelectCommand) insert.values, new QueryBase(from), fetchSize, true, options);
                plan.subquery = select;
                plan.options = select.filter;
                count = select.query.values.length;
            } else {
                plan.subquery = insert.values;
                count = plan.indexes.length;
            }
            if (count != plan.indexes.length)
                throw com.valsalia.collect.ErrorFactory.create("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed "
                        + Math.abs(plan.indexes.length - count) + (plan.indexes.length > count ? " insert-value." : " column-identifier."), 135169);
        } catch (SQLException e) {
            from.release(-1);
            throw e;
        }
        return plan;
    }

    /**
     * The plan of an UPDATE (ParsedStatement), as release 010's helper-written openUpdate plans
     * one over its one table: the table opened for writing, its subqueries planned, its WHERE
     * conditions planned (options, tested on the table's rows); each SET item's columns found by
     * name and its value bound (items): one column per value (indexes an int[]), or, where an item
     * sets several columns, each item's columns (an int[][]), a row of values split over them.
     */
    public static ArrayNode buildUpdateBatch(TableUpdateWriter update, QueryContext2 query, int fetchSize,
            OpenOptions options) throws SQLException {
        QueryBase from = new QueryBase(query);
        ArrayNode plan = new ArrayNode();
        plan.query = from;
        try {
            openTarget(76, update.table, update, from, fetchSize, options);
            plan.options = buildPlan(update.where, from, false, 0);
            plan.items = new Object[update.updates.size()];
            int[][] columns = new int[plan.items.length][];
            boolean single = true;
            for (int i = 0; i < plan.items.length; i++) {
                Object[] assignment = (Object[]) update.updates.get(i);
                com.valsalia.collect.ObjectList names = (com.valsalia.collect.ObjectList) assignment[0];
                columns[i] = new int[names.size()];
                for (int j = 0; j < columns[i].length; j++)
                    columns[i][j] = columnIndex(from.cells[0], names.get(j));
                single &= columns[i].length == 1;
                plan.items[i] = assignment[1];
                bindValue(new IntList(), plan.items[i], from);
            }
            if (single) {
                int[] indexes = new int[columns.length];
                for (int i = 0; i < indexes.length; i++)
                    indexes[i] = columns[i][0];
                plan.indexes = indexes;
            } else {
                plan.indexes = columns;
            }
        } catch (SQLException e) {
            from.release(-1);
            throw e;
        }
        return plan;
    }

    /**
     * The plan of a DELETE (ParsedStatement), as release 010's helper-written openValueList plans
     * one: the plan of a cursor over its table opened for writing, its subqueries planned and its
     * WHERE conditions planned over it (a BlockNode reading the table's rows), which the DELETE
     * stands around (WrapperNode).
     */
    public static WrapperNode buildCursorPlan(DeleteStatement delete, QueryContext2 query, int fetchSize,
            OpenOptions options) throws SQLException {
        QueryBase from = new QueryBase(query);
        try {
            openTarget(77, delete.table, delete, from, fetchSize, options);
            from.values = new Object[0];
            from.columnIndexes = new int[] {0};
            WrapperNode plan = new WrapperNode();
            plan.query = from;
            plan.inner = new BlockNode(from, null, null, buildPlan(delete.conditions, from, false, 0), null, null,
                    new int[1][], null, false, false, 0, Integer.MAX_VALUE, null, (short) 100, false);
            return plan;
        } catch (SQLException e) {
            from.release(-1);
            throw e;
        }
    }

    /** Opens a writing command's table (mode 3) as the one table of from, filed under its names, and plans its subqueries. */
    private static void openTarget(int command, com.valsalia.sql.common.ColumnDef table, BaseSqlCommand statement,
            QueryBase from, int limit, OpenOptions options) throws SQLException {
        from.cells = new SqlStatement[] {from.request.connection.openDataTable(command, table, 3, limit, false)};
        registerName(from.cache, from.cells[0], 0);
        if (statement.subqueries != null) {
            from.children = statement.subqueryValues;
            for (int i = 0; i < statement.subqueries.length; i++) {
                QueryBase inner = new QueryBase(from);
                inner.fromClause = new IndexedFromClause(from, i);
                from.children[i].context = compileSelect(2, from.cells[0], statement.subqueries[i].select, inner, limit, true, options);
            }
        }
    }

    /** The position of the column a name (or a named expression) names in table; error 213249 when it has none. */
    private static int columnIndex(SqlStatement table, Object name) throws SQLException {
        String text = name instanceof com.valsalia.aggregate.NamedExpression
                ? ((com.valsalia.aggregate.NamedExpression) name).getName() : String.valueOf(name);
        for (int c = 0; c < table.getColumnCount(); c++)
            if (text.equalsIgnoreCase(table.getColumn(c).getName()))
                return c;
        throw com.valsalia.collect.ErrorFactory.create("Can't find column: " + text + " in table " + table.getTableName(), 213249);
    }

    /**
     * Runs an INSERT's plan (RemoteConnection.executeStatement), as release 010's helper-written
     * insert runs its batch: the query's subqueries opened; each row of values evaluated and written
     * to the table's columns (AbstractQueryBuilder.encodeParams), else an INSERT ... SELECT's rows,
     * or those of the result set a parameter holds (anything else is error 135169), loaded into them
     * (readColumn); the number of rows written.
     */
    public static int insertRows(CallNode plan, OperationState state, StatementImpl statement, OpenOptions options)
            throws SQLException {
        openSubqueries(plan.query, state, statement, options);
        AbstractQueryBuilder table = (AbstractQueryBuilder) plan.query.cells[0];
        if (plan.args != null) {
            for (int i = 0; i < plan.args.length; i++) {
                Object[] values = new Object[plan.args[i].length];
                for (int j = 0; j < values.length; j++)
                    values[j] = com.valsalia.aggregate.ExprUtil.evaluate(plan.args[i][j], options.contextId, options.encoding);
                table.encodeParams(plan.indexes, values, null);
                state.checkState();
            }
            return plan.args.length;
        }
        if (plan.subquery instanceof BlockNode) {
            java.sql.ResultSet rows = openQuery(false, (BlockNode) plan.subquery, state, statement, 0, 0, false, false, options);
            try {
                return table.readColumn(plan.indexes, rows);
            } finally {
                rows.close();
            }
        }
        Object value = com.valsalia.aggregate.ExprUtil.evaluate(plan.subquery, options.contextId, options.encoding);
        if (!(value instanceof java.sql.ResultSet))
            throw com.valsalia.collect.ErrorFactory.create("Insert Grammar Error: a ResultSet as value is exspected.", 135169);
        return table.readColumn(plan.indexes, (java.sql.ResultSet) value);
    }

    /**
     * Runs an UPDATE's plan, as release 010's helper-written update: the query's subqueries opened
     * and, when the conditions that read no column hold, the table's rows that meet its conditions
     * found (through the row lists its index conditions give), then each in turn put on again, its
     * new values evaluated over it and written (AbstractQueryBuilder.transform); the number of rows
     * changed.
     */
    public static int updateRows(ArrayNode plan, OperationState state, StatementImpl statement, OpenOptions options)
            throws SQLException {
        openSubqueries(plan.query, state, statement, options);
        AbstractQueryBuilder table = (AbstractQueryBuilder) plan.query.cells[0];
        java.util.List<byte[]> found = matchingRows(plan.query, plan.options, state, options);
        int count = 0;
        for (int i = 0; i < found.size(); i++) {
            byte[] locator = found.get(i);
            if (!table.restoreState(locator))
                continue;
            Object[] values = new Object[plan.items.length];
            for (int j = 0; j < values.length; j++)
                values[j] = com.valsalia.aggregate.ExprUtil.evaluate(plan.items[j], options.contextId, options.encoding);
            int[] columns;
            if (plan.indexes instanceof int[]) {
                columns = (int[]) plan.indexes;
            } else {
                int[][] sets = (int[][]) plan.indexes;
                IntList flat = new IntList();
                com.valsalia.collect.ObjectList split = new com.valsalia.collect.ObjectList(values.length);
                for (int j = 0; j < sets.length; j++) {
                    for (int k = 0; k < sets[j].length; k++) {
                        flat.add(sets[j][k]);
                        split.add(sets[j].length > 1 && values[j] instanceof Object[] ? ((Object[]) values[j])[k] : values[j]);
                    }
                }
                columns = flat.toArray();
                values = split.toArray();
            }
            if (table.transform(locator, columns, values, null, null, false) != null)
                count++;
            state.checkState();
        }
        return count;
    }

    /**
     * Runs a DELETE's plan, as release 010's helper-written delete: the subqueries opened and the
     * rows of the cursor plan's table that meet its conditions deleted (AbstractQueryBuilder.matches
     * with its delete flag); the number of rows deleted.
     */
    public static int deleteRows(WrapperNode plan, OperationState state, StatementImpl statement, OpenOptions options)
            throws SQLException {
        BlockNode cursor = (BlockNode) plan.inner;
        openSubqueries(cursor.query, state, statement, options);
        AbstractQueryBuilder table = (AbstractQueryBuilder) cursor.query.cells[0];
        java.util.List<byte[]> found = matchingRows(cursor.query, cursor.filter, state, options);
        int count = 0;
        for (int i = 0; i < found.size(); i++) {
            if (table.matches(found.get(i), true))
                count++;
            state.checkState();
        }
        return count;
    }

    /** The positions (saveState) of the rows of the query's one table that meet the plan's conditions. */
    private static java.util.List<byte[]> matchingRows(QueryBase query, ColumnChecker checker, OperationState state,
            OpenOptions options) throws SQLException {
        java.util.List<byte[]> found = new java.util.ArrayList<byte[]>();
        if (!checker.checkAndUpdate(query, options))
            return found;
        ResultCursor[][] rows = new ResultCursor[1][1];
        prepareJoin(rows, 0, checker, query.cells, state, 48, Integer.MAX_VALUE, options);
        rewindTable(query.cells[0], rows[0][0]);
        while (moveTable(query.cells[0], rows[0][0], 1)) {
            if (accepts(0, query.cells, checker, options))
                found.add(query.cells[0].saveState());
            state.checkState();
        }
        return found;
    }

    /** Opens the subqueries a query holds, as openQuery opens a query's. */
    private static void openSubqueries(QueryBase query, OperationState state, StatementImpl statement, OpenOptions options)
            throws SQLException {
        if (query.children != null)
            for (int i = 0; i < query.children.length; i++)
                query.children[i].open(false, state, statement, 0, 0, options);
    }

    /**
     * Gives the parameters of a plan the values of a parameter row (values, by their index), as a
     * statement's parameters are bound before it runs: those of its query's values, conditions and
     * subqueries, and of an INSERT's rows, an UPDATE's values and a DELETE's cursor.
     */
    public static void bindParameters(PlanBase plan, Object[] values) {
        if (plan == null || values == null)
            return;
        if (plan instanceof WrapperNode) {
            bindParameters(((WrapperNode) plan).inner, values);
        } else if (plan instanceof CallNode) {
            bindParameterValues(((CallNode) plan).args, values);
            bindParameterValues(((CallNode) plan).subquery, values);
            if (((CallNode) plan).subquery instanceof PlanBase)
                bindParameters((PlanBase) ((CallNode) plan).subquery, values);
        } else if (plan instanceof ArrayNode) {
            bindParameterValues(((ArrayNode) plan).items, values);
            if (((ArrayNode) plan).options != null)
                bindParameterValues(((ArrayNode) plan).options.values, values);
        } else if (plan instanceof BlockNode) {
            BlockNode block = (BlockNode) plan;
            if (block.query != null) {
                bindParameterValues(block.query.values, values);
                bindParameterValues(block.query.cachedValues, values);
            }
            if (block.filter != null)
                bindParameterValues(block.filter.values, values);
            bindParameterValues(block.parameters, values);
            for (int i = 0; block.children != null && i < block.children.length; i++)
                bindParameters(block.children[i], values);
        }
        if (plan.query != null && plan.query.children != null)
            for (int i = 0; i < plan.query.children.length; i++)
                bindParameters(plan.query.children[i].context, values);
    }

    private static void bindParameterValues(Object e, Object[] values) {
        if (e instanceof com.valsalia.aggregate.ParameterValue) {
            com.valsalia.aggregate.ParameterValue parameter = (com.valsalia.aggregate.ParameterValue) e;
            if (parameter.getIndex() < values.length)
                parameter.setValue(values[parameter.getIndex()]);
        } else if (e instanceof Object[]) {
            for (int i = 0; i < ((Object[]) e).length; i++)
                bindParameterValues(((Object[]) e)[i], values);
        } else if (e instanceof com.valsalia.aggregate.NamedExpression) {
            bindParameterValues(((com.valsalia.aggregate.NamedExpression) e).getTarget(), values);
        } else if (e instanceof com.valsalia.aggregate.BinaryValue) {
            bindParameterValues(((com.valsalia.aggregate.BinaryValue) e).left, values);
            bindParameterValues(((com.valsalia.aggregate.BinaryValue) e).right, values);
        } else if (e instanceof com.valsalia.aggregate.ArrayValue) {
            bindParameterValues(((com.valsalia.aggregate.ArrayValue) e).operand, values);
        } else if (e instanceof com.valsalia.aggregate.CompositeValue) {
            bindParameterValues(((com.valsalia.aggregate.CompositeValue) e).operands, values);
        } else if (e instanceof com.valsalia.aggregate.IndexedValue) {
            bindParameterValues(((com.valsalia.aggregate.IndexedValue) e).arguments, values);
        } else if (e instanceof com.valsalia.aggregate.AggregateFunction) {
            bindParameterValues(((com.valsalia.aggregate.AggregateFunction) e).getValue(), values);
        }
    }

    /**
     * The select value a sort key names by its alias (ORDER BY total for SUM(cost) AS total): a
     * name that no source column has, matched to a select value's alias; else null.
     */
    private static Object aliasedValue(Object key, Object[] values) {
        if (!(key instanceof com.valsalia.aggregate.NamedExpression) || ((com.valsalia.aggregate.NamedExpression) key).getTarget() != null)
            return null;
        String name = ((com.valsalia.aggregate.NamedExpression) key).getName();
        for (int i = 0; i < values.length; i++)
            if (values[i] instanceof com.valsalia.aggregate.NamedExpression
                    && name.equalsIgnoreCase(((com.valsalia.aggregate.NamedExpression) values[i]).getAlias()))
                return values[i];
        return null;
    }

    /** Binds an expression's column names to the sources of from, listing those it reads; an unknown name fails. */
    private static void bindValue(IntList read, Object value, QueryBase from) throws SQLException {
        if (!prepareExpression(read, null, 0, value, from.values, from, true))
            throw com.valsalia.collect.ErrorFactory.create("Invalid column name: " + value, 213249);
    }

    /** Gathers the aggregate functions of an expression into the query's list; whether it holds one. */
    private static boolean gatherAggregates(Object e, QueryBase from) {
        if (e instanceof com.valsalia.aggregate.AggregateFunction) {
            if (from.list == null)
                from.list = new com.valsalia.collect.ObjectList(5);
            from.list.add(e);
            return true;
        }
        boolean found = false;
        if (e instanceof Object[])
            for (int i = 0; i < ((Object[]) e).length; i++)
                found |= gatherAggregates(((Object[]) e)[i], from);
        else if (e instanceof com.valsalia.aggregate.NamedExpression)
            found = !(((com.valsalia.aggregate.NamedExpression) e).getTarget() instanceof ResultValue)
                    && gatherAggregates(((com.valsalia.aggregate.NamedExpression) e).getTarget(), from);
        else if (e instanceof com.valsalia.aggregate.BinaryValue)
            found = gatherAggregates(((com.valsalia.aggregate.BinaryValue) e).left, from)
                    | gatherAggregates(((com.valsalia.aggregate.BinaryValue) e).right, from);
        else if (e instanceof com.valsalia.aggregate.ArrayValue)
            found = gatherAggregates(((com.valsalia.aggregate.ArrayValue) e).operand, from);
        else if (e instanceof com.valsalia.aggregate.CompositeValue)
            found = gatherAggregates(((com.valsalia.aggregate.CompositeValue) e).operands, from);
        else if (e instanceof com.valsalia.aggregate.IndexedValue)
            found = gatherAggregates(((com.valsalia.aggregate.IndexedValue) e).arguments, from);
        return found;
    }

    /**
     * Finishes the joins among a join's sources before the join itself (JoinedTable.finishJoin):
     * a nested inner join under an inner join is dissolved into the source list, its conditions
     * handed to conditions, any other stays one source with its own plan; the names of the list
     * are filed anew in the sources' name map (QueryContext2.cache), by their new positions.
     * Whether a nested join changed.
     */
    public static boolean setupJoin(QueryBase from, JoinedTable join, com.valsalia.collect.ObjectList conditions)
            throws SQLException {
        com.valsalia.collect.ObjectList list = new com.valsalia.collect.ObjectList(from.cells.length);
        from.cache.clear();
        boolean changed = false;
        for (int i = 0; i < from.cells.length; i++) {
            if (from.cells[i] instanceof JoinedTable) {
                changed |= ((JoinedTable) from.cells[i]).finishJoin(list, from.cache, join, conditions);
            } else {
                registerName(from.cache, from.cells[i], list.getCount());
                list.add(from.cells[i]);
            }
        }
        from.cells = (SqlStatement[]) list.toArray(new SqlStatement[list.getCount()]);
        return changed;
    }

    /**
     * The row pairs of a join of two sources (JoinedTable), as cursors of their positions
     * (saveState) in step (the rows of an inner join of the sources of inner joins it dissolved,
     * by a nested walk, when it has more than two): for each row of the left source, in order, each row of the right one
     * that meets the join's conditions (the rows their row lists give, the conditions on both
     * tested on the right one); a left outer join (53) keeps a left row without a match, paired
     * with position 0, before the right source's first row, a right outer join (54) each right
     * row without a match, after the pairs, and a full outer join (49) both.
     */
    public static ResultCursor[] solveTuples(int joinType, SqlStatement[] tables, ColumnChecker checker,
            OperationState state, int direction, OpenOptions options) throws SQLException {
        ResultCursor[] pairs = new ResultCursor[tables.length];
        for (int i = 0; i < pairs.length; i++)
            pairs[i] = new SortableByteBuffer(new GrowableBuffer(0), false, direction);
        ResultCursor[][] rows = new ResultCursor[tables.length][tables.length];
        java.util.Set<java.nio.ByteBuffer> found = new java.util.HashSet<>();
        prepareJoin(rows, 0, checker, tables, state, 48, Integer.MAX_VALUE, options);
        rewindTable(tables[0], rows[0][0]);
        for (int level = 0; tables.length != 2; state.checkState()) {
            if (moveTable(tables[level], rows[level][level], 1)) {
                if (accepts(level, tables, checker, options)) {
                    if (level < tables.length - 1) {
                        prepareJoin(rows, ++level, checker, tables, state, 1003, Integer.MAX_VALUE, options);
                        rewindTable(tables[level], rows[level][level]);
                    } else {
                        for (int i = 0; i < tables.length; i++)
                            pairs[i].insertFrom(tables[i]);
                    }
                }
            } else if (level-- == 0) {
                return pairs;
            }
        }
        while (moveTable(tables[0], rows[0][0], 1)) {
            if (!options.keepDeleted && tables[0].hasMore())
                continue;
            byte[] left = tables[0].saveState();
            boolean matched = false;
            prepareJoin(rows, 1, checker, tables, state, 48, Integer.MAX_VALUE, options);
            rewindTable(tables[1], rows[1][1]);
            while (moveTable(tables[1], rows[1][1], 1)) {
                if (accepts(1, tables, checker, options)) {
                    pairs[0].insertRow(left);
                    pairs[1].insertFrom(tables[1]);
                    matched = true;
                    found.add(java.nio.ByteBuffer.wrap(tables[1].saveState()));
                }
                state.checkState();
            }
            if (!matched && (joinType == 53 || joinType == 49)) {
                pairs[0].insertRow(left);
                pairs[1].insertRow(com.valsalia.collect.ByteCodec.toBytes(0));
            }
        }
        if (joinType == 54 || joinType == 49) {
            rewindTable(tables[1], null);
            while (moveTable(tables[1], null, 1)) {
                if ((options.keepDeleted || !tables[1].hasMore()) && !found.contains(java.nio.ByteBuffer.wrap(tables[1].saveState()))) {
                    pairs[0].insertRow(com.valsalia.collect.ByteCodec.toBytes(0));
                    pairs[1].insertFrom(tables[1]);
                }
            }
        }
        return pairs;
    }

    /** Puts a sorted source's records back before the first one (CursorResultSet). */
    public static void rewind(com.valsalia.aggregate.RecordPageBuffer records) {
        records.resetCursor();
    }

    /** Puts a sorted source's records after the last one (CursorResultSet). */
    public static void forwardToEnd(com.valsalia.aggregate.RecordPageBuffer records) throws SQLException {
        records.moveCursorToEnd();
    }

    /**
     * The row list of a join cursor over one table, by which a result set reads it, or null
     * (onInsert, onUpdate, onDelete keep it in step with the rows the result set changes).
     */
    private static ResultCursor singleTableRows(CursorBase cursor) {
        if (cursor instanceof RowCache) {
            ResultCursor[][] rows = ((RowCache) cursor).bufferedRows;
            if (rows != null && rows.length == 1 && rows[0] != null)
                return rows[0][0];
        }
        return null;
    }

    /** A row a result set inserted joins its table's row list, by its locator. */
    public static void onInsert(CursorBase cursor, byte[] locator, int contextId) {
        ResultCursor rows = singleTableRows(cursor);
        if (rows != null)
            rows.insertRow(locator);
    }

    /** The row at index of a result set's row list takes its locator after an update. */
    public static void onUpdate(CursorBase cursor, int index, byte[] locator) {
        ResultCursor rows = singleTableRows(cursor);
        if (rows != null)
            rows.setBytesAt(index, locator);
    }

    /** The row at index leaves a result set's row list once deleted. */
    public static void onDelete(CursorBase cursor, int index) {
        ResultCursor rows = singleTableRows(cursor);
        if (rows != null)
            rows.deleteAt(index);
    }
}
