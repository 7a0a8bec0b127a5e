package com.valsalia.sql.text;

import com.valsalia.sql.HxttConnection;
import com.valsalia.sql.HxttDriver;
import com.valsalia.sql.bm;
import com.valsalia.sql.dd;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Opens the Text connections that TextDriver hands on (jdbc:hxtt:text:).
 */
public class EmbeddedDriver extends HxttDriver {

	public EmbeddedDriver() {
		super(4);
	}

	public Connection connect(String url, Properties properties) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		if (properties == null) {
			properties = new Properties();
		}
		com.valsalia.f.w info = dd.a(do_, url, properties);
		if (info.b.length() == 0) {
			info.b = null;
		} else if (info.b.charAt(info.b.length() - 1) == '/' || info.b.charAt(info.b.length() - 1) == '\\') {
			info.b = info.b.substring(0, info.b.length() - 1);
		}
		info.f = !bm.aJ();
		TextConnection connection = new TextConnection(info, properties, HxttDriver.a());
		try {
			connection.a(HxttConnection.OPENED, connection);
		} catch (Throwable e) {
		}
		return connection;
	}
}
