package com.valsalia.sql;

import com.valsalia.concurrent.FileOptions;
import com.valsalia.global.ConnectionInfo;
import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.util.Properties;

/**
 * The statements' and drivers' shared static steps, written from their callers; only the members
 * they call are here so far.
 */
public class StatementSupport {
	/**
	 * The settings a driver opens its connection with: the database path of the URL (the part
	 * after the prefix and any //host:port/), read with the connection's properties, and the
	 * driver's type. The drivers call it for a URL they accept.
	 */
	public static FileOptions createConnectionConfig(int driverType, String url, Properties prop) throws SQLException {
		ConnectionInfo info = HxttDriver.parseConnectionInfo(url);
		if (info == null)
			throw SQLState.SQLException("Invalid URL: " + url, 0);
		FileOptions config = new FileOptions(0, info.database, prop, null);
		config.type = driverType;
		return config;
	}

	/**
	 * Closes a cursor at the level given (-1 on a failed open or a final release), as a cursor's
	 * own finalize does; a close error is dropped, so the error that led here stays the one shown.
	 */
	public static void closeCursor(AbstractTable3 cursor, int mode) {
		if (cursor != null) {
			try {
				cursor.closeCursor(mode);
			} catch (SQLException e) {
			}
		}
	}

	/** Closes every cursor of a statement at the level given; one that fails doesn't stop the rest. */
	public static void closeCursorArray(AbstractTable3[] cursors, int mode) {
		if (cursors != null)
			for (int i = 0; i < cursors.length; i++)
				closeCursor(cursors[i], mode);
	}
}
