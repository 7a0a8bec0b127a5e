package com.valsalia.expr;

import java.sql.SQLException;

/**
 * The aggregates of one group as SortBuffer merges equal keys (mode 'D'): each sorted record
 * carries the group's partial aggregate values in totalLength bytes after its key. SortBuffer
 * resets the group, reads the area of every record of the group, writes the merged values into the
 * record it keeps and reads them back when the record is fetched. The aggregate functions that
 * hold the values (AggregateExpr) give the implementation.
 */
public abstract class AggregateGroup
{
	/** Bytes of the aggregate area of a record. */
	public int totalLength;

	/** Starts a new group: the aggregates hold no value. */
	public abstract void reset();

	/** Adds the partial values stored at offset of the record to the group's aggregates. */
	public abstract void readArguments(byte[] record, int offset, int type, String charset)
			throws SQLException;

	/** Stores the group's aggregate values at offset of the record. */
	public abstract void writeResults(byte[] record, int offset, int type, String charset)
			throws SQLException;

	/** Takes the aggregate values stored at offset of a fetched record as the results. */
	public abstract void readResults(byte[] record, int offset, int type, String charset)
			throws SQLException;
}
