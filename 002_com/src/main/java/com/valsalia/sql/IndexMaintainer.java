package com.valsalia.sql;

import com.valsalia.collect.ColumnIndex;
import com.valsalia.collect.IntList;
import com.valsalia.concurrent.FileNodeFactory;
import com.valsalia.concurrent.OpenOptions;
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
     * being written (context) holds them (TextTable4 binds each default that is not a constant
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
     * by (null for a full scan), starts again as well (CursorResultSet).
     */
    public static void rewindTable(SqlStatement table, ResultCursor rows) throws SQLException {
        if (rows != null)
            rows.beforeFirst();
        if (table instanceof IndexedQueryPlanner)
            ((IndexedQueryPlanner) table).beforeFirstRow();
        else if (table instanceof JoinedTable)
            ((JoinedTable) table).beginUpdate();
    }

    /** Moves a lone table forward by delta rows: through rows when a plan reads it by a row list. */
    public static void skipTableRows(SqlStatement table, ResultCursor rows, int delta) throws SQLException {
        if (rows != null)
            rows.move(delta);
        else if (table instanceof IndexedQueryPlanner)
            ((IndexedQueryPlanner) table).moveRelative(delta);
        else if (table instanceof JoinedTable)
            ((JoinedTable) table).advanceBy(delta);
        else if (table instanceof ColumnFilter)
            ((ColumnFilter) table).advance(delta);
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
