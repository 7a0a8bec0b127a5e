package com.valsalia.sql;

/**
 * A record written to a table (AbstractTable.notifyRecordChanged): its record number, a copy of
 * its bytes, and its bytes before, where known. Written from AbstractTable.
 */
public class RecordChange {
	public final int recordNumber;
	public final byte[] data;
	public final byte[] previous;

	public RecordChange(int recordNumber, byte[] data, byte[] previous) {
		this.recordNumber = recordNumber;
		this.data = data;
		this.previous = previous;
	}
}
