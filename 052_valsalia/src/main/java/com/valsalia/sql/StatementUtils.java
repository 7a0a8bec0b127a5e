package com.valsalia.sql;

import com.valsalia.expr.AggregateExpr;
import com.valsalia.expr.ColumnName;
import com.valsalia.expr.ColumnRef;
import com.valsalia.expr.Condition;
import com.valsalia.expr.FunctionCall;
import com.valsalia.expr.FunctionCall2;
import com.valsalia.expr.OperatorExpr;
import com.valsalia.expr.UnaryOperation;
import com.valsalia.expr.RowBuffer;
import com.valsalia.expr.ValueOps;
import com.valsalia.global.Context;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectList;
import com.valsalia.global.NullValues;
import com.valsalia.sql.common.QualifiedName;
import com.valsalia.global.SQLState;
import com.valsalia.storage.DriverConfig;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The engine's statement helpers, written from their callers: the settings of a new connection
 * from its URL and properties, and the rows two search steps have in common.
 */
public final class StatementUtils {
    private StatementUtils() {
    }

    /**
     * The settings of a connection that the driver of type driverType opens on the URL: the
     * URL's driver row, host, port and database (the directory or archive of the tables), and
     * the settings DriverConfig reads from the properties.
     */
    public static DriverConfig newConnectionInfo(int driverType, String url, Properties info) throws SQLException {
        Context parsed = HxttDriver.parseConnectionInfo(url);
        if (parsed == null) {
            throw SQLState.SQLException("Invalid url: " + url, 32768);
        }
        DriverConfig config = new DriverConfig(0, parsed.database, info, null);
        config.url = url;
        config.driverType = driverType;
        config.driverIndex = parsed.driverIndex;
        config.host = parsed.host;
        config.port = parsed.port;
        config.database = parsed.database;
        return config;
    }

    /**
     * The rows of first that second also holds, in first's order, under key (a chain of search
     * steps and a step filtering a set keep only what both select). step is the caller's step or
     * table number; the rows do not depend on it.
     */
    public static CacheEntry combineSets(String key, int step, CacheEntry first, CacheEntry second) {
        java.util.HashSet<Integer> rows = new java.util.HashSet<Integer>();
        second.reset();
        while (second.hasNext()) {
            rows.add(second.next());
        }
        com.valsalia.global.IntList both = new com.valsalia.global.IntList(Math.min(first.size(), rows.size()));
        first.reset();
        while (first.hasNext()) {
            int row = first.next();
            if (rows.contains(row)) {
                both.add(row);
            }
        }
        return new DirectEntry(key, both, first.mode);
    }

    /** Closes one table of a statement with the caller's lock mode, as closeAllTables does a statement's. */
    public static void closeTable(AbstractRowSet table, int mode) {
        ArrayUtil.closeAllTables(new AbstractRowSet[] {table}, mode);
    }

    /**
     * Locks (lock true) or unlocks a whole table for the statement's session, the statement kinds
     * 173 and 174 of SqlConnection: the table's header key (record 0) is taken or let go as a row
     * is through the result set's lock flag; 1 when done, else 0.
     */
    static int executeSimple(QualifiedName table, boolean lock, BaseStatement statement) throws SQLException {
        SqlConnection connection = (SqlConnection) statement.getConnection();
        BaseRow row = connection.getUpdatableTable(173, table, 3, statement.getFetchSize(), true);
        try {
            return (lock ? row.insertNew(connection.session, NullValues.HEADER_KEY)
                    : row.updateWith(connection.session, NullValues.HEADER_KEY)) ? 1 : 0;
        } finally {
            closeTable(row, -1);
        }
    }

    /**
     * Binds an expression to its statement's sources, walking it as AbstractTable.bindDefault
     * does: a parameter marker reads the statement's parameter rows, a column name takes the
     * column of the first source whose alias (or name) qualifies it, or, unqualified, that has it,
     * else of the enclosing query's sources; an aggregate stands only in a SELECT.
     */
    static void bindColumnReferences(Object operand, StatementResources resources) throws SQLException {
        if (operand instanceof ColumnRef) {
            ((ColumnRef) operand).setRow(resources.props);
        } else if (operand instanceof ColumnName) {
            ColumnName column = (ColumnName) operand;
            if (column.getExpr() != null) {
                bindColumnReferences(column.getExpr(), resources);
                return;
            }
            for (StatementResources r = resources; r != null;
                    r = r instanceof StatementState ? ((StatementState) r).context : null) {
                ColumnMeta2 found = findColumn(r.tables, column.getName());
                if (found != null) {
                    column.setExpr(found);
                    return;
                }
            }
            throw SQLState.SQLException("Invalid column: " + column.getName(), 213249);
        } else if (operand instanceof AggregateExpr) {
            throw SQLState.SQLException("The aggregate function " + operand
                    + " can only be used in SELECT statement.", 270336);
        } else if (operand instanceof Condition) {
            bindColumnReferences(((Condition) operand).left, resources);
            bindColumnReferences(((Condition) operand).right, resources);
        } else if (operand instanceof UnaryOperation) {
            bindColumnReferences(((UnaryOperation) operand).operand, resources);
        } else if (operand instanceof OperatorExpr) {
            bindColumnReferences(((OperatorExpr) operand).operands, resources);
        } else if (operand instanceof FunctionCall) {
            bindColumnReferences(((FunctionCall) operand).getArguments(), resources);
        } else if (operand instanceof FunctionCall2) {
            bindColumnReferences(((FunctionCall2) operand).getArguments(), resources);
        } else if (operand instanceof Object[]) {
            Object[] items = (Object[]) operand;
            for (int i = 0; i < items.length; i++) {
                bindColumnReferences(items[i], resources);
            }
        }
    }

    /** The column name, bare or as "table.column", in the first of the sources that has it. */
    private static ColumnMeta2 findColumn(AbstractRowSet[] sources, String name) throws SQLException {
        for (int i = 0; sources != null && i < sources.length; i++) {
            String table = sources[i].getAlias() != null ? sources[i].getAlias() : sources[i].getName();
            String column = name;
            if (table != null && name.length() > table.length() + 1 && name.charAt(table.length()) == '.'
                    && name.regionMatches(true, 0, table, 0, table.length())) {
                column = name.substring(table.length() + 1);
            }
            ColumnMeta2 found = sources[i].findColumn(column);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A DELETE made ready to run, after a sibling release's first-commit planner: its table opened
     * for change, its WHERE conditions bound to it as the filter each row is tested by; a WHERE of
     * exactly "DELETED()" takes mode 1 (the connection packs the table) and of exactly "true" mode 2
     * (the connection gives the row count), any other mode 0 (executeDelete).
     */
    static TempResult prepareDelete(ConnectionHandle delete, StatementResources resources, int fetchSize,
            int evalMode, String qualifier) throws SQLException {
        resources.tables = new AbstractRowSet[] {resources.owner.connection.getUpdatableTable(64, delete.connection, 3, fetchSize, true)};
        int mode = 0;
        if (delete.context != null && delete.context.size() == 1) {
            String text = String.valueOf(delete.context.get(0));
            mode = "true".equals(text) ? 2 : "DELETED()".equals(text) ? 1 : 0;
        }
        IndexFilter filter = filterOf(delete.context == null ? null : delete.context.toArray(), resources);
        return new TempResult(resources, filter, mode);
    }

    /** Deletes each row of a prepared DELETE's table that its filter passes; the rows deleted. */
    static int executeDelete(boolean closed, TempResult delete, boolean includeDeleted, int evalMode,
            String qualifier) throws SQLException {
        BaseRow table = (BaseRow) delete.resources.tables[0];
        int count = 0;
        ArrayUtil.beginScan(table, null);
        while (ArrayUtil.tryAdvance(table, null, 1)) {
            if (delete.cursor.matches(evalMode, qualifier) && table.checkKey(table.getBookmark(), true)) {
                count++;
            }
        }
        return count;
    }

    /**
     * An UPDATE made ready, after a sibling release's first-commit planner: its table opened for
     * change, each assigned column found in it and its value and the WHERE condition bound to it.
     * The connection runs no UPDATE in this release (it answers 0), so nothing reads it further.
     */
    static TempResult prepareUpdate(UpdateNode update, StatementResources resources, int fetchSize,
            int evalMode, String qualifier) throws SQLException {
        AbstractRowSet table = resources.owner.connection.getUpdatableTable(63, update.table, 3, fetchSize, true);
        resources.tables = new AbstractRowSet[] {table};
        for (int i = 0; i < update.assignments.size(); i++) {
            Object[] assignment = (Object[]) update.assignments.get(i);
            if (table.findColumn((String) assignment[0]) == null) {
                throw SQLState.SQLException("Can't find column: " + assignment[0] + " in table " + table.getName(), 213249);
            }
            bindColumnReferences(assignment[1], resources);
        }
        return new TempResult(resources, filterOf(update.where == null ? null : new Object[] {update.where}, resources), 0);
    }

    /** A statement's WHERE conditions bound to its sources as the filter that tests them all. */
    private static IndexFilter filterOf(Object[] conditions, StatementResources resources) throws SQLException {
        IndexFilter filter = new IndexFilter();
        if (conditions != null) {
            bindColumnReferences(conditions, resources);
            filter.values = conditions;
            filter.columnIndexes = new int[conditions.length];
            for (int i = 0; i < conditions.length; i++) {
                filter.columnIndexes[i] = i;
            }
        }
        return filter;
    }

    /**
     * An INSERT made ready, after a sibling release's first-commit planner: its table opened for
     * change and its columns' ordinals (all of the table's, else the listed ones, a pseudo column
     * dropped with its value); literal rows (one column's several values a row each) bound and
     * evaluated here, a SELECT planned, or a parameter marker bound, whose ResultSet gives the rows.
     */
    static ResultCache prepareInsert(boolean closed, ValueHolder insert, StatementResources resources,
            int fetchSize, int evalMode, String encoding) throws SQLException {
        BaseRow table = resources.owner.connection.getUpdatableTable(61, insert.connection, 3, 1, true);
        resources.tables = new AbstractRowSet[] {table};
        ObjectList values = insert.value instanceof ObjectList ? (ObjectList) insert.value : null;
        int[] columns;
        if (insert.context == null) {
            columns = new int[table.getColumnCount()];
            for (int i = 0; i < columns.length; i++) {
                columns[i] = table.getColumn(i).getPosition();
            }
        } else {
            IntList ordinals = new IntList(insert.context.size());
            for (int i = 0; i < insert.context.size(); i++) {
                ColumnMeta2 column = table.findColumn((String) insert.context.get(i));
                if (column == null) {
                    throw SQLState.SQLException("Can't find column: " + insert.context.get(i) + " in table "
                            + table.getName(), 213249);
                }
                if (column.getPosition() >= 0) {
                    ordinals.add(column.getPosition());
                } else if (values != null && values.size() > ordinals.size()) {
                    values.removeAt(ordinals.size());
                }
            }
            columns = ordinals.toArray();
        }
        Object[][] rows = null;
        Object[][] evaluated = null;
        CursorHandle select = null;
        int length = columns.length;
        if (values != null) {
            if (columns.length == 1 && values.size() > 1 && !(values.get(0) instanceof Object[])) {
                rows = new Object[values.size()][];
                for (int i = 0; i < rows.length; i++) {
                    rows[i] = new Object[] {values.get(i)};
                }
            } else if (values.size() > 0 && values.get(0) instanceof Object[]) {
                rows = new Object[values.size()][];
                for (int i = 0; i < rows.length && length == columns.length; i++) {
                    if (!(values.get(i) instanceof Object[])) {
                        throw SQLState.SQLException("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed "
                                + (1 - columns.length) + " column-identifier.", 135169);
                    }
                    rows[i] = (Object[]) values.get(i);
                    length = rows[i].length;
                }
            } else {
                rows = new Object[][] {values.toArray()};
                length = rows[0].length;
            }
            if (length == columns.length) {
                evaluated = new Object[rows.length][length];
                for (int i = 0; i < rows.length; i++) {
                    for (int j = 0; j < length; j++) {
                        bindColumnReferences(rows[i][j], resources);
                        evaluated[i][j] = ValueOps.convertValue(rows[i][j], evalMode, encoding);
                    }
                }
            }
        } else if (insert.value instanceof ColumnBinding) {
            select = buildSelectPlan(0, table, (ColumnBinding) insert.value,
                    new StatementState(resources.owner, resources.props), fetchSize, true, evalMode, encoding);
        } else {
            bindColumnReferences(insert.value, resources);
        }
        if (columns.length != length) {
            throw SQLState.SQLException("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed "
                    + Math.abs(columns.length - length)
                    + (columns.length > length ? " insert-value." : " column-identifier."), 135169);
        }
        return new ResultCache(resources, columns, rows, evaluated, select,
                insert.value instanceof ColumnRef ? (ColumnRef) insert.value : null);
    }

    /**
     * Runs a prepared INSERT: its literal rows (the last with the generated-key request, which
     * names the key columns by name or by their place in the statement's column list, or TRUE
     * for none, and takes back their ResultSet), else each row of its SELECT's or its
     * parameter's ResultSet; the rows inserted.
     */
    static int executeInsert(boolean closed, ResultCache insert, int evalMode, String encoding,
            Object[] generatedKeys) throws SQLException {
        BaseRow table = (BaseRow) insert.resources.tables[0];
        if (insert.nullValues != null) {
            if (generatedKeys != null) {
                int[] keys = new int[0];
                if (generatedKeys[0] instanceof String[]) {
                    String[] names = (String[]) generatedKeys[0];
                    keys = new int[names.length];
                    for (int i = 0; i < keys.length; i++) {
                        ColumnMeta2 column = table.findColumn(names[i]);
                        if (column == null) {
                            throw SQLState.SQLException("Invalid column: " + names[i], 213249);
                        }
                        keys[i] = column.getPosition();
                    }
                } else if (generatedKeys[0] instanceof int[]) {
                    int[] places = (int[]) generatedKeys[0];
                    keys = new int[places.length];
                    for (int i = 0; i < keys.length; i++) {
                        if (places[i] < 1 || places[i] > insert.indexes.length) {
                            throw SQLState.SQLException("Invalid column index: " + places[i], 217346);
                        }
                        keys[i] = insert.indexes[places[i] - 1];
                    }
                }
                generatedKeys[0] = keys;
            }
            int last = insert.nullValues.length - 1;
            for (int i = 0; i < last; i++) {
                table.buildRow(insert.indexes, insert.nullValues[i], null);
            }
            table.buildRow(insert.indexes, insert.nullValues[last], generatedKeys);
            return last + 1;
        }
        Object value = insert.owner != null ? executeQuery(closed, insert.owner, false, evalMode, encoding)
                : insert.source.evaluate(evalMode, encoding);
        if (!(value instanceof ResultSet)) {
            throw SQLState.SQLException("Insert Grammar Error: a ResultSet as value is exspected.", 135169);
        }
        ResultSet set = (ResultSet) value;
        try {
            int width = set.getMetaData().getColumnCount();
            if (width != insert.indexes.length) {
                throw SQLState.SQLException("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed "
                        + Math.abs(insert.indexes.length - width)
                        + (insert.indexes.length > width ? " insert-value." : " column-identifier."), 135169);
            }
            if (insert.owner == null && set.getType() != ResultSet.TYPE_FORWARD_ONLY) {
                set.beforeFirst();
            }
            return fillFromResultSet(table, insert.indexes, set);
        } finally {
            if (insert.owner != null) {
                set.close();
            }
        }
    }

    /** Inserts each row a ResultSet gives from where it stands into the columns; the rows inserted. */
    private static int fillFromResultSet(BaseRow table, int[] columns, ResultSet set) throws SQLException {
        int count = 0;
        Object[] row = new Object[columns.length];
        while (set.next()) {
            for (int i = 0; i < row.length; i++) {
                row[i] = set.getObject(i + 1);
            }
            table.buildRow(columns, row, null);
            count++;
        }
        return count;
    }

    /**
     * CREATE TABLE, plain or AS a SELECT or a parameter's ResultSet, after a sibling release's
     * first-commit planner: without a column list the columns are the rows' own; the counts must
     * match; the table is created with its primary and unique keys (ColumnInfo.buildIndexes) and,
     * for the AS forms, filled with the rows in column order. A plain CREATE gives the creation's
     * count, an AS form the rows inserted. A result set opened here is closed, a parameter's left
     * open.
     */
    static int executeCreateTableAs(BaseStatement statement, RowBuffer params, BufferedRecordSet spec,
            int evalMode, String encoding) throws SQLException {
        SqlConnection connection = statement.connection;
        ObjectList columns = spec.primaryRows;
        CursorHandle select = null;
        ResultSet set = null;
        try {
            if (spec.extraInfo instanceof ColumnBinding) {
                select = buildSelectPlan(0, null, (ColumnBinding) spec.extraInfo, new StatementState(statement, params),
                        statement.getFetchSize(), true, evalMode, encoding);
                set = executeQuery(false, select, false, evalMode, encoding);
            } else if (spec.extraInfo != null) {
                ColumnRef source = (ColumnRef) spec.extraInfo;
                source.setRow(params);
                Object value = source.evaluate(evalMode, encoding);
                if (!(value instanceof ResultSet)) {
                    throw SQLState.SQLException("Insert Grammar Error: a ResultSet as value is exspected.", 135169);
                }
                set = (ResultSet) value;
            }
            if (set != null) {
                ResultSetMetaData meta = set.getMetaData();
                int length = meta.getColumnCount();
                if (columns == null) {
                    com.valsalia.sql.common.ColumnInfo[] infos = ColumnMeta2.columnsFromMetaData(spec.tableInfo, meta, encoding);
                    columns = new ObjectList(infos.length);
                    for (int i = 0; i < infos.length; i++) {
                        columns.add(new ColumnInfo(infos[i]));
                    }
                }
                if (length != columns.size()) {
                    throw SQLState.SQLException("Create Grammar Error: SELECT column list must correspond to column-definition list, but you had missed "
                            + Math.abs(columns.size() - length)
                            + (length < columns.size() ? " SELECT column." : " column-definition."), 135169);
                }
            }
            int created = connection.insertRows(spec.flagValue != null, spec.tableInfo, columns,
                    ColumnInfo.buildIndexes(columns, spec.secondaryRows));
            if (set == null) {
                return created;
            }
            BaseRow target = connection.getUpdatableTable(61, spec.tableInfo, 3, 1, true);
            try {
                int[] indexes = new int[columns.size()];
                for (int i = 0; i < indexes.length; i++) {
                    indexes[i] = i;
                }
                if (set.getType() != ResultSet.TYPE_FORWARD_ONLY) {
                    set.beforeFirst();
                }
                return fillFromResultSet(target, indexes, set);
            } finally {
                closeTable(target, -1);
            }
        } finally {
            if (select != null) {
                if (set != null) {
                    set.close();
                }
                select.release(-1);
            }
        }
    }

    /**
     * A SELECT planned as a keyed cursor over its FROM tables, after a sibling release's
     * first-commit planner in its plainest form: the tables opened (for change when a single
     * table is read for change), the select list with "*" and "t.*" spelled out as the sources'
     * columns, bound to them as the statement's values (the state's paramValues, its aggregates
     * in its batchQueue), and the WHERE conditions as the filter every joined row is tested by; no
     * index step restricts a source; TOP n or n PERCENT becomes the cursor's limits. ALL is taken
     * as given; set operations, DISTINCT, GROUP BY, HAVING, ORDER BY and LIMIT are refused:
     * nothing plans them in this release.
     */
    static CursorHandle buildSelectPlan(int mode, AbstractRowSet table, ColumnBinding select, StatementState state,
            int fetchSize, boolean readOnly, int evalMode, String encoding) throws SQLException {
        boolean all = select.lowerValue == null || Boolean.FALSE.equals(select.lowerValue);
        if (select.source != null || select.upperValue != null || select.upperExpression != null
                || select.bounds != null || !all || select.upperBoundExpression != null) {
            throw SQLState.SQLException("Set operations, DISTINCT, GROUP BY, HAVING, ORDER BY and LIMIT aren't planned: "
                    + "the select planner knows only FROM, WHERE and the select list.", 270336);
        }
        ObjectList from = select.lowerBound;
        int openMode = !readOnly && from.size() <= 1 ? 3 : 6;
        state.tables = new AbstractRowSet[from.size()];
        boolean planned = false;
        try {
            for (int i = 0; i < from.size(); i++) {
                if (!(from.get(i) instanceof QualifiedName)) {
                    throw SQLState.SQLException("Only tables are planned in FROM: " + from.get(i), 270336);
                }
                state.tables[i] = state.owner.connection.getTable(62, (QualifiedName) from.get(i), openMode, fetchSize, true);
            }
            ObjectList values = new ObjectList();
            for (int i = 0; i < select.upperBound.size(); i++) {
                Object item = select.upperBound.get(i);
                if (item instanceof String[]) {
                    String[] only = (String[]) item;
                    for (int t = 0; t < state.tables.length; t++) {
                        AbstractRowSet source = state.tables[t];
                        String name = source.getAlias() != null ? source.getAlias() : source.getName();
                        if (only.length == 0 || only[0].equalsIgnoreCase(name)) {
                            for (int c = 0; c < source.getColumnCount(); c++) {
                                values.add(source.getColumn(c));
                            }
                        }
                    }
                } else {
                    values.add(item);
                }
            }
            state.paramValues = values.toArray();
            for (int i = 0; i < state.paramValues.length; i++) {
                bindSelectValue(state.paramValues[i], state);
            }
            CursorHandle plan = new CursorHandle();
            plan.resources = state;
            plan.dataFlag = readOnly;
            plan.filter = filterOf(select.lowerExpression == null ? null : select.lowerExpression.toArray(), state);
            if (select.lowerKey instanceof Number) {
                plan.limits = new int[] {((Number) select.lowerKey).intValue(), 100};
            } else if (select.lowerKey instanceof Object[]) {
                plan.limits = new int[] {Integer.MAX_VALUE, ((Number) ((Object[]) select.lowerKey)[0]).intValue()};
            }
            planned = true;
            return plan;
        } finally {
            if (!planned) {
                ArrayUtil.closeAllTables(state.tables, -1);
            }
        }
    }

    /** Binds a select-list value: its aggregates join the statement's, their arguments are bound. */
    private static void bindSelectValue(Object value, StatementState state) throws SQLException {
        while (value instanceof ColumnName && ((ColumnName) value).getExpr() != null) {
            value = ((ColumnName) value).getExpr();
        }
        if (value instanceof AggregateExpr) {
            state.batchQueue.add(value);
            bindColumnReferences(((AggregateExpr) value).getValue(), state);
        } else {
            bindColumnReferences(value, state);
        }
    }

    /**
     * Runs a planned SELECT: a result set over its sources and values, read through a keyed
     * cursor whose first window is the statement's fetch size and whose rows stop at its maximum
     * and the plan's TOP limits.
     */
    static com.valsalia.sql.common.BaseResultSet executeQuery(boolean closed, CursorHandle plan, boolean includeDeleted,
            int evalMode, String encoding) throws SQLException {
        StatementState state = (StatementState) plan.resources;
        BaseStatement statement = state.owner;
        int maxRows = statement.getMaxRows() > 0 ? statement.getMaxRows() : Integer.MAX_VALUE;
        KeyedRowCursor cursor = new KeyedRowCursor(plan, state, state.paramValues,
                Math.max(statement.getFetchSize(), 1), maxRows);
        cursor.rowRefs = new CacheEntry[state.tables.length][state.tables.length];
        if (plan.limits != null) {
            cursor.limits = new int[] {Math.min(plan.limits[0], maxRows), plan.limits[1]};
        }
        CursorRefresher result = new CursorRefresher(statement, state.tables, state.cursors, state.paramValues,
                new ObjectList(), !plan.dataFlag, evalMode, encoding);
        result.setCursor(cursor);
        return result;
    }
}
