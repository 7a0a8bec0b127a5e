/*
 * Abstract base for row handlers over a row set. Subclasses supply encoding, field reading, update
 * application, matching and counting. The concrete helpers run matching and updating against the
 * current row bytes taken from getRowBytes.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class AbstractRowProcessor extends AbstractRowSet {
	protected AbstractRowProcessor(String name) {
		super(name);
	}

	protected abstract byte[] encodeRow(int[] columns, Object[] values, Object[] oldValues) throws SQLException;

	/**
	 * The encoded bytes are thrown away, so only the side effects of encodeRow count here.
	 */
	protected void process(int[] columns, Object[] values, Object[] oldValues) throws SQLException {
		this.encodeRow(columns, values, oldValues);
	}

	protected abstract int readFields(int[] columns, ResultSet resultSet) throws SQLException;

	protected abstract byte[] applyUpdate(byte[] row, int[] columns, Object[] values, Object[] oldValues, int[] targets, boolean flag, int mode) throws SQLException;

	protected abstract boolean matches(byte[] row, boolean flag) throws SQLException;

	protected boolean matchesRow(boolean flag) throws SQLException {
		return this.matches(this.getRowBytes(), flag);
	}

	/**
	 * True when applyUpdate returns non-null for the current row bytes; the bytes it produces are
	 * not kept.
	 */
	protected boolean evaluate(int[] columns, Object[] values, Object[] oldValues, int[] targets, boolean flag, int mode) throws SQLException {
		return this.applyUpdate(this.getRowBytes(), columns, values, oldValues, targets, flag, mode) != null;
	}

	protected abstract int computeCount() throws SQLException;
}
