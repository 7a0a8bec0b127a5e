/*
 * Describes a locked record for lock reporting. It holds the lock owner taken from a RegionHandle,
 * the table, the key bytes and the record id.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.RegionHandle;
import com.valsalia.sql.common.LockInfo;

public class RecordRef implements LockInfo{
	Object key;
	AbstractTable table;
	byte[] bytes;
	int recordId;

	protected RecordRef(RegionHandle cursor, AbstractTable ac, byte[] key, int rid) {
		this.key = cursor.getOwner();
		table = ac;
		bytes = key;
		recordId = rid;
	}

	public String toString() {
		return getLabel() + " " + getDescription();
	}

	public String getLabel() {
		return "RECORD " + recordId;
	}

	public String getDescription() {
		return table.getStatusText();
	}
	
	public void flush() {
		// Releases the lock that owner holds on this key.
		table.releaseLockFor(key, bytes);
	}
}
