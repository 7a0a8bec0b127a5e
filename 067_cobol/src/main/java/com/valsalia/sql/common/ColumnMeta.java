package com.valsalia.sql.common;

/**
 * What a result set reports of a column.
 */
public interface ColumnMeta {
	String getName();

	int getSqlType();

	int getByteLength();

	int getPrecision();

	int getScale();
}
