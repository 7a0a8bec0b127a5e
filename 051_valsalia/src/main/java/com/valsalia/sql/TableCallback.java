package com.valsalia.sql;

import com.valsalia.global.FileList;
import com.valsalia.global.IntHashMap;

/**
 * Collects, for the listeners bound to it, the records that a table reads after their
 * transaction ended, by record number; the first image of a record is kept.
 */
public class TableCallback {
	public final BaseTable table;
	public final FileList listeners = new FileList();
	public final IntHashMap rows = new IntHashMap(100);

	public TableCallback(BaseTable table) {
		this.table = table;
	}

	public void addListener(ChangeListener listener) {
		listeners.add(listener);
	}

	public void fire(LockableObject row) {
		synchronized (rows) {
			if (rows.get(row.recordNo) == null)
				rows.put(row.recordNo, row);
		}
	}
}
