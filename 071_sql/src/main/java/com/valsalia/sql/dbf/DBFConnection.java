package com.valsalia.sql.dbf;

import com.valsalia.f.ConnectionInfo;
import com.valsalia.sql.DirectoryConnection;

import java.io.File;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

/**
 * A connection on a directory of DBF tables.
 */
public class DBFConnection extends DirectoryConnection {
	public DBFConnection(ConnectionInfo info, Properties properties, Map drivers) throws SQLException {
		super(info, properties, drivers, new String[] { "dbf" });
	}

	protected Object[][] columns(File file) throws SQLException {
		return DBFHeader.read(file).columns;
	}
}
