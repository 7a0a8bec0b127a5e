package com.valsalia.sql;

import com.valsalia.expr.BoundExpression;

/**
 * A call of a stored procedure (statement type 150, which AbstractConnection runs through
 * CallableStatementImpl.executeProcedure): the procedure's name, the markers of its arguments
 * (inputs, in consecutive slots of the caller's parameter row; null when it takes none) and the
 * marker its result goes to (output, null when there is none). Written from CallableStatementImpl.
 */
class ProcedureParameter extends SqlCommand {
	String procedureName;
	BoundExpression[] inputs;
	BoundExpression output;

	ProcedureParameter() {
		commandType = 150;
	}

	/** The count of arguments the call gives. */
	int getArgumentCount() {
		return inputs == null ? 0 : inputs.length;
	}
}
