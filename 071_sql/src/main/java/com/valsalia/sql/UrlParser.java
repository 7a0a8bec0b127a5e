package com.valsalia.sql;

import com.valsalia.f.ConnectionInfo;
import com.valsalia.global.SQLState;

import java.util.Properties;

/**
 * Reads connection URLs.
 */
public final class UrlParser {
	private UrlParser() {
	}

	/**
	 * The path is what follows the driver's prefix: jdbc:dbf:/tmp/data is /tmp/data, and
	 * jdbc:access:///c:/db/a.mdb is c:/db/a.mdb (slashes before a drive letter are dropped).
	 */
	public static ConnectionInfo parse(int type, String url, Properties properties) {
		ConnectionInfo info = new ConnectionInfo();
		info.type = type;
		info.url = url;
		String path = url.substring(SQLState.Driver_Infos[type][SQLState.URL_Offset].length());
		int start = 0;
		while (start < path.length() && path.charAt(start) == '/') {
			start++;
		}
		if (start > 0 && path.length() > start + 1 && path.charAt(start + 1) == ':' && Character.isLetter(path.charAt(start))) {
			path = path.substring(start);
		}
		info.path = path;
		return info;
	}
}
