package com.valsalia.sql;

/**
 * A record a session changed, as ExcelSession.applyFilters hands it to each PendingChanges (missing from
 * the first commit, written from its callers): the row's key and its new data, and the data it
 * had, where known. RowFilterScan reads the pending records' keys and values in place of the
 * table's.
 */
public class FilterRecord {
	public byte[] key;
	public Object value;
	public Object oldValue;

	public FilterRecord(byte[] key, Object value, Object oldValue) {
		this.key = key;
		this.value = value;
		this.oldValue = oldValue;
	}
}
