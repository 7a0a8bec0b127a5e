package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Gives opened tables back.
 */
public final class ResourceUtil {
	private ResourceUtil() {
	}

	/** Closes the table if there is one. */
	public static void release(RecordSet table, int mode) throws SQLException {
		if (table != null)
			table.close(mode);
	}
}
