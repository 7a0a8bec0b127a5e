package com.valsalia.sql;

import java.sql.SQLException;

import com.valsalia.global.ByteCodec;
import com.valsalia.global.KeyEquality;

/**
 * An index of a table (missing from the first commit, written from its callers): the expression
 * its keys are made of, its flags (2 a unique index, 4 a primary key, as TableConstraint writes it
 * back as SQL) and each key column's descending order. UniqueKeyIndex and MemoryIndex keep their
 * keys in memory, and take and drop them while active: an index is open until it is closed.
 */
public abstract class IndexDefinition {
	protected String expression;
	protected int flags;
	protected boolean[] descending;
	protected boolean active = true;

	/** The index's state as UniqueKeyIndex and MemoryIndex give it: 256 while active, 128 closed. */
	public abstract int getFlags();

	/** How the index orders its keys: each key column's descending order. */
	protected boolean[] getDescriptor() {
		return descending;
	}

	/** What the index is keyed on, as it was made. */
	protected abstract Object getKey();

	/**
	 * The bytes a row's key is kept under, as UniqueKeyIndex and MemoryIndex store it: an index on
	 * several columns takes the row's values in order, each after its length (-1 for null), one on
	 * a single column the value's bytes in the charset given.
	 */
	protected static byte[] encode(IndexDefinition index, Object row, int charMode, String charset) throws SQLException {
		if (!(index.getKey() instanceof Object[]) || !(row instanceof Object[]))
			return KeyEquality.toBytes(row, charset);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (Object value : (Object[]) row) {
			byte[] b = KeyEquality.toBytes(value, charset);
			out.write(ByteCodec.intToBytes(b == null ? -1 : b.length), 0, 4);
			if (b != null)
				out.write(b, 0, b.length);
		}
		return out.toByteArray();
	}
}
