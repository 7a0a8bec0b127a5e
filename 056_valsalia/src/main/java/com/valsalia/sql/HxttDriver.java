package com.valsalia.sql;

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

import com.valsalia.global.ErrorFactory;

/**
 * Base of the drivers. A driver's type names its URL prefix; the registered driver (type 15)
 * hands its connections on to the embedded driver (type 16), which opens the files.
 */
public class HxttDriver implements Driver {

    /** URL prefix and, for a registered type, the class of the embedded driver it hands on to. */
    private static final Map<Integer, String[]> TYPES = new HashMap<Integer, String[]>();
    static {
        TYPES.put(Integer.valueOf(15), new String[] {"jdbc:cobol:", "com.valsalia.sql.cobol.EmbeddedDriver"});
        TYPES.put(Integer.valueOf(16), new String[] {"jdbc:cobol:", null});
    }

    /** The URL prefix of a driver type, or null. */
    static String urlPrefix(int driverType) {
        String[] type = TYPES.get(Integer.valueOf(driverType));
        return type == null ? null : type[0];
    }

    private static final Map<Integer, Driver> registered = new HashMap<Integer, Driver>();

    protected final int driverType;

    private static final com.valsalia.msg.MessageBundle messages = new com.valsalia.msg.MessageBundle(java.util.Locale.getDefault());

    /** The messages every connection of the drivers shares. */
    public static com.valsalia.msg.MessageBundle sharedContext() {
        return messages;
    }

    protected HxttDriver(int driverType) {
        this.driverType = driverType;
    }

    /** Registers the driver with DriverManager, once for its type. */
    protected static synchronized void register(HxttDriver driver) {
        Integer type = Integer.valueOf(driver.driverType);
        if (registered.containsKey(type))
            return;
        try {
            DriverManager.registerDriver(driver);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        registered.put(type, driver);
    }

    public boolean acceptsURL(String url) throws SQLException {
        String[] type = TYPES.get(Integer.valueOf(driverType));
        return url != null && type != null && url.regionMatches(true, 0, type[0], 0, type[0].length());
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        String embedded = TYPES.get(Integer.valueOf(driverType))[1];
        Driver driver;
        try {
            driver = (Driver) Class.forName(embedded).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            throw ErrorFactory.create("No driver opens " + url + ": " + e, 0x8000);
        }
        return driver.connect(url, info);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 4;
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
