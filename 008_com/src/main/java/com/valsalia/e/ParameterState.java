package com.valsalia.e;

/**
 * The parameter rows of a prepared statement, shared by the statements of one parsed SQL text:
 * per row the flags of each parameter (set, flagged, holding a value) and its value, and the
 * number of rows a batch has added.
 */
public class ParameterState {

	public byte[][] flagRows;

	public Object[][] valueRows;

	public int batchCount;
}
