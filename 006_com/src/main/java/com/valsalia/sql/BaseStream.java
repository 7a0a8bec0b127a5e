package com.valsalia.sql;

import com.dorlafen.global.Equality;
import com.valsalia.data.RowUtil;

import java.sql.SQLException;

/**
 * An index kept in memory beside its owner: it records keys while active, and its keys are the
 * bytes of the key values.
 */
public abstract class BaseStream {
	protected boolean active = true;

	public abstract int getFlags();

	protected abstract Object getOwner();

	/** The key bytes of a value, read by the evaluation options and charset. */
	public abstract byte[] encodeKey(Object value, int options, String charset) throws SQLException;

	/** Set once the stream has taken the rows its owner held when it was attached. */
	protected boolean initialized;

	/** Records the key of a row added to the owner. */
	protected abstract void checkDuplicate(Object key, int row, int options, String charset) throws SQLException;

	/** Drops the key of a row taken from the owner or changed there. */
	protected abstract void updateKey(Object key, int row, int options, String charset) throws SQLException;

	/** Stops recording keys and drops those recorded. */
	protected abstract void deactivate();

	/** The rows whose keys meet the condition with the given key values. */
	protected abstract com.dorlafen.global.IntList findMatchingRows(com.valsalia.data.RowSource condition,
			Object[] values, int options) throws SQLException;

	/** The row of the key value, 0 when none has it. */
	protected abstract int findRow(Object key, int options, String charset) throws SQLException;

	/** The condition a row must meet to be indexed; none by default, so every row is. */
	protected Object getFilter() {
		return null;
	}

	/** The bytes of a key value, read by the evaluation options and charset. */
	protected static byte[] toKeyBytes(BaseStream stream, Object key, int options, String charset) throws SQLException {
		return Equality.toBytes(RowUtil.convert(key, options, charset), charset);
	}
}
