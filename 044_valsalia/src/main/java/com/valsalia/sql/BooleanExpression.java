/*
 * Expression record with type code 8 that pairs a qualified column name with a Boolean flag and
 * has no behaviour of its own.
 */
package com.valsalia.sql;

class BooleanExpression extends RecordBase {
	protected com.valsalia.sql.common.QualifiedName column;
	protected Boolean flag;

	protected BooleanExpression(com.valsalia.sql.common.QualifiedName column, Boolean flag) {
		typeCode = 8;
		this.column = column;
		this.flag = flag;
	}

}
