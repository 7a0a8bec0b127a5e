/*
 * Maps URLs and type names to rows of a fixed driver table, creates the driver class named in a
 * row through reflection on first use, and turns a URL into a connection descriptor. createHandle
 * finds the first row whose prefix starts the lowercased URL, loads that row's driver into the
 * shared cache and calls connectWithType. connectWithType then derives the database path, reading
 * any //host:port segment and ?key=value options into a Properties object layered over the
 * caller's. The Text and CSV rows share one cached driver, and connectDriver opens a real
 * Connection through the cache, or through DriverManager for an index outside the table.
 */
package com.dorlafen.sql;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.StringTokenizer;

public final class DriverRegistry {
    public static final int FLAG_BIT0 = 1;
    public static final int FLAG_BIT1 = 2;
    public static final int FLAG_BIT2 = 4;
    public static final int FLAG_BIT3 = 8;
    public static final int FLAG_BIT4 = 16;
    public static final int FLAG_BIT5 = 32;
    public static final int FLAG_BIT6 = 64;
    public static final int FLAG_BIT7 = 128;
    public static final int FLAG_BIT8 = 256;
    public static final int FLAG_BIT9 = 512;
    public static final int FLAG_BIT10 = 1024;
    public static final int FLAG_BIT11 = 2048;
    public static final int FLAG_BIT14 = 16384;
    public static final int FLAG_BIT13 = 8192;
    public static final String EMPTY_STRING_FIRST = "";
    public static final String EMPTY_STRING_SECOND = "";
    public static final String EMPTY_STRING_THIRD = "";
    public static final String EMPTY_STRING_FOURTH = "";
    public static final int KIND_NONE = 0;
    public static final int KIND_ONE = 1;
    public static final int KIND_TWO = 2;
    public static final int KIND_THREE = 3;

    /**
     * Each row holds a type name, a URL prefix and a driver class name, plus an optional
     * description in a fourth column; a row's position is its type index, and rows with a null
     * class name are never loaded by loadDriver.
     */
    public static final String[][] typeTable;
    /**
     * Lazily filled driver cache, one slot per typeTable row; a slot stays null until its class
     * has been created, and the Text and CSV slots point at the same instance.
     */
    private static Driver[] drivers;

    /**
     * These values are row positions in typeTable, for example TYPE_TEXT is 3, the "Text" row, and
     * TYPE_JSON is 21, the "JSON" row.
     */
    public static final int TYPE_REMOTE = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_TEXT = 3;
    public static final int TYPE_TEXT_ALT = 4;

    public static final int TYPE_CSV = 5;
    public static final int TYPE_CSV_ALT = 6;

    public static final int TYPE_PARADOX = 7;
    public static final int TYPE_PARADOX_EMBEDDED = 8;
    public static final int TYPE_ACCESS = 9;
    public static final int TYPE_ACCESS_EMBEDDED = 10;
    public static final int TYPE_11 = 11;
    public static final int TYPE_12 = 12;
    public static final int TYPE_13 = 13;
    public static final int TYPE_14 = 14;
    public static final int TYPE_COBOL = 15;

    public static final int TYPE_16 = 16;
    public static final int TYPE_17 = 17;
    public static final int TYPE_18 = 18;
    public static final int TYPE_19 = 19;
    public static final int TYPE_20 = 20;
    public static final int TYPE_JSON = 21;

    public static final int TYPE_22 = 22;
    public static final int TYPE_23 = 23;
    public static final int TYPE_24 = 24;

    public static final int KIND_ZERO = 0;
    public static final int KIND_ONE_ALT = 1;

    public static final int[][] emptyTable = new int[][]{};

    static {
        typeTable = new String[][]{
                {"hxtt:remote","","com.valsalia.sql.remote.RemoteDriver","Remote Access"},
                {"","","",""},{"","",""},
                {"Text","","com.valsalia.sql.text.TextDriver","raw data, flat text, CSV file, TSV file, PSV file,"
                        + " fixed-length, and variable-length binary file"},
                {"","",""},
                {"CSV","","com.valsalia.sql.text.TextDriver","raw data, flat text, CSV file, TSV file, PSV file,"
                        + " fixed-length, and variable-length binary file"},
                {"","",""},
                {"Paradox","jdbc:paradox:","com.valsalia.sql.paradox.ParadoxDriver","Paradox version from 3.0, "
                        + "3.5, 4.x, 5.x, 7.x to 11.x"},
                {"hxtt:paradox","","com.valsalia.sql.paradox.EmbeddedDriver"},
                {"Access","jdbc:access:","com.valsalia.sql.access.AccessDriver","MS Access 95/97/2000/XP/2002/2003/"
                        + "2007/2010/2013/2016"},
                {"hxtt:access","","com.valsalia.sql.access.EmbeddedDriver"},
                {"","","",""},{"","",""},{"","","",""},{"","",""},
                {"Cobol","","com.valsalia.sql.cobol.CobolDriver","Cobol format database"},
                {"","",""},{"","","",""},{"","",""},
                {"","","",""},{"","",""},{"JSON","","com.valsalia.sql.json.JsonDriver","Json database"},
                {"","",""},{"","",null,""},{"","",null}};
        drivers=new Driver[typeTable.length];
    }

    public static final SQLException createError(int typeIndex, String url) {
        String errMsg = "".substring(0, 4).toUpperCase() + " " + typeTable[typeIndex][0] + " " + url
                + com.dorlafen.global.ByteCodec.decode("")[0];
        return com.dorlafen.global.SqlErrors.create(errMsg, 393216);
    }

    /**
     * Case-insensitive search on column 0; returns -1 only for a null name, while a name that
     * matches no row yields typeTable.length, so callers must check both bounds.
     */
    public static int indexOfName(String name) {
        int index = -1;
        if (name != null) {
            for (index = 0; index < typeTable.length && !name.equalsIgnoreCase(
                    typeTable[index][0]); index++) {
            }
        }

        return index;
    }

    /**
     * Silently does nothing for an out-of-range index, an already filled slot or a null class
     * name, and any reflection or cast failure is swallowed, leaving the slot null.
     */
    public static void loadDriver(int typeIndex) {
        if (typeIndex >= 0 && typeIndex < typeTable.length
                && DriverRegistry.drivers[typeIndex] == null
                && typeTable[typeIndex][2] != null) {
            try {
                DriverRegistry.drivers[typeIndex] = ((Driver) Class.forName(
                        typeTable[typeIndex][2]).newInstance());
                // Text and CSV entries share one driver instance
                switch (typeIndex) {
                    case TYPE_TEXT:
                    case TYPE_TEXT_ALT:
                        DriverRegistry.drivers[typeIndex + 2] = DriverRegistry.drivers[typeIndex];
                        break;
                    case TYPE_CSV:
                    case TYPE_CSV_ALT:
                        DriverRegistry.drivers[typeIndex - 2] = DriverRegistry.drivers[typeIndex];
                        break;
                }

            } catch(Exception e) {
            }
        }

    }

    /**
     * Returns null for a null URL, when no prefix matches, or when connectWithType throws, since
     * the SQLException is swallowed here.
     */
    public static com.dorlafen.msg.ConnectionInfo createHandle(String url) {
        com.dorlafen.msg.ConnectionInfo connection = null;

        if (url != null) {
            try {
                for (int i = 0; i < typeTable.length; i++) {
                    // Rows are tested in table order and the loop stops at the first match, so an
                    // earlier row's prefix takes priority over any later one.
                    if (url.toLowerCase().startsWith(typeTable[i][1])) {
                        loadDriver(i);
                        connection = connectWithType(i, url, null);
                        break;
                    }
                }

            } catch(SQLException e) {
            }
        }

        return connection;
    }

    public static com.dorlafen.msg.ConnectionInfo connectWithType(int typeIndex, String url,
            Properties properties) throws SQLException {
        // A URL handed in with a Text index is moved to the row two places later when that row's
        // prefix matches, for example index 3 becomes 5 for a URL starting with the CSV row's
        // prefix.
        switch (typeIndex) {
            case TYPE_TEXT:
            case TYPE_TEXT_ALT:
                if (matchesPrefix(typeIndex + 2, url)) {
                    typeIndex += 2;
                }

                break;
        }

        // Wrapping the caller's properties as defaults means the setProperty calls in
        // parseDatabase write only to this new object and leave the caller's Properties unchanged.
        Properties props = new Properties(properties);
        // Looks up a fixed key and falls back to the URL itself when that key is not set.
        String host = getOption(props, url);
        // The URL is passed as the second argument and the getOption result as the fourth, which
        // parseDatabase uses only in error messages.
        String database = parseDatabase(typeIndex, url, props, host);
        return newConnectionHandle(typeIndex, host, props, database);
    }

    public static final String getTypeName(int typeIndex) {
        return typeTable[typeIndex][0];
    }

    public static com.dorlafen.msg.ConnectionInfo newConnectionHandle(int typeIndex, String host,
            Properties properties, String identifier) throws SQLException {
        // The third constructor argument is false only for TYPE_23 and TYPE_24, the two rows whose
        // driver class name is null.
        return new com.dorlafen.msg.ConnectionInfo(
                typeIndex, getTypeName(typeIndex), typeIndex != TYPE_23 && typeIndex != TYPE_24,
                host, properties, identifier);
    }

    public static boolean matchesPrefix(int typeIndex, String url)
            throws SQLException {
        // A null URL yields false instead of an exception; only the URL is lowercased, so the
        // match depends on the table prefix being lowercase.
        return url != null && url.toLowerCase().startsWith(getUrlPrefix(typeIndex));
    }

    public static final String getOption(Properties props, String key) {
        // Properties.getProperty returns the second argument when the key has no value.
        return props.getProperty("", key);
    }

    /**
     * Returns the database part of the URL in its second parameter, storing host, port and query
     * options into the properties as side effects, and throws SQLException with code 32768 for a
     * malformed URL.
     */
    public static String parseDatabase(int typeIndex, String host,
            Properties d, String databaseName) throws SQLException {
        // A value already stored under the fixed key wins, and then the URL is not parsed at all.
        String databaseArg = d.getProperty("", null);
        if (databaseArg == null) {
            int prefixLength = getUrlPrefix(typeIndex).length();
            // A URL that is exactly the prefix carries no path, so the "database" property must
            // supply it.
            if (prefixLength == host.length()) {
                if (d != null) {
                    databaseArg = d.getProperty("database");
                }

                if (databaseArg == null) {
                    String errMsg = "Invalid JDBC URL: " + databaseName
                            + " without database information";
                    throw com.dorlafen.global.SqlErrors.create(errMsg, 32768);
                }
            } else {
                // The remainder is never empty here, because the URL is longer than the prefix, so
                // the charAt(0) checks below cannot run past the end.
                databaseArg = host.substring(prefixLength);
                int firstSegmentEnd;
                String hostName;
                int portNumber;
                if (databaseArg.length() <= 2 || !databaseArg.startsWith("//")) {
                    // A single leading slash is dropped, so "/data" becomes "data" and "/" becomes
                    // an empty path.
                    if (databaseArg.charAt(0) == '/') {
                        databaseArg = (databaseArg.length() == 1) ? ""
                                : databaseArg.substring(1);
                    } else {
                        String lang = databaseArg.toLowerCase();
                        if (!lang.startsWith("http://") && !lang.startsWith("https://")
                                && !lang.startsWith("ftp://") && !lang.startsWith("ftpes://")
                                && !lang.startsWith("")
                                && !lang.startsWith("")
                                && !lang.startsWith("")) {
                            String errMsg = "Invalid Database URL: " + databaseName;
                            throw com.dorlafen.global.SqlErrors.create(errMsg, 32768);
                        }
                    }
                } else {
                    // This branch runs only when the remainder starts with "//" and is longer than
                    // two characters, so at least one character is left after the slashes.
                    databaseArg = databaseArg.substring(2);
                    // A third slash marks a local path with no host, so "///data" becomes "data".
                    if (databaseArg.charAt(0) == '/') {
                        databaseArg = (databaseArg.length() == 1) ? ""
                                : databaseArg.substring(1);
                    } else {
                        // 58 is ':' and 47 is '/', so "srv:8080/db" splits into host "srv", port
                        // "8080" and path "db".
                        firstSegmentEnd = databaseArg.indexOf(58);
                        if (firstSegmentEnd > 0) {
                            int pathStart = databaseArg.indexOf(47);
                            // A missing slash gives -1, which is also below the colon position, so
                            // host:port must be followed by a slash.
                            if (pathStart < firstSegmentEnd) {
                                String errMsg = "Invalid JDBC URL: " + databaseName;
                                throw com.dorlafen.global.SqlErrors.create(errMsg, 32768);
                            }

                            hostName = databaseArg.substring(0, firstSegmentEnd);
                            portNumber = -1;

                            try {
                                portNumber = Integer.parseInt(databaseArg.substring(firstSegmentEnd + 1,
                                        pathStart));
                            } catch (NumberFormatException e) {
                            }

                            // A port that fails to parse stays -1, so text, zero and negative
                            // ports all raise the same error.
                            if (portNumber <= 0) {
                                String errMsg = "Invalid port number: "
                                        + databaseArg.substring(firstSegmentEnd + 1, pathStart);
                                throw com.dorlafen.global.SqlErrors.create(errMsg, 32768);
                            }

                            // A trailing slash after the port leaves an empty database path.
                            databaseArg = (databaseArg.length() <= pathStart + 1) ? ""
                                    : databaseArg.substring(pathStart + 1);
                            d.setProperty("host", hostName);
                            d.setProperty("port", portNumber + "");
                        } else if (firstSegmentEnd == 0) {
                            String errMsg = "Invalid JDBC URL: " + databaseName;
                            throw com.dorlafen.global.SqlErrors.create(errMsg, 32768);
                        }
                    }
                }

                // Options are cut off after any host handling, so "db?a=1;b=2" stores a=1 and b=2
                // and returns "db".
                firstSegmentEnd = databaseArg.indexOf("?");
                if (firstSegmentEnd > -1) {
                    String options = databaseArg.substring(firstSegmentEnd + 1);
                    StringTokenizer options_t;
                    // The whole option string uses ';' as separator if it holds any ';' (59),
                    // otherwise '&', so the two styles are not mixed.
                    if (options.indexOf(59) >= 0) {
                        options_t = new StringTokenizer(options, ";");
                    } else {
                        options_t = new StringTokenizer(options, "&");
                    }

                    while (options_t.hasMoreTokens()) {
                        String pair = options_t.nextToken();
                        int equalsIndex = pair.indexOf("=");
                        // Tokens without '=' and pairs with an empty key are ignored; a key
                        // repeated later overwrites the earlier value.
                        if (equalsIndex > -1) {
                            hostName = pair.substring(0, equalsIndex);
                            String value = pair.substring(equalsIndex + 1);
                            if (hostName.length() > 0 && value.length() >= 0) {
                                d.setProperty(hostName, value);
                            }
                        }
                    }

                    databaseArg = databaseArg.substring(0, firstSegmentEnd);
                }
            }
        }

        return databaseArg;
    }

    protected static final String getUrlPrefix(int typeIndex) {
        return typeTable[typeIndex][1];
    }

    /**
     * Unlike loadDriver, a failure to create the driver is reported as an SQLException carrying
     * the class name and cause instead of being ignored.
     */
    public static Connection connectDriver(int typeIndex,
            String url, Properties props) throws SQLException {
        if (typeIndex >= 0 && typeIndex < typeTable.length) {
            if (drivers[typeIndex] == null) {
                try {
                    drivers[typeIndex] = (Driver) Class.forName(typeTable[typeIndex][2]).newInstance();

                    // Same slot mirroring as in loadDriver, so the Text and CSV rows keep sharing
                    // one driver whichever path loads it first.
                    switch (typeIndex) {
                        case TYPE_TEXT:
                        case TYPE_TEXT_ALT:
                            drivers[typeIndex + 2] = drivers[typeIndex];
                            break;
                        case TYPE_CSV:
                        case TYPE_CSV_ALT:
                            drivers[typeIndex - 2] = drivers[typeIndex];
                            break;
                    }

                } catch(Exception e) {
                    throw com.dorlafen.global.SqlErrors.create("Failed to load Driver class: "
                            + typeTable[typeIndex][2], e, 32768);
                }
            }

            return drivers[typeIndex].connect(url, props);
        } else {
            // An index outside the table, including the -1 from indexOfName, falls through to the
            // drivers registered with DriverManager.
            return DriverManager.getConnection(url, props);
        }
    }
}
