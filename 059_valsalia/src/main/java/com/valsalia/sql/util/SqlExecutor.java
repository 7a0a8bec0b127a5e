package com.valsalia.sql.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Runs given SQL on a connection.
 */
public class SqlExecutor {

	/** The update count, or -1 when the statement fails. */
	public static int executeUpdate(Connection conn, String sql) {
		Statement st = null;
		try {
			st = conn.createStatement();
			return st.executeUpdate(sql);
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		} finally {
			close(st);
		}
	}

	/** Hands every row of the query's result to the handler. */
	public static void executeQuery(Connection conn, String sql, RowHandler handler) throws SQLException {
		Statement st = conn.createStatement();
		try {
			ResultSet rs = st.executeQuery(sql);
			while (rs.next()) handler.handleRow(rs);
			rs.close();
		} finally {
			close(st);
		}
	}

	private static void close(Statement st) {
		if (st == null) return;
		try {
			st.close();
		} catch (SQLException e) {
		}
	}
}
