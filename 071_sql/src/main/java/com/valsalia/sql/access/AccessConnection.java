package com.valsalia.sql.access;

import com.healthmarketscience.jackcess.Database;
import com.valsalia.f.ConnectionInfo;
import com.valsalia.global.SQLState;
import com.valsalia.sql.HxttConnection;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

/**
 * A connection on an Access database file (the path of the URL).
 */
public class AccessConnection extends HxttConnection {
	private final File file;
	private final Database database;

	public AccessConnection(ConnectionInfo info, Properties properties, Map drivers) throws SQLException {
		super(info, properties, drivers);
		if (info.path == null) {
			throw SQLState.SQLException("The URL names no Access database file: " + info.url, 0x8001);
		}
		file = new File(info.path);
		if (!file.isFile()) {
			throw SQLState.SQLException(file + " doesn't exist or isn't a file.", 0x8001);
		}
		try {
			database = OpenDatabases.open(file);
		} catch (IOException | RuntimeException e) {
			throw SQLState.SQLException("Can't open " + file + " as an Access database: " + e.getMessage(), 0x8001);
		}
	}

	protected String[] tables() throws SQLException {
		synchronized (database) {
			try {
				return database.getTableNames().toArray(new String[0]);
			} catch (IOException e) {
				throw SQLState.SQLException("Can't read the tables of " + file + ": " + e.getMessage(), 0x58030);
			}
		}
	}

	protected Object[][] columns(String table) throws SQLException {
		try {
			return AccessColumns.read(database, table);
		} catch (IOException e) {
			throw SQLState.SQLException("Can't read table " + table + " of " + file + ": " + e.getMessage(), 0x58030);
		}
	}

	protected void release() throws SQLException {
		try {
			OpenDatabases.release(file);
		} catch (IOException e) {
			throw SQLState.SQLException(e.getMessage(), 0x58030);
		}
	}
}
