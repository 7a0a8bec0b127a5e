package com.valsalia.sql.dbf;

import com.valsalia.f.ConnectionInfo;
import com.valsalia.sql.DirectoryDriver;
import com.valsalia.sql.HxttConnection;

import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

/**
 * Opens the DBF connections that DBFDriver hands on (jdbc:hxtt:dbf:).
 */
public class EmbeddedDriver extends DirectoryDriver {

	public EmbeddedDriver() {
		super(2);
	}

	protected HxttConnection connect(ConnectionInfo info, Properties properties, Map drivers) throws SQLException {
		return new DBFConnection(info, properties, drivers);
	}
}
