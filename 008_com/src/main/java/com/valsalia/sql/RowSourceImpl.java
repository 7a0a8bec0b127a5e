package com.valsalia.sql;

import com.dorlafen.global.ValueConverter;

/**
 * The row a QueryExecutor evaluates conditions and index keys against (its I/O lock, getIoLock): the row id
 * and the row's data that updateRecordValue stands it on, read through the table.
 */
class RowSourceImpl extends BinaryBase {

	/** The row id of the row it stands on. */
	private long rowId;

	RowSourceImpl(QueryExecutor table) {
		super(table);
	}

	/** Stands on the row of the id with its data. */
	void putRecordValue(long rowId, Object data) {
		setValue(rowId, data);
	}

	@Override
	public Object getKey() {
		return ValueConverter.boxLong(rowId);
	}

	@Override
	public void setValue(long rowIndex, Object data) {
		this.rowId = rowIndex;
		this.rowKey = data;
	}
}
