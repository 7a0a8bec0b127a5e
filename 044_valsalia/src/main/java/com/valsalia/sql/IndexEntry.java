/*
 * State handle for one keyed-table record. It stores key arrays and a handle code at construction,
 * and routes each callback to the KeyedTable reached through its TableStatement.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class IndexEntry extends IndexBase implements StateHandle {
	public byte[] keyBytes;
	public TableStatement index;

	public IndexEntry(TableStatement statement, int record, byte[] key, byte[] low, byte[] high, int mode, String text) {
		index = statement;
		slot = record;
		keyBytes = com.valsalia.global.ArrayUtil.copy(key);
		this.key = com.valsalia.global.ArrayUtil.copy(low);
		value = com.valsalia.global.ArrayUtil.copy(high);
		// handle stores the given mode plus 2000.
		handle = mode + 2000;
		label = text;
	}

	@Override
	public void setAutoCommit(boolean flag) throws SQLException {
		// Deletes this entry's row from the keyed table, passing the flag through.
		index.getKeyedTable().deleteRow(this, flag);
	}

	@Override
	public void begin() throws SQLException {
		index.getKeyedTable().updateRow(this);
	}

	@Override
	public boolean isDone() throws SQLException {
		return index.getKeyedTable().insertRow(this);
	}

	@Override
	public boolean delete(Object owner) throws SQLException {
		KeyedTable table = index.getKeyedTable();
		// Tries the lock only when the record length for keyBytes is positive, and returns true
		// when a lock object comes back.
		return table.getRecordLength(keyBytes) > 0 && table.lockRecord(owner, keyBytes, false, handle) != null;
	}

	@Override
	public void insert(Object owner) throws SQLException {
		// Uses the same owner and keyBytes that delete locks with.
		index.getKeyedTable().releaseLock(owner, keyBytes);
	}

}
