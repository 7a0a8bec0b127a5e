package com.valsalia.sql;

import com.valsalia.concurrent.CacheConfig;
import com.valsalia.global.ConnectionConfig;

import java.sql.SQLException;
import java.util.Properties;

/**
 * The statement executor's entry points: a connection's settings from its URL, and the closing
 * of the tables a query opened. (The plan building and row fetching its callers also name are
 * not written yet.)
 */
public final class SqlExecutor {
	private SqlExecutor() {
	}

	/** The settings of an embedded connection: the URL's database and properties over info's. */
	public static CacheConfig openConnection(int driverType, String url, Properties info) throws SQLException {
		ConnectionConfig parsed = HxttDriver.parseConfig(driverType, url, info);
		return new CacheConfig(driverType, parsed.serverAddress, parsed.properties, parsed.databaseName);
	}

	/** Closes every table source of a query with mode (the close delay, -1 at once); a failing close doesn't stop the others. */
	public static void closeTableSources(AbstractTable2[] sources, int mode) {
		for (int i = 0; i < sources.length; i++) {
			if (sources[i] != null) {
				try {
					sources[i].close(mode);
				} catch (SQLException e) {
					// the table is dropped either way
				}
				sources[i] = null;
			}
		}
	}
}
