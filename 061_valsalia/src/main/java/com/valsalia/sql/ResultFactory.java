package com.valsalia.sql;

import com.valsalia.expr.ExternalSorter;
import com.valsalia.expr.RowSource;
import com.valsalia.global.IntList;
import com.valsalia.global.NameIndexMap;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.RowCache;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.AbstractResultSet;
import com.valsalia.sql.common.ConnectionInfo;
import com.valsalia.sql.text.TextIndexSet;
import com.valsalia.storage.DatabaseConfig;

import java.sql.SQLException;
import java.util.Properties;

/**
 * The engine's entry points, found in no file, written from their callers with only the members
 * they call.
 */
public class ResultFactory {

    /**
     * The settings of a connection to a URL of the driver of driverType: the URL's row among the
     * rows naming that driver's class gives the driver type (hxtt:text 4, hxtt:csv 6), and the
     * rest of the URL after its prefix is the database path.
     */
    public static DatabaseConfig openConnectionConfig(int driverType, String url, Properties props)
            throws SQLException {
        String driverClass = SQLState.Driver_Infos[driverType][2];
        for (int i = 0; i < SQLState.Driver_Infos.length; i++) {
            String prefix = SQLState.Driver_Infos[i][1];
            if (SQLState.Driver_Infos[i][2].equals(driverClass)
                    && url.regionMatches(true, 0, prefix, 0, prefix.length())) {
                return new DatabaseConfig(i, url, props, url.substring(prefix.length()));
            }
        }
        throw SQLState.SQLException("Invalid URL: " + url, 0x08001);
    }

    /**
     * The records two index cursors both hold, under the key, in the order of the first, with the
     * first's limit: a condition joined with the next one (AND) on the same table, as the tables
     * narrow a lookup step by step. The join place the callers pass is not needed for that.
     */
    public static IndexCursor joinIterators(String key, int joinPlace, IndexCursor first,
            IndexCursor second) throws SQLException {
        java.util.BitSet inSecond = new java.util.BitSet();
        second.reset();
        while (second.advance()) {
            inSecond.set(second.getIndex());
        }
        IntList both = new IntList(Math.min(first.getCount(), second.getCount()));
        first.reset();
        while (first.advance()) {
            if (inSecond.get(first.getIndex())) {
                both.add(first.getIndex());
            }
        }
        return new CursorResult(key, both, first.limit);
    }

    /**
     * Closes each table cursor of a statement's resources or a cached result with the status, as
     * releaseCursor does; a cursor that fails to close does not keep the others open, and the
     * callers, which release while closing themselves, are told of no failure.
     */
    public static void releaseAllCursors(AbstractTable2[] tables, int status) {
        for (int i = 0; i < tables.length; i++) {
            try {
                releaseCursor(tables[i], status);
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Lists a table of a statement under its names, its table name and its alias when it has
     * one, at its place in the statement's tables (a join flattening its sides into the list), as
     * a column is looked up qualified by either name.
     */
    public static void registerTableNames(NameIndexMap names, AbstractTable2 table, int index) {
        if (table.getTableName() != null)
            names.put(table.getTableName(), index);
        if (table.getAlias() != null)
            names.put(table.getAlias(), index);
    }

    /**
     * Closes a table cursor with the status (-1 when it is given up); a cursor that was never
     * opened is skipped, as the callers release in a finally block.
     */
    public static void releaseCursor(AbstractTable2 table, int status) throws SQLException {
        if (table != null) {
            table.closeCursor(status);
        }
    }

    /**
     * The plan builders and runners below take the parsed command classes (TargetRequest,
     * ExecuteRequest, ListOp, ObjectRequest and the rest) and the expression trees the parser's
     * actions build. This release's grammar tables are empty, so no statement is ever parsed and
     * none of them is reached with a command: each stops with this error.
     */
    static SQLException needsParser(String step) {
        return SQLState.SQLException("Not supported: " + step
                + " needs a parsed statement, and this driver's SQL grammar tables are empty", 0x42000);
    }

    public static QueryPlan prepareUpdate(ListOp command, StatementResources res, int fetchSize,
            DatabaseConfig config) throws SQLException {
        throw needsParser("UPDATE");
    }

    public static ConditionedRowData prepareSelect(ObjectRequest command, StatementResources res,
            int fetchSize, DatabaseConfig config) throws SQLException {
        throw needsParser("DELETE");
    }

    public static PreparedRowData prepareInsert(int options, TargetRequest command,
            StatementResources res, int fetchSize, DatabaseConfig config) throws SQLException {
        throw needsParser("INSERT");
    }

    public static QueryPlan buildSelectPlan(int level, Object outer, ExecuteRequest command,
            StatementState state, int fetchSize, boolean readOnly, DatabaseConfig config)
            throws SQLException {
        throw needsParser("SELECT");
    }

    public static int executeInsert(int options, PreparedRowData plan, Object[] holder,
            DatabaseConfig config) throws SQLException {
        throw needsParser("INSERT");
    }

    public static int executeUpdate(int options, QueryPlan plan, boolean checkOnly,
            DatabaseConfig config) throws SQLException {
        throw needsParser("UPDATE");
    }

    public static int executeSelect(int options, ConditionedRowData plan, boolean nullFlag,
            DatabaseConfig config) throws SQLException {
        throw needsParser("DELETE");
    }

    public static AbstractResultSet executeSelect(boolean scrollable, QueryPlan plan,
            boolean keepOpen, DatabaseConfig config) throws SQLException {
        throw needsParser("SELECT");
    }

    public static int executeCursor(BaseStatement statement, RowSource row, CursorHolder command,
            DatabaseConfig config) throws SQLException {
        throw needsParser("a cursor statement");
    }

    public static int declareVariable(RequestBase command, BaseStatement statement, String charset,
            String path) throws SQLException {
        throw needsParser("DECLARE");
    }

    public static int setVariableValues(ExportCommand command, BaseStatement statement,
            String charset, String path) throws SQLException {
        throw needsParser("SET");
    }

    public static int executeDelete(ConnectionInfo table, boolean dropTable, BaseStatement statement)
            throws SQLException {
        throw needsParser("DROP");
    }

    public static void checkDefaultExpression(Object expression, RecordRow row, TableBase table,
            ConnectionInfo place) throws SQLException {
        throw needsParser("a column's default expression");
    }

    public static void updateIndexExpressions(RecordRow row, TableBase table, String name,
            TextIndexSet set, IndexFile index, Object keyValue, Object filter) throws SQLException {
        throw needsParser("the key expression of index " + name);
    }

    public static void bindExpressionSlot(int type, AbstractTable2[] tables, int index, Object source,
            StatementState state, int readOnly, int fetchDirection, DatabaseConfig config)
            throws SQLException {
        throw needsParser("a join");
    }

    public static boolean analyzeExpression(IntList tables, Object outer, int level, Object expression,
            Object[] buffer, StatementState state, boolean pushDown) throws SQLException {
        throw needsParser("a join condition");
    }

    public static ConstraintChecker buildQueryPlan(ObjectArrayList conditions, StatementState state,
            boolean readOnly, int level) throws SQLException {
        throw needsParser("a join condition");
    }

    public static IndexedCursor[] computeRowHandles(int joinType, AbstractTable2[] tables,
            ConstraintChecker filter, int mode, boolean sync, DatabaseConfig config)
            throws SQLException {
        throw needsParser("a join");
    }

    static void applyFilters(int[][] positions, int level, ScrollState.Plan plan,
            AbstractTable2[] tables, int op, int maxRows, boolean keepOpen, DatabaseConfig config)
            throws SQLException {
        throw needsParser("a query's conditions");
    }

    static void attachCondition(Object outer, ScrollState.Plan plan, AbstractTable2[] tables,
            RowSetBase summary) throws SQLException {
        throw needsParser("a query's conditions");
    }

    static void bindPlan(RowState state, Object source, AbstractTable2[] tables, Object[] conditions,
            ExternalSorter sorter, int maxRows, boolean keepOpen, ConnectionHandle session,
            int options, String tableName) throws SQLException {
        throw needsParser("a query's plan");
    }

    static int countResultRows(AbstractTable2[] tables, CursorState state, boolean precise)
            throws SQLException {
        throw needsParser("a query's plan");
    }

    static void fetchRows(int count, AbstractTable2[] tables, Object[] fields, ScrollState state,
            int maxRows, boolean keepOpen, DatabaseConfig config) throws SQLException {
        throw needsParser("a query's plan");
    }

    static void fetchRowsInto(AbstractTable2[] tables, Object[] fields, RowCache rows,
            ScrollState state, int count, boolean keepOpen, boolean first, DatabaseConfig config)
            throws SQLException {
        throw needsParser("a query's plan");
    }

    static void fetchNextRows(int count, AbstractTable2[] tables, Object scanState, Object handle,
            Object resumeKey, DatabaseConfig config) throws SQLException {
        throw needsParser("a query's plan");
    }

    static void fetchPreparedRows(AbstractTable2[] tables, Object[] fields, RowCache rows,
            RowState state, int count, boolean first, DatabaseConfig config) throws SQLException {
        throw needsParser("a query's plan");
    }

    static void lockStatement(Object handle) throws SQLException {
        throw needsParser("a query's plan");
    }

    static void moveToEnd(Object handle) throws SQLException {
        throw needsParser("a query's plan");
    }

    static void applyRowLimit(CursorState state, int row) throws SQLException {
        throw needsParser("a query's plan");
    }

    static void setStringParameter(CursorState state, byte[] value, int options, String tableName)
            throws SQLException {
        throw needsParser("a query's plan");
    }

    static void setBinaryParameter(CursorState state, int row, byte[] value) throws SQLException {
        throw needsParser("a query's plan");
    }

    /** A table stands before its first row (-1) or at the row its saved place gives. */
    static void rewind(AbstractTable2 table, int position) throws SQLException {
        table.moveBeforeFirst();
        if (position >= 0)
            table.restoreState(com.valsalia.global.ByteUtil.intToBytes(position));
    }

    /** A table moves from its saved place by count rows, straight to the row it lands on. */
    static void skipRows(AbstractTable2 table, int position, int count) throws SQLException {
        table.restoreState(com.valsalia.global.ByteUtil.intToBytes(position + count));
    }
}
