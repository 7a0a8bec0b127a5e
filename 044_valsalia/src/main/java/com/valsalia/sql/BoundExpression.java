/*
 * Expression record with type code 61 that holds a qualified column, a parameter list and a value,
 * with no behaviour of its own.
 */
package com.valsalia.sql;

class BoundExpression extends RecordBase {
	protected com.valsalia.sql.common.QualifiedName column;
	protected com.valsalia.global.ObjectList parameters;
	protected Object value;

	protected BoundExpression(com.valsalia.sql.common.QualifiedName column, com.valsalia.global.ObjectList parameters, Object value) {
		typeCode = 61;
		this.column = column;
		this.parameters = parameters;
		this.value = value;
	}

}
