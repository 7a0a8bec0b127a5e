package com.valsalia.sql;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cursor that keeps its transaction's changes until commit: it shows its own changed records
 * and numbers its inserted records -1, -2, ...
 */
public class TransactionalCursor implements Cursor {
	private final Transaction transaction;
	private final Map<Integer, RecordImage> changes = new LinkedHashMap<Integer, RecordImage>();
	private int pseudoRecordNo;

	public TransactionalCursor(Transaction transaction) {
		this.transaction = transaction;
	}

	public Transaction getTransaction() {
		return transaction;
	}

	public int nextPseudoRecordNo() {
		return --pseudoRecordNo;
	}

	public void addChange(int operation, RecordImage image) {
		changes.put(Integer.valueOf(image.recordNo), image);
	}

	/** Forgets the change of a record. */
	public void undo(RowChange change) {
		changes.remove(Integer.valueOf(change.recordNo));
	}

	/** Puts this cursor's pending image of the record over what was read from the file. */
	public void loadRecord(int recordNo, byte[] buf, int length) {
		RecordImage image = changes.get(Integer.valueOf(recordNo));
		if (image != null)
			System.arraycopy(image.newData, 0, buf, 0, Math.min(length, image.newData.length));
	}
}
