package com.valsalia.data.export.model;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Queries and quiet closing of JDBC objects.
 */
public final class JdbcUtil {

    private JdbcUtil() {
    }

    public static ResultSet executeQuery(Connection connection, String sql) throws SQLException {
        Statement statement = connection.createStatement();
        try {
            return statement.executeQuery(sql);
        } catch (SQLException e) {
            close(statement);
            throw e;
        }
    }

    /**
     * Binds the parameters as strings, in order.
     */
    public static ResultSet executePrepared(Connection connection, String sql, String[] parameters)
            throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        try {
            for (int i = 0; i < parameters.length; i++) {
                statement.setString(i + 1, parameters[i]);
            }
            return statement.executeQuery();
        } catch (SQLException e) {
            close(statement);
            throw e;
        }
    }

    /**
     * Runs the query and hands each row to the callback; the result and its statement are closed.
     */
    public static void forEachRow(Connection connection, String sql, RowCallback callback)
            throws SQLException {
        ResultSet rs = executeQuery(connection, sql);
        try {
            while (rs.next()) {
                callback.processRow(rs);
            }
        } finally {
            close(rs, true);
        }
    }

    public static void close(ResultSet rs) {
        closeResultSet(rs);
    }

    /**
     * With closeStatement, the statement that made the result is closed too.
     */
    public static void close(ResultSet rs, boolean closeStatement) {
        if (rs == null) {
            return;
        }
        Statement statement = null;
        try {
            if (closeStatement) {
                statement = rs.getStatement();
            }
        } catch (SQLException e) {
        }
        closeResultSet(rs);
        close(statement);
    }

    public static void closeResultSet(ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
            }
        }
    }

    public static void close(Statement statement) {
        if (statement != null) {
            try {
                statement.close();
            } catch (SQLException e) {
            }
        }
    }
}
