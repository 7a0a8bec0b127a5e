package com.valsalia.global;

/**
 * The JDBC types a column's text may still have, narrowed as its values are read.
 */
public interface ColumnSource
{
	int size();

	int getType(int i);

	boolean contains(int type);

	void remove(int i);
}
