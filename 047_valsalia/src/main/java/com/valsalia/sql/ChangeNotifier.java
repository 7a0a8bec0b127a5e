package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

/**
 * The row changes of a table made since its listening cursors were moved onto it
 * (AbstractTable.flushCache, notifyRecordChanged): the cursors registered and the changes
 * published, in order. Written from AbstractTable.
 */
public class ChangeNotifier {
	final Object table;
	final ObjectArrayList cursors = new ObjectArrayList();
	final ObjectArrayList changes = new ObjectArrayList();

	public ChangeNotifier(Object table) {
		this.table = table;
	}

	public synchronized void register(NotifiedCursor cursor) {
		this.cursors.add(cursor);
	}

	public synchronized void publish(RecordChange change) {
		this.changes.add(change);
	}
}
