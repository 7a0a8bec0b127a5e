package com.valsalia.sql;

/**
 * A condition with one operator code (type: 1031 to 1037 and the other comparison codes) over the
 * keys, and its values once encoded as index key bytes. Written from the Access index code.
 */
public class QueryResult extends Cursor {
	public int type;
	/** The encoded key(s); null until encoded. */
	public byte[][] values;

	public QueryResult(int type, int[] paramIndexes, Object[] labels) {
		super(paramIndexes, labels);
		this.type = type;
	}
}
