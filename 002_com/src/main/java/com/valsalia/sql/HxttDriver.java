package com.valsalia.sql;

import com.valsalia.collect.ErrorFactory;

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
 * embedded driver of the next mode, which opens the files.
 */
public class HxttDriver implements Driver {
    /** mode, URL prefix, driver class */
    static final Object[][] DRIVERS = {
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

    /** Hands the connection on to the embedded driver, its URL's prefix replaced by that driver's. */
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        Object[] embedded = rowOf(driverMode + 1);
        if (embedded == null)
            throw ErrorFactory.create("No embedded driver for " + url, 0x8000);
        Driver driver;
        try {
            driver = (Driver) Class.forName((String) embedded[2]).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            throw ErrorFactory.create("Failed to load Driver class: " + embedded[2], e, 0x8000);
        }
        return driver.connect(embedded[1] + url.substring(getUrlPrefix(driverMode).length()), info);
    }

    /** The drivers read their settings from the properties as they open, and require none. */
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 5;
    }

    public int getMinorVersion() {
        return 2;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("The drivers don't log through java.util.logging.");
    }
}
