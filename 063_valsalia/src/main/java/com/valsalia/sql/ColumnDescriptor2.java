/*
 * Clause node of type 4 describing one column: its table name, label, value-type list and
 * nullability; nullable is a Boolean object, so it can also be null.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

class ColumnDescriptor2 extends ClauseBase {
	protected com.valsalia.sql.common.QualifiedName table;
	protected String label;
	protected ObjectArrayList valueType;
	protected Boolean nullable;
	protected ColumnDescriptor2(com.valsalia.sql.common.QualifiedName table, String label, ObjectArrayList valueType, Boolean nullable) {
		type = 4;
		this.table = table;
		this.label = label;
		this.valueType = valueType;
		this.nullable = nullable;
	}
}
