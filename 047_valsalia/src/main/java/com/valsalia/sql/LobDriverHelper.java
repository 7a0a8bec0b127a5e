package com.valsalia.sql;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.QueryTimer;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.BaseConnection;
import com.valsalia.sql.common.ResultSetBase;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;

/**
 * Runs the connection's bound statements (AbstractConnection.executeOne and its batch insert):
 * SELECT (and its export into an OUTFILE), INSERT, UPDATE, DELETE, the table and view statements,
 * LOCK and UNLOCK TABLES, variable declarations and assignments, and the row cap of a trial SELECT.
 * They are the statement engine's work, which is not in this release (as the parallel release's
 * SqlExecutor), so each stops with SQLFeatureNotSupportedException. Written from
 * AbstractConnection.
 */
class LobDriverHelper {
	private LobDriverHelper() {
	}

	private static SQLException unsupported(String what) {
		return new SQLFeatureNotSupportedException(what + " needs the statement engine, which is not in this release");
	}

	static void limitRows(SelectCommand.Projection projection, Object[] tables, int offset, int limit) throws SQLException {
		throw unsupported("A row limit");
	}

	static int executeBatchInsert(InsertCommand insert, CompiledSql command, ExecutionContext batch, int count,
			Object[] constants, int[] columns, int[] indexes, ConnectionInfo config) throws SQLException {
		throw unsupported("INSERT");
	}

	static int executeTableCommand(TableCommand node, CompiledSql command, QueryTimer timer, Statement stmt,
			ConnectionInfo config) throws SQLException {
		throw unsupported("A table statement");
	}

	static int executeCreateView(CreateViewCommand node, CompiledSql command, Statement stmt, ConnectionInfo config)
			throws SQLException {
		throw unsupported("CREATE VIEW");
	}

	static int lockTables(ObjectArrayList tables, boolean lock, BaseConnection connection) throws SQLException {
		throw unsupported(lock ? "LOCK TABLES" : "UNLOCK TABLES");
	}

	static int executeInsert(boolean prepared, InsertCommand insert, QueryTimer timer, Statement stmt,
			ExecutionContext batch, ConnectionInfo config) throws SQLException {
		throw unsupported("INSERT");
	}

	static ResultSetBase executeSelect(boolean prepared, SelectCommand select, QueryTimer timer, Statement stmt,
			long maxRows, int fetchSize, boolean scrollable, boolean updatable, ConnectionInfo config) throws SQLException {
		throw unsupported("SELECT");
	}

	static void exportCsv(ResultSetBase result, AbstractFile file, ConnectionSettings settings, ConnectionInfo config)
			throws SQLException {
		throw unsupported("SELECT INTO OUTFILE");
	}

	static void exportXml(ResultSetBase result, AbstractFile file, ConnectionSettings settings, ConnectionInfo config)
			throws SQLException {
		throw unsupported("SELECT INTO OUTFILE");
	}

	static int executeUpdate(boolean prepared, UpdateCommand update, QueryTimer timer, Statement stmt,
			ConnectionInfo config) throws SQLException {
		throw unsupported("UPDATE");
	}

	static int executeDelete(boolean prepared, DeleteCommand delete, QueryTimer timer, Statement stmt,
			ConnectionInfo config) throws SQLException {
		throw unsupported("DELETE");
	}

	static int executeAssignment(AssignmentCommand node, CompiledSql command, int mode, String charset) throws SQLException {
		throw unsupported("SET");
	}

	static int executeDeclare(DeclareCommand node, CompiledSql command, int mode, String charset) throws SQLException {
		throw unsupported("DECLARE");
	}
}
