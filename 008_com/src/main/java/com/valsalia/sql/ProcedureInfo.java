package com.valsalia.sql;

/**
 * A stored procedure as its database keeps it: the SQL its call runs and the number of parameters
 * it declares.
 */
class ProcedureInfo {

	/** The SQL the procedure runs, prepared as a call for each caller. */
	String params;

	private final int paramCount;

	ProcedureInfo(String params, int paramCount) {
		this.params = params;
		this.paramCount = paramCount;
	}

	int getParamCount() {
		return paramCount;
	}
}
