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

    /**
     * The "user" property; null when none is given. The URL is handed on in info as "url"
     * (ExecutionContext reads the database path from it), and its own settings, the key=value
     * pairs after its path ('?' or ';' first, '&' or ';' between), are added where info has none.
     */
    public static String getUser(Properties info, String url) {
        if (url != null) {
            if (info.getProperty("url") == null)
                info.setProperty("url", url);
            int start = pathEnd(url);
            for (String pair : url.substring(Math.min(start + 1, url.length())).split("[&;]")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && info.getProperty(pair.substring(0, eq).trim()) == null)
                    info.setProperty(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return info.getProperty("user");
    }

    /** Where a URL's path ends: at its first '?' or ';', else at its end. */
    public static int pathEnd(String url) {
        int q = url.indexOf('?'), s = url.indexOf(';');
        int end = q < 0 ? s : s < 0 ? q : Math.min(q, s);
        return end < 0 ? url.length() : end;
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
