package com.valsalia.sql;

import com.valsalia.concurrent.FileConfig;
import com.valsalia.data.TableSource;
import com.valsalia.global.OptionMap;
import com.valsalia.global.SQLState;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Runs the requests of parsed statements. closeTable is real. The rest is a plain stand-in: the
 * requests come only from the SQL parser, whose tables are empty in this release, so no request
 * reaches it; each of those methods refuses.
 */
public final class StatementExecutor {
    private StatementExecutor() {
    }

    /** Closes a table cursor; null is ignored. */
    public static void closeTable(TableBase table, int mode) throws SQLException {
        if (table != null) {
            table.closeCursor(mode);
        }
    }

    private static SQLException noParser() {
        return SQLState.SQLException("SQL statements can't run: the SQL parser's tables are empty in this release.", 270337);
    }

    public static InsertPlan buildInsert(Object context, TypedRequest request, QueryAnalyser analyser, int fetchSize, FileConfig config) throws SQLException {
        throw noParser();
    }

    public static SelectPlan buildSelect(int mode, Object parent, SelectRequest request, SelectAnalyser analyser, int fetchSize, boolean readOnly, FileConfig config) throws SQLException {
        throw noParser();
    }

    public static UpdatePlan buildUpdate(UpdateRequest request, QueryAnalyser analyser, int fetchSize, FileConfig config) throws SQLException {
        throw noParser();
    }

    public static DeletePlan buildDelete(ColumnDataRequest request, QueryAnalyser analyser, int fetchSize, FileConfig config) throws SQLException {
        throw noParser();
    }

    public static int executeInsert(Object context, InsertPlan plan, Object[] generatedKeys, FileConfig config) throws SQLException {
        throw noParser();
    }

    public static ResultSet executeSelect(Object context, SelectPlan plan, boolean scroll, FileConfig config) throws SQLException {
        throw noParser();
    }

    public static int executeUpdate(Object context, UpdatePlan plan, boolean longFetch, FileConfig config) throws SQLException {
        throw noParser();
    }

    public static int executeDelete(Object context, DeletePlan plan, boolean longFetch, FileConfig config) throws SQLException {
        throw noParser();
    }

    public static int call(StatementImpl statement, TableSource tables, ArgumentHolder request, FileConfig config) throws SQLException {
        throw noParser();
    }

    public static int setVariables(SetVariablesRequest request, StatementImpl statement, String charset, String collation) throws SQLException {
        throw noParser();
    }

    public static int declareVariable(ChunkHolder request, StatementImpl statement, String charset, String collation) throws SQLException {
        throw noParser();
    }

    public static int applySettings(OptionMap settings, boolean set, StatementImpl statement) throws SQLException {
        throw noParser();
    }
}
