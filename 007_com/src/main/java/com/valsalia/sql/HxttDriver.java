package com.valsalia.sql;

import com.dorlafen.msg.MessageHandler;
import com.dorlafen.sql.DriverInfo;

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
 * Base of the drivers. A driver's type is its row in {@link DriverInfo#names} (type n is row
 * n - 1); it accepts the URLs that start with that row's prefix. A driver that a user registers
 * (an odd type) hands a connection to a local folder on to the embedded driver of the next row,
 * which opens the files.
 */
public class HxttDriver implements Driver {
    private static final Map<Integer, HxttDriver> registered = new HashMap<Integer, HxttDriver>();

    /** Listener handed to every connection the drivers open; none unless one is set. */
    private static MessageHandler messageHandler;

    protected final int majorVersion;
    /** This driver's type: its row in DriverInfo.names, counted from 1. */
    protected final int driverType;
    protected final String urlPrefix;

    protected HxttDriver(int majorVersion) {
        this.majorVersion = majorVersion;
        this.driverType = DriverInfo.typeOf(getClass().getName());
        this.urlPrefix = driverType > 0 ? DriverInfo.names[driverType - 1][DriverInfo.URL_PREFIX] : null;
    }

    /** Registers the driver with DriverManager, once for each type. */
    protected static synchronized void register(HxttDriver driver) {
        if (registered.containsKey(driver.driverType)) {
            return;
        }
        try {
            DriverManager.registerDriver(driver);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        registered.put(driver.driverType, driver);
    }

    /** Sets the listener that the connections opened from now on report their events to. */
    public static synchronized void setMessageHandler(MessageHandler handler) {
        messageHandler = handler;
    }

    protected MessageHandler getFormatSettings() {
        return messageHandler;
    }

    public boolean acceptsURL(String url) throws SQLException {
        return url != null && urlPrefix != null && url.regionMatches(true, 0, urlPrefix, 0, urlPrefix.length());
    }

    /**
     * Hands a local URL on to the embedded driver of the next row, its prefix replaced by that
     * driver's. A URL naming a server (prefix followed by //host) needs the remote driver, which
     * this release doesn't hold.
     */
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String rest = url.substring(urlPrefix.length());
        if (rest.startsWith("//") && !rest.startsWith("///")) {
            return getRemoteAccessConnection(url);
        }
        if (driverType >= DriverInfo.names.length) {
            return null;
        }
        String[] embedded = DriverInfo.names[driverType];
        Driver driver;
        try {
            driver = (Driver) Class.forName(embedded[DriverInfo.DRIVER_CLASS]).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new SQLException("No driver for " + embedded[DriverInfo.URL_PREFIX] + ": " + e, "08001", 32768);
        }
        return driver.connect(embedded[DriverInfo.URL_PREFIX] + rest, info);
    }

    /** A connection through a driver server; no part of this release holds the remote driver. */
    public static Connection getRemoteAccessConnection(String url) throws SQLException {
        throw new SQLException("No remote driver for " + url + ": this release opens local files only.", "08001",
                32768);
    }

    /** The drivers read their options from the properties and the URL, and require none. */
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return driverType > 0 ? DriverInfo.versions[driverType - 1][1] : 0;
    }

    /** The drivers speak SQL over plain files and don't pass the JDBC compliance tests. */
    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("The drivers don't log through java.util.logging.");
    }
}
