package com.valsalia.sql;

import com.valsalia.global.SQLState;
import com.valsalia.sql.common.SessionHandle;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Base of the DBF drivers. Their URL is jdbc:dbf: followed by the directory of the tables:
 * jdbc:dbf:/data/tables, jdbc:dbf:///c:/data, or a path relative to the working directory;
 * jdbc:dbf:/ alone is the working directory. jdbc:dbf://host:port/path names a driver server.
 * The driver a user registers (type 1) hands local connections on to the embedded driver of type
 * 2, which opens the files, and server URLs on to the remote driver of type 0.
 */
public abstract class HxttDriver implements Driver {
    public static final String URL_PREFIX = "jdbc:dbf:";
    /**
     * The driver classes by type.
     */
    private static final String[] DRIVER_CLASSES = {
        "com.valsalia.sql.remote.RemoteDriver", "com.valsalia.sql.dbf.DBFDriver", "com.valsalia.sql.dbf.EmbeddedDriver"
    };
    private static final SessionHandle ENVIRONMENT = new SessionHandle();

    protected final int driverType;

    protected HxttDriver(int driverType) {
        this.driverType = driverType;
    }

    /**
     * Registers driver with DriverManager.
     */
    protected static void register(HxttDriver driver) {
        try {
            DriverManager.registerDriver(driver);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The environment the connections of the drivers are opened in.
     */
    protected static SessionHandle getEnvironment() {
        return ENVIRONMENT;
    }

    public boolean acceptsURL(String url) throws SQLException {
        return url != null && url.regionMatches(true, 0, URL_PREFIX, 0, URL_PREFIX.length());
    }

    /**
     * Whether the URL names a driver server, as jdbc:dbf://host:8029/data does.
     */
    static boolean isRemote(String url) {
        String rest = url.substring(URL_PREFIX.length());
        int colon = rest.indexOf(':'), slash = rest.indexOf('/', 2);
        if (!rest.startsWith("//") || colon < 3 || slash < colon)
            return false;
        for (int i = colon + 1; i < slash; i++)
            if (!Character.isDigit(rest.charAt(i)))
                return false;
        return slash > colon + 1;
    }

    /**
     * Hands the URL on to the driver that opens it; null for a URL of another driver.
     */
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        String target = DRIVER_CLASSES[isRemote(url) ? 0 : driverType + 1];
        Driver driver;
        try {
            driver = (Driver) Class.forName(target).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw SQLState.SQLException("No driver " + target + " for " + url + " in this release", 32768);
        }
        return driver.connect(url, info);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return new DriverPropertyInfo[0];
    }

    /**
     * The drivers of this release are JDBC 3.0 drivers.
     */
    public int getMajorVersion() {
        return 3;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("The driver doesn't log through java.util.logging");
    }
}
