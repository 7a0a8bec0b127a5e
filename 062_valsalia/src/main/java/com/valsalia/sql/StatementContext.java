package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.global.CacheKey;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.ObjectHashtable;

import java.sql.SQLException;

/**
 * The statements parsed from one SQL text (missing from the first commit, written from
 * BaseConnection, JdbcStatement, CallableStatementImpl and QueryExecutor): each statement and the
 * node it is compiled to for a statement object, the parameter rows a prepared statement sets, and
 * the procedure calls a callable one holds. BaseConnection keeps a finished one for reuse, timed by
 * its ExpiryWorker: a reuse raises the mod count, so the timer lets it go, and one not reused in
 * time is closed.
 */
class StatementContext implements CacheKey {
	protected transient BaseConnection connection;
	protected ConnectionInfo info;
	private String sqlText;
	protected ParseResult resultInfo;
	protected AbstractWriter[] statements;
	/** Whether a prepared statement holds it, which BaseConnection keeps cached when it is full. */
	protected transient boolean scrollable = false;
	protected SqlNode[] resultSets;
	protected ParamBuffer buffer;
	protected ObjectHashtable parameterMap;
	private int modCount;

	protected StatementContext(BaseConnection connection, ParseResult resultInfo, String sqlText) throws SQLException {
		this.connection = connection;
		this.info = connection.getConfig();
		this.resultInfo = resultInfo;
		this.sqlText = sqlText;
		this.statements = new AbstractWriter[resultInfo.statements.size()];
		resultInfo.statements.copyInto(this.statements);
		this.resultSets = new SqlNode[this.statements.length];
	}

	protected String getSqlText() {
		return sqlText;
	}

	/** A statement's own text; past the last statement, or once closed, the whole text. */
	protected String getColumnName(int index) {
		if (statements == null || index >= statements.length)
			return sqlText;
		return statements[index].alias;
	}

	protected void finalize() {
		closeAll(-1);
	}

	/**
	 * The node statement index runs as, compiled once for the statement object that runs it: a
	 * query (62, 63) to a QueryPlan, an insert (61) to a CallNode, an update (64) to an ArrayNode,
	 * a wrapped statement (65) to a WrapperNode; any other statement runs without one (null).
	 */
	protected final synchronized SqlNode getResultSet(int index, JdbcStatement statement) throws SQLException {
		if (resultSets[index] == null) {
			AbstractWriter command = statements[index];
			ResourceHolder holder;
			switch (command.commandType) {
			case 62:
			case 63:
				holder = new ProcedureInfo(this);
				break;
			default:
				holder = new ResourceHolder(this);
				break;
			}
			boolean updatable = statement.getResultSetConcurrency() != 1008;
			try {
				switch (command.commandType) {
				case 62:
				case 63:
					resultSets[index] = QueryExecutor.prepare(0, null, command, (ProcedureInfo) holder,
							statement.getFetchSize(), updatable, info);
					break;
				case 61:
					resultSets[index] = QueryExecutor.prepareCall(scrollable, command, holder, statement.getFetchSize(), info);
					break;
				case 64:
					resultSets[index] = QueryExecutor.prepareArray(command, holder, statement.getFetchSize(), info);
					break;
				case 65:
					resultSets[index] = QueryExecutor.prepareWrapper(command, holder, statement.getFetchSize(), info);
					break;
				default:
					holder.release(-1);
				}
			} catch (SQLException e) {
				holder.release(-1);
				throw e;
			}
		}
		return resultSets[index];
	}

	/**
	 * Releases the compiled nodes, the parameter rows and the procedure calls; a second call does
	 * nothing.
	 */
	protected void closeAll(int level) {
		if (statements == null)
			return;
		statements = null;
		if (resultSets != null) {
			for (int i = 0; i < resultSets.length; i++) {
				if (resultSets[i] != null) {
					resultSets[i].releaseFrom(level);
					resultSets[i] = null;
				}
			}
			resultSets = null;
		}
		if (buffer != null) {
			buffer.clear();
			buffer = null;
		}
		if (parameterMap != null) {
			Object[] holders = parameterMap.values();
			parameterMap.clear();
			parameterMap = null;
			for (int i = 0; i < holders.length; i++)
				((CallableStatementHolder) holders[i]).close();
		}
		connection = null;
	}

	/**
	 * The 1-based index of a named parameter: a procedure call's parameter, shifted by the offset
	 * of the call's first parameter.
	 */
	protected int findParameter(String name) throws SQLException {
		if (parameterMap != null) {
			Object[] keys = parameterMap.keys();
			for (int i = 0; i < keys.length; i++) {
				int offset = ((ProcedureParameter) keys[i]).inParams[0].getIndex();
				CallableStatementHolder holder = (CallableStatementHolder) parameterMap.get(keys[i]);
				try {
					return offset + holder.statement.state.findParameter(name);
				} catch (SQLException notThere) {
				}
			}
		}
		throw ErrorFactory.create("An invalid parameter name " + name, 139299);
	}

	protected synchronized int getModCount() {
		return modCount;
	}

	protected synchronized void incrementModCount() {
		modCount++;
	}

	/** Reused since it was cached (its mod count moved on), so the timer lets it go. */
	public synchronized boolean isBusy(int position) {
		return modCount != position;
	}

	/** Its time is up: closed unless it was reused meanwhile. */
	public synchronized void recycle(int position) {
		if (!isBusy(position))
			closeAll(-1);
	}
}
