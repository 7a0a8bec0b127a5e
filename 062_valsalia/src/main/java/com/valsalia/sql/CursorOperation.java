/*
 * Adds three abstract hooks to RowCursor: one takes a LobBase, one produces a result, and one
 * handles a value against an AbstractRowSet2.
 */
package com.valsalia.sql;

import java.sql.SQLException;

abstract class CursorOperation extends RowCursor {
	protected CursorOperation(boolean ascending, int orderMode) {
		super(ascending, orderMode);
	}

	protected abstract void process(LobBase lob);

	protected abstract Object execute() throws SQLException;

	protected abstract int handle(Object value, AbstractRowSet2 rowSet) throws SQLException;

}
