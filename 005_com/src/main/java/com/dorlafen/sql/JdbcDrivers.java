/*
 * Maps driver indices to rows of DRIVER_TABLE (name, URL prefix, driver class, description) and
 * uses those rows to load JDBC drivers, pick a driver for a URL and turn a URL into
 * ConnectionProperties. connectByUrl scans the table for the first prefix the lowercased URL
 * starts with, loads that driver, and calls connectWithDriver. connectWithDriver layers a fresh
 * Properties over the caller's defaults, pulls the database path, host, port and query parameters
 * out with parseUrlPath, and wraps the result with createConnectionInfo. Loaded Driver instances
 * live in the static driverCache, which loadDriver and connect both fill; the text entries 3/5 and
 * 4/6 are mirrored so either index reuses one instance.
 */
package com.dorlafen.sql;

import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.msg.ConnectionProperties;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.StringTokenizer;

public final class JdbcDrivers {
	/**
	 * Each flag is a distinct single bit, so flags can be OR-ed together and tested with a mask;
	 * none of the methods here read them.
	 */
	public static final int INT_FLAG = 0x0001;
	public static final int ELSE_FLAG = 0x0002;
	public static final int BIT_FLAG = 0x0004;
	public static final int IF_FLAG = 0x0008;
	public static final int VOID_FLAG = 0x0010;
	public static final int STRING_FLAG = 0x0020;
	public static final int CLOB_FLAG = 0x0040;
	public static final int NEW_FLAG = 0x0080;
	public static final int PROPERTY_FLAG = 0x0100;
	public static final int LONG_FLAG = 0x0200;
	public static final int DOUBLE_FLAG = 0x0400;
	public static final int BLOB_FLAG = 0x0800;
	public static final int JSON_FLAG = 0x4000;
	public static final int KEY_FLAG = 0x1000;
	public static final int CASE_FLAG = 0x2000;
	public static final String EMPTY_TEXT = "";
	public static final String EMPTY_USER = "";
	public static final String EMPTY_ID = "";
	public static final String EMPTY_LABEL = "";
	/**
	 * Rows are addressed by position through the *_INDEX constants below, so reordering rows
	 * changes every driver index. Some rows have only three columns, so URL_DESC_INDEX must not be
	 * read for them. Rows 3 and 5 name the same driver class, which is why the cache code mirrors
	 * their slots.
	 */
	public static final String[][] DRIVER_TABLE = {
		{ "hxtt:remote", "", "com.valsalia.sql.remote.RemoteDriver", "Remote Access" },//0
		{ "DBF", "jdbc:dbf:", "com.valsalia.sql.dbf.DBFDriver", "DBF tables (dBase, FoxPro, Clipper)" },//1 
		{ "", "", "com.valsalia.sql.dbf.EmbeddedDriver" },//2
		{ "Text", "", "com.valsalia.sql.text.TextDriver", "raw data, flat text, CSV file, TSV file, PSV file, fixed-length, and variable-length binary file" },//3
		{ "", "", "" },//4 
		{ "CSV", "", "com.valsalia.sql.text.TextDriver", "raw data, flat text, CSV file, TSV file, PSV file, fixed-length, and variable-length binary file" },//5
		{ "", "", "" },//6 
		{ "Paradox", "jdbc:paradox:", "com.valsalia.sql.paradox.ParadoxDriver", "Paradox version from 3.0, 3.5, 4.x, 5.x, 7.x to 11.x" },//7 
		{ "hxtt:paradox", "", "com.valsalia.sql.paradox.EmbeddedDriver" },
		{ "Access", "jdbc:access:", "com.valsalia.sql.access.AccessDriver", "MS Access 95/97/2000/XP/2002/2003/2007/2010/2013/2016" },//9
		{ "hxtt:access", "", "com.valsalia.sql.access.EmbeddedDriver" },//10
		{ "", "", "", "" },//11
		{ "", "", "" },//12
		{ "", "", "", "" },//13 
		{ "", "", "" },//14
		{ "Cobol", "", "com.valsalia.sql.cobol.CobolDriver", "Cobol format database" },
		{ "", "", "" },
		{ "", "", "", "" },//17 
		{ "", "", "" },//18
		{ "", "", "", "" },//19 
		{ "", "", "" },
		{ "JSON", "", "com.valsalia.sql.json.JsonDriver", "Json database" },//21
		{ "", "", "" },//22
		{ "", "", null, "" },//23
		{ "", "", null },//24
	};
	/**
	 * Column positions inside each DRIVER_TABLE row.
	 */
	public static final int DRIVER_NAME_INDEX = 0;
	public static final int URL_PREFIX_INDEX = 1;
	public static final int URL_CLASS_INDEX = 2;
	public static final int URL_DESC_INDEX = 3;

	/**
	 * Builds an SQLException with vendor code 393216 whose message includes the name of table
	 * entry n and errMsg; n must be a valid table index or the array access throws.
	 */
	public static final SQLException createError(int n, String errMsg) {
		return SqlErrors.createSqlException(new StringBuffer().append(EMPTY_LABEL.substring(0, 4).toUpperCase())
		 .append(" ").append(DRIVER_TABLE[n][DRIVER_NAME_INDEX]).append(" ")
		 .append(errMsg).append(ByteCodec.stringArrayFromString(EMPTY_LABEL)[0]).toString(), 393216);
	}

	/**
	 * Matches case-insensitively against the name column and returns the first hit. A null name
	 * yields -1, but a name that matches nothing leaves n at DRIVER_TABLE.length, so callers must
	 * range-check the result as loadDriver and connect do.
	 */
	public static int findDriverIndex(String driverName) {
		int n = -1;
		if (driverName != null) {
			for (n = 0; n < DRIVER_TABLE.length; n++) {
				if (driverName.equalsIgnoreCase(DRIVER_TABLE[n][DRIVER_NAME_INDEX])) {
					break;
				}
			}
		}
		return n;
	}
	/**
	 * One slot per table row, filled lazily and kept for the life of the class; shared by
	 * loadDriver and connect.
	 */
	private static Driver[] driverCache=new Driver[DRIVER_TABLE.length];
	/**Load specified driver and firmly cache it */
	public static void loadDriver(int n) {
		// Out-of-range indices, including the values findDriverIndex returns for no match, are
		// ignored without error.
		if (n >= 0 && n < DRIVER_TABLE.length) {
			if (driverCache[n] == null) {
				// Rows 23 and 24 have a null class name, so they are never loaded here.
				if (DRIVER_TABLE[n][URL_CLASS_INDEX] != null) {
					// Any failure to load or instantiate is swallowed, leaving the slot null so a
					// later loadDriver or connect call tries again.
					try {
						driverCache[n] = (Driver) Class.forName(DRIVER_TABLE[n][URL_CLASS_INDEX]).newInstance();
						// The text driver class backs both entry 3 and entry 5, so loading one
						// also fills its partner slot (3 and 5, 4 and 6).
						switch (n) {
							case 3:
							case 4:
								driverCache[n + 2] = driverCache[n];
								break;
							case 5:
							case 6:
								driverCache[n - 2] = driverCache[n];
								break;
							default:
						}
					} catch (Exception ignored) {}
				}
			}
		}
	}
	/**Find and cache a driver by URL prefix */
	public static ConnectionProperties connectByUrl(String dsnStr) {
		// A null URL, no matching prefix, or an SQLException from parsing all end in a null return
		// rather than an exception.
		if (dsnStr != null) {
			try {
				for (int n = 0; n < DRIVER_TABLE.length; n++) {
					// The URL is lowercased before comparing, so the prefixes in the table must be
					// lowercase to match; the first matching row wins, so row order decides ties.
					if (dsnStr.toLowerCase().startsWith(DRIVER_TABLE[n][URL_PREFIX_INDEX])) {
						loadDriver(n);
						return connectWithDriver(n, dsnStr, null);
					}
				}
			} catch (SQLException ignored) {}
		}
		return null;
	}

//---------------------------------------------------------------------------

	/** Parses a JDBC URL into connection properties for the given driver.
	 * @param n driver index; the text drivers switch to their CSV variant when the URL carries that prefix
	 * @param dns JDBC URL
	 * @param prop default connection properties, may be null
	 * @return the parsed connection properties
	 * @exception SQLException if the URL is invalid */
	public static ConnectionProperties connectWithDriver(int n, String dns, Properties prop) throws SQLException {
		// Entries 3 and 4 are moved to 5 and 6 when the URL carries the prefix of the partner
		// entry; for example n=3 becomes 5, and the parsed result then reports entry 5's name.
		switch (n) {
			case 3:
			case 4:
				if (acceptsUrl(n + 2, dns)) {
					n += 2;
				}
				break;
		}
		// prop becomes the defaults of pi, so properties that parseUrlPath sets go into pi and
		// never change the caller's object.
		Properties pi = new Properties(prop);
		// Looks up the property stored under the EMPTY_TEXT key and falls back to dns itself, so
		// url is normally the raw URL and is used in error messages.
		String url = getPropertyValue(pi, dns);
		return createConnectionInfo(n, url, pi, parseUrlPath(n, dns, pi, url));
	}

	public static final String getDriverName(int n) {
		return DRIVER_TABLE[n][DRIVER_NAME_INDEX];
	}

	public static ConnectionProperties createConnectionInfo(int n, String url, Properties pi, String dbPath) throws SQLException {
		// The boolean passed is false only for indices 23 and 24, the two entries whose class name
		// is null.
		return new ConnectionProperties(n, getDriverName(n), n != 23 && n != 24, url, pi, dbPath);
	}

	public static boolean acceptsUrl(int n, String dns) throws SQLException {
		// Compares the lowercased URL with the prefix, so a mixed-case URL still matches; a null
		// URL is simply rejected.
		return dns != null && dns.toLowerCase().startsWith(getUrlPrefix(n));
	}
	public static final String getPropertyValue(Properties propObj, String key) {
		// Returns the value stored under the EMPTY_TEXT key, or key itself when no such property
		// exists.
		return propObj.getProperty(EMPTY_TEXT, key);
	}

	public static String parseUrlPath(int n, String dns, Properties pi, String url) throws SQLException {
		// A value already stored under the EMPTY_TEXT key short-circuits parsing and is returned
		// as the path with no host, port or parameter extraction.
		String tmp = pi.getProperty(EMPTY_TEXT, null);
		if (tmp == null) {
			// When the URL is exactly the prefix, the path must come from the "database" property,
			// and that early return skips query-parameter parsing.
			int idx = getUrlPrefix(n).length();
			if (idx == dns.length()) {
				tmp = pi != null ? pi.getProperty("database") : null;
				if (tmp == null) {
					throw SqlErrors.createSqlException(new StringBuffer().append("Invalid JDBC URL: ").append(url).append(" without database information").toString(), 32768);
				}
				return tmp;
			}
			tmp = dns.substring(idx);
			// "//" introduces either a local path written with a third slash ("///dir" gives
			// "dir") or a host:port/path authority.
			if (tmp.length() > 2 && tmp.startsWith("//")) {
				tmp = tmp.substring(2);
				if (tmp.charAt(0) == '/') {
					tmp = tmp.length() == 1 ? EMPTY_LABEL : tmp.substring(1);
				} else {
					// 58 is ':' and 47 is '/'. For "//myhost:8080/data/db", idx is 6 and slashIdx
					// is 11, giving host "myhost", port 8080 and path "data/db".
					idx = tmp.indexOf(58);
					if (idx > 0) {
						int slashIdx = tmp.indexOf(47);
						// A missing slash gives slashIdx -1, which is also less than idx, so
						// "host:port" with no path is rejected as well.
						if (slashIdx < idx) {
							throw SqlErrors.createSqlException(new StringBuffer().append("Invalid JDBC URL: ").append(url).toString(), 32768);
						}
						String hostName = tmp.substring(0, idx);
						int port = -1;
						try {
							// A non-numeric port leaves port at -1, so it fails the positive-port
							// check below with the raw text in the message.
							port = Integer.parseInt(tmp.substring(idx + 1, slashIdx));
						} catch (NumberFormatException ignored) {}
						if (port <= 0) {
							throw SqlErrors.createSqlException(new StringBuffer().append("Invalid port number: ").append(tmp.substring(idx + 1, slashIdx)).toString(), 32768);
						}
						// A URL ending right after the slash ("//h:1/") yields an empty path while
						// host and port are still recorded.
						tmp = tmp.length() <= slashIdx + 1 ? EMPTY_LABEL : tmp.substring(slashIdx + 1);
						pi.setProperty("host", hostName);
						pi.setProperty("port", new StringBuffer().append(port).append(EMPTY_TEXT).toString());
					} else if (idx == 0) {
						throw SqlErrors.createSqlException(new StringBuffer().append("Invalid JDBC URL: ").append(url).toString(), 32768);
					}
				}
			} else if (tmp.charAt(0) == '/') {
				tmp = tmp.length() == 1 ? EMPTY_LABEL : tmp.substring(1);
			} else {
				String lower = tmp.toLowerCase();
				if (!lower.startsWith("http://") && !lower.startsWith("https://") && !lower.startsWith("ftp://") && !lower.startsWith("") && !lower.startsWith("")) {
					throw SqlErrors.createSqlException(new StringBuffer().append("Invalid Database URL: ").append(url).toString(), 32768);
				}
			}
			// Query parameters are parsed from whichever path form was chosen above.
			idx = tmp.indexOf("?");
			if (idx > -1) {
				String param = tmp.substring(idx + 1);
				StringTokenizer st;
				// The separator is ';' if any semicolon appears, otherwise '&'; for
				// "db?user=a;pw=b" this sets user=a and pw=b and leaves path "db".
				if (param.indexOf(';') >= 0) {
					st = new StringTokenizer(param, ";");
				} else {
					st = new StringTokenizer(param, "&");
				}
				while (st.hasMoreTokens()) {
					String token = st.nextToken();
					int eqIdx = token.indexOf("=");
					// Tokens without '=' and tokens with an empty key are ignored; an empty value
					// is stored as an empty string, and a repeated key keeps the last value.
					if (eqIdx > -1) {
						String key = token.substring(0, eqIdx);
						String value = token.substring(eqIdx + 1);
						if (key.length() > 0 && value.length() >= 0) {
							pi.setProperty(key, value);
						}
					}
				}
				tmp = tmp.substring(0, idx);
			}
		}
		return tmp;
	}


	protected static final String getUrlPrefix(int n) {
		return DRIVER_TABLE[n][URL_PREFIX_INDEX];
	}

	/**
	 * Loads and caches the driver like loadDriver, but reports a load failure as an SQLException
	 * with vendor code 32768 and the cause attached instead of swallowing it.
	 */
	public static Connection connect(int n, String dns, Properties prop) throws SQLException {
		if (n >= 0 && n < DRIVER_TABLE.length) {
			if (driverCache[n] == null) {
				try {
					driverCache[n] = (Driver) Class.forName(DRIVER_TABLE[n][URL_CLASS_INDEX]).newInstance();
					// Mirrors the shared text driver into its partner slot, as loadDriver does, so
					// both indices see one instance.
					switch (n) {
						case 3:
						case 4:
							driverCache[n + 2] = driverCache[n];
							break;
						case 5:
						case 6:
							driverCache[n - 2] = driverCache[n];
							break;
						default:
					}
				} catch (Exception e) {
					throw SqlErrors.createSqlExceptionWithCause("Failed to load Driver class: " + DRIVER_TABLE[n][URL_CLASS_INDEX], e, 32768);
				}
			}
			// The cached driver's own connect decides whether it accepts dns; under the JDBC
			// Driver contract it may return null for a URL it does not handle.
			return driverCache[n].connect(dns, prop);
		}
		// Indices outside the table fall back to whatever driver DriverManager has registered for
		// the URL.
		return DriverManager.getConnection(dns, prop);
	}

	/**
	 * Type codes from 0 to 24 and parameter modes; the methods here do not read them.
	 */
	public static final int TYPE_NONE = 0;
	public static final int TYPE_CHAR = 1;
	public static final int TYPE_LONG = 2;
	public static final int TYPE_FLOAT = 3;
	public static final int TYPE_ARRAY = 4;
	public static final int TYPE_MONEY = 5;
	public static final int TYPE_XML = 6;
	public static final int TYPE_FOREIGN = 7;
	public static final int TYPE_VARIANT = 8;
	public static final int TYPE_REAL = 9;
	public static final int TYPE_FIXED = 10;
	public static final int TYPE_TRY = 11;
	public static final int TYPE_MAP = 12;
	public static final int TYPE_NUMERIC = 13;
	public static final int TYPE_DATE = 14;
	public static final int TYPE_BYTE = 15;
	public static final int TYPE_BOOLEAN = 16;
	public static final int TYPE_OBJECT = 17;
	public static final int TYPE_LOB = 18;
	public static final int TYPE_HEX = 19;
	public static final int TYPE_NCHAR = 20;
	public static final int TYPE_QUERY = 21;
	public static final int TYPE_HASH = 22;
	public static final int TYPE_TIME = 23;
	public static final int TYPE_GEOMETRY = 24;
	public static final int MODE_IN = 0;
	public static final int MODE_OUT = 1;
	public static final int[][] EMPTY_TABLE = {};
}
