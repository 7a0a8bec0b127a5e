package com.valsalia.sql;

/**
 * The parameter rows of a prepared statement (missing from the first commit, written from
 * CallableStatementImpl and BaseConnection): each batch row's flags and values, one entry a
 * parameter, and the row being set or run, which a batch moves on by one each run.
 */
public class ParamBuffer {
	public byte[][] data;
	public Object[][] extra;
	public int currentRow;

	public void clear() {
		data = null;
		extra = null;
	}
}
