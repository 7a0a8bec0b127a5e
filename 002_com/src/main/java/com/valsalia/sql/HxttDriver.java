package com.valsalia.sql;

import com.valsalia.collect.ConnectionInfo;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.msg.TransactionListener;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Base of the drivers of this release. A driver's mode picks its row in DRIVERS: the URL prefix it
 * accepts and its class. The driver that a user registers (mode 3) hands each connection on to the
 * embedded driver of the next mode, which opens the files, or, for a URL that names a server
 * (jdbc:text://host:port/database), to the remote driver (mode 0).
 */
public class HxttDriver implements Driver {
    /** mode, URL prefix, driver class */
    static final Object[][] DRIVERS = {
        {0, "jdbc:text://", "com.valsalia.sql.remote.RemoteDriver"},
        {3, "jdbc:text:", "com.valsalia.sql.text.TextDriver"},
        {4, "jdbc:hxtt:text:", "com.valsalia.sql.text.EmbeddedDriver"},
    };

    private static final Map<Integer, HxttDriver> REGISTERED = new HashMap<>();

    protected final int driverMode;

    protected HxttDriver(int driverMode) {
        this.driverMode = driverMode;
    }

    /** Registers the driver with DriverManager, once for each mode. */
    protected static synchronized void register(HxttDriver driver) {
        if (REGISTERED.containsKey(driver.driverMode))
            return;
        try {
            DriverManager.registerDriver(driver);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        REGISTERED.put(driver.driverMode, driver);
    }

    static Object[] rowOf(int driverMode) {
        for (Object[] row : DRIVERS)
            if (((Integer) row[0]).intValue() == driverMode)
                return row;
        return null;
    }

    /** The URL prefix of a driver mode, or null for a mode this release doesn't have. */
    public static String getUrlPrefix(int driverMode) {
        Object[] row = rowOf(driverMode);
        return row == null ? null : (String) row[1];
    }

    public boolean acceptsURL(String url) throws SQLException {
        String prefix = getUrlPrefix(driverMode);
        return url != null && prefix != null && url.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /**
     * Hands the connection on to the embedded driver, its URL's prefix replaced by that driver's,
     * or a URL that names a server on to the remote driver as it is.
     */
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        String rest = url.substring(getUrlPrefix(driverMode).length());
        if (rest.startsWith("//") && rowOf(0) != null && driverMode != 0)
            return load(rowOf(0)).connect(url, info);
        Object[] embedded = rowOf(driverMode + 1);
        if (embedded == null)
            throw ErrorFactory.create("No embedded driver for " + url, 0x8000);
        return load(embedded).connect(embedded[1] + rest, info);
    }

    private static Driver load(Object[] row) throws SQLException {
        try {
            return (Driver) Class.forName((String) row[2]).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            throw ErrorFactory.create("Failed to load Driver class: " + row[2], e, 0x8000);
        }
    }

    /** The sub-protocol a URL prefix names: text for jdbc:text: and jdbc:hxtt:text:. */
    static String subprotocolOf(String prefix) {
        String p = prefix.startsWith("jdbc:hxtt:") ? prefix.substring(10) : prefix.substring(5);
        int colon = p.indexOf(':');
        return colon < 0 ? p : p.substring(0, colon);
    }

    /** The URL taken apart for a driver mode: its text after the mode's prefix, and the properties. */
    public static ConnectionInfo parseURL(int driverMode, String url, Properties properties) {
        String prefix = getUrlPrefix(driverMode);
        if (prefix == null || url == null || !url.regionMatches(true, 0, prefix, 0, prefix.length()))
            return null;
        String rest = url.substring(prefix.length());
        if (driverMode == 0)
            rest = "//" + rest;
        ConnectionInfo info = new ConnectionInfo(driverMode, rest, properties, subprotocolOf(prefix));
        info.url = url;
        info.properties.setProperty("hxtt.jdbc.url", url);
        return info;
    }

    /** The URL taken apart by the driver whose prefix it starts with, or null when none does. */
    public static ConnectionInfo parseConnectionInfo(String url) {
        if (url == null)
            return null;
        Object[] best = null;
        for (Object[] row : DRIVERS)
            if (url.regionMatches(true, 0, (String) row[1], 0, ((String) row[1]).length())
                    && (best == null || ((String) row[1]).length() > ((String) best[1]).length()))
                best = row;
        return best == null ? null : parseURL(((Integer) best[0]).intValue(), url, null);
    }

    /**
     * Opens a local connection for a server: through the embedded driver of the sub-protocol, on
     * the database path.
     */
    public static Connection connectEmbedded(String subprotocol, String database, Properties properties) throws SQLException {
        String prefix = "jdbc:hxtt:" + subprotocol + ":";
        for (Object[] row : DRIVERS)
            if (prefix.equalsIgnoreCase((String) row[1]))
                return load(row).connect(row[1] + database, properties);
        throw ErrorFactory.create("No suitable embedded driver for " + subprotocol, 0x60000);
    }

    private static TransactionListener transactionWatcher;

    /** The listener every connection of this JVM is reported to; the server service sets it. */
    public static synchronized void setTransactionWatcher(TransactionListener watcher) {
        transactionWatcher = watcher;
    }

    public static synchronized TransactionListener getDriverContext() {
        return transactionWatcher;
    }

    /** The drivers read their settings from the properties as they open, and require none. */
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return new DriverPropertyInfo[0];
    }

    /** The release of the drivers, 5.2. */
    static final int MAJOR_VERSION = 5;
    static final int MINOR_VERSION = 2;

    public int getMajorVersion() {
        return MAJOR_VERSION;
    }

    public int getMinorVersion() {
        return MINOR_VERSION;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("The drivers don't log through java.util.logging.");
    }
}
