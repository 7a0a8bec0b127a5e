package com.valsalia.data.export.dialect2;

import com.valsalia.data.export.database.dialect2.RowHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Runs metadata queries: the values are bound as parameters, and the result set is closed
 * with its statement.
 */
public final class JdbcUtils {

    private JdbcUtils() {
    }

    public static ResultSet executeQuery(Connection connection, String sql) throws SQLException {
        return executeQuery(connection, sql, new String[0]);
    }

    public static ResultSet executeQuery(Connection connection, String sql, String[] params) throws SQLException {
        PreparedStatement ps = connection.prepareStatement(sql);
        try {
            for (int i = 0; i < params.length; i++) {
                ps.setString(i + 1, params[i]);
            }
            return ps.executeQuery();
        } catch (SQLException e) {
            ps.close();
            throw e;
        }
    }

    /** Hands each row of the query to the handler, then closes the result and its statement. */
    public static void forEachRow(Connection connection, String sql, RowHandler handler) throws SQLException {
        ResultSet rs = executeQuery(connection, sql);
        try {
            while (rs.next()) {
                handler.handleRow(rs);
            }
        } finally {
            close(rs, true);
        }
    }

    /** Closes the result set, and its statement too when closeStatement is set; errors are dropped. */
    public static void close(ResultSet rs, boolean closeStatement) {
        if (rs == null) {
            return;
        }
        try {
            Statement st = closeStatement ? rs.getStatement() : null;
            rs.close();
            if (st != null) {
                st.close();
            }
        } catch (SQLException e) {
            // closing is best effort
        }
    }
}
