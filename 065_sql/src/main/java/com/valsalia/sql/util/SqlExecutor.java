package com.valsalia.sql.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Runs one SQL text on a connection and closes what it opened.
 */
public final class SqlExecutor {
    private SqlExecutor() {
    }

    /**
     * Hands every row of the query to the callback, in order.
     */
    public static void execute(Connection conn, String sql, RowCallback callback) throws SQLException {
        Statement s = conn.createStatement();
        try {
            ResultSet rs = s.executeQuery(sql);
            while (rs.next())
                callback.onRow(rs);
            rs.close();
        } finally {
            s.close();
        }
    }

    /**
     * Returns the update count, or -1 when the statement fails.
     */
    public static int execute(Connection conn, String sql) {
        try {
            Statement s = conn.createStatement();
            try {
                return s.executeUpdate(sql);
            } finally {
                s.close();
            }
        } catch (SQLException e) {
            return -1;
        }
    }
}
