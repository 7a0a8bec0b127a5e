package com.valsalia.sql;

import com.dorlafen.global.SqlException;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Base of the drivers: the URL prefix of each driver type, registration with DriverManager, and
 * connect. Type 9 is the Access driver (jdbc:access:), which opens a database through the
 * embedded driver, type 10 (jdbc:hxtt:access:).
 */
public abstract class HxttDriver implements Driver {
    protected final int driverType;

    private static final com.dorlafen.msg.MessageChannel SHARED_CONTEXT = new com.dorlafen.msg.MessageChannel();

    /** What every connection of the drivers shares. */
    public static com.dorlafen.msg.MessageChannel sharedContext() {
        return SHARED_CONTEXT;
    }

    protected HxttDriver(int driverType) {
        this.driverType = driverType;
    }

    /**
     * Registers driver with DriverManager; drivers call this when their class loads.
     */
    protected static void register(Driver driver) {
        try {
            DriverManager.registerDriver(driver);
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to register " + driver.getClass().getName(), e);
        }
    }

    /**
     * The URL prefix of a driver type, or null for a type this release doesn't hold.
     */
    public static String prefixOf(int driverType) {
        switch (driverType) {
            case 9:
                return "jdbc:access:";
            case 10:
                return "jdbc:hxtt:access:";
            default:
                return null;
        }
    }

    public boolean acceptsURL(String url) throws SQLException {
        String prefix = prefixOf(driverType);
        return url != null && prefix != null && url.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /**
     * Checks the URL and opens it through the embedded driver of the next type; null for a URL of
     * another driver.
     */
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        UrlParser.parse(driverType, url, info);
        Driver embedded;
        try {
            embedded = (Driver) Class.forName("com.valsalia.sql.access.EmbeddedDriver").getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw SqlException.create("The embedded driver " + prefixOf(driverType + 1) + " is not in this build: " + e, 0x8001);
        }
        return embedded.connect(prefixOf(driverType + 1) + url.substring(prefixOf(driverType).length()), info);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        DriverPropertyInfo charSet = new DriverPropertyInfo("charSet", info == null ? null : info.getProperty("charSet"));
        charSet.description = "Encoding of names and text stored as bytes";
        return new DriverPropertyInfo[] { charSet };
    }

    public int getMajorVersion() {
        return 7;
    }

    public int getMinorVersion() {
        return 1;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("The driver doesn't log through java.util.logging");
    }
}
