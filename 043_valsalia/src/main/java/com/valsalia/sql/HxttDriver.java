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
 * Base of the drivers: the URL prefix of each driver type, registration with DriverManager and
 * connect. Type 7 is the Paradox driver (jdbc:paradox:), which opens a database through the
 * embedded driver, type 8 (jdbc:hxtt:paradox:).
 */
public abstract class HxttDriver implements Driver {
    private static final com.valsalia.sql.common.ConnectionInfo ENVIRONMENT = new com.valsalia.sql.common.ConnectionInfo();

    protected final int driverType;

    protected HxttDriver(int driverType) {
        this.driverType = driverType;
    }

    /** Registers driver with DriverManager; the drivers call this when their class loads. */
    protected static void register(Driver driver) {
        try {
            DriverManager.registerDriver(driver);
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to register " + driver.getClass().getName(), e);
        }
    }

    /** The environment the connections of the drivers are opened in. */
    protected static com.valsalia.sql.common.ConnectionInfo getEnvironment() {
        return ENVIRONMENT;
    }

    /** The URL prefix of a driver type, or null for a type this release doesn't hold. */
    public static String prefixOf(int driverType) {
        switch (driverType) {
            case 7:
                return "jdbc:paradox:";
            case 8:
                return "jdbc:hxtt:paradox:";
            default:
                return null;
        }
    }

    public boolean acceptsURL(String url) throws SQLException {
        String prefix = prefixOf(driverType);
        return url != null && prefix != null && url.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /**
     * Checks the URL and opens it through the embedded driver of the next type; null for a URL of
     * another driver.
     */
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        String embeddedPrefix = prefixOf(driverType + 1);
        Driver embedded;
        try {
            embedded = (Driver) Class.forName("com.valsalia.sql.paradox.EmbeddedDriver").getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            throw SQLState.SQLException("The embedded driver " + embeddedPrefix + " is not in this build: " + e, 0x8001);
        }
        return embedded.connect(embeddedPrefix + url.substring(prefixOf(driverType).length()), info);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 3;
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
}
