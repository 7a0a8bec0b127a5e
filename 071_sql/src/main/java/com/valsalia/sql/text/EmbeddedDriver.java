package com.valsalia.sql.text;

import com.valsalia.f.ConnectionInfo;
import com.valsalia.sql.DirectoryDriver;
import com.valsalia.sql.HxttConnection;

import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

/**
 * Opens the Text connections that TextDriver hands on (jdbc:hxtt:text:).
 */
public class EmbeddedDriver extends DirectoryDriver {

	public EmbeddedDriver() {
		super(4);
	}

	protected HxttConnection connect(ConnectionInfo info, Properties properties, Map drivers) throws SQLException {
		return new TextConnection(info, properties, drivers);
	}
}
