package com.valsalia.sql;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import com.dorlafen.msg.EventTarget;
import com.dorlafen.sql.JdbcDrivers;

/**
 * Base of the drivers: each is a row of JdbcDrivers.DRIVER_TABLE, whose URL prefix it accepts.
 * Loading a driver class registers one instance with DriverManager.
 */
public abstract class HxttDriver implements Driver {

    /** The driver's row in JdbcDrivers.DRIVER_TABLE. */
    protected final int driverId;

    protected HxttDriver(int driverId) {
        this.driverId = driverId;
    }

    protected static void register(Driver driver) {
        try {
            DriverManager.registerDriver(driver);
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Event target handed to the connections this driver opens; none is shared. */
    protected EventTarget getSharedResources() {
        return null;
    }

    public boolean acceptsURL(String url) throws SQLException {
        return JdbcDrivers.acceptsUrl(driverId, url);
    }

    /**
     * A URL of this driver is opened by the embedded driver of the same format, the next row of
     * the driver table, which has no prefix of its own: it gets the URL after this driver's prefix.
     * Another URL gives null, so DriverManager tries the next driver.
     */
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String path = url.substring(JdbcDrivers.DRIVER_TABLE[driverId][1].length());
        return JdbcDrivers.connect(driverId + 1, path, info == null ? new Properties() : info);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return new DriverPropertyInfo[0];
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
        throw new SQLFeatureNotSupportedException("No java.util.logging logger");
    }
}
