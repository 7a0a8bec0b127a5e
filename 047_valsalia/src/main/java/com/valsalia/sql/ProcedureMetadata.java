package com.valsalia.sql;

/**
 * A stored query as a procedure: its SQL text, the count of its parameters and whether it returns
 * a result set. Its string form is its text, which CachedTable caches its result under, and the
 * text is what getProcedures shows as its remarks. Written from AccessDatabase2 (which builds one
 * from a saved query), AbstractConnection, AccessDatabaseMetaData and CallableStatementImpl.
 */
public class ProcedureMetadata {
	private final String sql;
	private final int parameterCount;
	private final boolean returnsResult;
	public final String remarks;

	public ProcedureMetadata(String sql, int parameterCount, boolean returnsResult) {
		this.sql = sql;
		this.parameterCount = parameterCount;
		this.returnsResult = returnsResult;
		this.remarks = sql;
	}

	public int getParameterCount() {
		return parameterCount;
	}

	public boolean returnsResult() {
		return returnsResult;
	}

	public String toString() {
		return sql;
	}
}
