package com.syvilia.bridges.ea.core.internal.jdbc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Runs an SQL script: statements end with ';' at the end of a line, lines starting with "--" are
 * comments.
 */
public class SqlScriptRunner {

	private final Connection connection;
	private final boolean stopOnErrors;

	public SqlScriptRunner(Connection connection, boolean stopOnErrors) {
		this.connection = connection;
		this.stopOnErrors = stopOnErrors;
	}

	/**
	 * A failing statement is thrown when stopping on errors, else printed and skipped.
	 */
	public void runScript(Reader reader) throws IOException, SQLException {
		BufferedReader lines = new BufferedReader(reader);
		StringBuilder command = new StringBuilder();
		try (Statement statement = connection.createStatement()) {
			for (String line; (line = lines.readLine()) != null;) {
				String trimmed = line.trim();
				if (trimmed.isEmpty() || trimmed.startsWith("--")) {
					continue;
				}
				if (!trimmed.endsWith(";")) {
					command.append(line).append('\n');
					continue;
				}
				command.append(line, 0, line.lastIndexOf(';'));
				execute(statement, command.toString());
				command.setLength(0);
			}
			if (command.toString().trim().length() > 0) {
				execute(statement, command.toString());
			}
		}
	}

	private void execute(Statement statement, String sql) throws SQLException {
		try {
			statement.execute(sql);
		} catch (SQLException e) {
			if (stopOnErrors) {
				throw new SQLException("Failed: " + sql, e.getSQLState(), e);
			}
			System.err.println("SqlScriptRunner: " + e.getMessage() + " in: " + sql);
		}
	}
}
