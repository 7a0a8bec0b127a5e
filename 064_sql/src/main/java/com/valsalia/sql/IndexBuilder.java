package com.valsalia.sql;

import com.valsalia.concurrent.Session;
import com.valsalia.expr.Identifier;

import java.sql.SQLException;
import java.util.Properties;

/**
 * What the driver does around its tables and statements: reading a connection URL and its
 * properties, letting a statement's table go, and binding an index's expression to the rows it
 * indexes.
 */
public final class IndexBuilder {
	private IndexBuilder() {
	}

	/**
	 * The settings of a connection: the directory the URL names after the driver's prefix
	 * (jdbc:hxtt:paradox:/data/db is /data/db, and jdbc:hxtt:paradox:///c:/db is c:/db), and
	 * the properties charSet, lockTimeout and cacheSize.
	 */
	public static Session parseUrl(int driverType, String url, Properties info) throws SQLException {
		Session s = new Session();
		String path = url.substring(HxttDriver.urlPrefix(driverType).length());
		int q = path.indexOf('?');
		if (q >= 0) {
			String[] pairs = path.substring(q + 1).split("&");
			for (int i = 0; i < pairs.length; i++) {
				int eq = pairs[i].indexOf('=');
				if (eq > 0 && info.getProperty(pairs[i].substring(0, eq)) == null) {
					info.setProperty(pairs[i].substring(0, eq), pairs[i].substring(eq + 1));
				}
			}
			path = path.substring(0, q);
		}
		int start = 0;
		while (start < path.length() && path.charAt(start) == '/') {
			start++;
		}
		if (start > 0 && path.length() > start + 1 && path.charAt(start + 1) == ':'
				&& Character.isLetter(path.charAt(start))) {
			path = path.substring(start);
		} else if (start > 1) {
			path = path.substring(start - 1);
		}
		s.path = path;
		s.encoding = info.getProperty("charSet");
		try {
			if (info.getProperty("lockTimeout") != null) {
				s.timeout = Integer.parseInt(info.getProperty("lockTimeout"));
			}
			if (info.getProperty("cacheSize") != null) {
				s.cacheSize = Integer.parseInt(info.getProperty("cacheSize"));
			}
		} catch (NumberFormatException e) {
			throw com.valsalia.util.SqlErrors.create("An invalid number in the connection properties: " + e.getMessage(),
					0x22018);
		}
		return s;
	}

	/** A statement lets its table go; null is ignored. */
	public static void close(Object statement, int closeMode) throws SQLException {
		if (statement instanceof TableReference) {
			((TableReference) statement).releaseHandle(closeMode);
		}
	}

	/**
	 * Binds the columns that the index's expression and filter name to the handler's current row,
	 * so the index takes the value of each row the fetcher hands it.
	 */
	public static void bind(ResultHandler handler, Object source, String description, ResultFetcher fetcher,
			Index index, Object expression, Object filter) throws SQLException {
		bindColumn(handler, expression);
		bindColumn(handler, filter);
	}

	private static void bindColumn(ResultHandler handler, Object expression) throws SQLException {
		if (expression instanceof Identifier) {
			Identifier id = (Identifier) expression;
			int i = handler.columnOf(id.getName());
			if (i < 0) {
				throw com.valsalia.util.SqlErrors.create("Failed to find column " + id.getName(), 213249);
			}
			id.setTarget(handler.column(i, id.getName()));
		} else if (expression instanceof Object[]) {
			Object[] parts = (Object[]) expression;
			for (int i = 0; i < parts.length; i++) {
				bindColumn(handler, parts[i]);
			}
		}
	}
}
