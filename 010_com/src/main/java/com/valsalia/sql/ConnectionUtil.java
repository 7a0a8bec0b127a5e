package com.valsalia.sql;

import com.dorlafen.expression.ExpressionEvaluator;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.LongList;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectIntHashMap;
import com.dorlafen.global.ObjectListBase;
import com.dorlafen.global.ObjectUtil;
import com.dorlafen.global.TextBuffer;
import com.valsalia.aggregate.AggregateFunction;
import com.valsalia.aggregate.ColumnSet;
import com.valsalia.aggregate.FunctionCall;
import com.valsalia.aggregate.FunctionExpression;
import com.valsalia.aggregate.IndexKeyWriter;
import com.valsalia.aggregate.NamedValue;
import com.valsalia.aggregate.Operation;
import com.valsalia.aggregate.Operators;
import com.valsalia.aggregate.Parameter;
import com.valsalia.global.DriverVersions;
import com.valsalia.sql.common.BaseResultSet;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.MemoryResultSet;
import com.valsalia.storage.PositionedStorage;
import com.valsalia.storage.CancelToken;
import com.valsalia.storage.StorageConfig;
import com.valsalia.storage.StorageFactory;
import com.valsalia.storage.VfsEntry;
import com.valsalia.xml.Document;
import com.valsalia.xml.DocumentRef;
import com.valsalia.xml.XmlElement;

import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The work a connection shares with its tables, statements and cursors: URL settings, planning,
 * executing and releasing.
 */
public final class ConnectionUtil {
    private ConnectionUtil() {
    }

    /**
     * The settings of a connection to URL: the driver type of the row whose prefix it starts with
     * (the longest that fits), the database path after the prefix, and the properties: DEFAULTS,
     * then the NAME=VALUE pairs after '?' (separated by '&'), then INFO.
     */
    public static StorageConfig parseUrl(Properties defaults, String url, Properties info) throws SQLException {
        int row = -1;
        String[][] drivers = DriverVersions.driverInfo;
        for (int i = 0; i < drivers.length; i++) {
            String prefix = drivers[i][DriverVersions.URL_PREFIX];
            if (url.regionMatches(true, 0, prefix, 0, prefix.length())
                && (row < 0 || prefix.length() > drivers[row][DriverVersions.URL_PREFIX].length())) {
                row = i;
            }
        }
        String path = row < 0 ? url : url.substring(drivers[row][DriverVersions.URL_PREFIX].length());
        Properties properties = new Properties();
        if (defaults != null) {
            properties.putAll(defaults);
        }
        int q = path.indexOf('?');
        if (q >= 0) {
            for (String pair : path.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    properties.setProperty(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            path = path.substring(0, q);
        }
        if (info != null) {
            properties.putAll(info);
        }
        StorageConfig config = new StorageConfig(row + 1, url, properties, null);
        config.driverType = row + 1;
        config.path = path;
        config.basePath = path;
        return config;
    }

    /**
     * The key code of a condition from the sorted table numbers ORDERS it reads: the table number
     * when it reads one, MIN_VALUE+106 when it reads none, MIN_VALUE+107 when it reads several (its
     * last table is then the highest), MIN_VALUE+105 when it has no table list at all.
     */
    public static int keyCode(int[] orders) {
        if (orders == null) {
            return Integer.MIN_VALUE + 105;
        }
        if (orders.length == 0) {
            return Integer.MIN_VALUE + 106;
        }
        return orders.length == 1 ? orders[0] : Integer.MIN_VALUE + 107;
    }

    /**
     * The predefined COMMENT as written at the top of a text file: each of its lines ended by EOL.
     * LINES[0] gets the number of lines it takes. ENCODING names the database charset the text
     * must be written in.
     */
    public static String convertComment(int[] lines, String eol, String comment, String encoding) throws SQLException {
        if (encoding != null && !java.nio.charset.Charset.isSupported(encoding)) {
            throw new SQLException("Unsupported encoding for _CSV_Comment: " + encoding);
        }
        String[] parts = comment.split("\\r\\n|\\r|\\n", -1);
        int n = parts.length;
        if (n > 1 && parts[n - 1].length() == 0) {
            n--;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(parts[i]).append(eol);
        }
        lines[0] = n;
        return sb.toString();
    }

    /** Releases table T (when open) at LEVEL, the connection's delayedClose or -1. */
    public static void releaseTable(AbstractTable t, int level) throws SQLException {
        if (t != null) {
            t.releaseIndex(level);
        }
    }

    /** Releases cursor C (when open) at LEVEL. */
    public static void releaseCursor(AbstractCursor c, int level) throws SQLException {
        releaseTable(c, level);
    }

    /** Releases a view T that failed to open, at LEVEL. */
    public static void release(AbstractTable t, int level) throws SQLException {
        releaseTable(t, level);
    }

    /** Releases every open table of TABLES at LEVEL; one that fails does not keep the others open. */
    public static void releaseAll(AbstractTable[] tables, int level) {
        if (tables == null) {
            return;
        }
        for (int i = 0; i < tables.length; i++) {
            try {
                releaseTable(tables[i], level);
            } catch (SQLException e) {
                // the table is dropped either way; its finalize releases it again
            }
        }
    }

    /** Releases the tables of a closed result at LEVEL. */
    public static void releaseTables(AbstractTable[] tables, int level) {
        releaseAll(tables, level);
    }

    /**
     * Puts table T back before its first row; ROWS, the row numbers a plan reads it by (null for a
     * full scan), starts again as well.
     */
    public static void rewindTable(AbstractTable t, ValueCursor rows) throws SQLException {
        if (rows != null) {
            rows.beforeFirst();
        }
        t.rewind();
    }

    /** Puts a cached result's rows (a sorted record store) back before the first one. */
    public static void rewindCursor(IndexKeyWriter rows) {
        rows.beforeFirst();
    }

    /** Puts a cached result's rows after the last one. */
    public static void moveCursorToEnd(IndexKeyWriter rows) {
        rows.afterLast();
    }

    /** Moves a lone table T forward by DELTA rows: through ROWS when a plan reads it by row numbers. */
    public static void skipTableRows(AbstractTable t, ValueCursor rows, int delta) throws SQLException {
        if (rows != null) {
            rows.move(delta);
        } else {
            t.moveRelative(delta);
        }
    }

    /**
     * The rows in both A and B, the results of two conditions on one table, named NAME. KIND is the
     * first condition's comparison kind. Each result type intersects its own kind; mixed kinds meet
     * through their row lists.
     */
    public static BaseResult createMerged(String name, int kind, BaseResult a, BaseResult b) throws SQLException {
        if (a instanceof KeyIndex && b instanceof KeyIndex) {
            return KeyIndex.merge(name, (KeyIndex) a, (KeyIndex) b);
        }
        if (a instanceof IntScopeRowidList && b instanceof IntScopeRowidList) {
            return IntScopeRowidList.combine(name, (IntScopeRowidList) a, (IntScopeRowidList) b);
        }
        if (a instanceof IntScopeRowidList && b instanceof BitmapScope) {
            return IntScopeRowidList.combineWithBitmap(name, (IntScopeRowidList) a, (BitmapScope) b);
        }
        if (a instanceof BitmapScope && b instanceof IntScopeRowidList) {
            return IntScopeRowidList.combineWithBitmap(name, (IntScopeRowidList) b, (BitmapScope) a);
        }
        ObjectArrayList left = new ObjectArrayList();
        ObjectArrayList right = new ObjectArrayList();
        a.fillRows(left);
        b.fillRows(right);
        return new KeyIndex(name, ObjectArrayList.intersection(left, right), a.type);
    }

    /**
     * Writes RS (SELECT ... INTO OUTFILE) into FILE as CSV text in the tables' charset: a header
     * line of the column labels, then one line per row; dates, times and timestamps in SETTINGS'
     * formats, a null as an empty field, a field holding a comma, quote or line break quoted.
     */
    public static void exportCsv(BaseResultSet rs, VfsEntry file, FormatSettings settings, StorageConfig config) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        int n = md.getColumnCount();
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= n; i++) {
            appendCsvField(sb, i > 1, md.getColumnLabel(i));
        }
        sb.append("\r\n");
        while (rs.next()) {
            for (int i = 1; i <= n; i++) {
                appendCsvField(sb, i > 1, exportText(rs.getObject(i), settings));
            }
            sb.append("\r\n");
        }
        StorageFactory.writeAll(file, ObjectUtil.encode(sb.toString(), config.charset), 0, config);
    }

    private static void appendCsvField(StringBuilder sb, boolean separate, String text) {
        if (separate) {
            sb.append(',');
        }
        if (text.indexOf(',') >= 0 || text.indexOf('"') >= 0 || text.indexOf('\n') >= 0 || text.indexOf('\r') >= 0) {
            sb.append('"').append(text.replace("\"", "\"\"")).append('"');
        } else {
            sb.append(text);
        }
    }

    /** VALUE as exported text: "" for null, dates, times and timestamps in SETTINGS' formats. */
    private static String exportText(Object value, FormatSettings settings) {
        if (value == null) {
            return "";
        }
        if (value instanceof java.sql.Timestamp) {
            return settings.getTimestampFormatter().format(value);
        }
        if (value instanceof java.sql.Time) {
            return settings.getTimeFormatter().format(value);
        }
        if (value instanceof java.sql.Date) {
            return settings.getDateFormatter().format(value);
        }
        return value.toString();
    }

    /**
     * Writes RS (SELECT ... INTO OUTFILE name.xml) into FILE as an XML document in the tables'
     * charset: a ResultSet root with one Row element per row, and in it one element per column,
     * named by the column label and holding the value as exportCsv writes it (none for null).
     */
    public static void exportXml(BaseResultSet rs, VfsEntry file, FormatSettings settings, StorageConfig config) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        int n = md.getColumnCount();
        Document doc = new Document();
        doc.ref = new DocumentRef();
        doc.ref.version = "1.0";
        doc.ref.encoding = config.charset == null ? "UTF-8" : config.charset;
        doc.root = new XmlElement("ResultSet");
        while (rs.next()) {
            XmlElement row = new XmlElement("Row");
            for (int i = 1; i <= n; i++) {
                Object value = rs.getObject(i);
                row.appendChild(value == null ? new XmlElement(md.getColumnLabel(i))
                    : new XmlElement(md.getColumnLabel(i), exportText(value, settings)));
            }
            doc.root.appendChild(row);
        }
        StorageFactory.writeAll(file, null, 0, config);
        PositionedStorage out = StorageFactory.openStorage(file, 1, 0, config, 0);
        try {
            out.seek(0);
            doc.writeTo(out, new TextBuffer(), doc.ref.encoding);
        } finally {
            out.close();
        }
    }

    /**
     * Puts the key of a row just inserted through an updatable result at the end of the row list
     * the plan reads its one table by (none when it scans the whole table).
     */
    public static void addInsertedKey(RowBuffer plan, Object key, int maxPages) {
        ValueCursor rows = singleTableRows(plan);
        if (rows != null) {
            rows.addValue(key);
        }
    }

    /** Replaces the key of result row ROW in the plan's row list by KEY, the row's key after an update. */
    public static void replaceRowKey(RowBuffer plan, int row, Object key) {
        ValueCursor rows = singleTableRows(plan);
        if (rows != null) {
            rows.setElseValue(row, key);
        }
    }

    /** Drops result row ROW, a row just deleted through an updatable result, from the plan's row list. */
    public static void removeRow(RowBuffer plan, int row) {
        ValueCursor rows = singleTableRows(plan);
        if (rows != null) {
            rows.setOrder(row);
        }
    }

    /** The row list of a one-table ResultBuffer plan, or null. */
    private static ValueCursor singleTableRows(RowBuffer plan) {
        if (plan instanceof ResultBuffer) {
            ValueCursor[][] cells = ((ResultBuffer) plan).cells;
            if (cells != null && cells.length == 1 && cells[0] != null) {
                return cells[0][0];
            }
        }
        return null;
    }

    /**
     * The condition a column filter hands an index of TABLE: OPERAND compared with VALUE under the
     * column NAME, with LABEL its text; on a column with a plain index (kind 1) the comparison
     * itself is the operand.
     */
    public static ComparisonNode resolveColumnValue(AbstractTable table, int opType, Object operand, Object value, String name, String label, int option) throws SQLException {
        int kind = BaseTable.checkIndexColumn(table, name);
        if (kind == 1 || kind == 2)
            operand = new Object[] { new ColumnSet(opType, operand, value) };
        return new ComparisonNode(kind, opType, operand, value, name, label, option);
    }

    /**
     * Binds the column names of an index's key expression KEY and extra expression EXTRA to the
     * columns of TABLE, read through ROW; a COLLECTOR files the index HINT under each column it
     * reads. A name that isn't a column of the table is error 213249, reported for INDEX.
     */
    public static void register(TableRow row, BaseTable table, String index, FileSetResource collector, Object hint, Object key, Object extra) throws SQLException {
        for (Object expr : new Object[] { key, extra })
            try {
                bindColumns(row, table, new StatementInfo(table.getTableName()), collector, hint, expr);
            } catch (SQLException e) {
                throw ErrorFactory.create("Index " + index + " should have an invalid index expression " + key + (expr == extra ? " for " + extra : "") + " : " + e.getMessage(), e.getErrorCode());
            }
    }

    /**
     * Binds the column names of a column's default expression EXPR to the columns of TABLE, read
     * through ROW under the table reference INFO, as an insert evaluates it for each new row.
     */
    public static void setDefault(FileSetResource collector, Object expr, BaseTable table, TableRow row, StatementInfo info) throws SQLException {
        bindColumns(row, table, info, collector, null, expr);
    }

    private static void bindColumns(TableRow row, BaseTable table, StatementInfo info, FileSetResource collector, Object hint, Object expr) throws SQLException {
        if (expr instanceof NamedValue) {
            NamedValue name = (NamedValue) expr;
            ColumnRef ref = name.getIdent();
            Column column = table.getColumn(ref);
            // A name qualified by this table's own name is looked up again without it.
            if (column == null && ref.getPartCount() > 1 && ref.getPart(0).equalsIgnoreCase(table.getTableName()))
                column = table.getColumn(new ColumnRef(ref.getPart(ref.getPartCount() - 1)));
            if (column == null)
                throw ErrorFactory.create("failed to find " + ref.getName() + " !", 213249);
            name.setValue(table.createColumnValue(row, info, table.indexOfColumn(column), column, table.getCharset()));
            if (collector != null)
                collector.putIntoCache(table, column, hint);
        } else if (expr instanceof Object[]) {
            for (Object o : (Object[]) expr)
                bindColumns(row, table, info, collector, hint, o);
        } else if (expr instanceof Operation) {
            bindColumns(row, table, info, collector, hint, ((Operation) expr).operands);
        } else if (expr instanceof FunctionExpression) {
            bindColumns(row, table, info, collector, hint, ((FunctionExpression) expr).getArguments());
        } else if (expr instanceof FunctionCall) {
            bindColumns(row, table, info, collector, hint, ((FunctionCall) expr).getArgs());
        } else if (expr instanceof ColumnSet) {
            bindColumns(row, table, info, collector, hint, ((ColumnSet) expr).operand);
            bindColumns(row, table, info, collector, hint, ((ColumnSet) expr).value);
        }
    }

    /** SET: each pair of the list gives a session variable (first) its new value (second); returns the number of pairs. */
    public static int assign(FirstColumnSupplier statement, StatementBase smt, int context, String encoding) throws SQLException {
        for (int i = 0; i < statement.list.getSize(); i++) {
            Object[] pair = (Object[]) statement.list.getElement(i);
            smt.connection.setVariable((ColumnRef) pair[0], pair[1], context, encoding);
        }
        return statement.list.getSize();
    }

    /**
     * DECLARE: each name of the list becomes a session variable holding the declared value: a
     * JSON value as it is, a type's default converted to the type (null without one), or the value
     * of the variable a type names (-80298029, error 213250 when there is none); a type the driver
     * doesn't know is error 139264. Returns the number of names.
     */
    public static int declare(KeyedColumn column, StatementBase smt, int context, String encoding) throws SQLException {
        Object value = column.data;
        if (value instanceof SqlType) {
            SqlType type = (SqlType) value;
            switch (type.getSqlType()) {
            case -80298029: {
                Variable other = smt.connection.lookupVariable(new ColumnRef(type.getTypeName()));
                if (other == null)
                    throw ErrorFactory.create("Can't find variable: " + type.getTypeName() + " in connection " + smt.connection.getId2(), 213250);
                value = other.getValue(context, encoding);
                break;
            }
            case java.sql.Types.OTHER:
                throw ErrorFactory.create("DECLARE variable don't know the SQL type " + type.getTypeName() + " of " + column.key, 139264);
            default:
                value = type.getDefaultValue() == null ? null : ExpressionEvaluator.evaluateAs(type.getSqlType(), type.getDefaultValue(), context, encoding);
            }
        }
        for (int i = 0; i < column.key.getSize(); i++)
            smt.connection.applyBlock(new Variable((ColumnRef) column.key.getElement(i), value));
        return column.key.getSize();
    }

    /**
     * CREATE TABLE: a table of the listed columns, with the keys of their flags and of the
     * constraints. Over a query (AS SELECT) or a parameter holding a result set the table also
     * takes its rows, in its columns when none are listed (else as many as it has, error 135169);
     * a parameter holding a stream makes the table from the stream. Returns the connection's
     * count for a plain table, else the rows filled in.
     */
    public static int createTable(CreateTableStatement stmt, StatementBase smt, CancelToken timer, HxttStatement st, StorageConfig config) throws SQLException {
        AbstractConnection conn = smt.connection;
        ObjectArrayList columns = stmt.columns;
        PreparedResult plan = null;
        ResultSet rows = null;
        int count = 0;
        try {
            if (stmt.options instanceof SelectIntoOutfile) {
                WrappedTable holder = new WrappedTable(smt);
                try {
                    plan = openSelect(0, null, (SelectIntoOutfile) stmt.options, holder, st.getFetchSize(), true, config);
                } catch (SQLException e) {
                    holder.release(-1);
                    throw e;
                }
                count = holder.values.length;
                if (columns == null) {
                    columns = new ObjectArrayList(count);
                    for (Object value : holder.values)
                        columns.add(SqlType.wrap(ColumnValue.toColumn(value, config.charset)));
                }
            } else if (stmt.options instanceof Parameter) {
                Parameter source = (Parameter) stmt.options;
                source.setBindings(smt.resultCache);
                Object value = source.evaluate(config.context, config.charset);
                if (value instanceof InputStream)
                    return conn.createTableFromStream(stmt.ifNotExists, stmt.owner, (InputStream) value);
                if (!(value instanceof ResultSet))
                    throw ErrorFactory.create("Insert Grammar Error: a ResultSet as value is exspected.", 135169);
                rows = (ResultSet) value;
                ResultSetMetaData md = rows.getMetaData();
                count = md.getColumnCount();
                if (columns == null) {
                    columns = new ObjectArrayList(count);
                    for (int i = 1; i <= count; i++) {
                        SqlType type = new SqlType(md.getColumnType(i), md.getPrecision(i), md.getScale(i), md.getColumnTypeName(i));
                        type.setColumnName(md.getColumnLabel(i));
                        columns.add(type);
                    }
                }
            }
            if (stmt.options != null && count != columns.getSize())
                throw ErrorFactory.create("Create Grammar Error: SELECT column list must correspond to column-definition list, but it has " + count + " columns for " + columns.getSize() + ".", 135169);
            int result = conn.createTableFromColumns(stmt.ifNotExists, stmt.owner, columns, IndexDefinition.splitDefinitions(columns, stmt.constraints));
            if (stmt.options == null)
                return result;
            AbstractCursor table = conn.openUpdatableTable(68, stmt.owner, 3, 1, true);
            try {
                // The query runs once the table exists, so that it may read the new table.
                if (plan != null)
                    rows = select(false, plan, timer, st, st.getMaxRows(), st.getFetchSize(), false, false, config);
                Column[] targets = new Column[columns.getSize()];
                for (int i = 0; i < targets.length; i++) {
                    String label = ((ColumnInfo) columns.getElement(i)).getColumnName();
                    if ((targets[i] = table.findColumn(new ColumnRef(label))) == null)
                        throw ErrorFactory.create("Invalid column: " + label, 213249);
                }
                if (rows.getType() != ResultSet.TYPE_FORWARD_ONLY)
                    rows.beforeFirst();
                return table.bindResult(targets, rows);
            } finally {
                releaseTable(table, -1);
                // A result set a parameter handed in stays open; the query's own is closed.
                if (plan != null && rows != null)
                    rows.close();
            }
        } finally {
            if (plan != null)
                plan.release(-1);
        }
    }

    /**
     * Limits the rows a plan reads from table LEVEL to those numbered up to MAX: a test that the
     * row's id is below MAX + 1, among the conditions the table's rows must meet (savedAux), as a
     * trial version caps a query.
     */
    public static void applyLimit(ColumnFilter filter, AbstractTable[] tables, int level, long max) throws SQLException {
        filter.values = ArrayUtil.append(filter.values, new ColumnSet(1032, tables[level].getRowIdColumn(), Long.valueOf(max + 1)));
        filter.savedAux[0][level] = ArrayUtil.appendValue(filter.savedAux[0][level], filter.values.length - 1);
    }

    /**
     * Keeps the rows that changes through a result set add to TARGET out of the result's own scan:
     * each of the plan's tables that is TARGET is read no further than its present row count. With
     * FOUND given, only tells whether TARGET is one of them (FOUND[0]).
     */
    public static void lockTables(boolean[] found, ColumnFilter filter, AbstractTable[] tables, AbstractCursor target) throws SQLException {
        for (int i = 0; i < tables.length; i++)
            if (tables[i].equals(target)) {
                if (found != null) {
                    found[0] = true;
                    return;
                }
                applyLimit(filter, tables, i, tables[i].getRowCount(true));
            }
    }
    /**
     * LOCK TABLE (LOCK true) takes the table header lock (row id 0) for the connection's session,
     * UNLOCK TABLE gives it back; 1 when that was done, else 0. The table is released after.
     */
    public static int setTableLock(StatementInfo table, boolean lock, AbstractConnection conn) throws SQLException {
        AbstractCursor t = conn.openUpdatableTable(71, table, 3, 0, true);
        try {
            return (lock ? t.lockKey(conn.session, ObjectUtil.wrapLong(0L)) != null : t.matchesKey(conn.session, ObjectUtil.wrapLong(0L))) ? 1 : 0;
        } finally {
            releaseTable(t, conn.getConfig().delayedClose);
        }
    }
    /** Moves table T by DIRECTION rows: through ROWS, the row ids a plan reads it by, when given. */
    private static boolean advance(AbstractTable t, ValueCursor rows, int direction) throws SQLException {
        if (rows == null) {
            return t.moveRelative(direction);
        }
        return rows.move(direction) && t.seekByKey(t.getRowIdType() == -5 ? (Object) ObjectUtil.wrapLong(rows.getValue()) : rows.getBytes());
    }

    /** Puts table T after its last row, and ROWS, when given, after its last row id. */
    private static void toEnd(AbstractTable t, ValueCursor rows) throws SQLException {
        if (rows != null) {
            rows.afterLast();
        }
        t.moveAfterLast();
    }

    /**
     * Whether the row table LEVEL stands on is one the plan reads: a row the table still holds
     * (any with FORCE), and on the last table one that meets its own conditions.
     */
    private static boolean accepts(int level, AbstractTable[] tables, ColumnFilter filter, boolean force, StorageConfig config) throws SQLException {
        return (force || !tables[level].hasMore()) && (level < tables.length - 1 || filter.matches(level, level, config.context, config.encoding));
    }

    /** Whether every condition of CONDITIONS (none is all) holds for the present rows. */
    private static boolean allHold(Object[] conditions, StorageConfig config) throws SQLException {
        if (conditions != null) {
            for (int i = 0; i < conditions.length; i++) {
                if (!Operators.matches(conditions[i], config.context, config.encoding)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The row ids in both A and B, in A's order; none when either is empty. */
    private static ValueCursor intersect(ValueCursor a, ValueCursor b) throws SQLException {
        if (a instanceof ObjectListColumn && b instanceof ObjectListColumn) {
            return ObjectListColumn.merge((ObjectListColumn) a, (ObjectListColumn) b);
        }
        LongList ids = new LongList(0L);
        if (a.getCount() > 0 && b.getCount() > 0) {
            java.util.HashSet<Long> inB = new java.util.HashSet<>();
            for (long i = 0; i < b.getCount(); i++) {
                inB.add(b.getValueAt(i));
            }
            for (long i = 0; i < a.getCount(); i++) {
                if (inB.contains(a.getValueAt(i))) {
                    ids.add(a.getValueAt(i));
                }
            }
        }
        return new LongListCursor(ids, false, 0);
    }

    /**
     * Fills a query's cached sorted result (SORTED.cursor), as the sibling release 005's
     * rebuildCursor and buildResult: a nested walk over TABLES through the row lists of the plan
     * FILTER takes each row that meets all conditions, with the values of its sort keys (KEYS) and
     * the positions of the tables KEYS.keyOrder names; the rows are sorted by their keys (each
     * descending where KEYS says so) and at most CAP of them are kept, each as its rank followed by
     * the tables' positions. LAYOUT is the aggregate row layout, unused here.
     */
    static void executeCached(CachedStatement sorted, ColumnFilter filter, AbstractTable[] tables, ResultLayout keys, com.valsalia.aggregate.RecordLayout layout, CancelToken timer, int cap, StorageConfig config) throws SQLException {
        if (sorted.cursor != null) {
            sorted.cursor.close();
        }
        int n = tables.length;
        int width = keys.keys.length;
        ObjectArrayList rows = new ObjectArrayList(300);
        ValueCursor[][] cells = new ValueCursor[n][n];
        openCursors(cells, 0, filter, tables, timer, 1003, Integer.MAX_VALUE, config);
        rewindTable(tables[0], cells[0][0]);
        int level = 0;
        while (true) {
            if (advance(tables[level], cells[level][level], 1)) {
                if (accepts(level, tables, filter, config.strict, config)) {
                    if (level == n - 1) {
                        if (allHold(sorted.values, config)) {
                            Object[] row = new Object[width + sorted.columnIndexes.length];
                            for (int k = 0; k < width; k++) {
                                row[k] = Operators.evaluate(keys.keys[k], config.context, config.encoding);
                            }
                            for (int j = 0; j < sorted.columnIndexes.length; j++) {
                                row[width + j] = tables[sorted.columnIndexes[j]].savePosition();
                            }
                            rows.add(row);
                        }
                    } else {
                        level = descend(cells, level, filter, tables, timer, Integer.MAX_VALUE, false, config);
                    }
                }
            } else {
                if (level == 0) {
                    break;
                }
                level--;
            }
            timer.checkState();
        }
        int[] columns = new int[width];
        for (int k = 0; k < width; k++) {
            columns[k] = k;
        }
        rows.sortByColumns(columns, keys.descending, config.charset);
        for (int i = rows.getSize() - 1; keys.unique && i > 0; i--) {
            Object[] a = (Object[]) rows.getElement(i - 1), b = (Object[]) rows.getElement(i);
            int k = 0;
            while (k < width && ObjectUtil.valuesEqual(a[k], b[k], false)) {
                k++;
            }
            if (k == width) {
                rows.remove(i);
            }
        }
        short size = (short) (8 * sorted.columnIndexes.length);
        sorted.cursor = new IndexKeyWriter(null, 4 + size, 4, null, null, null, size, null, null, timer, config, config.charset);
        byte[] bytes = new byte[4 + size];
        for (int i = 0; i < rows.getSize() && i < cap; i++) {
            Object[] row = (Object[]) rows.getElement(i);
            putLong(bytes, 0, i, 4);
            for (int j = 0; j < sorted.columnIndexes.length; j++) {
                putLong(bytes, 4 + 8 * j, ValueUtil.toLongValue(row[width + j]), 8);
            }
            sorted.cursor.writeRow(bytes, config.context);
        }
        sorted.cursor.finishWrite(config.context);
    }

    private static void putLong(byte[] bytes, int offset, long value, int length) {
        for (int i = length - 1; i >= 0; i--) {
            bytes[offset + i] = (byte) value;
            value >>>= 8;
        }
    }

    /** Puts each table COLUMNS names on the row cached row I of ROWS keeps. */
    private static void seekCachedRow(AbstractTable[] tables, int[] columns, IndexKeyWriter rows, int i) throws SQLException {
        byte[] ids = new byte[8 * columns.length];
        rows.readEntry(i, ids);
        for (int j = 0; j < columns.length; j++) {
            long id = 0;
            for (int b = 0; b < 8; b++) {
                id = id << 8 | ids[8 * j + b] & 0xFF;
            }
            tables[columns[j]].seekByKey(ObjectUtil.wrapLong(id));
        }
    }

    /**
     * Moves a query's cached sorted result ROWS by STEP rows (backward when negative), as the
     * sibling release 005's fetchRowsStep: its tables (COLUMNS) are put on each row passed and only
     * the rows that meet CONDITIONS count; it stops at the end.
     */
    public static void skipCachedRows(int step, AbstractTable[] tables, int[] columns, IndexKeyWriter rows, Object[] conditions, StorageConfig config) throws SQLException {
        int direction = step < 0 ? -1 : 1;
        for (int left = Math.abs(step); left > 0 && rows.move(direction); ) {
            seekCachedRow(tables, columns, rows, rows.getPosition());
            if (allHold(conditions, config)) {
                left--;
            }
        }
    }

    /**
     * Reads up to COUNT rows of a query's cached sorted result into ROWS, as the sibling release
     * 005's fetchSimple: for each cached row its tables are put on their rows and, when the plan's
     * conditions hold, its select values VALUES evaluated (with the row's key after them when the
     * plan keeps one); with none read and OBTAIN, one row of the values.
     */
    public static void fetchCachedBlock(AbstractTable[] tables, Object[] values, ObjectListBase rows, CancelToken timer, CachedStatement plan, int count, boolean obtain, StorageConfig config) throws SQLException {
        int start = rows.size();
        while (rows.size() < count && plan.cursor.move(1)) {
            seekCachedRow(tables, plan.columnIndexes, plan.cursor, plan.cursor.getPosition());
            if (allHold(plan.values, config)) {
                Object[] out = plan.rowValues;
                for (int i = 0; i < values.length; i++) {
                    out[i] = Operators.evaluate(values[i], config.context, config.encoding);
                }
                if (out.length > values.length) {
                    AbstractTable t = tables[plan.columnIndexes[0]];
                    out[values.length] = new FlaggedValue(t.savePosition(), t.hasMore());
                }
                rows.add(out.clone());
            }
            timer.checkState();
        }
        if (rows.size() == start && obtain) {
            Object[] out = plan.rowValues.clone();
            for (int i = 0; i < values.length; i++) {
                out[i] = Operators.evaluate(values[i], config.context, config.encoding);
            }
            rows.add(out);
        }
    }

    /**
     * Opens the row lists of a plan's tables from level START on, as the sibling release 005's
     * fillFromRow: for each table the rows its index conditions give at that level (savedIndexes),
     * narrowed to those that meet its other conditions there (savedAux). With MODE 1003 or 1001 it
     * stops at the first table with no rows; 1003 then marks level START empty too.
     */
    public static void openCursors(ValueCursor[][] cells, int start, ColumnFilter filter, AbstractTable[] tables, CancelToken timer, int mode, int limit, StorageConfig config) throws SQLException {
        for (int r = start; r < tables.length; r++) {
            openCell(cells[r], start, r, tables[r], filter, limit, config);
            timer.checkState();
            if (cells[r][start] != null && cells[r][start].getCount() == 0) {
                if (r != start && mode == 1003) {
                    cells[start][start] = new LongListCursor(new LongList(0L), false, 0);
                }
                if (mode == 1003 || mode == 1001) {
                    return;
                }
            }
        }
    }

    /**
     * The rows of a join of TABLES, as the sibling release 005's loadBatches: a nested walk over
     * the tables, through the row lists of the plan FILTER, gives each table's list of row ids, a
     * row of the join at the same position in each, up to LIMIT rows. Under LEFT (1001) and FULL
     * (1004) a row that no row of the next table meets stands with row id 0 there; under RIGHT
     * (1002) and FULL the second table's rows that no row of the first met follow, with row id 0 in
     * the first.
     */
    static ValueCursor[] loadBatches(int joinType, AbstractTable[] tables, ColumnFilter filter, CancelToken timer, int limit, StorageConfig config) throws SQLException {
        int n = tables.length;
        ValueCursor[][] cells = new ValueCursor[n][n];
        ValueCursor[] rows = new ValueCursor[n];
        long[] ids = new long[n];
        for (int i = 0; i < n; i++) {
            rows[i] = tables[i].getRowIdType() == -5 ? new LongListCursor(new LongList(200L), false, 0) : new ObjectListColumn(new ObjectArrayList(200), false, 0);
        }
        openCursors(cells, 0, filter, tables, timer, joinType, limit, config);
        rewindTable(tables[0], cells[0][0]);
        int level = 0;
        while (rows[0].getCount() < limit) {
            if (advance(tables[level], cells[level][level], 1)) {
                if (accepts(level, tables, filter, config.strict, config)) {
                    ids[level] = tables[level].getNextValue();
                    if (level == n - 1) {
                        addJoinRow(rows, ids);
                    } else {
                        level = descend(cells, level, filter, tables, timer, limit, false, config);
                        ids[level] = 0;
                    }
                }
            } else {
                if (level == 0) {
                    break;
                }
                if ((joinType == 1001 || joinType == 1004) && ids[level] == 0) {
                    addJoinRow(rows, ids);
                }
                level--;
            }
            timer.checkState();
        }
        if (joinType == 1002 || joinType == 1004) {
            java.util.HashSet<Long> met = new java.util.HashSet<>();
            for (long i = 0; i < rows[1].getCount(); i++) {
                met.add(rows[1].getValueAt(i));
            }
            ids[0] = 0;
            rewindTable(tables[1], null);
            while (rows[0].getCount() < limit && advance(tables[1], null, 1)) {
                if (accepts(1, tables, filter, config.strict, config) && !met.contains(tables[1].getNextValue())) {
                    ids[1] = tables[1].getNextValue();
                    addJoinRow(rows, ids);
                }
                timer.checkState();
            }
        }
        return rows;
    }

    private static void addJoinRow(ValueCursor[] rows, long[] ids) {
        for (int i = 0; i < rows.length; i++) {
            rows[i].addRaw(ids[i]);
        }
    }

    /**
     * The row list of table ROW at level COL: the one of the level before narrowed by each index
     * condition, then by the table's other conditions there (the last table's own ones are tested
     * as its rows are read), at most LIMIT (times 10000 while that fits) rows.
     */
    private static void openCell(ValueCursor[] cursors, int col, int row, AbstractTable target, ColumnFilter filter, int limit, StorageConfig config) throws SQLException {
        if (limit < 214748) {
            limit *= 10000;
        }
        cursors[col] = col > 0 ? cursors[col - 1] : null;
        int[] ids = filter.savedIndexes[col][row];
        if (ids != null) {
            for (int i = 0; i < ids.length && (cursors[col] == null || cursors[col].getCount() != 0); i++) {
                ValueCursor prev = cursors[col];
                cursors[col] = target.openQuery((ComparisonNode) filter.values[ids[i]], config.context);
                if (prev != null) {
                    cursors[col] = prev.getCount() == 0 || cursors[col] == null ? new LongListCursor(new LongList(0L), false, 0) : intersect(prev, cursors[col]);
                }
            }
        }
        if (filter.savedAux[col][row] != null && (col != row || col < filter.savedAux.length - 1)) {
            ValueCursor prev = cursors[col];
            cursors[col] = target.getRowIdType() == -5 ? new LongListCursor(new LongList(1000L), false, 0) : new ObjectListColumn(new ObjectArrayList(1000), false, 0);
            rewindTable(target, prev);
            while (advance(target, prev, 1) && cursors[col].getCount() < limit) {
                if ((config.lockOnRead || !target.hasMore()) && filter.matches(col, row, config.context, config.encoding)) {
                    cursors[col].addField(target);
                }
            }
        }
    }

    /**
     * Steps a nested walk one table deeper: the row lists of the next level opened (mode 1003) and
     * its table put before its first row, or after its last when BACKWARD; the new level.
     */
    private static int descend(ValueCursor[][] cells, int level, ColumnFilter filter, AbstractTable[] tables, CancelToken timer, int limit, boolean backward, StorageConfig config) throws SQLException {
        level++;
        openCursors(cells, level, filter, tables, timer, 1003, limit, config);
        if (backward) {
            toEnd(tables[level], cells[level][level]);
        } else {
            rewindTable(tables[level], cells[level][level]);
        }
        return level;
    }

    /** Puts the present row's values of level LEVEL into the plan's values (those it doesn't keep null). */
    private static void readLevel(ResultBuffer plan, int level, Object[] row, StorageConfig config) throws SQLException {
        if (plan.indexes[level] != null) {
            for (int j = 0; j < plan.indexes[level].length; j++) {
                int q = plan.indexes[level][j];
                if (plan.flags == null || !plan.flags[q]) {
                    plan.rowValues[q] = Operators.evaluate(row[q], config.context, config.encoding);
                }
            }
        }
    }

    /**
     * Moves a plan over several tables by STEP rows of its result (backward when negative), as the
     * sibling release 005's fetchRows: a nested walk over the tables, level by level, counting the
     * rows that meet all conditions; it stops early at the end. The level it stands on is kept.
     */
    public static void skipResultRows(int step, AbstractTable[] tables, Object[] row, CancelToken timer, ResultBuffer plan, int max, StorageConfig config) throws SQLException {
        int level = plan.rowCount;
        int direction = step < 0 ? -1 : 1;
        int left = Math.abs(step);
        while (left > 0) {
            if (advance(tables[level], plan.cells[level][level], direction)) {
                if (accepts(level, tables, plan.table, config.strict, config)) {
                    readLevel(plan, level, row, config);
                    if (level == tables.length - 1) {
                        if (allHold(plan.values, config)) {
                            left--;
                        }
                    } else {
                        level = descend(plan.cells, level, plan.table, tables, timer, max, direction < 0, config);
                    }
                }
            } else {
                if (level == 0) {
                    break;
                }
                level--;
            }
            timer.checkState();
        }
        plan.rowCount = level;
    }

    /**
     * The number of rows a plan gives, as the sibling release 005's estimateRowCount: 1 for an
     * aggregate; with WITHFILTER and conditions, the rows counted through the tables (up to the
     * plan's limit, every table rewound before and after), or without tables the widest array
     * value; else the product of the tables' row counts (a product past the int range stays
     * positive and large). A cached result gives its row count.
     */
    public static int countRows(boolean withFilter, AbstractTable[] tables, Object[] row, CancelToken timer, RowBuffer rows, StorageConfig config) throws SQLException {
        if (!(rows instanceof ResultBuffer)) {
            return ((CachedStatement) rows).cursor.getRowCount();
        }
        ResultBuffer plan = (ResultBuffer) rows;
        int size;
        if (plan.lobs != null) {
            size = 1;
        } else if (withFilter && plan.table.values != null) {
            if (tables.length != 0) {
                size = 0;
                int level = 0;
                for (int i = 0; i < tables.length; i++) {
                    rewindTable(tables[i], plan.cells[i][i]);
                }
                while (size < plan.rowNumber) {
                    if (advance(tables[level], plan.cells[level][level], 1)) {
                        if (accepts(level, tables, plan.table, config.strict, config)) {
                            if (level == tables.length - 1) {
                                size++;
                            } else {
                                level = descend(plan.cells, level, plan.table, tables, timer, plan.rowNumber, false, config);
                            }
                        }
                    } else {
                        if (level == 0) {
                            break;
                        }
                        level--;
                    }
                    timer.checkState();
                }
                for (int i = 0; i < tables.length; i++) {
                    rewindTable(tables[i], plan.cells[i][i]);
                }
            } else {
                size = 1;
                readLevel(plan, 0, row, config);
                if (plan.indexes[0] != null) {
                    for (int j = 0; j < plan.indexes[0].length; j++) {
                        Object v = plan.rowValues[plan.indexes[0][j]];
                        if (v instanceof Object[] && size < ((Object[]) v).length) {
                            size = ((Object[]) v).length;
                        }
                    }
                }
            }
        } else {
            size = 1;
            for (int i = 0; i < tables.length; i++) {
                size = (int) (size * (i == 0 && plan.cells[i][i] != null ? plan.cells[i][i].getCount() : tables[i].getRowCount(withFilter)));
            }
        }
        if (size < 0) {
            size = size & 0x7fffffff | 0x10000000;
        }
        return size;
    }
    /** The result row the plan holds now: its values, after the select's values the last table's row and whether it has more. */
    private static Object[] currentRow(ResultBuffer plan, AbstractTable[] tables, int level, Object[] row) throws SQLException {
        if (plan.rowValues.length > row.length) {
            plan.rowValues[row.length] = new FlaggedValue(tables[level].savePosition(), tables[level].hasMore());
        }
        return plan.rowValues.clone();
    }

    /**
     * The last row an aggregate plan gave (ROWS' last) takes its values kept apart (FLAGS) from
     * ROW, or leaves ROWS when the plan's conditions don't hold.
     */
    private static void finishAggregateRow(ObjectListBase rows, Object[] row, ResultBuffer plan, StorageConfig config) throws SQLException {
        if (allHold(plan.values, config)) {
            Object[] last = (Object[]) rows.get(rows.size() - 1);
            for (int x = 0; x < plan.flags.length; x++) {
                if (plan.flags[x]) {
                    last[x] = Operators.evaluate(row[x], config.context, config.encoding);
                }
            }
        } else {
            rows.remove(rows.size() - 1);
        }
    }

    /** An aggregate over no rows: its row, when every value kept apart (FLAGS) is there and has a value. */
    private static void addEmptyAggregateRow(ObjectListBase rows, Object[] row, boolean[] flags, StorageConfig config) {
        Object[] values = new Object[row.length];
        int count = 0;
        for (int i = 0; i < row.length; i++) {
            if (flags[i]) {
                try {
                    values[i] = Operators.evaluate(row[i], config.context, config.encoding);
                    if (row[i] != null) {
                        count++;
                    }
                } catch (SQLException e) {
                    // a value that can't be had keeps the row out
                }
            }
        }
        if (count == row.length) {
            rows.add(values);
        }
    }

    /**
     * The row the plan stands on: fed to its aggregates (lobs), whose one row is added the first
     * time, or added to ROWS when the plan's conditions hold.
     */
    private static void emitRow(ObjectListBase rows, ResultBuffer plan, AbstractTable[] tables, int level, Object[] row, StorageConfig config) throws SQLException {
        if (plan.lobs != null) {
            for (int i = 0; i < plan.lobs.length; i++) {
                plan.lobs[i].accumulate(config.context, config.encoding);
            }
            if (rows.size() == 0) {
                rows.add(plan.rowValues.clone());
            }
        } else if (allHold(plan.values, config)) {
            rows.add(currentRow(plan, tables, level, row));
        }
    }

    /** Ends an aggregate plan's rows that keeps values apart (FLAGS): its row completed, or one over no rows when OBTAIN. */
    private static void closeAggregate(ObjectListBase rows, Object[] row, ResultBuffer plan, boolean obtain, StorageConfig config) throws SQLException {
        if (plan.lobs != null && plan.flags != null) {
            if (rows.size() == 0) {
                if (obtain) {
                    addEmptyAggregateRow(rows, row, plan.flags, config);
                }
            } else {
                finishAggregateRow(rows, row, plan, config);
            }
        }
    }

    /**
     * Reads the plan's next result rows into ROWS until it holds COUNT, as the sibling release
     * 005's fetchBatch: a nested walk over the tables from the level the plan stands on, each row
     * that meets all conditions added with its values (and, after them, the last table's row); an
     * aggregate plan (lobs) feeds each row to its aggregates and gives one row, and with OBTAIN
     * one even over no rows. Without tables the one row of values is given, an array value spread
     * into a row for each element.
     */
    public static void fetchBlock(AbstractTable[] tables, Object[] row, ObjectListBase rows, CancelToken timer, ResultBuffer plan, int count, boolean obtain, StorageConfig config) throws SQLException {
        int level = plan.rowCount;
        if (count <= 1 && plan.lobs != null) {
            count = 2;
        }
        if (tables.length != 0) {
            while (rows.size() < count) {
                if (advance(tables[level], plan.cells[level][level], 1)) {
                    if (accepts(level, tables, plan.table, config.strict, config)) {
                        readLevel(plan, level, row, config);
                        if (level == tables.length - 1) {
                            emitRow(rows, plan, tables, level, row, config);
                        } else {
                            level = descend(plan.cells, level, plan.table, tables, timer, count, false, config);
                        }
                    }
                } else {
                    if (level == 0) {
                        break;
                    }
                    level--;
                }
                timer.checkState();
            }
            closeAggregate(rows, row, plan, obtain, config);
            plan.rowCount = level;
            return;
        }
        int spread = 0;
        if (plan.indexes[level] != null) {
            readLevel(plan, level, row, config);
            for (int j = 0; j < plan.indexes[level].length; j++) {
                Object v = plan.rowValues[plan.indexes[level][j]];
                if (v instanceof Object[] && spread < ((Object[]) v).length) {
                    spread = ((Object[]) v).length;
                }
            }
        }
        emitRow(rows, plan, tables, level, row, config);
        closeAggregate(rows, row, plan, obtain, config);
        if (plan.lobs != null && plan.flags != null) {
            for (int i = 0; i < plan.lobs.length; i++) {
                plan.lobs[i].reset();
            }
        }
        if (spread > 0 && rows.size() > 0) {
            Object[] last = (Object[]) rows.get(rows.size() - 1);
            rows.remove(rows.size() - 1);
            for (int i = 0; i < spread; i++) {
                Object[] copy = last.clone();
                for (int j = 0; j < plan.indexes[level].length; j++) {
                    int c = plan.indexes[level][j];
                    if (last[c] instanceof Object[] && (plan.flags == null || !plan.flags[c])) {
                        Object[] elements = (Object[]) last[c];
                        copy[c] = elements.length > i ? elements[i] : null;
                    }
                }
                rows.add(copy);
            }
        }
    }
    /**
     * Runs a prepared INSERT of one VALUES row for COUNT rows of parameters, as the sibling release
     * 005's insertRows: ROW holds the row's literal values; each parameter row from the
     * statement's present one puts its values SOURCES into the row's columns TARGETS (the row
     * itself when they are all its columns in order) and the row is inserted into the target
     * table. Without TARGETS the same row is inserted COUNT times. RESULT gets an update count of 1
     * for each row inserted, also when one fails; the number inserted.
     */
    public static int bulkInsert(ParamBatch batch, StatementBase smt, ResultHolder result, int count, Object[] row, int[] targets, int[] sources, StorageConfig config) throws SQLException {
        AbstractCursor table = (AbstractCursor) batch.statement.cells[0];
        int i = 0;
        try {
            if (targets != null) {
                com.valsalia.aggregate.RowBuffer params = smt.resultCache;
                boolean whole = batch.columns.length == targets.length;
                for (int k = 0; whole && k < sources.length; k++) {
                    whole = k == sources[k];
                }
                for (; i < count; i++) {
                    Object[] values = params.objectRows[params.rowIndex];
                    if (!whole) {
                        for (int j = 0; j < targets.length; j++) {
                            row[targets[j]] = values[sources[j]];
                        }
                        values = row;
                    }
                    table.evaluate(batch.columns, values, null);
                    params.rowIndex++;
                }
            } else {
                for (; i < count; i++) {
                    table.evaluate(batch.columns, row, null);
                }
            }
        } finally {
            int[] counts = new int[i];
            java.util.Arrays.fill(counts, 1);
            result.widths = counts;
        }
        return i;
    }
    /** Opens the subquery results HOLDER keeps, each over at most MAXROWS rows fetched FETCHSIZE at a time. */
    /**
     * Files table I of a statement under its names in its holder's name map NAMES, as the sibling
     * release 005's registerNames: under its alias when it has one; else the first table of a name
     * keeps the bare name, and a table with a catalog or schema is filed under its qualified name too.
     */
    static void registerNames(ObjectIntHashMap names, AbstractTable table, int i) {
        if (table.getAlias() != null) {
            names.put(table.getAlias(), i);
        } else if (table.getTableName() != null) {
            names.putIfAbsent(table.getTableName(), i);
            if (table.getSchema() != null || table.getCatalog() != null) {
                if (table.getSchema() == null) {
                    names.put(table.getCatalog() + "." + table.getTableName(), i);
                } else if (table.getCatalog() == null) {
                    names.put(table.getSchema() + "." + table.getTableName(), i);
                } else {
                    names.put(table.getCatalog() + "." + table.getSchema() + "." + table.getTableName(), i);
                }
            }
        }
    }

    /**
     * A FROM item's names must be new to its statement, as the sibling release 005's
     * checkDuplicateAlias: an alias, or a table name in the form it is given, already filed in
     * NAMES is error 212992.
     */
    private static void checkDuplicateNames(StatementInfo name, ObjectIntHashMap names) throws SQLException {
        String full;
        if (name.getAlias() != null) {
            if (names.get(name.getAlias()) >= 0) {
                throw ErrorFactory.create("Alias name " + name.getAlias() + " has been declared more than one time in a same statement.", 212992);
            }
            return;
        }
        if (names.get(name.getTableName()) < 0) {
            return;
        }
        if (name.getCatalog() == null && name.getSchema() == null) {
            full = name.getTableName();
        } else if (name.getSchema() == null) {
            full = name.getCatalog() + "." + name.getTableName();
        } else if (name.getCatalog() == null) {
            full = name.getSchema() + "." + name.getTableName();
        } else {
            full = name.getCatalog() + "." + name.getSchema() + "." + name.getTableName();
        }
        if (names.get(full) >= 0) {
            throw ErrorFactory.create("Table " + full + " has been declared more than one time in a same statement.", 212992);
        }
    }

    /**
     * Opens FROM item SRC of a statement of type POSITION as table I of its holder, as the sibling
     * release 005's resolveSource, and files it under its names: a derived table, VALUES list,
     * PIVOT or UNPIVOT is its own table; a join opens its two tables (a join in parentheses whose names
     * are all new to the statement is read as a plain one) and files their names here unless it is
     * one in parentheses with its own name; a table name is opened through the connection, and one the connection
     * can't find (error 212992) is opened as the view of that name when there is one.
     */
    static void openSource(int position, AbstractTable[] tables, int i, Object src, ResourceHolder holder, int type, int level, StorageConfig config) throws SQLException {
        StatementInfo name = (StatementInfo) src;
        checkDuplicateNames(name, holder.cache);
        if (src instanceof JoinTable) {
            JoinTable join = (JoinTable) src;
            tables[i] = join;
            join.open(holder, type, level, config);
            if (join.correlated) {
                boolean inner = true;
                Object[] keys = join.members.cache.keys();
                for (int k = 0; k < keys.length; k++) {
                    if (holder.cache.get(keys[k]) >= 0) {
                        inner = false;
                        break;
                    }
                }
                if (inner) {
                    join.correlated = false;
                }
            }
            if (!join.correlated || join.getAlias() == null) {
                Object[] keys = join.members.cache.keys();
                for (int k = 0; k < keys.length; k++) {
                    holder.cache.putIfAbsent(keys[k], i);
                }
            }
        } else if (src instanceof AbstractTable) {
            tables[i] = (AbstractTable) src;
        } else {
            AbstractConnection conn = holder.handle.connection;
            try {
                tables[i] = conn.openTable(position, name, type, level, true);
            } catch (SQLException ex) {
                if (ex.getErrorCode() != 212992) {
                    throw ex;
                }
                try {
                    String sql = conn.getViewSql(name);
                    if (sql == null) {
                        throw ex;
                    }
                    tables[i] = CachedTableOpener.openTableByName(conn, name, sql);
                } catch (Exception ignored) {
                    throw ex;
                }
            }
        }
        registerNames(holder.cache, tables[i], i);
    }

    /**
     * Plans the subqueries of STATEMENT into its holder RESULT, as the sibling release 005's
     * resolveColumns: the holder takes the statement's subquery results when it has none, and each
     * not yet planned is planned (mode 2) over a derived table of the holder; an EXISTS subquery
     * (operator 1082) is planned as a DISTINCT query, which one row answers.
     */
    static void planSubqueries(AbstractTable source, SqlStatement statement, ResourceHolder result, int level, StorageConfig config) throws SQLException {
        if (statement.nodes != null) {
            if (result.entries == null) {
                result.entries = statement.subqueries;
            }
            for (int i = 0; i < statement.nodes.length; i++) {
                if (result.entries[i].session == null) {
                    SelectIntoOutfile query = statement.nodes[i].statement;
                    if (result.entries[i].operator == 1082) {
                        query.context = ONE;
                    }
                    DerivedTable holder = new DerivedTable(result);
                    result.entries[i].session = openSelect(2, source, query, holder, level, true, config);
                    result.entries[i].correlated = holder.correlated;
                }
            }
        }
    }

    private static final Integer ONE = Integer.valueOf(1);

    /**
     * Joins the FROM items of SOURCE that read other queries to their plans, as the sibling release
     * 005's propagateRefs: a derived table takes the columns of the derived table its subquery
     * result in TARGET was planned over, and that result; a join's tables are joined in turn; a
     * PIVOT or UNPIVOT plans its query, lent TARGET's subquery results.
     */
    static void bindSources(ResourceHolder target, ResourceHolder source, int level, StorageConfig config) throws SQLException {
        for (int i = 0; i < source.cells.length; i++) {
            AbstractTable table = source.cells[i];
            if (table instanceof ResultSetCursor) {
                ResultSetCursor cursor = (ResultSetCursor) table;
                cursor.open((DerivedTable) target.entries[cursor.resultIndex].session.statement, config.charset);
            } else if (table instanceof JoinTable) {
                bindSources(target, ((JoinTable) table).members, level, config);
            } else if (table instanceof PivotQuery) {
                ((PivotQuery) table).runPlan(target, source, level, config);
            } else if (table instanceof IndexResultSet) {
                ((IndexResultSet) table).runPlan(target, source, level, config);
            }
        }
    }

    /** NAME without its first part. */
    private static ColumnRef tail(ColumnRef name) {
        ObjectArrayList parts = new ObjectArrayList(name.getPartCount() - 1);
        for (int i = 1; i < name.getPartCount(); i++) {
            parts.add(name.getPart(i));
        }
        return new ColumnRef(parts, '.');
    }

    /**
     * The column NAME names among the holder's tables, as the sibling release 005's findColumn: a
     * qualified name is looked for in the table its first part names (a join resolves the whole
     * name itself), else each table is asked for it in turn; null when none has it.
     */
    static ColumnValue findColumn(ColumnRef name, ResourceHolder holder) throws SQLException {
        ColumnValue column = null;
        if (name.getPartCount() > 1) {
            int id = holder.cache.get(name.getPart(0));
            if (id >= 0) {
                AbstractTable table = holder.cells[id];
                column = table instanceof JoinTable ? table.findColumn(name) : table.findColumn(tail(name));
            }
        }
        if (column == null) {
            for (int i = 0; i < holder.cells.length; i++) {
                column = holder.cells[i].findColumn(name);
                if (column != null) {
                    return column;
                }
            }
        }
        return column;
    }

    /**
     * Plans query QUERY of statement type TYPE into HOLDER, as the sibling release 005's build2:
     * a compound query plans each of its parts under the holder, with its operators, ORDER BY
     * column numbers and LIMIT; otherwise the FROM items are opened (SOURCE, when given, is the
     * table a subquery of an UPDATE or DELETE may read), its subqueries planned, its derived tables
     * and joins joined and flattened, its select list expanded (* and t.* to the columns), its
     * CONNECT BY read, its WHERE (and, without GROUP BY, HAVING) conditions planned, each select
     * value filed by the last table it reads (those that read none evaluated once), its ORDER BY
     * values kept as the sort keys of a cached result, its TOP and numeric LIMIT/OFFSET folded in
     * and the others bound. HOLD marks a plan that keeps its rows' keys.
     */
    static PreparedResult openSelect(int type, AbstractTable source, SelectIntoOutfile query, WrappedTable holder, int fetchSize, boolean hold, StorageConfig config) throws SQLException {
        if (query.limitClause != null) {
            ObjectArrayList parts = query.limitClause.operands;
            PreparedResult[] children = new PreparedResult[parts.getSize()];
            for (int i = 0; i < children.length; i++) {
                children[i] = openSelect(type, source, (SelectIntoOutfile) parts.getElement(i), new WrappedTable(holder), fetchSize, false, config);
            }
            PreparedResult plan = new PreparedResult(holder, children, query.limitClause.operators);
            plan.parameters = sortKeys(query.charset, children[0].statement, null);
            foldLimit(plan, query, holder);
            return plan;
        }
        if (query.columnSource != null || query.outfile != null || query.conditions != null) {
            throw ErrorFactory.create("SELECT with GROUP BY or INTO is not planned in this release.", 270336);
        }
        if (holder.cells == null) {
            holder.cells = new AbstractTable[query.buffer == null ? 0 : query.buffer.getSize()];
            for (int i = 0; i < holder.cells.length; i++) {
                openSource(query.type, holder.cells, i, query.buffer.getElement(i), holder, 6, fetchSize, config);
            }
        }
        planSubqueries(source, query, holder, fetchSize, config);
        bindSources(holder, holder, fetchSize, config);
        boolean joined = false;
        for (int i = 0; i < holder.cells.length; i++) {
            if (holder.cells[i] instanceof JoinTable) {
                if (query.encodedTable == null) {
                    query.encodedTable = new ObjectArrayList(5);
                }
                ((JoinTable) holder.cells[i]).reduceJoinType(query.encodedTable);
                joined = true;
            }
        }
        if (joined) {
            flattenJoins(holder, null, query.encodedTable);
            if (query.encodedTable.getSize() == 0) {
                query.encodedTable = null;
            }
        }
        ObjectArrayList values = new ObjectArrayList(query.columns.getSize() * 3);
        for (int i = 0; i < query.columns.getSize(); i++) {
            Object item = query.columns.getElement(i);
            if (item instanceof String[]) {
                String[] name = (String[]) item;
                for (int t = 0; t < holder.cells.length; t++) {
                    if (name.length == 1 && holder.cache.get(name[0]) != t) {
                        continue;
                    }
                    for (int c = 0; c < holder.cells[t].getColumnCount(); c++) {
                        values.add(holder.cells[t].columnAt(c));
                    }
                }
                if (name.length == 1 && holder.cache.get(name[0]) < 0) {
                    throw ErrorFactory.create("Can't call the table " + name[0] + " before it is declared.", 212992);
                }
            } else {
                values.add(item);
            }
        }
        holder.values = values.toArray();
        CursorState cell = null;
        if (query.values != null) {
            Object[] args = query.values;
            if (holder.cells.length > 1 || bindReferences(args, 3, holder, 32).length > 1 || bindReferences(args, 4, holder, 32).length > 1) {
                throw ErrorFactory.create("The START WITH initial-condition connect by [nocycle] recurse-condition  can not assign filter condition or join filter condition in multi table.", 270337);
            }
            if (args[0] != null) {
                if (query.encodedTable == null) {
                    query.encodedTable = new ObjectArrayList(5);
                }
                query.encodedTable.add(args[0]);
            }
            if (args[2] == Boolean.TRUE || args[2] == Boolean.FALSE) {
                cell = new CursorState();
                cell.found = args[1] == Boolean.TRUE;
                cell.value = args[2] == Boolean.TRUE ? args[3] : args[4];
                cell.key = args[2] == Boolean.TRUE ? args[4] : args[3];
            }
        }
        if (query.encodedAlias != null) {
            if (query.encodedTable == null) {
                query.encodedTable = new ObjectArrayList(5);
            }
            query.encodedTable.appendAll(query.encodedAlias);
        }
        ColumnFilter filter = planConditions(query.encodedTable, holder, true, type);
        int levels = Math.max(holder.cells.length, 1);
        ObjectArrayList once = new ObjectArrayList(holder.values.length);
        ObjectArrayList[] byLevel = new ObjectArrayList[levels];
        boolean[] aggregates = new boolean[holder.values.length];
        for (int i = 0; i < holder.values.length; i++) {
            int before = holder.order == null ? 0 : holder.order.getSize();
            int[] codes = bindReferences(holder.values, i, holder, 17);
            aggregates[i] = holder.order != null && holder.order.getSize() > before;
            int start = codes[0] == -2147483546 ? 1 : 0;
            int last = codes[codes.length - 1];
            if (codes[start] == -2147483543) {
                last = holder.cells.length == 0 ? 0 : holder.cells.length - 1;
            } else if (codes[start] == -2147483545 || codes[start] == -2147483544) {
                once.add(Integer.valueOf(i));
                continue;
            }
            if (byLevel[last] == null) {
                byLevel[last] = new ObjectArrayList(5);
            }
            byLevel[last].add(Integer.valueOf(i));
        }
        // which values are over aggregates: those are read once the rows are fed to them (finishAggregateRow)
        holder.nulls = aggregates;
        if (holder.order != null && cell != null) {
            throw ErrorFactory.create("The START WITH initial-condition connect by [nocycle] recurse-condition  can not allow aggregate functions.", 270337);
        }
        if (cell != null) {
            bindReferences(new Object[] {cell.key, cell.value}, 0, holder, 32);
            bindReferences(new Object[] {cell.key, cell.value}, 1, holder, 32);
        }
        int[][] ranges = new int[levels][];
        for (int l = 0; l < levels; l++) {
            ranges[l] = toInts(byLevel[l]);
        }
        ResultLayout keys = sortKeys(query.charset, holder, holder);
        if (query.context != null) {
            // DISTINCT: the rows sorted by their ORDER BY keys and then their values, each given once
            ObjectArrayList distinct = new ObjectArrayList(holder.values.length);
            for (int i = 0; i < holder.values.length; i++) {
                distinct.add(holder.values[i]);
            }
            if (keys != null) {
                for (int i = keys.keys.length - 1; i >= 0; i--) {
                    distinct.insert(0, keys.descending[i] ? new Object[] {keys.keys[i]} : keys.keys[i]);
                }
            }
            keys = sortKeys(distinct, holder, holder);
            keys.unique = true;
        }
        // its rows are not locked as they are read (the last flag): as in 005's build2, only a plan
        // without select-value flags locks them, and a select list always has its flags
        PreparedResult plan = new PreparedResult(holder, null, query.outfile, filter, cell, toInts(once), ranges, keys, hold, query.type == 70, 0, Integer.MAX_VALUE, null, (short) 100, false);
        foldLimit(plan, query, holder);
        Object count = holder.order != null && holder.order.getSize() == 1 && holder.values.length == 1 ? holder.order.getElement(0) : null;
        plan.isReadOnly = count != null && ((AggregateFunction) count).getType() == AggregateFunction.COUNT && ((AggregateFunction) count).getValue() == null && filter.values == null
                && (holder.values[0] == count || holder.values[0] instanceof NamedValue && ((NamedValue) holder.values[0]).getValue() == count);
        return plan;
    }

    private static int[] toInts(ObjectArrayList list) {
        if (list == null || list.getSize() == 0) {
            return null;
        }
        int[] a = new int[list.getSize()];
        for (int i = 0; i < a.length; i++) {
            a[i] = ((Integer) list.getElement(i)).intValue();
        }
        return a;
    }

    /**
     * The sort keys of ORDER BY list ORDER over the query HOLDER (a number is a select value; an
     * item wrapped in an array sorts descending), bound to its tables when BIND is given; each of
     * the query's tables is kept by row; null without ORDER BY.
     */
    private static ResultLayout sortKeys(ObjectArrayList order, ResourceHolder holder, WrappedTable bind) throws SQLException {
        if (order == null || order.getSize() == 0) {
            return null;
        }
        WrappedTable query = (WrappedTable) holder;
        ResultLayout keys = new ResultLayout();
        keys.keys = new Object[order.getSize()];
        keys.descending = new boolean[keys.keys.length];
        keys.keyOrder = new int[bind == null ? keys.keys.length : holder.cells.length];
        for (int i = 0; i < keys.keys.length; i++) {
            Object value = order.getElement(i);
            if (value instanceof Object[]) {
                value = ((Object[]) value)[0];
                keys.descending[i] = true;
            }
            if (value instanceof Integer) {
                int n = ((Integer) value).intValue();
                if (bind == null) {
                    keys.keyOrder[i] = n - 1;
                }
                if (n >= 1 && n <= query.values.length) {
                    value = query.values[n - 1];
                }
            }
            keys.keys[i] = value;
            if (bind != null) {
                bindReferences(keys.keys, i, bind, 1);
            }
        }
        for (int i = 0; bind != null && i < keys.keyOrder.length; i++) {
            keys.keyOrder[i] = i;
        }
        return keys;
    }

    /** Folds TOP and the numeric LIMIT/OFFSET of QUERY into PLAN; other limits are bound and evaluated as it runs. */
    private static void foldLimit(PreparedResult plan, SelectIntoOutfile query, ResourceHolder holder) throws SQLException {
        if (query.target instanceof Number && plan.maxRows > ((Number) query.target).intValue()) {
            plan.maxRows = ((Number) query.target).intValue();
        } else if (query.target instanceof Object[]) {
            plan.fetchSize = ((Number) ((Object[]) query.target)[0]).shortValue();
        }
        if (query.names != null) {
            Object[] limit = {query.names[0], query.names[1]};
            if (limit[0] instanceof Number) {
                plan.offset = Math.max(plan.offset, ((Number) limit[0]).intValue());
                limit[0] = null;
            }
            if (limit[1] instanceof Number) {
                plan.maxRows = Math.min(plan.maxRows, ((Number) limit[1]).intValue());
                limit[1] = null;
            }
            if (limit[0] != null || limit[1] != null) {
                bindValues(limit, holder);
                plan.args = limit;
            }
        }
    }

    /**
     * Plans the conditions CONDITIONS (split at AND; none, or a lone TRUE, is no condition; a lone
     * FALSE lets no row through) over the holder's tables, as the sibling release 005's buildPlan
     * and planConditions: each is bound and filed by the tables it reads, under the last of them
     * at the level after the one before it (savedAux, tested on the rows), or, when it reads no
     * table, tested once before the walk (indexes). A comparison of a column of one table with a
     * value that reads no table is answered by the table's index when it has one (savedIndexes,
     * the condition made the table's index condition); with a parameter in the value the table is
     * asked each time the plan is applied (remap) and the plan is marked to be applied again
     * (refresh). REORDER and FLAGS are the order hints of 005, not used here.
     */
    static ColumnFilter planConditions(ObjectArrayList conditions, ResourceHolder holder, boolean reorder, int flags) throws SQLException {
        int count = holder.cells.length;
        ColumnFilter filter = new ColumnFilter();
        filter.savedIndexes = new int[count][count][];
        filter.savedAux = new int[count][count][];
        if (conditions == null || conditions.getSize() == 0) {
            return filter;
        }
        if (conditions.getSize() == 1 && conditions.getElement(0) instanceof Boolean) {
            filter.skipChecks = !((Boolean) conditions.getElement(0)).booleanValue();
            return filter;
        }
        filter.values = conditions.toArray();
        StorageConfig config = holder.handle.connProps;
        for (int i = 0; i < filter.values.length; i++) {
            int[] codes = bindReferences(filter.values, i, holder, 16);
            int start = 0;
            boolean parameter = codes[0] == -2147483546;
            if (parameter) {
                filter.refresh = true;
                start = 1;
            }
            if (start >= codes.length || codes[start] == -2147483545) {
                filter.indexes = ArrayUtil.appendValue(filter.indexes, i);
                continue;
            }
            if (codes[start] == -2147483544) {
                codes[start] = 0;
            } else if (codes[start] == -2147483543) {
                codes = count == 1 ? new int[] {0} : new int[] {count - 2, count - 1};
                start = 0;
            }
            int table = codes[codes.length - 1];
            int lowest = codes.length - 1 > start ? codes[codes.length - 2] + 1 : 0;
            int[][][] clause = filter.savedAux;
            Object operand = filter.values[i] instanceof ColumnSet ? ((ColumnSet) filter.values[i]).operand : null;
            while (operand instanceof NamedValue && !((NamedValue) operand).isUnset()) {
                operand = ((NamedValue) operand).getValue();
            }
            if (codes.length - 1 == start && operand instanceof ColumnValue && sourceIndex((ColumnValue) operand, holder.cells) == table
                    && bindReferences(new Object[] {((ColumnSet) filter.values[i]).value}, 0, holder, 16)[parameter ? 1 : 0] == -2147483545) {
                ColumnSet info = (ColumnSet) filter.values[i];
                AbstractTable t = holder.cells[table];
                if (parameter && lowest == 0) {
                    filter.remap = (int[][]) ArrayUtil.append(filter.remap == null ? new int[0][] : filter.remap, new int[] {table, i});
                    continue;
                }
                String path = BaseTable.toDisplayString(t, info.operand);
                int code = t.resolveIndex(info.opType, path, new Object[] {info.operand, config});
                if (code > 0 && (code & 0x80) == 0) {
                    clause = filter.savedIndexes;
                    filter.values[i] = resolveColumnValue(t, info.opType, info.operand, info.value, path, Operators.typeOf(info.operand), 0);
                }
            }
            clause[lowest][table] = ArrayUtil.appendValue(clause[lowest][table], i);
        }
        return filter;
    }

    /**
     * Binds the names of item INDEX of PARENT (an array or list) to what they name, as the sibling
     * release 005's collectRefIndexes, and gives the positions among the holder's tables of the
     * tables it reads, sorted, with the markers: -2147483546 first when it reads a parameter,
     * -2147483543 alone for one that reads an enclosing query (or a correlated subquery), and
     * -2147483545 for one that reads no table. MODE bit 1 lets it hold an aggregate, bit 32
     * (also) that it is only bound.
     */
    static int[] bindReferences(Object parent, int index, ResourceHolder holder, int mode) throws SQLException {
        Object target = parent instanceof Object[] ? ((Object[]) parent)[index] : ((ObjectArrayList) parent).getElement(index);
        java.util.TreeSet<Integer> codes = new java.util.TreeSet<>();
        resolveReferences(codes, mode, target, holder);
        codes.remove(-2147483548);
        boolean parameter = codes.remove(-2147483546);
        if (codes.remove(-2147483543)) {
            codes.clear();
            codes.add(-2147483543);
        }
        if (codes.isEmpty()) {
            codes.add(-2147483545);
        }
        if (parameter) {
            codes.add(-2147483546);
        }
        int[] result = new int[codes.size()];
        int k = 0;
        for (Integer c : codes) {
            result[k++] = c;
        }
        return result;
    }

    /** The position among the holder's tables of the table COLUMN is read from (in a join, the join's), or -1. */
    private static int sourceIndex(ColumnValue column, AbstractTable[] tables) throws SQLException {
        for (int i = 0; i < tables.length; i++) {
            if (tables[i] == column.getOwnerConnection() || tables[i] instanceof JoinTable && ((JoinTable) tables[i]).members != null && sourceIndex(column, ((JoinTable) tables[i]).members.cells) >= 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Binds the names of EXPR and adds to CODES the tables it reads, as the sibling release 005's
     * resolveExpression: a parameter marker reads the statement's values; a column is found among
     * the tables (error 212992 when it is of none); a name is a session variable, else a column of
     * the tables, else in a subquery a column of the enclosing query (the subquery is then
     * correlated), else without an alias in a prepared statement a named parameter, else error
     * 213249; an aggregate is error 270336 outside a select list (MODE bit 1) or within another
     * aggregate, and is kept among the query's aggregates.
     */
    private static void resolveReferences(java.util.Set<Integer> codes, int mode, Object expr, ResourceHolder holder) throws SQLException {
        if (expr instanceof Parameter) {
            if (holder.handle.resultCache == null) {
                throw ErrorFactory.create("A sql with ? can not run directly.", 213250);
            }
            ((Parameter) expr).setBindings(holder.handle.resultCache);
            codes.add(-2147483546);
        } else if (expr instanceof ColumnValue) {
            int i = sourceIndex((ColumnValue) expr, holder.cells);
            if (i < 0) {
                throw ErrorFactory.create("Invalid cursor name: " + ((ColumnValue) expr).getTable() + ".", 212992);
            }
            codes.add(i);
        } else if (expr instanceof NamedValue) {
            NamedValue ref = (NamedValue) expr;
            if (!ref.isUnset()) {
                resolveReferences(codes, mode, ref.getValue(), holder);
                return;
            }
            Object value = holder.handle.connection.getVariable(ref.getIdent());
            if (value != null) {
                ref.setValue(value);
                return;
            }
            value = findColumn(ref.getIdent(), holder);
            if (value == null && holder instanceof DerivedTable) {
                DerivedTable query = (DerivedTable) holder;
                resolveReferences(new java.util.TreeSet<Integer>(), 0, expr, query.resultList);
                query.correlated = true;
                codes.add(-2147483543);
                return;
            }
            if (value == null && ref.getAlias() == null && holder.handle.resultCache != null) {
                value = holder.handle.getNamedParam(ref.getIdent());
            }
            if (value == null) {
                throw ErrorFactory.create("Invalid column or variable: " + ref + ".", 213249);
            }
            ref.setValue(value);
            resolveReferences(codes, mode, value, holder);
        } else if (expr instanceof FunctionExpression) {
            resolveReferences(codes, mode, ((FunctionExpression) expr).getArguments(), holder);
        } else if (expr instanceof FunctionCall) {
            resolveReferences(codes, mode, ((FunctionCall) expr).getArgs(), holder);
        } else if (expr instanceof ColumnSet) {
            resolveReferences(codes, mode, ((ColumnSet) expr).operand, holder);
            resolveReferences(codes, mode, ((ColumnSet) expr).value, holder);
        } else if (expr instanceof Operation) {
            resolveReferences(codes, mode, ((Operation) expr).operands, holder);
        } else if (expr instanceof AggregateFunction) {
            if (!(holder instanceof WrappedTable)) {
                throw ErrorFactory.create("The aggregate function " + expr + " can only be used in SELECT statement.", 270336);
            } else if ((mode & 4) != 0) {
                throw ErrorFactory.create("The aggregate function " + expr + " is contained in other aggregate function.", 270336);
            } else if ((mode & 1) == 0) {
                throw ErrorFactory.create("The aggregate function " + expr + " can only be used in select-list, HAVING clause, and ORDER BY clause of SELECT statement.", 270336);
            }
            resolveReferences(codes, mode | 4, ((AggregateFunction) expr).getValue(), holder);
            codes.add(-2147483548);
            WrappedTable query = (WrappedTable) holder;
            if (query.order == null) {
                query.order = new ObjectArrayList(5);
            }
            if (!query.order.contains(expr)) {
                query.order.add(expr);
            }
        } else if (expr instanceof SubqueryResult) {
            if (((SubqueryResult) expr).correlated) {
                codes.add(-2147483543);
            }
        } else if (expr instanceof Object[]) {
            for (Object o : (Object[]) expr) {
                resolveReferences(codes, mode, o, holder);
            }
        } else if (expr instanceof ObjectArrayList) {
            ObjectArrayList list = (ObjectArrayList) expr;
            for (int i = 0; i < list.getSize(); i++) {
                resolveReferences(codes, mode, list.getElement(i), holder);
            }
        }
    }

    /**
     * Binds the names in a value EXPR of an INSERT or UPDATE to what they name, as the sibling
     * release 005's resolveReferences: a parameter marker reads the statement's parameter values;
     * an unbound name is a session variable, else a column of the holder's tables, else (without an
     * alias, in a prepared statement) a named parameter, else error 213249; a bound name's value is
     * bound in turn; an aggregate is error 270336.
     */
    static void bindValues(Object expr, ResourceHolder holder) throws SQLException {
        if (expr instanceof Parameter) {
            ((Parameter) expr).setBindings(holder.handle.resultCache);
        } else if (expr instanceof NamedValue) {
            NamedValue ref = (NamedValue) expr;
            if (!ref.isUnset()) {
                bindValues(ref.getValue(), holder);
                return;
            }
            Object value = holder.handle.connection.getVariable(ref.getIdent());
            if (value == null) {
                value = findColumn(ref.getIdent(), holder);
            }
            if (value == null && ref.getAlias() == null && holder.handle.resultCache != null) {
                value = holder.handle.getNamedParam(ref.getIdent());
                bindValues(value, holder);
            }
            if (value == null) {
                throw ErrorFactory.create("Invalid column or variable: " + ref + ".", 213249);
            }
            ref.setValue(value);
        } else if (expr instanceof FunctionExpression) {
            bindValues(((FunctionExpression) expr).getArguments(), holder);
        } else if (expr instanceof FunctionCall) {
            bindValues(((FunctionCall) expr).getArgs(), holder);
        } else if (expr instanceof ColumnSet) {
            bindValues(((ColumnSet) expr).operand, holder);
            bindValues(((ColumnSet) expr).value, holder);
        } else if (expr instanceof Operation) {
            bindValues(((Operation) expr).operands, holder);
        } else if (expr instanceof AggregateFunction) {
            throw ErrorFactory.create("The aggregate function " + expr + " can only be used in SELECT statement.", 270336);
        } else if (expr instanceof Object[]) {
            for (Object o : (Object[]) expr) {
                bindValues(o, holder);
            }
        } else if (expr instanceof ObjectArrayList) {
            ObjectArrayList list = (ObjectArrayList) expr;
            for (int i = 0; i < list.getSize(); i++) {
                bindValues(list.getElement(i), holder);
            }
        }
    }

    /**
     * Plans an INSERT, as the sibling release 005's prepareInsert: its table opened for update as
     * the holder's one table and filed under its names, its subqueries planned; the columns are
     * the table's, or those listed (an unknown one is error 213249; a row id or lock flag column is
     * dropped with its value); the values are the VALUES rows (a single column's list of values is
     * a row for each; a row's width must be the first row's), whose names are bound, or the rows of
     * its query, planned into the holder, or of a parameter holding a result set. A count of values
     * other than the columns' is error 135169.
     */
    static ParamBatch openInsert(boolean updatable, InsertStatement insert, ResourceHolder holder, int fetchSize, StorageConfig config) throws SQLException {
        AbstractCursor table = holder.handle.connection.openUpdatableTable(insert.type, insert.owner, 3, 1, true);
        holder.cells = new AbstractTable[] {table};
        registerNames(holder.cache, table, 0);
        planSubqueries(null, insert, holder, fetchSize, config);
        Column[] columns;
        if (insert.columns == null) {
            columns = new Column[table.getColumnCount()];
            for (int i = 0; i < columns.length; i++) {
                columns[i] = table.getColumn(i, null);
            }
        } else {
            columns = new Column[insert.columns.getSize()];
            int pseudo = 0;
            for (int i = 0; i < columns.length; i++) {
                columns[i] = table.findColumn(new ColumnRef((String) insert.columns.getElement(i)));
                if (columns[i] == null) {
                    throw ErrorFactory.create("Can't find column: " + insert.columns.getElement(i) + " in table " + table.getTableName(), 213249);
                }
                if (columns[i].getOrdinal() <= -16777217) {
                    pseudo++;
                }
            }
            for (int i = 0; pseudo > 0 && i < columns.length; i++) {
                if (columns[i].getOrdinal() <= -16777217 && insert.values instanceof ObjectArrayList) {
                    ObjectArrayList list = (ObjectArrayList) insert.values;
                    if (list.getSize() == 1 && list.getElement(0) instanceof Object[] && ((Object[]) list.getElement(0)).length == columns.length) {
                        list.set(0, ArrayUtil.removeAt((Object[]) list.getElement(0), i));
                    } else if (list.getSize() > i) {
                        list.remove(i);
                    }
                    columns = (Column[]) ArrayUtil.removeAt(columns, i);
                    pseudo--;
                    i--;
                }
            }
        }
        Object[][] rows = null;
        Parameter source = null;
        int count;
        if (insert.values instanceof ObjectArrayList) {
            ObjectArrayList list = (ObjectArrayList) insert.values;
            if (columns.length == 1 && list.getSize() > 1 && !(list.getElement(0) instanceof Object[])) {
                ObjectArrayList single = new ObjectArrayList(list.getSize());
                for (int i = 0; i < list.getSize(); i++) {
                    single.add(new Object[] {list.getElement(i)});
                }
                list = single;
            }
            if (list.getSize() > 0 && list.getElement(0) instanceof Object[]) {
                count = ((Object[]) list.getElement(0)).length;
                if (count == columns.length) {
                    rows = new Object[list.getSize()][];
                    for (int i = 0; i < list.getSize(); i++) {
                        if (!(list.getElement(i) instanceof Object[])) {
                            throw ErrorFactory.create("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (1 - columns.length) + " column-identifier.", 135169);
                        }
                        rows[i] = (Object[]) list.getElement(i);
                        if (rows[i].length != count) {
                            count = rows[i].length;
                            break;
                        }
                    }
                }
            } else {
                count = list.getSize();
                if (count == columns.length) {
                    rows = new Object[1][count];
                    list.copyInto(rows[0]);
                }
            }
            if (count == columns.length) {
                for (int i = 0; i < rows.length; i++) {
                    for (int j = 0; j < count; j++) {
                        bindValues(rows[i][j], holder);
                    }
                }
            }
        } else if (insert.values instanceof SelectIntoOutfile) {
            WrappedTable query = new WrappedTable(holder.handle);
            holder.parts = openSelect(0, table, (SelectIntoOutfile) insert.values, query, fetchSize, true, config);
            count = query.values.length;
        } else {
            source = (Parameter) insert.values;
            source.setBindings(holder.handle.resultCache);
            count = columns.length;
        }
        if (columns.length != count) {
            if (columns.length > count) {
                throw ErrorFactory.create("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (columns.length - count) + " insert-value.", 135169);
            }
            throw ErrorFactory.create("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (count - columns.length) + " column-identifier.", 135169);
        }
        return new ParamBatch(holder, columns, rows, source);
    }

    /**
     * Puts the tables of the joins among the holder's tables in their place, as the sibling
     * release 005's rewriteItems: the name map is filed again, each plain table at its new position,
     * each join adding its own tables and names (and moving conditions between LIST and its own,
     * with JOINS the join it is part of); true when a join changed.
     */
    static boolean flattenJoins(ResourceHolder holder, JoinTable joins, ObjectArrayList list) throws SQLException {
        boolean changed = false;
        ObjectArrayList tables = new ObjectArrayList(holder.cells.length + 5);
        holder.cache.clear();
        for (int i = 0; i < holder.cells.length; i++) {
            AbstractTable table = holder.cells[i];
            if (table instanceof JoinTable) {
                changed |= ((JoinTable) table).flatten(tables, holder.cache, joins, list);
            } else {
                registerNames(holder.cache, table, tables.getSize());
                tables.add(table);
            }
        }
        if (tables.getSize() != holder.cells.length) {
            holder.cells = new AbstractTable[tables.getSize()];
            tables.copyInto(holder.cells);
        }
        return changed;
    }

    /**
     * Whether value I of VALUES (an array or list) is evaluated once: it reads no table
     * (bindReferences, which binds its names, marks it -2147483545).
     */
    private static boolean readsNoTable(Object values, int i, ResourceHolder holder) throws SQLException {
        int[] refs = bindReferences(values, i, holder, 32);
        return refs[refs[0] == -2147483546 ? 1 : 0] == -2147483545;
    }

    /**
     * Plans an UPDATE, as the sibling release 005's prepareUpdateBatch: its first table opened for
     * update, the others opened beside it, its subqueries planned and its derived tables joined; the
     * joins' conditions are reduced into its WHERE conditions, which are planned (a limit on the
     * target's rows is added for an indexed target). Each SET column must be the target's (error
     * 139264 for another table's, a read-only one, or a row id or lock column in a list; 213249 for
     * an unknown name); SET _DeletedFlag=false recalls deleted rows, the lock column takes the lock
     * expression; a column list set from a row of as many values is split into single columns. The
     * values that read no table are evaluated once. The conditions an index answers on the target
     * are marked inverted.
     */
    static UpdatePlan openUpdate(UpdateStatement statement, ResourceHolder holder, int fetchSize, StorageConfig config) throws SQLException {
        AbstractCursor target = holder.handle.connection.openUpdatableTable(statement.type, (StatementInfo) statement.buffer.getElement(0), 3, fetchSize, true);
        holder.cells = new AbstractTable[statement.buffer.getSize()];
        holder.cells[0] = target;
        registerNames(holder.cache, target, 0);
        for (int i = 1; i < holder.cells.length; i++) {
            openSource(statement.type, holder.cells, i, statement.buffer.getElement(i), holder, 6, fetchSize, config);
        }
        AbstractCursor indexed = target.database.getTableHandle() instanceof IndexableTable ? target : null;
        planSubqueries(indexed, statement, holder, fetchSize, config);
        bindSources(holder, holder, fetchSize, config);
        boolean joined = false;
        for (int i = 0; i < holder.cells.length; i++) {
            if (holder.cells[i] instanceof JoinTable) {
                if (statement.values == null) {
                    statement.values = new ObjectArrayList(5);
                }
                ((JoinTable) holder.cells[i]).reduceJoinType(statement.values);
                joined = true;
            }
        }
        if (joined) {
            flattenJoins(holder, null, statement.values);
            if (statement.values.getSize() == 0) {
                statement.values = null;
            }
        }
        ColumnFilter filter = planConditions(statement.values, holder, false, 0);
        if (indexed != null) {
            applyLimit(filter, holder.cells, 0, holder.cells[0].getRowCount(true));
        }
        ObjectArrayList assignments = statement.assignments;
        boolean multiColumn = false;
        Object lock = null;
        boolean recall = false;
        ObjectArrayList columnSets = new ObjectArrayList(assignments.getSize());
        ObjectArrayList bindings = new ObjectArrayList(assignments.getSize());
        int[] once = null;
        int[] perRow = null;
        for (int i = 0; i < assignments.getSize(); i++) {
            Object[] assignment = (Object[]) assignments.getElement(i);
            ObjectArrayList names = (ObjectArrayList) assignment[0];
            Object value = assignment[1];
            ObjectArrayList set = new ObjectArrayList(names.getSize());
            for (int j = 0; j < names.getSize(); j++) {
                ColumnRef name = (ColumnRef) names.getElement(j);
                ColumnValue column = findColumn(name, holder);
                if (column == null) {
                    if (names.getSize() > 1) {
                        throw ErrorFactory.create(name + " can not be used in update batch column list", 139264);
                    }
                    if (!name.isNamed("_DeletedFlag")) {
                        throw ErrorFactory.create("Can't find column: " + name + " in table " + target.getTableName(), 213249);
                    }
                    if (!(value instanceof Boolean) || ((Boolean) value).booleanValue()) {
                        throw ErrorFactory.create("_DeletedFlag can only use false as value to unmark records marked for deletion!", 139264);
                    }
                    recall = true;
                } else if (column.getOwnerConnection() != target) {
                    throw ErrorFactory.create(name + " doesn't belong to " + target, 139264);
                } else if (column.getOrdinal() < 0) {
                    if (names.getSize() > 1) {
                        throw ErrorFactory.create(name + " can not be used in update batch column list", 139264);
                    }
                    if (column.getOrdinal() == -16777218) {
                        lock = value == null ? Boolean.FALSE : value;
                        if (value != null) {
                            bindReferences(new Object[] {value}, 0, holder, 32);
                        }
                    }
                } else if (column.isReadOnly()) {
                    throw ErrorFactory.create(name + " is readonly, and can not be used in update batch column list", 139264);
                } else {
                    set.add(column);
                }
            }
            if (set.getSize() > 1 && value instanceof Object[] && ((Object[]) value).length == set.getSize()) {
                Object[] values = (Object[]) value;
                for (int j = 0; j < set.getSize(); j++) {
                    columnSets.add(new Column[] {(Column) set.getElement(j)});
                    bindings.add(values[j]);
                    if (readsNoTable(values, j, holder)) {
                        once = ArrayUtil.append(once, bindings.getSize() - 1);
                    } else {
                        perRow = ArrayUtil.append(perRow, bindings.getSize() - 1);
                    }
                }
            } else if (set.getSize() > 0) {
                multiColumn |= set.getSize() > 1;
                Column[] columns = new Column[set.getSize()];
                set.copyInto(columns);
                columnSets.add(columns);
                bindings.add(value);
                if (readsNoTable(bindings, bindings.getSize() - 1, holder)) {
                    once = ArrayUtil.append(once, bindings.getSize() - 1);
                } else {
                    perRow = ArrayUtil.append(perRow, bindings.getSize() - 1);
                }
            }
        }
        Object columns;
        if (multiColumn) {
            columns = columnSets.toArray();
        } else if (columnSets.getSize() == 0) {
            columns = Column.EMPTY;
        } else {
            Column[] single = new Column[columnSets.getSize()];
            for (int i = 0; i < single.length; i++) {
                single[i] = ((Column[]) columnSets.getElement(i))[0];
            }
            columns = single;
        }
        int[] ids = filter.savedIndexes[0][0];
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                ((ComparisonNode) filter.values[ids[i]]).inverted = true;
            }
        }
        return new UpdatePlan(holder, filter, lock, columns, bindings.toArray(), once, perRow, recall);
    }

    /**
     * Plans a DELETE, as the sibling release 005's prepareSelect: its table opened for update
     * (statement type 68) as the holder's one table and filed under its names, its subqueries
     * planned, and its WHERE conditions (split at AND) planned over it; the conditions an index
     * answers on the table itself are marked inverted, as an UPDATE's are.
     */
    static DeletePlan openValueList(DeleteStatement node, ResourceHolder holder, int fetchSize, StorageConfig config) throws SQLException {
        holder.cells = new AbstractTable[] {holder.handle.connection.openUpdatableTable(node.type, node.owner, 3, fetchSize, true)};
        registerNames(holder.cache, holder.cells[0], 0);
        planSubqueries(null, node, holder, fetchSize, config);
        ColumnFilter filter = planConditions(Operators.toList(node.condition, 1042), holder, false, 0);
        int[] ids = filter.savedIndexes[0][0];
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                ((ComparisonNode) filter.values[ids[i]]).inverted = true;
            }
        }
        return new DeletePlan(holder, filter);
    }

    /**
     * Loads the rows of the joins among TABLES from FIRST on (JoinTable.prepare), at most LIMIT, as
     * the sibling release 005 does before it walks a query's or an UPDATE's tables.
     */
    private static void prepareJoins(AbstractTable[] tables, int first, int limit, CancelToken timer, StorageConfig config) throws SQLException {
        for (int i = first; i < tables.length; i++) {
            if (tables[i] instanceof JoinTable) {
                ((JoinTable) tables[i]).prepare(limit, timer, config);
            }
        }
    }

    private static void openSubqueries(boolean updatable, ResourceHolder holder, CancelToken timer, HxttStatement st, int maxRows, int fetchSize, StorageConfig config) throws SQLException {
        if (holder.entries != null) {
            for (int i = 0; i < holder.entries.length; i++) {
                holder.entries[i].open(updatable, timer, st, maxRows, fetchSize, config);
            }
        }
    }

    /**
     * Runs a prepared INSERT, as the sibling release 005's executeInsert: the subqueries it keeps
     * are opened; each VALUES row's values are evaluated and the row inserted into the target
     * table, the last with RESULT (which takes the generated key); an INSERT ... SELECT inserts the
     * rows of its query, and a parameter holding a result set those of the result set, which must
     * have a column for each target column (error 135169, as a parameter holding anything else is).
     * The number of rows inserted.
     */
    public static int insert(boolean updatable, ParamBatch batch, CancelToken timer, HxttStatement st, ResultHolder result, StorageConfig config) throws SQLException {
        ResourceHolder holder = batch.statement;
        AbstractCursor table = (AbstractCursor) holder.cells[0];
        openSubqueries(updatable, holder, timer, st, st.getMaxRows(), st.getFetchSize(), config);
        if (batch.rows != null) {
            Object[] values = new Object[batch.rows[0].length];
            int row = 0;
            for (; row < batch.rows.length - 1; row++) {
                Operators.copyArray(batch.rows[row], values, 1, config.charset);
                table.evaluate(batch.columns, values, null);
            }
            Operators.copyArray(batch.rows[row], values, 1, config.charset);
            table.evaluate(batch.columns, values, result);
            return row + 1;
        }
        if (holder.parts != null) {
            ResultSet rows = null;
            try {
                rows = select(updatable, holder.parts, timer, st, st.getMaxRows(), st.getFetchSize(), false, false, config);
                return table.bindResult(batch.columns, rows);
            } finally {
                if (rows != null) {
                    try {
                        rows.close();
                    } catch (SQLException e) {
                        // the insert's own outcome stands
                    }
                }
            }
        }
        Object value = batch.source.evaluate(config.context, config.charset);
        if (!(value instanceof ResultSet)) {
            throw ErrorFactory.create("Insert Grammar Error: a ResultSet as value is exspected.", 135169);
        }
        ResultSet rows = (ResultSet) value;
        int count = rows.getMetaData().getColumnCount();
        if (batch.columns.length > count) {
            throw ErrorFactory.create("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (batch.columns.length - count) + " insert-value.", 135169);
        }
        if (batch.columns.length < count) {
            throw ErrorFactory.create("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (count - batch.columns.length) + " column-identifier.", 135169);
        }
        if (rows instanceof QueryResultSet) {
            ((QueryResultSet) rows).applyTableLock(table);
        }
        if (rows.getType() != ResultSet.TYPE_FORWARD_ONLY) {
            rows.beforeFirst();
        }
        return table.bindResult(batch.columns, rows);
    }
    /** The row ids the index conditions of the first table (savedIndexes[0][0]) give, intersected; null when it has none. */
    private static ValueCursor firstTableRows(AbstractTable table, ColumnFilter filter, StorageConfig config) throws SQLException {
        int[] ids = filter.savedIndexes[0][0];
        ValueCursor rows = null;
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                ValueCursor next = table.openQuery((ComparisonNode) filter.values[ids[i]], config.context);
                rows = rows == null ? next : intersect(rows, next);
            }
        }
        return rows;
    }

    /**
     * Runs a planned DELETE, as the sibling release 005's countMatchingRows: the subqueries it
     * keeps are opened and, unless its conditions can't hold, the target table's rows are read
     * (through the rows its index conditions give) and each that meets the conditions is deleted;
     * with driver type 8 and a full scan the walk steps back after each deleted row. The number of
     * rows deleted.
     */
    public static int delete(boolean updatable, DeletePlan plan, CancelToken timer, HxttStatement st, StorageConfig config) throws SQLException {
        ResourceHolder holder = plan.statement;
        AbstractCursor table = (AbstractCursor) holder.cells[0];
        openSubqueries(updatable, holder, timer, st, st.getMaxRows(), st.getFetchSize(), config);
        int count = 0;
        if (plan.writer.apply(holder, config)) {
            ValueCursor rows = firstTableRows(table, plan.writer, config);
            boolean stepBack = rows == null && config.driverType == 8;
            rewindTable(table, rows);
            while (advance(table, rows, 1)) {
                if (accepts(0, holder.cells, plan.writer, false, config) && table.setReadOnly(true)) {
                    count++;
                    if (stepBack) {
                        advance(table, rows, -1);
                    }
                }
                timer.checkState();
            }
        }
        return count;
    }

    /**
     * Runs a planned UPDATE, as the sibling release 005's runStatementBatch: the subqueries it keeps
     * are opened and, unless its conditions can't hold, a nested walk over its tables finds the rows
     * that meet them; each such row of the target table (the first) takes the new values (the
     * values at OFFSETS evaluated once) and the walk starts again at the first table; with a lock
     * expression the row is locked for the connection's session (or its lock given back when the
     * expression is false), which counts only when no values are set. The number of rows changed.
     */
    public static int update(boolean updatable, UpdatePlan plan, CancelToken timer, HxttStatement st, StorageConfig config) throws SQLException {
        ResourceHolder holder = plan.statement;
        AbstractTable[] tables = holder.cells;
        AbstractCursor target = (AbstractCursor) tables[0];
        int maxRows = st.getMaxRows();
        int count = 0;
        openSubqueries(updatable, holder, timer, st, maxRows, st.getFetchSize(), config);
        if (maxRows == 0) {
            maxRows = Integer.MAX_VALUE;
        }
        prepareJoins(tables, 1, plan.plan.values == null ? maxRows : Integer.MAX_VALUE, timer, config);
        if (plan.plan.apply(holder, config)) {
            Object[] values = new Object[plan.values.length];
            if (plan.offsets != null) {
                for (int m = 0; m < plan.offsets.length; m++) {
                    values[plan.offsets[m]] = Operators.evaluate(plan.values[plan.offsets[m]], config.context, config.encoding);
                }
            }
            ValueCursor[][] cells = new ValueCursor[tables.length][tables.length];
            int level = 0;
            openCursors(cells, level, plan.plan, tables, timer, ResultSet.TYPE_FORWARD_ONLY, maxRows, config);
            rewindTable(tables[level], cells[level][level]);
            while (true) {
                if (advance(tables[level], cells[level][level], 1)) {
                    if (accepts(level, tables, plan.plan, config.strict || level == 0 && plan.ascending, config)) {
                        if (level == tables.length - 1) {
                            if ((plan.value != Column.EMPTY || plan.ascending)
                                    && target.processRow(target.currentKey(), plan.value, values, plan.values, plan.lengths, plan.ascending) != null) {
                                count++;
                                level = 0;
                            }
                            if (plan.key != null) {
                                boolean done = Operators.matches(plan.key, config.context, config.encoding)
                                        ? target.lockKey(st.connection.session, target.currentKey()) != null
                                        : target.matchesKey(st.connection.session, target.currentKey());
                                if (done && plan.value == Column.EMPTY) {
                                    count++;
                                }
                            }
                        } else {
                            level = descend(cells, level, plan.plan, tables, timer, maxRows, false, config);
                        }
                    }
                } else {
                    if (level == 0) {
                        break;
                    }
                    level--;
                }
                timer.checkState();
            }
        }
        return count;
    }
    /** The rows of RS from its present row on, each a copy. */
    private static ObjectArrayList readAll(ResultSet rs) throws SQLException {
        ObjectArrayList rows = new ObjectArrayList(100);
        while (rs.next()) {
            rows.add(((BaseResultSet) rs).getCurrentRow().clone());
        }
        return rows;
    }

    /**
     * Runs a compound query, as the sibling release 005's executeCompound: its parts run in turn;
     * UNION ALL parts without ORDER BY are read one after the other, else the rows are combined in
     * memory by each part's operator (1011 rows not yet there, 1012 all rows, 1013 rows in both,
     * 1014 rows in both, each row of the next part matching one, 1015 rows not in the next part, 1016 all rows
     * equal to one of the next part removed), made unique first where the operator asks, and
     * sorted by the ORDER BY columns.
     */
    private static BaseResultSet compound(boolean keep, PreparedResult plan, CancelToken timer, HxttStatement st, int maxRows, int fetchSize, boolean forUpdate, StorageConfig config) throws SQLException {
        BaseResultSet first = select(keep, plan.children[0], timer, st, maxRows, fetchSize, forUpdate, false, config);
        ObjectArrayList rows = readAll(first);
        for (int i = 1; i < plan.children.length; i++) {
            BaseResultSet next = select(keep, plan.children[i], timer, st, maxRows, fetchSize, forUpdate, false, config);
            ObjectArrayList other = readAll(next);
            next.close();
            boolean unique = i == 1 || !(plan.childIndexes[i - 2] == 1011 || plan.childIndexes[i - 2] == 1013 || plan.childIndexes[i - 2] == 1015);
            switch (plan.childIndexes[i - 1]) {
                case 1011:
                    rows.addAllUnique(unique, other, config.charset);
                    break;
                case 1012:
                    rows.appendAllList(other);
                    break;
                case 1013:
                    rows.intersectWith(unique, other, config.charset);
                    break;
                case 1014:
                    rows.symmetricDifference(other, config.charset);
                    break;
                case 1015:
                    rows.differenceWith(unique, other, config.charset);
                    break;
                case 1016:
                    rows.removeAll(other, config.charset);
                    break;
                default:
                    break;
            }
            timer.checkState();
        }
        if (plan.parameters != null) {
            rows.sortByColumns(plan.parameters.keyOrder, plan.parameters.descending, config.charset);
            timer.checkState();
        }
        MemoryResultSet result = new MemoryResultSet(first.getColumns(), rows, config.charset);
        result.setStatement(st);
        if (first.getWarnings() != null) {
            result.addWarning(first.getWarnings());
        }
        first.close();
        return result;
    }

    /**
     * Adds the rows under KEY of a CONNECT BY, level LEVEL on, as the sibling release 005's
     * connectByRecurse: each row of TABLE whose column (the cell's key) equals KEY, found by its
     * index when it has one, is added with the values of VALUES and its row, then the rows under
     * its own value; a row met twice is a loop, error 5174 unless NOCYCLE (found) is given, which
     * skips it. At most LIMIT rows in all.
     */
    private static void connectBy(CursorState cell, java.util.HashSet<Object> seen, int level, Object key, AbstractTable table, Object[] values, ObjectArrayList rows, CancelToken timer, int limit, StorageConfig config) throws SQLException {
        if (cell.filter != null) {
            cell.filter.setValue(Integer.valueOf(level));
        }
        ValueCursor ids = null;
        if (cell.table != null) {
            cell.table.value = key;
            ids = table.openQuery(cell.table, config.context);
        }
        rewindTable(table, ids);
        while (rows.size() < limit && advance(table, ids, 1)) {
            if ((config.strict || !table.hasMore()) && (ids != null
                    || Operators.evaluate(1036, Operators.evaluate(cell.key, config.context, config.encoding), key, 0, config.charset) == Boolean.TRUE)) {
                Object[] row = new Object[values.length + 1];
                for (int i = 0; i < values.length; i++) {
                    row[i] = Operators.evaluate(values[i], config.context, config.encoding);
                }
                Object id = table.savePosition();
                if (seen.contains(id)) {
                    if (!cell.found) {
                        throw ErrorFactory.create("CONNECT BY loop in user data", 5174);
                    }
                } else {
                    row[values.length] = new FlaggedValue(id, table.hasMore());
                    rows.add(row);
                    seen.add(id);
                    connectBy(cell, seen, level + 1, Operators.evaluate(cell.value, config.context, config.encoding), table, values, rows, timer, limit, config);
                    if (ids == null) {
                        table.seekByKey(id);
                    }
                    if (cell.filter != null) {
                        cell.filter.setValue(Integer.valueOf(level));
                    }
                }
            }
            timer.checkState();
        }
    }

    /**
     * Runs a planned query into its result set, as the sibling release 005's buildQuery: the row
     * cap is the statement's MAXROWS (none for update) narrowed by LIMIT when there is no ORDER BY,
     * OFFSET and LIMIT taken from their expressions when these give a greater offset or a smaller
     * limit; a compound query runs its parts; a query without tables gives its one row of values
     * (into the INTO variables too); else the plan's rows are read through its tables, or through
     * its cached sorted result with ORDER BY, from the offset on, with COUNT(*) over plain tables
     * counted from their row counts and CONNECT BY rows followed down from each root row. A query
     * whose result isn't held releases its tables once its rows are read; one held with KEEP keeps
     * them. More than one row into INTO variables is error 5159.
     */
    public static BaseResultSet select(boolean keep, PreparedResult plan, CancelToken timer, HxttStatement st, int maxRows, int fetchSize, boolean forUpdate, boolean prepareOnly, StorageConfig config) throws SQLException {
        int cap = forUpdate ? 0 : maxRows;
        if (plan.fetchSize == 0 || plan.maxRows == 0) {
            plan.fetchSize = 0;
            cap = plan.maxRows = 0;
        } else if (cap == 0) {
            cap = Integer.MAX_VALUE;
        }
        int offset = plan.offset;
        int limit = plan.maxRows;
        if (plan.args != null) {
            Object v = plan.args[0] == null ? null : Operators.evaluate(plan.args[0], config.context, config.encoding);
            if (v instanceof Number && ((Number) v).intValue() > offset) {
                offset = ((Number) v).intValue();
            }
            v = plan.args[1] == null ? null : Operators.evaluate(plan.args[1], config.context, config.encoding);
            if (v instanceof Number && ((Number) v).intValue() < limit) {
                limit = ((Number) v).intValue();
            }
        }
        if (limit < cap && plan.parameters == null) {
            cap = limit;
        }
        if (plan.children != null) {
            return compound(keep, plan, timer, st, maxRows, fetchSize, forUpdate, config);
        }
        WrappedTable query = (WrappedTable) plan.statement;
        openSubqueries(keep, query, timer, st, maxRows, fetchSize, config);
        if (query.cells.length == 0 && !prepareOnly) {
            com.valsalia.sql.common.ColumnInfo[] columns = ColumnValue.toColumns(query.values, config.charset);
            if (query.order != null) {
                for (int i = 0; i < query.order.size(); i++) {
                    ((AggregateFunction) query.order.get(i)).accumulate(config.context, config.encoding);
                }
            }
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = Operators.evaluate(query.values[i], config.context, config.encoding);
            }
            ObjectArrayList rows = new ObjectArrayList(1);
            rows.add(row);
            MemoryResultSet result = new MemoryResultSet(columns, rows, config.charset);
            result.setStatement(st);
            if (plan.fields != null) {
                for (int i = 0; i < row.length; i++) {
                    plan.fields[i].setValue(ExpressionEvaluator.evaluateAs(plan.fields[i].getSqlType(), row[i], config.context, config.encoding));
                }
            }
            return result;
        }
        ObjectArrayList rows;
        RowBuffer buffer = null;
        boolean hold = plan.isRoot;
        prepareJoins(query.cells, 0, plan.metadata.values == null ? cap : Integer.MAX_VALUE, timer, config);
        boolean any = plan.metadata.apply(query, config);
        if (any) {
            rows = new ObjectArrayList(query.order != null ? 1 : cap != Integer.MAX_VALUE ? (cap > 2000 ? 500 : Math.max(cap, 1)) : 300);
        } else if (plan.isLast) {
            rows = new ObjectArrayList(1);
            hold = false;
            cap = 0;
        } else {
            rows = new ObjectArrayList(10);
        }
        Object[] row = new Object[query.values.length + (hold && !plan.isLast || plan.resultSet != null ? 1 : 0)];
        if (plan.typeCodes != null) {
            for (int j = 0; j < plan.typeCodes.length; j++) {
                row[plan.typeCodes[j]] = Operators.evaluate(query.values[plan.typeCodes[j]], config.context, config.encoding);
            }
        }
        if (any) {
            int fetchLimit = plan.resultSet != null ? cap : query.cells.length == 0 ? Integer.MAX_VALUE : fetchSize;
            if (plan.parameters == null) {
                ResultBuffer plain = new ResultBuffer(plan, query, row, cap, fetchLimit);
                plain.cells = new ValueCursor[query.cells.length][query.cells.length];
                buffer = plain;
            } else {
                CachedStatement sorted = new CachedStatement(plan, query, row, cap, fetchLimit, config.context);
                buffer = sorted;
                if (prepareOnly) {
                    sorted.sourceStatement = new CursorHolder(plan.metadata, plan.parameters);
                } else {
                    executeCached(sorted, plan.metadata, query.cells, plan.parameters, sorted.valueStream, timer, cap, config);
                }
            }
            buffer.blockSize = offset;
            buffer.position = limit;
            buffer.state = plan.fetchSize;
            if (buffer.fetchSize > buffer.position) {
                buffer.fetchSize = buffer.position;
            }
        }
        QueryResultSet result = new QueryResultSet(timer, st, query.cells, query.entries, query.values, rows, plan.forward, config);
        result.setCursorPlan(buffer, plan.resultSet == null);
        if (!prepareOnly) {
            result.applyPlan();
        }
        if (!hold || plan.resultSet != null) {
            if (any) {
                if (buffer instanceof ResultBuffer) {
                    ResultBuffer plain = (ResultBuffer) buffer;
                    if (plan.isReadOnly && (config.strict || query.handle.connProps.driverType != 2)) {
                        int total = 1;
                        for (int j = 0; total > 0; j++) {
                            double n = plain.cells[j][j] == null ? query.cells[j].getRowCount(true) : plain.cells[j][j].getCount();
                            total = (int) (total * n);
                            if (j == query.cells.length - 1) {
                                break;
                            }
                            openCursors(plain.cells, j + 1, plain.table, query.cells, timer, 1003, cap, config);
                        }
                        rows.add(new Object[] {Integer.valueOf(total)});
                    } else {
                        if (buffer.blockSize != 0 && plan.resultSet == null) {
                            skipResultRows(buffer.blockSize, query.cells, query.values, timer, plain, buffer.fetchSize, config);
                        }
                        fetchBlock(query.cells, query.values, rows, timer, plain, buffer.fetchSize, buffer.values == null, config);
                    }
                } else {
                    CachedStatement sorted = (CachedStatement) buffer;
                    if (buffer.blockSize != 0 && plan.resultSet == null) {
                        skipCachedRows(buffer.blockSize, query.cells, sorted.columnIndexes, sorted.cursor, buffer.values, config);
                    }
                    fetchCachedBlock(query.cells, query.values, rows, timer, sorted, buffer.fetchSize, sorted.valueStream != null && buffer.values == null, config);
                }
            }
            if (plan.resultSet != null) {
                ObjectArrayList roots = new ObjectArrayList(rows.size());
                roots.appendAllList(rows);
                rows.clear();
                AbstractTable root = query.cells[0];
                for (int j = 0; j < roots.size(); j++) {
                    Object[] r = (Object[]) roots.get(j);
                    if (root.seekByKey(((FlaggedValue) r[query.values.length]).value)) {
                        rows.add(r);
                        connectBy(plan.resultSet, new java.util.HashSet<Object>(), 2, Operators.evaluate(plan.resultSet.value, config.context, config.encoding), root, query.values, rows, timer, cap, config);
                    }
                }
                if (buffer != null && buffer.blockSize > 0) {
                    rows.removeRange(0, Math.min(buffer.blockSize, rows.size()));
                }
                if (buffer != null && buffer.position < rows.size()) {
                    rows.removeRange(buffer.position, rows.size());
                }
            }
            if (plan.fields != null) {
                if (rows.size() == 1) {
                    for (int j = 0; j < plan.fields.length; j++) {
                        plan.fields[j].setValue(ExpressionEvaluator.evaluateAs(plan.fields[j].getSqlType(), row[j], config.context, config.encoding));
                    }
                } else if (rows.size() > 1) {
                    throw ErrorFactory.create("single-row query returns more than one row for INTO variable[,...]", 5159);
                }
            }
        }
        if (hold) {
            if (keep) {
                result.keepHandles = true;
            } else {
                query.cells = null;
                query.entries = null;
            }
        } else {
            result.reset();
        }
        result.lockRows();
        return result;
    }
}
