package com.valsalia.sql;

import com.valsalia.expr.Expression;
import com.valsalia.global.Callback;
import com.valsalia.sql.common.TypeUtil;

import java.sql.SQLException;

/**
 * An index over one key expression of a table, as IndexedCursor keeps it current and searches it
 * and IndexedQuery asks it for key ranges: UniqueIndex in memory, TempIndexSession in a temporary
 * index file. It is built on first use (built) and takes no keys once released (active).
 */
public abstract class IndexAccessor {
	/** Set by IndexedCursor before it fills the index from the table's rows. */
	public boolean built;
	/** Cleared by release: later changes are dropped. */
	protected boolean active = true;

	/** The key expression, worked out for each row. */
	protected abstract Object getExpression();

	/** The JDBC type the keys are encoded as: the key expression's. */
	protected int getKeyType() {
		return TypeUtil.typeCode(getExpression());
	}

	/** The lowest and highest encoded key of value. */
	public abstract byte[][] keyRange(Object value, String charset) throws SQLException;

	protected abstract void release();

	protected abstract void addKey(Object value, int recordNo, String charset) throws SQLException;

	protected abstract void removeKey(Object value, int recordNo, String charset) throws SQLException;

	/** Hands callback each record number the condition (its operator over values) selects. */
	protected abstract void search(Callback callback, Expression condition, Object[] values, int flags)
			throws SQLException;

	/** The record number that holds key; 0 when none. */
	protected abstract int findRecord(Object key, String charset) throws SQLException;
}
