package com.valsalia.sql;

import com.valsalia.global.FileList;
import com.valsalia.global.IntHashMap;

/**
 * The writer of a transaction above read uncommitted: records it inserts get numbers of its own
 * (-1, -2, ...) until they are committed, the records it changed are read as it left them, and
 * the changes handed back to it wait for the commit.
 */
public class UniqueChecker implements RecordWriter {
	protected final SharedConnection connection;
	private int lastNumber;
	private final IntHashMap snapshots = new IntHashMap(16);
	public final FileList changes = new FileList();

	public UniqueChecker(SharedConnection connection) {
		this.connection = connection;
	}

	public SharedConnection getConnection() {
		return connection;
	}

	public synchronized int nextRecordNumber() {
		return --lastNumber;
	}

	public void addSnapshot(RowSnapshot snapshot) {
		snapshots.put(snapshot.recordNo, snapshot);
	}

	public void addChange(RecordChange change) {
		synchronized (changes) {
			changes.add(change);
		}
	}

	/** Puts the transaction's own image of the record into row, if it changed the record. */
	public void loadRecord(int recordNo, byte[] row) {
		RowSnapshot snapshot = (RowSnapshot) snapshots.get(recordNo);
		if (snapshot != null && snapshot.newRow != null)
			System.arraycopy(snapshot.newRow, 0, row, 0, Math.min(row.length, snapshot.newRow.length));
	}
}
