/*
 * A one-byte BIT column named _LockFlag_ at stream id -2 whose value is TRUE exactly when the
 * owning result set reports isAfterLast().
 */
package com.valsalia.sql;

import java.sql.SQLException;
import java.sql.Types;

public class LockFlagDescriptor extends Row {
	LockFlagDescriptor(AbstractResultSetImpl owner) {
		super(owner, -2, "_LockFlag_", Types.BIT, 1, 1, 0, 0, null);
		this.owner = owner;
	}

	public Object evaluate(int rowid, String name) throws SQLException {
		return ((AbstractResultSetImpl) owner).isAfterLast() ? Boolean.TRUE
				: Boolean.FALSE;
	}

	private LockFlagDescriptor() {
		super();
	}

	/**
	 * The private no-arg constructor plus copyFrom carries the owner reference into the copy.
	 */
	protected Object clone() {
		LockFlagDescriptor retval = new LockFlagDescriptor();
		retval.copyFrom(this);
		return retval;
	}
}
