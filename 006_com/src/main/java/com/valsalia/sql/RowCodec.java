package com.valsalia.sql;

/**
 * An index plan: the column numbers of an index key with the values sought in them, written into
 * a condition's SQL key by appendTo.
 */
public abstract class RowCodec {
	public int[] columnNos;
	public Object[] params;

	public abstract StringBuffer appendTo(StringBuffer buf);
}
