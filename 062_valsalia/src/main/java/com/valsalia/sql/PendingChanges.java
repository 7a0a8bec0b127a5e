package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectHashtable;

import java.sql.SQLException;

/**
 * The changes a table session made while other scans of it were open (missing from the first
 * commit, written from ExcelSession, which makes one when it flushes and hands it every record it
 * changes or removes, and RowFilterScan, which reads through it): each changed record by its key,
 * the changed records in the order they came, and the removed keys. Once the last scan lets it go,
 * the session drops it.
 */
class PendingChanges {
	private final ExcelSession owner;
	private final ObjectArrayList scans = new ObjectArrayList();
	protected final ObjectHashtable changes = new ObjectHashtable(16);
	protected final ObjectArrayList inserts = new ObjectArrayList();
	private final ObjectHashtable removed = new ObjectHashtable(16);

	protected PendingChanges(ExcelSession owner) {
		this.owner = owner;
	}

	protected synchronized void addScan(RowFilterScan scan) {
		scans.add(scan);
	}

	protected synchronized void detach(RowFilterScan scan) {
		scans.remove(scan);
		if (scans.size() == 0)
			owner.removeFilter(this);
	}

	/** A record written with new data: it stands in for the table's until the scans are done. */
	protected synchronized void notifyRecord(FilterRecord record) {
		removed.remove(record.key);
		FilterRecord earlier = (FilterRecord) changes.put(record.key, record);
		if (earlier != null)
			inserts.remove(earlier);
		inserts.add(record);
	}

	/** A record removed: the scans pass over it. */
	protected synchronized void notifyRowId(byte[] rowId) {
		FilterRecord earlier = (FilterRecord) changes.remove(rowId);
		if (earlier != null)
			inserts.remove(earlier);
		removed.put(rowId, rowId);
	}

	protected synchronized boolean isEmpty() {
		return changes.size() == 0 && removed.size() == 0;
	}

	protected synchronized boolean isRemoved(byte[] key) {
		return removed.get(key) != null;
	}

	/** The table's rows as they stand now, changes included. */
	protected int getRowCount() throws SQLException {
		return owner.getTotalRows();
	}
}
