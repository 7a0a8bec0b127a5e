/*
 * Parses SQL text once into a RowBucket and keeps its entries as an expression array, beside a
 * parallel array of resource owners. On releaseResources or finalize, those owners are released
 * for the connection id. Parsing borrows an ExpressionCompiler from a static pool shared by all
 * instances and hands it back in a finally block. On a read-only connection, any entry whose type
 * code is neither 62 nor 84 is rejected.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

class CompiledStatement {
	private String sql;
	protected RowBucket parsedStatement;
	protected RecordBase[] expressions;
	protected ResourceOwner[] resources;
	private int connectionId = 0;
	protected transient boolean closed = false;
	private static com.valsalia.global.LinkedDeque parserPool = new com.valsalia.global.LinkedDeque();

	protected String getSql() {
		return sql;
	}

	/**
	 * Returns the whole SQL text, whatever the index.
	 */
	protected String getSqlAt(int index) {
		if (expressions != null && index < expressions.length) {
			return sql;
		}
		return sql;
	}

	void check() throws SQLException {
	}

	protected CompiledStatement(int id, BaseConnection connection, String sqlText) throws SQLException {
		sql = sqlText;
		parsedStatement = CompiledStatement.parse(sqlText, connection.getDatabaseName());
		expressions = new RecordBase[parsedStatement.entries.size()];
		parsedStatement.entries.toArray(expressions);
		// Same length as expressions, so slot i holds the owner for expression i.
		resources = new ResourceOwner[expressions.length];
		for (int i = 0; i < expressions.length; ++i) {
			if (!connection.isReadOnly() || expressions[i].typeCode == 62 || expressions[i].typeCode == 84) continue;
			throw SQLState.SQLException("Error: The database is in read-only mode so that you can only use SELECT sql command, ohterwise please use Connection.setReadOnly(false) first.", 147456);
		}
		connectionId = id;
	}

	protected void finalize() {
		this.releaseResources();
	}

	protected void releaseResources() {
		if (expressions != null) {
			Object lock = expressions;
			// Synchronizes on the expressions array while clearing resources; each non-null owner
			// is released and its slot set to null.
			synchronized (lock) {
				if (resources != null) {
					for (int i = 0; i < resources.length; ++i) {
						if (resources[i] != null) {
							resources[i].release(connectionId);
							resources[i] = null;
						}
					}
					resources = null;
				}
			}
			expressions = null;
		}
	}

	private static RowBucket parse(String sqlText, String databaseName) throws SQLException {
		ExpressionCompiler compiler = CompiledStatement.borrowParser();
		try {
			// Appends CRLF when the text does not already end in CR or LF, so the parser always
			// sees a line end; empty text is passed on unchanged.
			if (sqlText.length() > 0) {
				char last = sqlText.charAt(sqlText.length() - 1);
				if (last != '\r' && last != '\n') {
					sqlText = new StringBuffer().append(sqlText).append("\r\n").toString();
				}
			}
			compiler.init(sqlText.toCharArray(), databaseName);
			RowBucket bucket = (RowBucket) compiler.parse().value;
			return bucket;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw SQLState.SQLException(new StringBuffer().append("Can't parse ").append(sqlText).append("!").toString(), 270337);
		} catch (Error e) {
			e.printStackTrace();
			throw SQLState.SQLException(new StringBuffer().append("Can't parse ").append(sqlText).append("!").toString(), 270337);
		} finally {
			CompiledStatement.returnParser(compiler);
		}
	}

	private static void returnParser(ExpressionCompiler compiler) {
		com.valsalia.global.LinkedDeque pool = parserPool;
		synchronized (pool) {
			// Caps the pool at 1500 parsers; any returned beyond that are dropped.
			if (parserPool.size() < 1500) {
				parserPool.addLast(compiler);
			}
		}
	}

	private static ExpressionCompiler borrowParser() {
		com.valsalia.global.LinkedDeque pool = parserPool;
		synchronized (pool) {
			if (parserPool.size() > 0) {
				return (ExpressionCompiler) parserPool.removeFirst();
			}
		}
		// Built outside the lock, and only when the pool is empty.
		return new ExpressionCompiler();
	}

}
