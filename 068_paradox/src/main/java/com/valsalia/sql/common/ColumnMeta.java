package com.valsalia.sql.common;

/**
 * What a column of a table or result says about itself.
 */
public interface ColumnMeta {
	/** The column's name in the given charset. */
	String decodeValue(String encoding);

	int getSqlType();

	int getColumnSize();

	int getScale();

	boolean isNullable();

	boolean isAutoIncrement();
}
