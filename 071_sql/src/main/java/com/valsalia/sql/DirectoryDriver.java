package com.valsalia.sql;

import com.valsalia.f.ConnectionInfo;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

/**
 * Base of the embedded drivers that open a directory of table files, as the Access
 * EmbeddedDriver opens its database file.
 */
public abstract class DirectoryDriver extends HxttDriver {
	protected DirectoryDriver(int type) {
		super(type);
	}

	protected abstract HxttConnection connect(ConnectionInfo info, Properties properties, Map drivers) throws SQLException;

	public Connection connect(String url, Properties properties) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		if (properties == null) {
			properties = new Properties();
		}
		ConnectionInfo info = UrlParser.parse(type, url, properties);
		if (info.path.length() == 0) {
			info.path = null;
		} else if (info.path.charAt(info.path.length() - 1) == '/' || info.path.charAt(info.path.length() - 1) == '\\') {
			info.path = info.path.substring(0, info.path.length() - 1);
		}
		info.embedded = !ServerMode.isServer();
		HxttConnection connection = connect(info, properties, HxttDriver.drivers());
		try {
			connection.onEvent(HxttConnection.OPENED, connection);
		} catch (Throwable e) {
		}
		return connection;
	}
}
