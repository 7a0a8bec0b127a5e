package com.valsalia.sql;

import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ConnectionPool;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Base of the drivers of this release. A driver's type picks its row in DRIVERS: the URL prefix
 * it accepts and its class. The driver a user registers (type 11) hands each connection on to
 * the embedded driver of the next type, which opens the files.
 */
public class HxttDriver implements Driver {

    /** type, URL prefix, driver class */
    static final Object[][] DRIVERS = {
        {11, "jdbc:excel:", "com.valsalia.sql.excel.ExcelDriver"},
        {12, "jdbc:excel:", "com.valsalia.sql.excel.EmbeddedDriver"},
    };

    private static final ConnectionPool driverContext = new ConnectionPool();

    protected final int driverType;

    protected HxttDriver(int driverType) {
        this.driverType = driverType;
    }

    protected static void registerDriver(Driver driver) {
        try {
            DriverManager.registerDriver(driver);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object[] rowOf(int driverType) {
        for (Object[] row : DRIVERS) {
            if (((Integer) row[0]).intValue() == driverType) {
                return row;
            }
        }
        return null;
    }

    /** The URL prefix of a driver type, or null for a type this release doesn't have. */
    public static String getUrlPrefix(int driverType) {
        Object[] row = rowOf(driverType);
        return row == null ? null : (String) row[1];
    }

    public boolean acceptsURL(String url) throws SQLException {
        String prefix = getUrlPrefix(driverType);
        return url != null && prefix != null && url.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /** Hands the connection on to the embedded driver, with the URL of its prefix. */
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Object[] embedded = rowOf(driverType + 1);
        if (embedded == null) {
            throw SQLState.SQLException("No embedded driver for " + url, 0x8000);
        }
        String rest = url.substring(getUrlPrefix(driverType).length());
        try {
            Driver driver = (Driver) Class.forName((String) embedded[2]).getDeclaredConstructor().newInstance();
            return driver.connect(embedded[1] + rest, info);
        } catch (ReflectiveOperationException | LinkageError e) {
            throw SQLState.SQLException("Failed to load Driver class: " + embedded[2], e, 0x8000);
        }
    }

    /** The context every connection of this JVM is opened with. */
    protected static ConnectionPool getDriverContext() {
        return driverContext;
    }

    /** The name of the drivers, as their connections' metadata reports it. */
    public static String getDriverName() {
        return "Excel JDBC Driver";
    }

    /** The drivers read their settings from the properties as they open, and require none. */
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return new DriverPropertyInfo[0];
    }

    /** The version of ExcelDriver, 1.1. */
    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 1;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("The drivers don't log through java.util.logging.");
    }
}
