package com.valsalia.sql;

import com.valsalia.concurrent.UrlInfo;
import com.valsalia.global.SQLState;
import com.valsalia.sql.access.AccessConnection;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Base of the drivers: the URL prefix of the driver type, registration with DriverManager, and
 * the local connection. Types 9 and 10 are the Access drivers, jdbc:access:.
 */
public abstract class HxttDriver implements Driver {
    protected final int driverType;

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
     * The listener told of connections opening and closing. The driver's server and admin windows
     * would be one; this release has neither, so connections are opened with none.
     */
    public static TransactionListener getContext() {
        return null;
    }

    /**
     * The URL prefix of a driver type.
     */
    public static String prefixOf(int driverType) {
        switch (driverType) {
            case 9:
            case 10:
                return "jdbc:access:";
            default:
                return null;
        }
    }

    @Override
    public boolean acceptsURL(String url) throws SQLException {
        String prefix = prefixOf(driverType);
        return url != null && prefix != null && url.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /**
     * Opens a connection on the database file (or directory of them) the URL names; null for a URL
     * of another driver.
     */
    @Override
    public Connection connect(String url, Properties properties) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        if (properties == null) {
            properties = new Properties();
        }
        UrlInfo info = DriverUtil.parseUrl(driverType, url, properties);
        if (info.path.length() == 0) {
            info.path = null;
        } else if (info.path.endsWith("/") || info.path.endsWith("\\")) {
            info.path = info.path.substring(0, info.path.length() - 1);
        }
        AccessConnection c = new AccessConnection(info, properties, getContext());
        try {
            c.doTransaction(200, c);
        } catch (Throwable t) {
        }
        return c;
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        String[][] names = {
            {"charSet", "Charset of text stored as bytes"},
            {"password", "Password of the database file"},
            {"readOnly", "Opens the database for reading only"},
            {"lockTimeout", "Milliseconds to wait for a lock"},
            {"lockType", "ACCESS to share the database through its lock file, empty for none"},
            {"maxQueue", "Most connections sharing one database file at a time, 0 for any"}};
        DriverPropertyInfo[] result = new DriverPropertyInfo[names.length];
        for (int i = 0; i < names.length; i++) {
            result[i] = new DriverPropertyInfo(names[i][0], info == null ? null : info.getProperty(names[i][0]));
            result[i].description = names[i][1];
        }
        return result;
    }

    @Override
    public int getMajorVersion() {
        return 5;
    }

    @Override
    public int getMinorVersion() {
        return 1;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("The driver doesn't log through java.util.logging");
    }

    static SQLException invalidUrl(String url) {
        return SQLState.SQLException("Invalid URL: " + url, 0x8001);
    }
}
