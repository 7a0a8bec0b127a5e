/*
 * Records one row's owner, key bytes, position and description against an AbstractTableStatement.
 * toString joins "RECORD <position>" with the description. reset passes owner and key back to the
 * store's matchesKey and ignores the result.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.Describable;

/**
 * <p>
 * Description: 此类用于记录当前的一条记录资料
 * </p>
 */
public class RecordEntry implements Describable {
	Object owner;
	AbstractTableStatement store;
	byte[] keyBytes;
	int position;
	String description;

	protected RecordEntry(Object owner, AbstractTableStatement store, byte[] k, int pos, String description) {
		this.owner = owner;
		this.store = store;
		keyBytes = k;
		position = pos;
		this.description = description;
	}

	public String toString() {
		return new StringBuffer().append(getPrefix()).append(" ").append(getSuffix()).toString();
	}

	public String getPrefix() {
		return new StringBuffer().append("RECORD ").append(position).toString();
	}

	public String getSuffix() {
		return description;
	}

	public void reset() {
		store.matchesKey(owner, keyBytes);
	}
}
