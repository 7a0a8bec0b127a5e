package com.valsalia.sql;

import com.valsalia.global.ConnectionInfo;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.DriverInfo;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The base of the drivers: each is one row of SQLState.Driver_Infos, accepts the URLs that start
 * with that row's prefix, and registers with DriverManager.
 */
public abstract class HxttDriver implements Driver {
    /** The row of SQLState.Driver_Infos that this driver serves. */
    protected final int driverType;

    private static final DriverInfo DEFAULT_CONTEXT = new DriverInfo();

    protected HxttDriver(int driverType) {
        this.driverType = driverType;
    }

    /** The driver info every database opened by the drivers is given. */
    public static DriverInfo getDefaultContext() {
        return DEFAULT_CONTEXT;
    }

    /** Registers a driver with DriverManager. */
    public static void registerDriver(Driver driver) {
        try {
            DriverManager.registerDriver(driver);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Splits a URL into the driver row whose prefix it starts with (ignoring case), and the
     * //host:port/database or the local database path after it. Null when no prefix fits.
     */
    public static ConnectionInfo parseConnectionInfo(String url) {
        if (url == null) return null;
        for (int i = 0; i < SQLState.Driver_Infos.length; i++) {
            String prefix = SQLState.Driver_Infos[i][1];
            if (!url.regionMatches(true, 0, prefix, 0, prefix.length())) continue;
            ConnectionInfo info = new ConnectionInfo();
            info.driverIndex = i;
            String rest = url.substring(prefix.length());
            int q = rest.indexOf('?');
            if (q >= 0) rest = rest.substring(0, q);
            if (rest.startsWith("//")) {
                rest = rest.substring(2);
                int slash = rest.indexOf('/');
                String hostPort = slash < 0 ? rest : rest.substring(0, slash);
                rest = slash < 0 ? "" : rest.substring(slash + 1);
                int colon = hostPort.indexOf(':');
                if (colon >= 0) {
                    try {
                        info.port = Integer.parseInt(hostPort.substring(colon + 1));
                    } catch (NumberFormatException e) {
                        return null;
                    }
                    hostPort = hostPort.substring(0, colon);
                }
                if (hostPort.length() > 0) info.host = hostPort;
            }
            if (rest.length() > 0) info.database = rest;
            return info;
        }
        return null;
    }

    public boolean acceptsURL(String url) throws SQLException {
        ConnectionInfo info = parseConnectionInfo(url);
        return info != null && info.driverIndex == driverType;
    }

    /**
     * Hands a local URL on to the embedded driver that follows this driver's row, and a URL with a
     * host to the remote driver (row 0). Returns null for a URL this driver does not take.
     */
    public Connection connect(String url, Properties info) throws SQLException {
        ConnectionInfo parsed = parseConnectionInfo(url);
        if (parsed == null || parsed.driverIndex != driverType) return null;
        int target = parsed.host != null ? 0 : driverType + 1;
        if (target >= SQLState.Driver_Infos.length) return null;
        String[] row = SQLState.Driver_Infos[target];
        Driver driver;
        try {
            driver = (Driver) Class.forName(row[2]).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            throw SQLState.SQLException("Failed to load Driver class: " + row[2], e, 32768);
        }
        String rest = url.substring(SQLState.Driver_Infos[driverType][1].length());
        return driver.connect(row[1] + rest, info);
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

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("getParentLogger");
    }
}
