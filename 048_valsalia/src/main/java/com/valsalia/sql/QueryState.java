/*
 * Plain holder of public fields for one command: SQL type and text, raw byte data, a label, cached
 * and default values, row and column counts and flags.
 */
package com.valsalia.sql;

/**
 * Command state.
 */
public class QueryState {

	public static final int STATE_NONE = 0;

	public static final int STATE_READY = 1;

	public static final int STATE_CLOSED = 4;

	public int sqlType;

	public byte[]  dataBytes;

	public String sqlText;

	public String label = null;

	public boolean flagged;

	public Object cachedValue;

	public Object defaultValue = null;

	public int  length;
	public byte[] rawData;

	public int rowCount = 0;

	public int columnCount = 0;

	public int flags = 0;
}
