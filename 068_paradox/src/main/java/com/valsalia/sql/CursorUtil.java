package com.valsalia.sql;

import java.sql.SQLException;

public final class CursorUtil {
	private CursorUtil() {
	}

	/** Closes the cursor; null is allowed. */
	public static void close(TableCursor cursor, int code) throws SQLException {
		if (cursor != null)
			cursor.close(code);
	}
}
