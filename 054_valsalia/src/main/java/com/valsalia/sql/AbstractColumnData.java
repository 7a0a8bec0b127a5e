/*
 * Base type holding parallel arrays of column type codes and column values.
 */
package com.valsalia.sql;

public abstract class AbstractColumnData implements com.valsalia.global.StringSerializable {

	public int[] columnTypes;  
	public Object[] columnValues = null;

}
