package com.valsalia.sql;

/**
 * A change to one row, as a buffered result set and a lock context hold it until it is written: the
 * row id (below zero for a row appended and not written yet), the row's data before the change (null
 * for an insert) and after it (null for a delete), keyed by its row id.
 */
public class FilterEntry extends FieldValue {

	public final long rowId;

	public Object originalData;

	public FilterEntry(long rowId, Object originalData, Object data) {
		super(Long.valueOf(rowId), data);
		this.rowId = rowId;
		this.originalData = originalData;
	}

	/** Whether the row was appended and has no place in the table yet. */
	public boolean isAppended() {
		return rowId < 0;
	}

	/** The row id. */
	public long getPosition() {
		return rowId;
	}
}
