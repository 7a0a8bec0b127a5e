/*
 * Expression record with type code 134 that holds a qualified column and a list of values, with no
 * behaviour of its own.
 */
package com.valsalia.sql;

class ColumnListExpression extends RecordBase {
	protected com.valsalia.sql.common.QualifiedName column;
	protected com.valsalia.global.ObjectList values;

	protected ColumnListExpression(com.valsalia.sql.common.QualifiedName column, com.valsalia.global.ObjectList values) {
		typeCode = 134;
		this.column = column;
		this.values = values;
	}

}
