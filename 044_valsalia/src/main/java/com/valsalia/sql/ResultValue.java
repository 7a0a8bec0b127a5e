package com.valsalia.sql;

/**
 * A statement that only computes an expression, such as "? expression" (typeCode 84,
 * SymbolID.CALCULATE): executeQuery gives its value as a one-row result.
 */
class ResultValue extends RecordBase {
	protected Object expression;

	protected ResultValue(Object expression) {
		this.typeCode = SymbolID.CALCULATE;
		this.expression = expression;
	}
}
