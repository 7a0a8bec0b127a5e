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
 * The base every driver of this release extends. A driver of type t answers the URL prefix of
 * row t - 1 of SQLState.Driver_Infos. A driver that doesn't open connections itself hands them
 * to its embedded engine, the driver of the next row, with the URL under that row's prefix.
 */
public abstract class HxttDriver implements Driver {
    protected final int driverType;

    protected HxttDriver(int driverType) {
        this.driverType = driverType;
    }

    /** Registers the driver with DriverManager; a failure is printed, as a static block can't throw. */
    public static void register(Driver driver) {
        try {
            DriverManager.registerDriver(driver);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private String prefix() {
        return SQLState.Driver_Infos[driverType - 1][1];
    }

    /** A URL of this driver's prefix, case ignored. */
    public boolean acceptsURL(String url) throws SQLException {
        return url != null && url.regionMatches(true, 0, prefix(), 0, prefix().length());
    }

    /**
     * The service a connection is opened for, handed to the connection it opens: null, as a
     * driver of this release opens its files in the caller's own process.
     */
    protected static com.valsalia.global.ConnectionInfo getServiceInfo() {
        return null;
    }

    /** Null for a URL of another driver, as DriverManager expects. */
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        String embedded = SQLState.Driver_Infos[driverType][1] + url.substring(prefix().length());
        return SQLState.getConnection(driverType, embedded, info == null ? new Properties() : info);
    }

    /**
     * The parts of a URL of any driver of the table, e.g. "jdbc:text://host:8029/data" or
     * "jdbc:text:/data"; null for a URL of no driver here.
     */
    public static com.valsalia.global.ConnectionInfo parseConnectionInfo(String url) {
        for (int i = 0; i < SQLState.Driver_Infos.length; i++) {
            String prefix = SQLState.Driver_Infos[i][1];
            if (!url.regionMatches(true, 0, prefix, 0, prefix.length()))
                continue;
            com.valsalia.global.ConnectionInfo info = new com.valsalia.global.ConnectionInfo();
            info.driverIndex = i;
            String rest = url.substring(prefix.length());
            if (rest.startsWith("//")) {
                int slash = rest.indexOf('/', 2);
                String address = slash < 0 ? rest.substring(2) : rest.substring(2, slash);
                rest = slash < 0 ? "" : rest.substring(slash + 1);
                int colon = address.lastIndexOf(':');
                info.host = colon < 0 ? address : address.substring(0, colon);
                if (colon >= 0) {
                    try {
                        info.port = Integer.parseInt(address.substring(colon + 1));
                    } catch (NumberFormatException e) {
                        return null;
                    }
                }
            }
            info.database = rest;
            return info;
        }
        return null;
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 4;
    }

    public int getMinorVersion() {
        return 2;
    }

    /** The SQL engine is not a full SQL-92 entry level one. */
    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("java.util.logging is not used by this driver");
    }
}
