package com.valsalia.data;

/**
 * A prepared statement's parameter values on its compiled SQL (PreparedStatementImpl): a slot a
 * batch entry, each a flags array and a values array of the parameter count, and the batch entry
 * being filled. Written from PreparedStatementImpl.
 */
public class ParameterCache {
	public byte[][] flags;
	public Object[][] values;
	public int batchIndex;
}
