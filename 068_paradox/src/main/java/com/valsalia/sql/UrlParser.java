package com.valsalia.sql;

import java.io.File;
import java.util.Properties;

import com.valsalia.concurrent.TableContext;
import com.valsalia.global.SQLState;

/**
 * Reads a driver's URL: its prefix, the database folder, and properties given after a ? or ;
 * (name=value, separated by & or ;) that join the connection properties.
 */
public final class UrlParser {
	private UrlParser() {
	}

	public static TableContext parse(int driverType, String url, Properties properties) {
		String rest = url.substring(SQLState.Driver_Infos[driverType][SQLState.URL_Offset].length());
		int q = indexOfAny(rest, "?;");
		if (q >= 0) {
			for (String pair : rest.substring(q + 1).split("[&;]")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					properties.setProperty(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
			rest = rest.substring(0, q);
		}
		TableContext ctx = new TableContext();
		ctx.url = url;
		ctx.path = rest.length() == 0 ? "" : new File(rest).getPath();
		ctx.encoding = properties.getProperty("charSet");
		String timeout = properties.getProperty("lockTimeout");
		if (timeout != null)
			ctx.lockTimeout = Integer.parseInt(timeout.trim());
		// tables are shared with the Paradox engine when a NETDIR names its network control folder
		if (properties.getProperty("NETDIR") != null)
			ctx.accessMode = -1;
		return ctx;
	}

	private static int indexOfAny(String s, String chars) {
		for (int i = 0; i < s.length(); i++) {
			if (chars.indexOf(s.charAt(i)) >= 0)
				return i;
		}
		return -1;
	}
}
