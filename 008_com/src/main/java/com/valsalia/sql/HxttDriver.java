package com.valsalia.sql;

import com.dorlafen.sql.DriverRegistry;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Base of the drivers: each is one type of DriverRegistry's table, registers with DriverManager
 * and takes the URLs that start with its type's prefix.
 */
public abstract class HxttDriver implements Driver {
    protected final int driverType;

    protected HxttDriver(int driverType) {
        this.driverType = driverType;
    }

    /** Registers a driver with DriverManager; drivers call this when their class is loaded. */
    protected static void registerDriver(Driver driver) {
        try {
            DriverManager.registerDriver(driver);
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to register " + driver, e);
        }
    }

    @Override
    public boolean acceptsURL(String url) throws SQLException {
        return DriverRegistry.matchesPrefix(driverType, url);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 3;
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
        throw new SQLFeatureNotSupportedException("java.util.logging is not used by this driver");
    }
}
