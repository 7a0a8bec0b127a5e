package com.valsalia.sql;

import com.valsalia.f.w;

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

	protected abstract HxttConnection connect(w info, Properties properties, Map drivers) throws SQLException;

	public Connection connect(String url, Properties properties) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		if (properties == null) {
			properties = new Properties();
		}
		w info = dd.a(do_, url, properties);
		if (info.b.length() == 0) {
			info.b = null;
		} else if (info.b.charAt(info.b.length() - 1) == '/' || info.b.charAt(info.b.length() - 1) == '\\') {
			info.b = info.b.substring(0, info.b.length() - 1);
		}
		info.f = !bm.aJ();
		HxttConnection connection = connect(info, properties, HxttDriver.a());
		try {
			connection.a(HxttConnection.OPENED, connection);
		} catch (Throwable e) {
		}
		return connection;
	}
}
