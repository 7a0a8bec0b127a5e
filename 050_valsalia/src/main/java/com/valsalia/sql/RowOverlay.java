package com.valsalia.sql;

import com.valsalia.global.IntHashMap;
import com.valsalia.global.ObjectList;

import java.sql.SQLException;

/**
 * What the readers of a LockingTable keep seeing once another source writes it
 * (LockingTable.notifyListeners): the table's row count then, and the first bytes each record
 * held before it changed, as LockingTable.fireEvent hands them (a KeyEntry each; a record
 * appended since is left out). OverlayResultSet reads its rows through it.
 */
public class RowOverlay {
	private final LockingTable table;
	private final int rowCount;
	private final ObjectList results = new ObjectList();
	public final IntHashMap changedRows = new IntHashMap();
	public final ObjectList addedRows = new ObjectList();

	public RowOverlay(LockingTable table) throws SQLException {
		this.table = table;
		this.rowCount = table.getRowCount(false, 0);
	}

	public int getRowCount() {
		return rowCount;
	}

	public synchronized boolean isEmpty() {
		return changedRows.size() == 0;
	}

	public synchronized void register(OverlayResultSet result) {
		results.add(result);
	}

	/** The last reader gone, the table stops telling this overlay of its changes. */
	public synchronized void unregister(OverlayResultSet result) {
		results.remove(result);
		if (results.size() == 0)
			table.unregisterWatcher(this);
	}

	public synchronized void onEvent(KeyEntry entry) {
		if (entry.rowId > rowCount || changedRows.containsKey(entry.rowId))
			return;
		changedRows.put(entry.rowId, entry);
		addedRows.add(entry);
	}
}
