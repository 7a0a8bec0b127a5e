package com.valsalia.sql;

import com.valsalia.global.ConnectionSettings;
import com.valsalia.global.ErrorFactory;
import com.valsalia.msg.RemoteStatement;
import com.valsalia.msg.remote.RemoteChannel;
import com.valsalia.sql.remote.RemoteConnectionAgent;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The base of the drivers. A driver of type t accepts the URLs that start with its prefix: type
 * 11 (ExcelDriver) jdbc:excel:, type 12 (the embedded driver, which opens the files) jdbc:hxtt:excel:.
 * ExcelDriver hands its URLs on to the embedded driver under that driver's prefix; a URL that names
 * a host (jdbc:excel://host:port/database) opens a session on the message server there.
 */
public class HxttDriver implements Driver {
    static final String[] PREFIXES = {"jdbc:excel:", "jdbc:hxtt:excel:"};
    static final int FIRST_TYPE = 11;
    static final String EMBEDDED_DRIVER = "com.valsalia.sql.excel.EmbeddedDriver";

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

    static String prefixOf(int driverType) {
        return PREFIXES[driverType - FIRST_TYPE];
    }

    /**
     * The listener of the transactions of the connections this driver opens: none for
     * connections opened through DriverManager (the server hands its own to the connections it opens).
     */
    protected RemoteStatement getDriverContext() {
        return null;
    }

    /**
     * A URL of these drivers as the server keeps its services: the driver type, the host and port
     * of jdbc:excel://host[:port]/database, the database and the URL's properties; null for a
     * string that is no URL of these drivers.
     */
    public static ConnectionSettings parseConnectionInfo(String alias) {
        if (alias == null)
            return null;
        for (int i = 0; i < PREFIXES.length; i++) {
            if (!alias.regionMatches(true, 0, PREFIXES[i], 0, PREFIXES[i].length()))
                continue;
            ConnectionSettings set = new ConnectionSettings();
            set.url = alias;
            set.jdbcUrl = alias;
            set.dbType = FIRST_TYPE + i;
            set.properties = new Properties();
            String rest = UrlParser.splitProperties(alias.substring(PREFIXES[i].length()), set.properties);
            if (rest.startsWith("//")) {
                int slash = rest.indexOf('/', 2);
                String address = slash < 0 ? rest.substring(2) : rest.substring(2, slash);
                rest = slash < 0 ? "" : rest.substring(slash + 1);
                int colon = address.indexOf(':');
                set.host = colon < 0 ? address : address.substring(0, colon);
                if (colon >= 0)
                    set.port = Integer.parseInt(address.substring(colon + 1));
            }
            set.database = rest;
            return set;
        }
        return null;
    }

    public boolean acceptsURL(String url) throws SQLException {
        String prefix = prefixOf(driverType);
        return url != null && url.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        ConnectionSettings set = parseConnectionInfo(url);
        if (set.host != null) {
            // jdbc:excel://host:port/database: a session on the message server that serves it
            if (info != null)
                set.properties.putAll(info);
            // a reply is awaited the login timeout, at least 30 seconds, as FtpFile waits for a connection
            RemoteChannel channel = RemoteChannel.open(1, set.host, String.valueOf(set.port), null,
                    Math.max(DriverManager.getLoginTimeout() * 1000, 30000));
            return RemoteConnectionAgent.connect(new RemoteConnectionAgent(new byte[0], channel), set, getDriverContext());
        }
        Driver driver;
        try {
            driver = (Driver) Class.forName(EMBEDDED_DRIVER).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw ErrorFactory.create("Failed to load " + EMBEDDED_DRIVER + ".", e, 0x08001);
        }
        return driver.connect(prefixOf(FIRST_TYPE + 1) + url.substring(prefixOf(driverType).length()), info);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return ErrorFactory.versionCodes[FIRST_TYPE - 1][0];
    }

    public int getMinorVersion() {
        return ErrorFactory.versionCodes[FIRST_TYPE - 1][1];
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("The drivers don't log through java.util.logging.");
    }
}
