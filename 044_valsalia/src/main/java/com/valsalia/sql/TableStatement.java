/*
 * Statement bound to a keyed table: nearly every method fetches the table with getKeyedTable on
 * each call and forwards to it, adding the statement's owner, nullMode or schemaName where the
 * table call needs them. Record navigation works on a KeyedRowBuffer of keys with an offset and a
 * count, trying the buffer before asking the table. Field reads are cached per buffered row and
 * column. The helpers that read lengths or bytes turn an SQLException into 0 or null.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.QualifiedName;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public
class TableStatement extends AbstractStatement {

	protected
	TableStatement(TransactionManager manager, String owner, QualifiedName table, int type, ConnectionConfig config) {
		super(manager, owner, table, type, config);

	}

	protected KeyedTable getKeyedTable() throws SQLException {
		// Throws ClassCastException if the handle is not a KeyedTable.
		return (KeyedTable) getTable();
	}

	protected
	boolean isLockedKey(byte[] record) throws SQLException {
		return this.getKeyedTable().isLocked(record);
	}

	protected
	boolean tryLock(Object owner, byte[] record) throws SQLException {
		// An empty record, or one for which isValidKey holds, is not locked. An SQLException from
		// lockRecord is swallowed and reported as false.
		if (this.getKeyedTable().isEmptyRecord(record) || this.getKeyedTable().isValidKey(record))
			return false;

		try {
			this.getKeyedTable().lockRecord(owner, record, false, this.nullMode);
			return true;
		} catch (SQLException e) {}

		return false;
	}

	protected
	boolean releaseRecord(Object owner, byte[] record) throws SQLException {
		return this.getKeyedTable().releaseLock(owner, record);
	}

	public void setValues(Vector data) throws SQLException {
		// A read-only statement leaves data untouched, so getResult then builds its result set
		// from no rows.
		if (!this.isReadOnly())
			this.getKeyedTable().collectRows(data);
	}

	public ResultSet getResult() throws SQLException {
		final Vector result = new Vector(); // 定义ResultSet的内容：命令结果
		this.setValues(result);
		return this.getKeyedTable().buildResultSet(result, this.schemaName);
	}

	protected
	boolean moveCursor(KeyedRowBuffer dm, int step) throws SQLException {
		// The target key comes from the table. The buffer slot at offset plus step is tried first,
		// and if it holds that key and the key is not locked, the cursor simply moves there.
		final byte[] keyOfCurrent = this.fetchRecord(dm.keys[dm.offset], step);
		final int cursor = dm.offset + step;
		if (cursor < dm.count && cursor >= 0
		&& ArrayUtil.compare(dm.keys[cursor], keyOfCurrent) == 0
		&& !this.isLockedKey(keyOfCurrent)) {
			dm.offset = cursor;
			return true;
		}

		// Otherwise the whole buffer is searched. Finding the key locked ends the search and falls
		// through to seekRecord, as a miss does. After rewindToFirst or rewindToLast the count is
		// 0, so both checks fail and the table is asked directly.
		for (int i = 0; i < dm.count; i++) {
			if (ArrayUtil.compare(dm.keys[i], keyOfCurrent) != 0)
				continue;

			if (this.isLockedKey(keyOfCurrent))
				break;

			dm.offset = i;
			return true;
		}
		// 缓冲中没有，到表中查找
		return this.seekRecord(keyOfCurrent, dm, dm.mode);
	}

	protected
	boolean seekRecord(byte[] key, KeyedRowBuffer dm, int direction)
	throws SQLException {
		return this.getKeyedTable().matchRecord(this.owner, key, dm, direction, this.nullMode);
	}

	public
	byte[] fetchRecord(byte[] key, int step) throws SQLException {
		return this.getKeyedTable().fetchRecord(key, step);
	}

	protected
	int insertRows(int[] columns, ResultSet rs) throws SQLException {
		final KeyedTable myTable = this.getKeyedTable(); // 为了便于书写
		myTable.checkOpen();
		int result = 0;
		// values is reused for every row, and rs is read by position from 1 to columns.length, so
		// the result set's column order must match columns. The method returns the number of rows
		// passed to encodeRow.
		Object[] values = new Object[columns.length];

		while (rs.next()) {
			for (int i = 0; i < columns.length; i++)
				values[i] = rs.getObject(i + 1);

			myTable.encodeRow(this, columns, values,
			this.nullMode, this.schemaName, null);
			result++;
		}
		return result;
	}

	protected
	byte[] encodeRowValues(int[] columns, Object[] values, Object[] sourceRow)
	throws SQLException {
		final KeyedTable myTable = this.getKeyedTable(); // 为了便于书写
		myTable.checkOpen();
		return myTable.encodeRow(this, columns, values,
		this.nullMode, this.schemaName, sourceRow);
	}

	protected
	byte[] buildRecordFor(KeyedRowBuffer rb, byte[] base64Date, int[] columns, Object[] values,
	Object[] originalRow, int[] columnList, boolean rawRow, int length)
	throws SQLException {
		return this.getKeyedTable().buildRecord(this, base64Date, rb, columns, values,
		originalRow, columnList, rawRow, length,
		this.nullMode, this.schemaName);
	}

	protected
	boolean writeRecord(byte[] data, boolean blankWhole)
	throws SQLException {
		return this.getKeyedTable().writeRecord(this, data, blankWhole, this.nullMode, this.schemaName);
	}

	protected
	Object fetchField(KeyedRowBuffer rb, ExtendedCommand command, int described, String user)
	throws SQLException {
		if (this.getKeyedTable().isEmptyRecord(rb.keys[rb.offset]))
			return null;

		try {
			// An odd described value other than 7, with a command size of 12 or 1, reads straight
			// from the table every time and skips the per-row cache.
			if (described != 7 && (described & 1) != 0) {
				if (command.size() == 12
				|| command.size() == 1)
					return this.getKeyedTable().readField(rb, command, described, user);
			}

			// 缓存当前行该列的值
			if (!rb.loaded[rb.offset][command.cursorId]) {
				// The first read of a column for the current row stores the value and sets the
				// loaded flag. Later reads of the same row and cursorId return the stored value,
				// even when it is null.
				rb.values[rb.offset][command.cursorId] = this.getKeyedTable().readField(rb, command, described, user);
				rb.loaded[rb.offset][command.cursorId] = true;
			}
			return rb.values[rb.offset][command.cursorId];
		} catch (NullPointerException e) {
			// A NullPointerException anywhere in the read is reported as an SQLException carrying
			// the closed-table message.
			throw SQLState.SQLException("Maybe you are trying to access a closed table.", 393216);
		}
	}

	/**
	 * 将游标定位到第一条记录
	 * 
	 * @param rb 行缓冲
	 */
	protected void rewindToFirst(KeyedRowBuffer rb) throws SQLException {
		// Resetting count to 0 marks the buffer as empty, while slot 0 keeps the starting key that
		// moveCursor reads through offset 0.
		rb.keys[0] = this.getFirstKey();
		rb.offset = 0;
		rb.count = 0;
	}

	/**
	 * 移动游标到最后的位置
	 */
	protected
	void rewindToLast(KeyedRowBuffer rb) throws SQLException {
		rb.keys[0] = this.getLastKey();
		rb.offset = 0;
		rb.count = 0;
	}

	protected byte[] getFirstKey() throws SQLException {
		return this.getKeyedTable().getKeyBytes();
	}

	protected byte[] getLastKey() throws SQLException {
		return this.getKeyedTable().getRowBytes();
	}

	protected int indexOfKey(byte[] key) throws SQLException {
		return this.getKeyedTable().getRecordIndex(key);
	}

	protected
	int recordLength(byte[] data) {
		// An SQLException yields length 0, so callers see a failed read as an empty record.
		try {
			return this.getKeyedTable().getRecordLength(data);
		} catch (SQLException e) {
		}
		return 0;
	}

	protected
	int recordLengthOf(byte[] rb) {
		try {
			return this.getKeyedTable().getRecordLength(rb);
		} catch (SQLException e) {
		}
		return 0;
	}

	protected
	byte[] readBytes(int offset, int length) {
		try {
			return this.getKeyedTable().readBytes(offset, length);
		} catch (SQLException e) {
		}
		return null;
	}

}
