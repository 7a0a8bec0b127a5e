package com.valsalia.sql;

import com.dorlafen.global.SqlErrors;
import com.dorlafen.msg.MessageLog;
import com.valsalia.global.DriverRegistry;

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
 * The base of the drivers. A driver's kind is its row in DriverRegistry.DRIVERS. The drivers
 * that users register take the URL prefixes of their kinds and hand each connection on to their
 * embedded driver with the prefix taken off; an embedded driver takes the rest of the URL as the
 * registry parses it.
 *
 * <p>The registry's own URL prefixes are empty strings in this release, so the prefixes that
 * users write are kept here: jdbc:text: (kind 3) and jdbc:csv: (kind 5), both served by the text
 * driver's embedded driver.
 */
public class HxttDriver implements Driver {
    private static final Map<Integer, String[]> USER_PREFIXES = new HashMap<>();
    private static final Map<Integer, String> EMBEDDED = new HashMap<>();
    private static final Map<Integer, HxttDriver> REGISTERED = new HashMap<>();
    private static MessageLog watcher;

    static {
        USER_PREFIXES.put(DriverRegistry.TYPE_TEXT, new String[] {"jdbc:text:", "jdbc:csv:"});
        EMBEDDED.put(DriverRegistry.TYPE_TEXT, "com.valsalia.sql.text.EmbeddedDriver");
        USER_PREFIXES.put(5, new String[] {"jdbc:csv:"});
        EMBEDDED.put(5, "com.valsalia.sql.text.EmbeddedDriver");
    }

    /** The row of this driver in DriverRegistry.DRIVERS. */
    protected final int driverKind;

    protected HxttDriver(int driverKind) {
        this.driverKind = driverKind;
    }

    /** Registers the driver with DriverManager, once for each kind. */
    protected static synchronized void register(HxttDriver driver) {
        if (REGISTERED.containsKey(driver.driverKind)) {
            return;
        }
        try {
            DriverManager.registerDriver(driver);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        REGISTERED.put(driver.driverKind, driver);
    }

    /** The watcher the drivers' connections report to, such as the running service; may be null. */
    public static synchronized MessageLog getSharedContext() {
        return watcher;
    }

    public static synchronized void setTransactionWatcher(MessageLog log) {
        watcher = log;
    }

    /** The user prefix the URL starts with, or null. */
    private String userPrefix(String url) {
        String[] prefixes = USER_PREFIXES.get(driverKind);
        if (prefixes == null || url == null) {
            return null;
        }
        for (String p : prefixes) {
            if (url.regionMatches(true, 0, p, 0, p.length())) {
                return p;
            }
        }
        return null;
    }

    public boolean acceptsURL(String url) throws SQLException {
        if (USER_PREFIXES.containsKey(driverKind)) {
            return userPrefix(url) != null;
        }
        return DriverRegistry.matchesPrefix(driverKind, url);
    }

    /** Hands the connection on to the embedded driver, the URL's prefix taken off. */
    public Connection connect(String url, Properties info) throws SQLException {
        String prefix = userPrefix(url);
        if (prefix == null) {
            return null;
        }
        Driver embedded;
        try {
            embedded = (Driver) Class.forName(EMBEDDED.get(driverKind)).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw SqlErrors.create("Failed to load the embedded driver of " + prefix, e, 0x8000);
        }
        return embedded.connect(url.substring(prefix.length()), info);
    }

    /** The connection options are read from the properties as a connection opens; none is required. */
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 7;
    }

    public int getMinorVersion() {
        return 0;
    }

    /** The drivers run SQL over plain files and don't pass the JDBC compliance tests. */
    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("The drivers don't log through java.util.logging.");
    }
}
