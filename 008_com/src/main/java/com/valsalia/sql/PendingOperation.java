package com.valsalia.sql;

import com.dorlafen.io.CloseableHandle;

/**
 * A row change a cursor has made and not yet committed, queued on the table's LockManager: its kind
 * (68 insert, -72 insert, 71 update, 72 delete), the cursor that made it, the row lock it holds
 * until the change is written or undone, and the row's values before (first) and after (second).
 * Its key is the row id the change was made under; its value the row id it stands at now.
 */
public class PendingOperation extends FieldValue {

	public TableHandle owner;

	public CloseableHandle indexFile;

	public int type;

	public Object value;

	public Object first;

	public Object second;

	public int priority;

	public String name;

	public PendingOperation(TableHandle owner, CloseableHandle lock, int type, long rowId, Object first,
			Object second, int timeout, String name) {
		super(com.dorlafen.global.ValueConverter.boxLong(rowId), null);
		this.owner = owner;
		this.indexFile = lock;
		this.type = type;
		this.value = key;
		this.first = first;
		this.second = second;
		this.priority = timeout;
		this.name = name;
	}

	/** The row id the change stands at now. */
	public long getLong() {
		return ByteConverter.toLong(value);
	}

	public Object[] getFirstArray() {
		return (Object[]) first;
	}

	public Object[] getSecondArray() {
		return (Object[]) second;
	}
}
