package com.valsalia.sql;

import com.valsalia.data.ParameterCache;
import com.valsalia.global.Expirable;
import com.valsalia.global.HashBucketBase;
import com.valsalia.global.ObjectTable;
import com.valsalia.sql.common.BaseConnection;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;

/**
 * An SQL text compiled into the statements the connection runs (AbstractConnection.getCommand,
 * which caches it by its text until the connection's sweeper releases it; PreparedStatementImpl
 * shares one, which named it CachedStatement): its parsed statements, each bound to a statement's
 * parameters before it runs (bind), the parameter markers, and the parameter values a prepared
 * statement keeps on it. Binding a parsed statement is the statement engine's work, which is not in
 * this release, so bind stops with SQLFeatureNotSupportedException. Written from AbstractConnection,
 * BaseStatement and PreparedStatementImpl.
 */
class CompiledSql implements Expirable {
	/** The parameter markers of the text: their count, and the current batch row. */
	static final class Parameters {
		final int count;
		/** Per statement, the markers it reads; null when not known. */
		int[][] markers;
		int rowIndex;

		Parameters(int count) {
			this.count = count;
		}
	}

	private final String sql;
	/** The parsed statements; null once released, when the text is parsed again. */
	SqlCommand[] statements;
	/** Each statement as last bound, kept while the command is cached. */
	BoundStatement[] boundStatements;
	/** Whether the bound statements can run again as they are. */
	boolean prepared;
	final Parameters parameters;
	/** A prepared statement's parameter values, one slot a batch entry. */
	ParameterCache parameterCache;
	boolean parameterCacheCreated;
	/** A callable statement's out parameters by name. */
	ObjectTable outParameters;
	/** A callable statement's procedure calls, by the call statement (ProcedureParameter) they run. */
	HashBucketBase procedureCalls;
	private long lastUsed;

	CompiledSql(BaseConnection connection, ParseResult parsed, String sql) {
		this.sql = sql;
		this.statements = new SqlCommand[parsed.statements.size()];
		for (int i = 0; i < statements.length; i++)
			statements[i] = (SqlCommand) parsed.statements.getElement(i);
		this.boundStatements = new BoundStatement[statements.length];
		this.parameters = new Parameters(parsed.type);
		touch();
	}

	/** The 1-based index of a callable statement's parameter of that name. */
	int indexOf(String name) throws SQLException {
		int position = outParameters == null ? -1 : outParameters.indexOf(name);
		if (position < 0)
			throw new SQLException("Parameter " + name + " is not in " + sql);
		return position + 1;
	}

	String getSql() {
		return sql;
	}

	/** The text of statement i: the whole text, as the parse keeps no text of its own a statement. */
	String getSql(int i) {
		return sql;
	}

	/** Marks the command used now (taken from the connection's cache). */
	void touch() {
		lastUsed = System.currentTimeMillis();
	}

	/** The key the connection's sweeper keeps the command under. */
	int getDelay() {
		return 1;
	}

	/** Statement i bound to the parameters of stmt: the statement engine's work, not in this release. */
	BoundStatement bind(int i, Statement stmt) throws SQLException {
		throw new SQLFeatureNotSupportedException("The statement engine is not in this release: " + sql);
	}

	/** Drops the statements (the sweeper's release, or the connection's); the text is parsed again. */
	public void release(int timeout) {
		statements = null;
		boundStatements = null;
	}

	public boolean isIdle(int keyId) {
		return statements == null;
	}

	public boolean isLocked(int keyId) {
		return false;
	}
}
