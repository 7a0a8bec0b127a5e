package com.valsalia.sql;

public final class ClosableTable {
	private ClosableTable() {
	}

	/** Releases a table that failed to open, or that its user is done with; errors are dropped. */
	public static void release(BaseTable table, int code) {
		try {
			table.close(code);
		} catch (java.sql.SQLException ignored) {
		}
	}
}
