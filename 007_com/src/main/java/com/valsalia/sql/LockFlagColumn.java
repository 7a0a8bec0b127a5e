/*
 * A one-bit BIT column whose value for any row is TRUE when the owning result set is forward-only,
 * and FALSE otherwise.
 */
package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Lock flag column.
 *
 */
public class LockFlagColumn extends ResultValue {

	LockFlagColumn(AbstractResultSet session) throws SQLException {
		super(session, session, -16777218, "_LockFlag_",
				java.sql.Types.BIT, 1, 1, 0, 0, null);
	}

	public Object getObject(int index, String language) throws SQLException {
		return ((AbstractResultSet) getSession()).isForwardOnly() ? Boolean.TRUE
				: Boolean.FALSE;
	}
}
