/*
 * Runs row operations through the session from requireSession, cast to KeyTableSession. Nearly
 * every method fetches that session again through getHandle and forwards to it, adding this
 * table's owner, flags and tableName where the session takes them. Row data moves through a
 * ByteRowBuffer: rows holds keys, buffers holds raw row data, values and loaded cache decoded
 * columns per slot, and position marks the current slot. nullPosition, getKeyAt, execute and
 * tryInsert catch SQLException and return a default instead.
 */
package com.valsalia.sql;

import com.valsalia.storage.DriverConfig;
import com.valsalia.global.ArrayUtils;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.QualifiedName;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

public class TableQuery extends TableHandle {

	protected TableQuery(TransactionManager sf, String affinityNode, QualifiedName qn, int visibility, DriverConfig driver) {
		super(sf, affinityNode, qn, visibility, driver);
	}

	/**
	 * Throws ClassCastException if the session is of another type; each method calls this afresh
	 * rather than holding the session.
	 */
	protected KeyTableSession getHandle() throws SQLException {
		return (KeyTableSession) requireSession();
	}

	protected boolean testLong(byte[] key) throws SQLException {
		return getHandle().test(key);
	}

	protected boolean tryInsert(Object owner, byte[] key) throws SQLException {
		// Returns false without trying when the key is locked, and also when insert throws
		// SQLException, so callers learn only success or failure.
		if (getHandle().isLocked(key)) {
			return false;
		}
		try {
			getHandle().insert(owner, key, false, flags);
			return true;
		} catch (SQLException e) {
			/* ignore */
		}
		return false;
	}

	protected boolean tryDelete(Object owner, byte[] key) throws SQLException {
		return getHandle().matchesKey(owner, key);
	}

	public void fillVector(Vector target) throws SQLException {
		// A closed table leaves target unchanged, so getResultSet then builds from an empty
		// Vector.
		if (!isClosed()) {
			getHandle().loadRows(target);
		}
	}

	public ResultSet getResultSet() throws SQLException {
		Vector target = new Vector();
		fillVector(target);
		return getHandle().buildResultSet(target, tableName);
	}

	/**
	 * First tries the slot current+delta. Then it scans the buffered rows. Only then does it
	 * search storage, keeping rb.blockSize.
	 */
	protected boolean seekRelative(ByteRowBuffer rb, int delta) throws SQLException {
		// target is the key transform returns for the current key and delta. For example, position
		// 3 with delta 2 checks slot 5 first. Slots outside 0..count-1 are skipped.
		byte[] target = transform(rb.rows[rb.position], delta);
		int ix = rb.position + delta;
		if (ix < rb.count && ix >= 0 && ArrayUtils.compareBytes(rb.rows[ix], target) == 0) {
			rb.position = ix;
			return true;
		}
		// Catches a target held at another slot before falling back to searchFrom.
		for (int i = 0; i < rb.count; ++i) {
			if (ArrayUtils.compareBytes(rb.rows[i], target) == 0) {
				rb.position = i;
				return true;
			}
		}
		return searchFrom(target, rb, rb.blockSize); // 依据键锁定记录
	}

	protected boolean searchFrom(byte[] target, ByteRowBuffer buffer, int preserve) throws SQLException {
		return getHandle().seek(owner, target, buffer, preserve, flags);
	}

	/**
	 * 给已知的一个键找到按偏移量定位的键
	 * 
	 * @param rowKey The key to transform
	 * @param delta 定位偏移量
	 * @return 根据定位偏移量查找到的新键
	 */
	public byte[] transform(byte[] rowKey, int delta) throws SQLException {
		return getHandle().transform(rowKey, delta);
	}

	/**
	 * 从resultSet上加载数据到该表之中
	 */
	protected int loadRows(int[] columnSet, ResultSet rs) throws SQLException {
		KeyTableSession lst = getHandle();
		// Values are read by JDBC position i+1, so the ResultSet's columns must line up in order
		// with columnSet. The same rowData array is refilled for each row. An empty ResultSet
		// returns 0.
		lst.clearRows();
		int result = 0;
		Object[] rowData = new Object[columnSet.length];
		while (rs.next()) {
			for (int i = 0; i < columnSet.length; ++i) {
				rowData[i] = rs.getObject(i + 1);
			}
			lst.loadRow(this, columnSet, rowData, flags, tableName, null);
			++result;
		}
		return result;
	}

	/**
	 * 由给定的列值生成一行
	 * 
	 * @param fields Indexes of the columns
	 * @param values Corresponding values for those fields
	 * @param validations Validation values for those fields
	 */
	protected byte[] computeRow(int[] fields, Object[] values, Object[] validations) throws SQLException {
		KeyTableSession lst = getHandle();
		// Clears rows first, as loadRows does, but passes the caller's validations where loadRows
		// passes null.
		lst.clearRows();
		return lst.loadRow(this, fields, values, flags, tableName, validations);
	}

	/**
	 * 更新缓冲区中的一行
	 * 
	 * @param fields Indexes of columns affected by this update
	 * @param values Corresponding values for those fields
	 * @param validations Validation values for those fields
	 */
	protected byte[] updateRow(ByteRowBuffer rb, byte[] key, int[] fields, Object[] values, Object[] validations, int[] types, boolean checking, int visibility) throws SQLException {
		return getHandle().updateRow(this, key, rb, fields, values, validations, types, checking, visibility, flags, tableName);
	}

	// Special row operations
	protected boolean checkRow(byte[] key, boolean live) throws SQLException {
		return getHandle().checkRow(this, key, live, flags, tableName);
	}

	protected Object getValue(ByteRowBuffer rb, ColumnInfo2 column, int columnIndex, String tzId) throws SQLException {
		// An empty key at the current slot yields SQL NULL without reading any column.
		if (getHandle().isEmptyKey(rb.rows[rb.position]))
			return null; // empty key
		try {
			// Character columns are read directly; other values are cached once read
			if (columnIndex != 7 && (columnIndex & 1) != 0 && (column.getSqlType() == Types.VARCHAR || column.getSqlType() == Types.CHAR)) {
				return getHandle().readColumn(rb.buffers[rb.position], column, columnIndex, tzId);
			}
			// The cache is indexed by column.columnIndex, not the columnIndex argument. The loaded
			// flag keeps a decoded null from being read again.
			if (!rb.loaded[rb.position][column.columnIndex]) {
				rb.values[rb.position][column.columnIndex] = getHandle().readColumn(rb.buffers[rb.position], column, columnIndex, tzId);
				rb.loaded[rb.position][column.columnIndex] = true;
			}
			return rb.values[rb.position][column.columnIndex];
		} catch (NullPointerException e) {
			// Any NullPointerException in the reads above becomes an SQLException carrying this
			// message and code.
			throw SQLState.SQLException("Maybe you are trying to access a closed table.", 393216);
		}
	}

	// Reset methods
	protected void resetForward(ByteRowBuffer rb) throws SQLException {
		// Leaves one start key in slot 0 with count 0. seekRelative's in-buffer checks then find
		// nothing, and it goes to searchFrom with that key as base.
		rb.rows[0] = getFirstKey();
		rb.position = 0;
		rb.count = 0;
	}

	protected void resetBackward(ByteRowBuffer rb) throws SQLException {
		rb.rows[0] = getLastKey();
		rb.position = 0;
		rb.count = 0;
	}

	protected byte[] getFirstKey() throws SQLException {
		return getHandle().firstKey();
	}

	protected byte[] getLastKey() throws SQLException {
		return getHandle().lastKey();
	}

	protected int findIndex(byte[] key) throws SQLException {
		return getHandle().indexOf(key);
	}

	protected int nullPosition(byte[] key) {
		// Returns 0 when the lookup throws, in place of an error.
		try {
			return getHandle().findNull(key);
		} catch (SQLException e) {
			/* ignore */
		}
		return 0;
	}

	protected byte[] getKeyAt(int index) {
		byte[] keys = null;
		try {
			// keys stays null when keyAt throws.
			keys = getHandle().keyAt(index);
		} catch (SQLException e) {
		}
		return keys;
	}

	protected void execute(BaseBuffer b) {
		try {
			getHandle().removeCursor(b);
		} catch (SQLException e) {
		}
	}
}
