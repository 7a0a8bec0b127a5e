package com.valsalia.sql;

abstract class QueryNode {
	/**
	 * the row values
	 */
	protected Object[] values = null;
	transient short length;
	/**
	 * buffer shared from the StructNode
	 */
	protected transient Object[] buffer = null;
	/**
	 * the shadow of null flags
	 */
	protected transient boolean[] flags;
	/**
	 * the shadow of columnCount
	 */
	protected transient int columnCount;
	/**
	 * the shadow of result set fetch size
	 */
	protected transient int capacity;
	protected transient int offset;
	protected transient int limit;

	/**
	 * flags and buffer are shared with tableQuery, not copied.
	 */
	protected QueryNode(StructNode tableQuery, Object[] tables, int columnCount, int fetchSize) {
		flags = tableQuery.flags;
		buffer = tableQuery.buffer;
		this.values = tables;
		this.columnCount = columnCount;
		// A fetchSize of 0 or less gives a capacity of 1.
		capacity =
				( (fetchSize > 0) ? fetchSize : 1); // at least 1
	}

	protected void finalize() {
		releaseBuffers();
	}

	/**
	 * Drops references only. Shared arrays stay usable by the StructNode.
	 */
	protected void releaseBuffers() {
		flags = null;
		buffer = null;
		values = null;
	}

}
