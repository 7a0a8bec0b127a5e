package com.valsalia.sql.access;

import com.valsalia.sql.TypedColumn;
import com.valsalia.sql.common.ColumnInfo;

import java.sql.ResultSetMetaData;

/**
 * The definition of a column of an Access table as its header stores it: the Access type code,
 * column number, offsets of its fixed and variable data, its flags and the attributes they give.
 * Written from its callers (AccessColumn reads one from the header bytes, fills one from a column
 * that is to be created, and binds a column of a result to one).
 */
class ColumnDef extends ColumnInfo {
	private static final long serialVersionUID = 1L;

	byte typeCode;
	int columnNumber;
	int variableOffset;
	int columnIndex;
	byte flags;
	boolean fixedLength;
	boolean textual;
	boolean attributeFlag;
	boolean longData;
	int fixedOffset;
	/** The table definition that holds the column. */
	Object owner;
	private String name;
	private int nullable = ResultSetMetaData.columnNullableUnknown;

	void setName(String name) {
		this.name = name;
	}

	void setNullable(int nullable) {
		this.nullable = nullable;
	}

	/** Takes the attributes, name and nullability of a column that is to be created. */
	void assign(TypedColumn col) {
		copyFrom(col);
		name = col.getColumnName();
		nullable = col.nullable ? ResultSetMetaData.columnNullable : ResultSetMetaData.columnNoNulls;
	}

	/**
	 * The name a column selected by expression is listed under: the expression when one is given,
	 * else the column's own name.
	 */
	String resolveName(String expression) {
		return expression != null ? expression : name;
	}
}
