package com.valsalia.sql.common;

/**
 * A column of a result, with the type name it was declared with. Written from its callers
 * (TypedColumn copies its attributes and declared type name); the constructors and index that
 * the result sets use come in with them.
 */
public class ColumnDescriptor extends ColumnInfo {
	protected String declaredTypeName;

	public String getDeclaredTypeName() {
		return declaredTypeName;
	}
}
