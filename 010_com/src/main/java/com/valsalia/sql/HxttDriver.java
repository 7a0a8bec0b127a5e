package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.msg.MessageListener;
import com.valsalia.global.DriverVersions;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Base of the drivers of this release. A driver's type picks its row in DriverVersions.driverInfo
 * (types 0 and 1 share row 0): the URL prefix it accepts and its class. A driver that a user
 * registers hands each connection on to the embedded driver of the next row, which opens the
 * files; an embedded driver accepts the prefixes of every row that names its class.
 */
public class HxttDriver implements Driver {
    /** The driver type: see DriverVersions. */
    protected final int driverType;

    /** Settings every connection of this driver starts from; the URL's and the caller's override them. */
    protected Properties defaults = new Properties();

    /**
     * The listener the embedded connections report their opening and their tables to: the host of
     * the driver when a server runs it, else none.
     */
    private static MessageListener cache;

    /** The listener embedded connections report to, or null when no server hosts the driver. */
    public static MessageListener getCache() {
        return cache;
    }

    protected HxttDriver(int driverType) {
        this.driverType = driverType;
    }

    /** Registers DRIVER with DriverManager. */
    protected static void register(HxttDriver driver) {
        try {
            DriverManager.registerDriver(driver);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** This driver's row in DriverVersions.driverInfo. */
    protected int getRow() {
        return driverType > 0 ? driverType - 1 : 0;
    }

    /** The row whose URL prefix URL starts with and that names this driver's class, or -1. */
    private int rowOf(String url) {
        if (url == null) {
            return -1;
        }
        String[][] info = DriverVersions.driverInfo;
        for (int i = 0; i < info.length; i++) {
            String prefix = info[i][DriverVersions.URL_PREFIX];
            if ((i == getRow() || getClass().getName().equals(info[i][DriverVersions.DRIVER_CLASS]))
                && url.regionMatches(true, 0, prefix, 0, prefix.length())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean acceptsURL(String url) throws SQLException {
        return rowOf(url) >= 0;
    }

    /** Hands the connection on to the embedded driver of the next row, with that row's URL prefix. */
    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        int row = rowOf(url);
        if (row < 0) {
            return null;
        }
        String[][] drivers = DriverVersions.driverInfo;
        if (row + 1 >= drivers.length) {
            throw ErrorFactory.create("No embedded driver for " + url, 32768);
        }
        Driver driver;
        try {
            driver = (Driver) Class.forName(drivers[row + 1][DriverVersions.DRIVER_CLASS]).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            throw ErrorFactory.create("Can't load the embedded driver " + drivers[row + 1][DriverVersions.DRIVER_CLASS] + ": " + e, 32768);
        }
        Properties all = new Properties();
        all.putAll(defaults);
        if (info != null) {
            all.putAll(info);
        }
        return driver.connect(drivers[row + 1][DriverVersions.URL_PREFIX]
            + url.substring(drivers[row][DriverVersions.URL_PREFIX].length()), all);
    }

    /**
     * A connection through a driver server, as the SQL console opens one for a remote host. The
     * client of the server's message protocol (RemoteConnection2, RemoteProtocol, RemoteResultSet2)
     * is in no file of this release, so it is refused.
     */
    public static Connection getRemoteAccessConnection(String url) throws SQLException {
        throw ErrorFactory.create("No remote client for " + url + ": this release's driver opens local files only", 32768);
    }

    /** The drivers read their settings from the URL and the properties as they open, and require none. */
    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return DriverVersions.versionCodes[getRow()][0];
    }

    @Override
    public int getMinorVersion() {
        return DriverVersions.versionCodes[getRow()][1];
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
