/*
 * Describes one held record lock for listings: its owner, table, key bytes, record number and
 * status text. release calls setKeyValue for the stored owner. In AbstractTable that unlocks the
 * record only if this owner, or a SubTransaction whose parent is this owner, still holds it.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.LockEntry;

/**
 * 记录锁定列表，用于{@link AbstractTable#fillRows(java.util.Vector)}实现。
 */
public class RecordRow implements LockEntry {
	Object owner;
	BaseTable table;
	byte[] key;
	int recordNumber;
	String lockInfo;

	protected RecordRow(Object owner, com.valsalia.sql.BaseTable table, byte[] key, int recordNumber, String lockInfo) {
		this.owner = owner;
		this.table = table;
		this.key = key;
		this.recordNumber = recordNumber;
		this.lockInfo = lockInfo;
	}

	@Override
	public String toString() {
		return getName() + " " + getStatus();
	}

	@Override
	public String getName() {
		return "RECORD " + recordNumber;
	}

	@Override
	public String getStatus() {
		return lockInfo;
	}

	@Override
	public void release() {
		table.setKeyValue(owner, key);
	}
}
