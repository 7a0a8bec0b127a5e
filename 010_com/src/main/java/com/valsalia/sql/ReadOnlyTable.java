/*
 * AbstractBlockCache subtype that fixes usesTableNamePrefix to false and makes openStorage always
 * throw UnsupportedOperationException, so subclasses cannot open positioned storage through it.
 */
package com.valsalia.sql;

import com.valsalia.storage.PositionedStorage;

import java.sql.SQLException;

public abstract class ReadOnlyTable extends AbstractBlockCache {
	protected ReadOnlyTable(String tn, String cn, int ka, int rl, int maxfields,
			int maxrows) throws SQLException {
		super(tn, cn, ka, rl, maxfields, maxrows);
	}

	@Override public final boolean usesTableNamePrefix() {
		return false;
	}

	@Override protected final PositionedStorage openStorage()
			throws SQLException {
		throw new UnsupportedOperationException("Needn't to be supported.");
	}
}
