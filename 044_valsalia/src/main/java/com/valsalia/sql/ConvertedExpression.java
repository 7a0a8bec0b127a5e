/*
 * Expression record with type code 64 that holds a qualified column and a value list built by
 * ExprUtil.toList from the given value with argument 58.
 */
package com.valsalia.sql;

class ConvertedExpression extends RecordBase {
	protected com.valsalia.sql.common.QualifiedName column;
	protected com.valsalia.global.ObjectList values;

	protected ConvertedExpression(com.valsalia.sql.common.QualifiedName column, Object value) {
		typeCode = 64;
		this.column = column;
		values = com.valsalia.expr.ExprUtil.toList(value, 58);
	}

}
