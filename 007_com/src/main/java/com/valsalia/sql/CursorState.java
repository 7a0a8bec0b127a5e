/*
 * Contract for a cursor position holder that can seek by offset, map indexes to offsets, and carry
 * a current ResultCursor and ValueMap buffer.
 */
package com.valsalia.sql;

import com.dorlafen.concurrent.ConnectOptions;
import java.sql.SQLException;

	public interface CursorState {
		boolean advanceTo(long offset,ConnectOptions readOnlyAppend) throws SQLException;
		long computeOffset(boolean returnsResult,int index) throws SQLException;
		int findIndex(TableStatementBase accessor);
		int getCount();
		ResultCursor getCursor();
		void setCursor(ResultCursor cursor);
		ValueMap getBuffer();
		void setBuffer(ValueMap buffer);
	}
