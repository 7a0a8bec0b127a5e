/*
 * Holds a row lock's handle together with its table, a value and a record number. It describes
 * itself as "RECORD n" followed by the table's status text, and it is released through the table.
 */
package com.valsalia.sql;

public class RecordEntry implements com.dorlafen.sql.TextHolder {
	Object rowId;
	AbstractTable table;
	Object value;
	long recordNumber;

	protected RecordEntry(com.valsalia.concurrent.LockHandle lock, AbstractTable table, Object value, long recordNumber) {
		this.rowId = lock.getHandle();
		this.table = table;
		this.value = value;
		this.recordNumber = recordNumber;
	}

	public String toString() {
		return getName() + " " + getLabel();
	}

	public String getName() {
		return "RECORD " + recordNumber;
	}

	public String getLabel() {
		return table.getStatusText();
	}

	public void release() {
		table.tryReleaseLock(rowId, value);
	}
}
