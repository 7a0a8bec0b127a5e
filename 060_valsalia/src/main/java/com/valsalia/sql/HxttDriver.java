package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The base of the drivers. A driver of type t is row t - 1 of SQLState.Driver_Infos and accepts
 * the URLs that start with that row's prefix. A driver that doesn't open files itself hands the
 * URL on to the embedded driver of the next row, with that row's prefix.
 */
public class HxttDriver implements Driver {
    protected final int driverType;

    protected HxttDriver(int driverType) {
        this.driverType = driverType;
    }

    /** Registers a driver with DriverManager. */
    public static void register(Driver driver) {
        try {
            DriverManager.registerDriver(driver);
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to register " + driver.getClass().getName() + ": " + e.getMessage());
        }
    }

    /**
     * The source the connections of the drivers are served from; null, since the embedded
     * drivers open local files.
     */
    public static com.valsalia.sql.common.ConnectionInfo getConnectionHandler() {
        return null;
    }

    protected String getUrlPrefix() {
        return SQLState.Driver_Infos[driverType - 1][1];
    }

    public boolean acceptsURL(String url) throws SQLException {
        String prefix = getUrlPrefix();
        return url != null && url.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        if (driverType >= SQLState.Driver_Infos.length) {
            throw SQLState.SQLException("No driver opens " + url + ".", 0x08001);
        }
        String[] embedded = SQLState.Driver_Infos[driverType];
        Driver driver;
        try {
            driver = (Driver) Class.forName(embedded[2]).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw SQLState.SQLException("Failed to load " + embedded[2] + ".", e, 0x08001);
        }
        return driver.connect(embedded[1] + url.substring(getUrlPrefix().length()), info);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("The drivers don't log through java.util.logging.");
    }
}
