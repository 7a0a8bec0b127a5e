package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;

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
 * Base of the drivers of this release. A driver's type picks its row in DRIVERS: the URL prefix it
 * accepts and its class. A driver that a user registers hands each connection on to the embedded
 * driver of the next type, which opens the files.
 */
public class HxttDriver implements Driver {
    /** type, URL prefix, driver class */
    static final Object[][] DRIVERS = {
        {19, "jdbc:word:", "com.valsalia.sql.word.WordDriver"},
        {20, "jdbc:hxtt:word:", "com.valsalia.sql.word.EmbeddedDriver"},
    };

    private static final Map<Integer, HxttDriver> REGISTERED = new HashMap<>();

    /** Open connections per database path, shared by every connection of every driver type. */
    private static final Map<String, Integer> SHARED_STATE = new HashMap<>();

    protected final int driverType;

    protected HxttDriver(int driverType) {
        this.driverType = driverType;
    }

    /** Registers the driver with DriverManager, once for each type. */
    protected static synchronized void register(HxttDriver driver) {
        if (REGISTERED.containsKey(driver.driverType))
            return;
        try {
            DriverManager.registerDriver(driver);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        REGISTERED.put(driver.driverType, driver);
    }

    public static Map<String, Integer> getSharedState() {
        return SHARED_STATE;
    }

    static Object[] rowOf(int driverType) {
        for (Object[] row : DRIVERS)
            if (((Integer) row[0]).intValue() == driverType)
                return row;
        return null;
    }

    /** The URL prefix of a driver type, or null for a type this release doesn't have. */
    public static String getUrlPrefix(int driverType) {
        Object[] row = rowOf(driverType);
        return row == null ? null : (String) row[1];
    }

    @Override
    public boolean acceptsURL(String url) throws SQLException {
        String prefix = getUrlPrefix(driverType);
        return url != null && prefix != null && url.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /** Hands the connection on to the embedded driver, its URL's prefix replaced by that driver's. */
    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        Object[] embedded = rowOf(driverType + 1);
        if (embedded == null)
            throw ErrorFactory.create("No embedded driver for " + url, 0x8000);
        Driver driver;
        try {
            driver = (Driver) Class.forName((String) embedded[2]).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw ErrorFactory.fromException(e, 0x8000);
        }
        return driver.connect(embedded[1] + url.substring(getUrlPrefix(driverType).length()), info);
    }

    /** The drivers read their settings from the properties as they open, and require none. */
    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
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
        throw new SQLFeatureNotSupportedException("The drivers don't log through java.util.logging.");
    }
}
