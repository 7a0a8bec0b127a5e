package com.valsalia.sql;

import com.valsalia.expression.Parameter;

/**
 * A stored procedure's call, as a callable statement holds it (missing from the first commit,
 * written from CallableStatementImpl, which runs one through a statement of the procedure's own
 * text, and BaseConnection, which hands command type 149 to it): the procedure's name, the
 * parameters the call passes it, in order, and the parameter its result goes to, null where there
 * is none.
 */
class ProcedureParameter extends AbstractWriter {
	protected String procedureName;
	protected Parameter[] inParams;
	protected Parameter outParam;

	protected ProcedureParameter(String procedureName, Parameter[] inParams, Parameter outParam) {
		this.commandType = 149;
		this.procedureName = procedureName;
		this.inParams = inParams;
		this.outParam = outParam;
	}

	/** The number of parameters the call passes. */
	protected int getCount() {
		return inParams == null ? 0 : inParams.length;
	}
}
