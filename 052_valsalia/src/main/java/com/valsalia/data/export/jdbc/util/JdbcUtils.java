/*
 * Static JDBC helpers that run queries and updates and close result sets, statements and
 * connections. executeQuery, executeStatementQuery and prepareQuery return an open ResultSet whose
 * Statement the caller must close, for example with closeResultSetAndStatement(rs, true). On
 * failure, executeQuery and prepareQuery close their own statement before rethrowing. query and
 * queryScalar build on executeQuery and close both in finally. The close helpers print and swallow
 * SQLException, so cleanup does not throw it.
 */
package com.valsalia.data.export.jdbc.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class JdbcUtils {
    /**
     * With a null handler the query still executes, but no rows are read before everything is
     * closed. onStart runs once, before the first row.
     */
    public static void query(Connection conn, String sql, RowHandler handler) throws SQLException {
        ResultSet rs = null;
        try {
            rs = executeQuery(conn, sql);
            if (handler != null) {
                handler.onStart(rs);
                while (rs.next()) {
                    handler.onRow(rs);
                }
            }
        } finally {
            closeResultSetAndStatement(rs, true);
        }
    }

    public static Object queryScalar(Connection conn, String sql)
            throws SQLException {
        ResultSet rs = null;
        try {
            rs = executeQuery(conn, sql);
            // No rows gives null, the same result as a first column holding SQL NULL, so callers
            // cannot tell these apart.
            if (!rs.next()) {
                return null;
            }
            return rs.getObject(1);
        } finally {
            closeResultSetAndStatement(rs, true);
        }
    }

    public static ResultSet executeQuery(Connection conn, String sql)
            throws SQLException {
        Statement stmt = conn.createStatement();
        try {
            // Asks the driver for 1000 rows per fetch. prepareQuery uses the same size.
            stmt.setFetchSize(1000);
            return executeStatementQuery(stmt, sql);
        } catch (SQLException | RuntimeException ex) {
            closeStatement(stmt);
            throw ex;
        }
    }

    public static ResultSet prepareQuery(Connection conn, String sql, String[] params) throws SQLException {
        PreparedStatement pst = conn.prepareStatement(sql);
        try {
            // Binds each value as a string at 1-based positions, so params[0] fills the first '?'.
            // A null array throws NullPointerException, which the catch handles by closing the
            // statement and rethrowing.
            for (int i = 0; i < params.length; i++) {
                pst.setString(i + 1, params[i]);
            }
            pst.setFetchSize(1000);
            return pst.executeQuery();
        } catch (SQLException | RuntimeException ex) {
            closeStatement(pst);
            throw ex;
        }
    }

    public static ResultSet executeStatementQuery(Statement stmt, String sql)
            throws SQLException {
        return stmt.executeQuery(sql);
    }

    public static int executeUpdate(Connection conn, String sql)
            throws SQLException {
        Statement stmt = null;
        // finally closes the statement whether the update succeeds or throws. If createStatement
        // itself failed, stmt is null and closeStatement skips it.
        try {
            stmt = conn.createStatement();
            return executeStatementUpdate(stmt, sql);
        } finally {
            closeStatement(stmt);
        }
    }

    public static int executeStatementUpdate(Statement stmt, String sql)
            throws SQLException {
        return stmt.executeUpdate(sql);
    }

    /**
     * Closes only the ResultSet. Its statement stays open.
     */
    public static void closeResultSet(ResultSet rs) {
        closeResultSetAndStatement(rs, false);
    }

    public static void closeResultSetAndStatement(ResultSet rs,
            boolean closeStatement) {
        if (rs != null) {
            Statement stmt = null;
            try {
                // The statement is fetched before rs.close, because JDBC lets getStatement throw
                // once the ResultSet is closed.
                if (closeStatement) {
                    stmt = rs.getStatement();
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            try {
                rs.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            closeStatement(stmt);
        }
    }

    public static void closeStatement(Statement stmt) {
        if (stmt != null) {
            try {
                stmt.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void closeConnection(Connection conn) {
        try {
            // An already closed connection is left alone.
            if (conn != null && !conn.isClosed()) {
                conn.close();
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }
}
