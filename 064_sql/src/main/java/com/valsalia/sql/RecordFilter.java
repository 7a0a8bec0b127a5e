package com.valsalia.sql;

import com.valsalia.util.IntObjectMap;
import com.valsalia.util.ObjectList;

import java.sql.SQLException;

/**
 * What the cursors open on a table keep seeing after another statement of it changed rows: the
 * rows as they were (changedEntries, by row number) and rows added since (addedEntries), over the
 * row count they had.
 */
public class RecordFilter {
	private final BaseTable table;
	private final int rowCount;
	private final ObjectList cursors = new ObjectList();
	public final ObjectList addedEntries = new ObjectList();
	public final IntObjectMap changedEntries = new IntObjectMap();

	public RecordFilter(BaseTable table) throws SQLException {
		this.table = table;
		this.rowCount = table.getRowCount(false, 0);
	}

	/** A cursor sees the table through this filter. */
	public synchronized void attach(IndexedFilterTable cursor) {
		if (!cursors.contains(cursor)) {
			cursors.add(cursor);
		}
	}

	public synchronized void removeCursor(IndexedFilterTable cursor) {
		cursors.remove(cursor);
		if (cursors.size() == 0 && table instanceof CachedTable) {
			((CachedTable) table).removeListener(this);
		}
	}

	/** A row changed: a row past the count is added, another keeps its first earlier record. */
	public synchronized void onRecordChanged(FilterEntry entry) {
		if (entry.rowid > rowCount) {
			addedEntries.add(entry);
		} else if (changedEntries.get(entry.rowid) == null) {
			changedEntries.put(entry.rowid, entry);
		}
	}

	public int getRowCount() {
		return rowCount;
	}

	public synchronized boolean isEmpty() {
		return addedEntries.size() == 0 && changedEntries.size() == 0;
	}
}
