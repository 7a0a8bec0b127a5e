package com.valsalia.sql;

import com.valsalia.global.NameBuilder;

/**
 * The {@code ColumnData} is abstract class responsible from relations
 * of the column types and the column values.
 */
public abstract class ColumnData implements NameBuilder {

    /**
	 * The type of column names.
	 */
	public int[] columnTypes;

    /**
	 * The value of column names.
	 */
	public Object[] columnValues = null;
}
