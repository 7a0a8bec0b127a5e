/*
 * Maps each database type to a driver name, a JDBC URL prefix and a driver class name through the
 * DRIVERS table, whose row index is the type code used everywhere in the class. parseUrl picks the
 * first row whose prefix starts the lowercased URL and loads that row's driver. It then calls
 * parseWithProperties, which may move a Text type to its CSV twin, layers the properties, and gets
 * the database, host, port and query settings from parseDatabase. createInfo then wraps the result
 * in a ConnectionConfig. Driver instances are created reflectively once per row and kept in a
 * static array shared by loadDriver and connect; connect falls back to DriverManager for codes
 * outside the table.
 */
package com.valsalia.global;

import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.Messages;
import com.valsalia.concurrent.ConnectionConfig;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.StringTokenizer;

public final class DriverRegistry {
    public static final int SMALL_BUFFER_SIZE = 4096;
    public static final int LARGE_BUFFER_SIZE = 8192;
    public static final String PRIMARY_TEXT = "";
    public static final String EXTRA_URL_PREFIX = "";
    public static final String OTHER_URL_PREFIX = "";
    public static final String SECONDARY_TEXT = "";
    public final static int ROLE_NONE = 0;
    public final static int ROLE_ONE = 1;
    public final static int ROLE_TWO = 2;
    public final static int ROLE_THREE = 3;
    // 0 - 3 database driver name,url prefex,driver class name,support file type
    public static final String[][] DRIVERS = { 
    		{ "hxtt:remote", "", "com.valsalia.sql.remote.RemoteDriver", "Remote Access" },
    		{ "", "", "", "" }, 
    		{ "", "", "" },
    		{"Text", "", "com.valsalia.sql.text.TextDriver", "raw data, flat text, CSV file, TSV file, PSV file, fixed-length, and variable-length binary file" },
    		{"", "", "" }, 
    		{"CSV", "", "com.valsalia.sql.text.TextDriver","raw data, flat text, CSV file, TSV file, PSV file, fixed-length, and variable-length binary file" },
    		{"", "", "" },
            {"Paradox", "jdbc:paradox:", "com.valsalia.sql.paradox.ParadoxDriver", "Paradox version from 3.0, 3.5, 4.x, 5.x, 7.x to 11.x" },
            {"hxtt:paradox", "", "com.valsalia.sql.paradox.EmbeddedDriver"},
            {"Access", "jdbc:access:", "com.valsalia.sql.access.AccessDriver", "MS Access 95/97/2000/XP/2002/2003/2007/2010/2013/2016" },
            {"hxtt:access", "", "com.valsalia.sql.access.EmbeddedDriver" },
            {"", "", "", "" },
            {"", "", "" },
            {"", "", "", "" },
    		{"", "", "" }, 
    		{"Cobol", "", "com.valsalia.sql.cobol.CobolDriver", "Cobol format database" },
    		{"", "", "" }, 
    		{"", "", "", "" },
    		{"", "", "" }, 
    		{ "", "", "", "" },
    		{ "", "", "" }, 
    		{ "", "", null, "" },
    		{ "", "", null } };

    
    // database types
    public final static int TYPE_REMOTE = 0;
    /**
     * Each TYPE_ value is the DRIVERS row it selects: odd values are base types and the even value
     * right after each is its embedded variant, e.g. TYPE_ACCESS 9 and TYPE_ACCESS_EMBEDDED 10.
     * The embedded rows from index 2 up hold only three entries, so the description column exists
     * only on the other rows.
     */
    public final static int TYPE_DB_1 = 1;
    public final static int TYPE_DB_1_EMBEDDED = 2;
    public final static int TYPE_TEXT = 3;
    public final static int TYPE_TEXT_EMBEDDED = 4;
    public final static int TYPE_CSV = 5;
    public final static int TYPE_CSV_EMBEDDED = 6;
    public final static int TYPE_PARADOX = 7;
    public final static int TYPE_PARADOX_EMBEDDED = 8;
    public final static int TYPE_ACCESS = 9;
    public final static int TYPE_ACCESS_EMBEDDED = 10;
    public final static int TYPE_DB_11 = 11;
    public final static int TYPE_DB_11_EMBEDDED = 12;
    public final static int TYPE_DB_13 = 13;
    public final static int TYPE_DB_13_EMBEDDED = 14;
    public final static int TYPE_COBOL = 15;
    public final static int TYPE_COBOL_EMBEDDED = 16;
    public final static int TYPE_DB_17 = 17;
    public final static int TYPE_DB_17_EMBEDDED = 18;
    public final static int TYPE_DB_19 = 19;
    public final static int TYPE_DB_19_EMBEDDED = 20;
    public final static int TYPE_DB_21 = 21;
    public final static int TYPE_DB_21_EMBEDDED = 22;
    public final static int FLAG_ZERO = 0;
    public final static int FLAG_ONE = 1;

    public static final int[][] EMPTY_OPTIONS = {};
    /**
     * One slot per DRIVERS row, filled lazily with a driver instance by loadDriver or connect and
     * shared by every caller. The Text and CSV rows end up pointing at the same instance because
     * both name the same driver class.
     */
    private static Driver[] loadedDrivers = new Driver[DRIVERS.length];

    /**
     * code must be a DRIVERS row index. The message carries that row's driver name and msg, each
     * preceded by a space, and ends with the first string from Messages.lookup before
     * SqlErrors.create wraps it.
     */
    public static final SQLException newSqlException(int code, String msg) {
        return SqlErrors.create(new StringBuffer().append(
                "".substring(0, 4).toUpperCase()).append(
                " ").append(DRIVERS[code][0]).append(
                " ").append(msg).append(Messages.lookup("")[0]).
                toString(),
                393216);
    }

    /**
     * Matches the driver-name column case-insensitively, so "access" gives 9. The result is -1 for
     * null and DRIVERS.length when no row matches; connect treats both as out of range and sends
     * them to DriverManager.
     */
    public static int indexOfDriver(String driverName) {
        int code = -1;
        if (driverName != null) {
            for (code = 0; code < DRIVERS.length; code++) {
                if (driverName.equalsIgnoreCase(DRIVERS[code][0])) {
                    break;
                }
            }
        }
        return code;
    }

    /**
     * Silently skips out-of-range codes, rows already loaded and rows with no class name. Any
     * exception while instantiating is swallowed and leaves the slot null, so connect will retry
     * the load and report the failure.
     */
    public static void loadDriver(int code) {
        if (code >= 0 && code < DRIVERS.length && loadedDrivers[code] == null
            && DRIVERS[code][2] != null) {
            try {
                loadedDrivers[code] = (Driver) Class.forName(
                        DRIVERS[code][2]).newInstance();
                // Text and CSV share one driver class, so the new instance is also stored two rows
                // away: 3 pairs with 5 and 4 with 6. The partner slot is overwritten even if it
                // was already set.
                switch (code) {
                    case TYPE_CSV_EMBEDDED:
                    case TYPE_CSV:
                        loadedDrivers[code - 2] = loadedDrivers[code];
                        break;
                    case TYPE_TEXT_EMBEDDED:
                    case TYPE_TEXT:
                        loadedDrivers[code + 2] = loadedDrivers[code];
                        break;
                }
            } catch (Exception _ex) {
            }
        }
    }

    /**
     * Rows are tried in table order and the first prefix that starts the lowercased URL wins.
     * Prefixes must therefore be lowercase, and a shorter prefix placed earlier shadows any longer
     * one that begins with it. A null URL, no match or an SQLException from parsing all give null.
     */
    public static ConnectionConfig parseUrl(String url) {
        if (url != null) {
            try {
                for (int index = 0; index < DRIVERS.length; index++) {
                    if (url.toLowerCase().startsWith(DRIVERS[index][1])) {
                        loadDriver(index);
                        // No caller properties are passed here, so host, database and query
                        // settings come only from the URL.
                        return parseWithProperties(index, url, null);
                    }
                }
                return null;
            } catch (SQLException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    public static ConnectionConfig parseWithProperties(int driverType, String url,
                                                     Properties properties) throws SQLException {
        // A Text type moves to its CSV twin two rows on when the URL carries the CSV prefix, e.g.
        // type 3 becomes 5 and 4 becomes 6.
        switch (driverType) {
            case 3:
            case 4:
                if (matchesPrefix(driverType + 2, url)) {
                    driverType += 2;
                }
                break;
        }
        // Layering the caller's properties as defaults sends the host, port and query values set
        // during parsing into this new object. The caller's Properties stay unchanged, while
        // lookups still fall back to its entries.
        properties = new Properties(properties);
        // The value read here, with the URL as fallback, appears in parseDatabase's error messages
        // and is passed to createInfo as the charset.
        String charset = getPropertyValue(properties, url);
        String database = parseDatabase(driverType, url, properties, charset);
        return createInfo(driverType, charset, properties, database);
    }
    /**
     * @param driverType Database Type
     * @return Driver Name
     */
    public static final String getDriverName(int driverType) {
        // There is no bounds check, so driverType must be a DRIVERS row index, as in getPrefix.
        return DRIVERS[driverType][0];
    }

    public static ConnectionConfig createInfo(int driverType, String charset,
            Properties properties, String database) throws SQLException {
        // Only the two type-21 rows get false here.
        boolean showName = (driverType != TYPE_DB_21 && driverType != TYPE_DB_21_EMBEDDED);
        return new ConnectionConfig(driverType, getDriverName(driverType), showName, charset,
                properties, database);
    }

    /**
     * The URL is lowercased before comparing, so a prefix containing upper-case letters never
     * matches.
     */
    public static boolean matchesPrefix(int driverType, String url)
            throws SQLException {
        if (url == null) {
            return false;
        } else {
            return url.toLowerCase().startsWith(getPrefix(driverType));
        }
    }

    public static final String getPropertyValue(Properties properties,
            String defaultValue) {
        return properties.getProperty("", defaultValue);
    }

    /**
     * The URL is cut by prefix length alone, so url must begin with the row's prefix. properties
     * must be non-null because it is read before any check. Host, port and query parameters found
     * on the way are written into properties, and displayUrl feeds only the error messages.
     */
    public static String parseDatabase(int driverType, String url, Properties properties,
            String displayUrl) throws SQLException {
        // If this lookup finds a value, it is returned unchanged and the URL is not parsed at all.
        String database = properties.getProperty("", null);
        if (database == null) {
            int prefixLength = getPrefix(driverType).length();
            // Nothing follows the prefix, so the database must come from the "database" property.
            if (prefixLength == url.length()) {
                if (properties != null) {
                    database = properties.getProperty("database");
                }
                if (database == null) {
                    throw SqlErrors.create(
                            new StringBuffer()
                                    .append("Invalid JDBC URL: ").append(displayUrl)
                                    .append(" without database information")
                                    .toString(), 32768);
                }
            } else {
                database = url.substring(prefixLength);
                int endPos;
                int sepPos;
                String host;
                int port;
                // A "//" start with more after it marks an authority part. "///data" yields
                // "data", while "//server:8029/data" yields host server, port 8029 and database
                // "data".
                if (database.length() > 2 && database.startsWith("//")) {
                    database = database.substring(2);
                    if (database.charAt(0) == '/') {
                        database = database.length() == 1 ? "" : database
                                .substring(1);
                    } else {
                        // With no ':' the rest, such as "server/data", is kept whole as the
                        // database; a ':' in first position is rejected below.
                        sepPos = database.indexOf(':');
                        if (sepPos > 0) {
                            endPos = database.indexOf('/');
                            // This also catches a missing '/', since indexOf then gives -1, and a
                            // '/' before the ':'. For example, "server:8029" fails here.
                            if (endPos < sepPos) {
                                throw SqlErrors.create("Invalid JDBC URL: " + displayUrl, 32768);
                            }
                            host = database.substring(0, sepPos);
                            port = -1;
                            try {
                                port = Integer.parseInt(database.substring(sepPos + 1, endPos));
                            } catch (NumberFormatException e) {
                            }
                            // Non-numeric, zero or negative ports all end here, because a parse
                            // failure leaves port at -1.
                            if (port <= 0) {
                                throw SqlErrors.create("Invalid port number: " + database.substring(sepPos + 1, endPos), 32768);
                            }
                            // Nothing after the '/' gives an empty database, e.g. "server:8029/".
                            database = database.length() <= endPos + 1 ? "" : database.substring(endPos + 1);
                            // These go into the parse-local properties layer, so a query parameter
                            // named host or port parsed below overrides them.
                            properties.setProperty("host", host);
                            properties.setProperty("port", "" + port);
                        } else if (sepPos == 0) {
                            throw SqlErrors.create("Invalid JDBC URL: " + displayUrl, 32768);
                        }
                    }
                } else if (database.charAt(0) == '/') {
                    // A single leading '/' is dropped: "/data" becomes "data" and "/" becomes
                    // empty.
                    database = database.length() == 1 ? "" : database.substring(1);
                } else {
                    // Any other remainder must begin with one of these schemes, compared
                    // case-insensitively, or the URL is rejected.
                    String as = database.toLowerCase();
                    if (!as.startsWith("http://") &&
                        !as.startsWith("https://") &&
                        !as.startsWith("ftp://") &&
                        !as.startsWith(EXTRA_URL_PREFIX) &&
                        !as.startsWith(OTHER_URL_PREFIX)) {
                        throw SqlErrors.create("Invalid Database URL: " + displayUrl, 32768);
                    }
                }
                // Query parameters apply to every accepted form, including a host:port result and
                // an http URL. The '?' and everything after it are cut from the database at the
                // end.
                sepPos = database.indexOf("?");
                if (sepPos > -1) {
                    host = database.substring(sepPos + 1);
                    StringTokenizer tokenizer;
                    // The separator is ';' if any ';' occurs, otherwise '&', never both:
                    // "a=1;b=2&c=3" gives a=1 and b="2&c=3".
                    if (host.indexOf(';') >= 0) {
                        tokenizer = new StringTokenizer(host, ";");
                    } else {
                        tokenizer = new StringTokenizer(host, "&");
                    }
                    while (tokenizer.hasMoreTokens()) {
                        // host is reused to hold each token in turn.
                        host = tokenizer.nextToken();
                        endPos = host.indexOf("=");
                        // Tokens without '=' or with an empty name are skipped. An empty value
                        // such as "a=" is stored, and a repeated name keeps its last value.
                        if (endPos > -1) {
                            String name = host.substring(0, endPos);
                            String value =  host.substring(endPos + 1);
                            if (name.length() > 0 && value.length() >= 0) {
                                properties.setProperty(name, value);
                            }
                        }
                    }
                    database = database.substring(0, sepPos);
                }
            }
        }
        return database;
    }

    protected final static String getPrefix(int driverType) {
        return DRIVERS[driverType][1];
    }

    /**
     * An in-range code gets the row's driver, loaded on first use with the same Text/CSV slot
     * sharing as loadDriver. Unlike loadDriver, a load failure here is thrown as an SQLException
     * carrying the cause. Any other code, such as -1 from indexOfDriver, goes through
     * DriverManager.
     */
    public static Connection connect(int code, String url, Properties properties)
            throws SQLException {
        if (code >= 0 && code < DRIVERS.length) {
            if (loadedDrivers[code] == null) {
                try {
                    loadedDrivers[code] = (Driver) Class.forName(
                            DRIVERS[code][2]).newInstance();
                    switch (code) {
                    case TYPE_CSV_EMBEDDED:
                    case TYPE_CSV:
                        loadedDrivers[code - 2] = loadedDrivers[code];
                        break;
                    case TYPE_TEXT_EMBEDDED:
                    case TYPE_TEXT:
                        loadedDrivers[code + 2] = loadedDrivers[code];
                        break;
                    }
                } catch (Exception e) {
                    throw SqlErrors.create("Failed to load Driver class: "
                            + DRIVERS[code][2], e, 32768);
                }
            }
            // Under the JDBC Driver contract the result may be null when the driver does not
            // accept this URL.
            return loadedDrivers[code].connect(url, properties);
        } else {
            return DriverManager.getConnection(url, properties);
        }
    }
}
