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

	/** The bytes of a key value, read by the evaluation options and charset. */
	protected static byte[] toKeyBytes(BaseStream stream, Object key, int options, String charset) throws SQLException {
		return Equality.toBytes(RowUtil.convert(key, options, charset), charset);
	}
}
