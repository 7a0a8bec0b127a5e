package com.valsalia.util;

/**
 * What a column tells of itself: name, SQL type, size, scale and nullability.
 */
public interface ColumnMetaData {
	String getName();

	int getSqlType();

	int getPrecision();

	int getScale();

	int getNullable();
}
