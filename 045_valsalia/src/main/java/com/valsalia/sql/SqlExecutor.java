package com.valsalia.sql;

import com.valsalia.concurrent.CancelTask;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.DbFile;
import com.valsalia.sql.common.QueryResult;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * Runs the connection's statement plans. Releasing an opened table is the connection's own work;
 * the plans themselves come from the statement engine, which is not in this release, so running
 * one stops with SQLFeatureNotSupportedException.
 */
public class SqlExecutor {
    /** Gives back a table a statement opened (a table handle's statement, closed after msec where positive). */
    public static void releaseTable(Object table, int msec) throws SQLException {
        if (table instanceof StatementBase) {
            ((StatementBase) table).closeStatement(msec);
        }
    }

    private static SQLException unsupported(String what) {
        return new SQLFeatureNotSupportedException(what + " is not supported in this release");
    }

    static void applyRowLimit(Object columns, Object[] tables, int offset, int limit) throws SQLException {
        throw unsupported("A row limit");
    }

    static int batchInsert(InsertPlan plan, PreparedSql sql, BatchInfo batch, int batchSize, Object[] values, int[] indexes,
            int[] types, ConnectionConfig config) throws SQLException {
        throw unsupported("INSERT");
    }

    static int createTable(CreateTableSql statement, PreparedSql sql, CancelTask cancel, JdbcStatement stat, ConnectionConfig config) throws SQLException {
        throw unsupported("CREATE TABLE");
    }

    static int createView(SubqueryNode statement, PreparedSql sql, JdbcStatement stat, ConnectionConfig config) throws SQLException {
        throw unsupported("CREATE VIEW");
    }

    static int copyTable(TableCommand statement, PreparedSql sql, CancelTask cancel, JdbcStatement stat, ConnectionConfig config) throws SQLException {
        throw unsupported("COPY TABLE");
    }

    static int moveTable(TableCommand statement, PreparedSql sql, CancelTask cancel, JdbcStatement stat, ConnectionConfig config) throws SQLException {
        throw unsupported("MOVE TABLE");
    }

    static int setTableLock(Object table, boolean lock, AbstractConnection connection) throws SQLException {
        throw unsupported(lock ? "LOCK TABLE" : "UNLOCK TABLE");
    }

    static int executeInsert(boolean reusable, InsertPlan plan, CancelTask cancel, JdbcStatement stat, BatchInfo batch, ConnectionConfig config) throws SQLException {
        throw unsupported("INSERT");
    }

    static QueryResult executeSelect(boolean reusable, SelectPlan plan, CancelTask cancel, JdbcStatement stat, int maxRows, int fetchSize,
            boolean scrollable, boolean updatable, ConnectionConfig config) throws SQLException {
        throw unsupported("SELECT");
    }

    static void exportText(QueryResult result, DbFile file, SqlOptions options, ConnectionConfig config) throws SQLException {
        throw unsupported("SELECT INTO OUTFILE");
    }

    static void exportXml(QueryResult result, DbFile file, SqlOptions options, ConnectionConfig config) throws SQLException {
        throw unsupported("SELECT INTO OUTFILE");
    }

    static int executeUpdate(boolean reusable, UpdatePlan plan, CancelTask cancel, JdbcStatement stat, ConnectionConfig config) throws SQLException {
        throw unsupported("UPDATE");
    }

    static int executeDelete(boolean reusable, DeletePlan plan, CancelTask cancel, JdbcStatement stat, ConnectionConfig config) throws SQLException {
        throw unsupported("DELETE");
    }

    static int executeSet(SetStatement statement, PreparedSql sql, int mode, String encoding) throws SQLException {
        throw unsupported("SET");
    }

    static int executeDeclare(DeclareStatement statement, PreparedSql sql, int mode, String encoding) throws SQLException {
        throw unsupported("DECLARE");
    }
}
