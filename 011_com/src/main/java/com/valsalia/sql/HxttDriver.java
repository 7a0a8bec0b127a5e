package com.valsalia.sql;

import com.dorlafen.concurrent.StoreConfig;
import com.dorlafen.global.ErrorUtil;
import com.dorlafen.msg.MessageHandler;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Base of the drivers: the URL prefix of each driver type, registration with DriverManager, and
 * the connection. Types 9 (AccessDriver) and 10 (EmbeddedDriver) take jdbc:access: URLs.
 */
public abstract class HxttDriver implements Driver {
    protected final int driverType;
    private static MessageHandler context;

    protected HxttDriver(int driverType) {
        this.driverType = driverType;
    }

    /** Registers the driver with DriverManager; a driver calls this when its class loads. */
    protected static void registerDriver(Driver driver) {
        try {
            DriverManager.registerDriver(driver);
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to register " + driver, e);
        }
    }

    /** The handler connections tell of their opening and closing, or null when none is set. */
    public static synchronized MessageHandler sharedContext() {
        return context;
    }

    public static synchronized void setSharedContext(MessageHandler handler) {
        context = handler;
    }

    /** The URL prefix of a driver type, or null for a type this release doesn't have. */
    public static String prefixOf(int driverType) {
        switch (driverType) {
            case 9:
            case 10:
                return "jdbc:access:";
            default:
                return null;
        }
    }

    public boolean acceptsURL(String url) throws SQLException {
        String prefix = prefixOf(driverType);
        return url != null && prefix != null && url.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /** The connection on the database file or folder the URL names; null for another driver's URL. */
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        StoreConfig config = ConnectionFactory.parseConfig(driverType, url, info);
        // An empty path means the working folder; one trailing separator is dropped.
        String path = config.databasePath;
        if (path.length() == 0) {
            config.databasePath = null;
        } else if (path.endsWith("/") || path.endsWith("\\")) {
            config.databasePath = path.substring(0, path.length() - 1);
        }
        com.valsalia.sql.access.AccessConnection connection = new com.valsalia.sql.access.AccessConnection(config,
                sharedContext());
        connection.initialize();
        return connection;
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        String[][] names = {
            {"user", "User name, recorded in the lock file"},
            {"password", "Password of the database file"},
            {"charSet", "Charset of text stored as bytes (Jet 3 files)"},
            {"readOnly", "Opens the database for reading only"},
            {"lockTimeout", "Milliseconds to wait for a lock"},
            {"lockType", "ACCESS to share the database through its lock file, MultiJVM or OnlyDatabaseLock"},
            {"delayedClose", "Seconds a database file stays open after its last use"}};
        DriverPropertyInfo[] r = new DriverPropertyInfo[names.length];
        for (int i = 0; i < names.length; i++) {
            r[i] = new DriverPropertyInfo(names[i][0], info == null ? null : info.getProperty(names[i][0]));
            r[i].description = names[i][1];
        }
        return r;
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
        throw new SQLFeatureNotSupportedException("The driver doesn't log through java.util.logging");
    }

    static SQLException invalid(String url) {
        return ErrorUtil.create("Invalid URL: " + url, 0x08001);
    }
}
