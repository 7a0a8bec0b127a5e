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
 * The base every driver of this part extends. A driver of type t answers the URL prefix of row
 * t - 1 of SQLState.Driver_Infos. A driver that doesn't open connections itself (XMLDriver) hands
 * them to its embedded engine, the driver of the next row, with the URL under that row's prefix.
 */
public abstract class HxttDriver implements Driver {
    protected final int driverType;

    protected HxttDriver(int driverType) {
        this.driverType = driverType;
    }

    /** The listener embedded connections report to: none, as no server in this part hosts the driver. */
    public static com.valsalia.sql.common.ConnectionConfig getDefaultSettings() {
        return null;
    }

    /** Registers the driver with DriverManager; a failure is printed, as a static block can't throw. */
    public static void register(Driver driver) {
        try {
            DriverManager.registerDriver(driver);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /** Whether url starts with the prefix of the driver of type driverType, case ignored. */
    public static boolean acceptsUrl(int driverType, String url) {
        if (url == null || driverType < 1 || driverType > SQLState.Driver_Infos.length)
            return false;
        String prefix = SQLState.Driver_Infos[driverType - 1][1];
        return url.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    public boolean acceptsURL(String url) throws SQLException {
        return acceptsUrl(driverType, url);
    }

    /** The "user" property; null when none is given. */
    public static String getUser(Properties info, String url) {
        return info.getProperty("user");
    }

    /** The "password" property of the user; null when none is given. */
    public static String getPassword(int driverType, String url, Properties info, String user) {
        return info.getProperty("password");
    }

    /** Null for a URL of another driver, as DriverManager expects. */
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        String prefix = SQLState.Driver_Infos[driverType - 1][1];
        String embedded = SQLState.Driver_Infos[driverType][1] + url.substring(prefix.length());
        return SQLState.getConnection(driverType, embedded, info == null ? new Properties() : info);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 1;
    }

    /** The SQL engine is not a full SQL-92 entry level one. */
    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("java.util.logging is not used by this driver");
    }
}
