package com.valsalia.data;

/**
 * The parameter values of a prepared statement, one row for each set of a batch: each row's
 * values and set-flags, and the row the statement binds now.
 */
public class ParameterBuffer {
	public byte[][] flagRows;
	public Object[][] valueRows;
	public int rowIndex;
}
