package com.valsalia.sql;

import com.valsalia.global.Context;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ResultHandler;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The base of the drivers, written from its callers (TextDriver, EmbeddedDriver,
 * HxttDataSource). driverType is the driver's row in SQLState.Driver_Infos. A driver accepts the
 * URL prefixes of its family: its own row, the row of its embedded driver (the row after, with no
 * fourth column) and the rows that name the same driver class (text and CSV). A driver that does
 * not override connect hands the URL on to its embedded driver, the next row.
 */
public abstract class HxttDriver implements Driver {

    /** Row of SQLState.Driver_Infos this driver serves. */
    protected final int driverType;

    /** Parent of the connections' events; null when nothing listens. */
    private static ResultHandler logger = null;

    protected HxttDriver(int driverType) {
        this.driverType = driverType;
    }

    /**
     * Registers the driver with DriverManager.
     */
    public static void register(Driver driver) {
        try {
            DriverManager.registerDriver(driver);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ResultHandler getLogger() {
        return logger;
    }

    /**
     * The row, host, port and database that the URL names, or null when no row's prefix starts
     * it. "jdbc:text://host:port/db" names a host (port 8029 when left out), "jdbc:text:/db" a
     * local database.
     */
    public static Context parseConnectionInfo(String url) {
        if (url == null) {
            return null;
        }
        int row = -1;
        for (int i = 0; i < SQLState.Driver_Infos.length; i++) {
            String prefix = SQLState.Driver_Infos[i][SQLState.URL_Offset];
            if (url.regionMatches(true, 0, prefix, 0, prefix.length())
                    && (row < 0 || prefix.length() > SQLState.Driver_Infos[row][SQLState.URL_Offset].length())) {
                row = i;
            }
        }
        if (row < 0) {
            return null;
        }
        Context info = new Context(0, null, null, null);
        info.url = url;
        info.driverIndex = row;
        String rest = url.substring(SQLState.Driver_Infos[row][SQLState.URL_Offset].length());
        if (rest.startsWith("//")) {
            int slash = rest.indexOf('/', 2);
            String address = slash < 0 ? rest.substring(2) : rest.substring(2, slash);
            int colon = address.indexOf(':');
            info.host = colon < 0 ? address : address.substring(0, colon);
            info.port = 8029;
            if (colon >= 0) {
                try {
                    info.port = Integer.parseInt(address.substring(colon + 1));
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            rest = slash < 0 ? "" : rest.substring(slash + 1);
        }
        info.database = rest;
        return info;
    }

    /** The non-embedded row of a row's family, named by its driver class. */
    private static String family(int row) {
        if (SQLState.Driver_Infos[row].length <= SQLState.SupportedDatabases_Offset && row > 0) {
            row--;
        }
        return SQLState.Driver_Infos[row][SQLState.Class_Offset];
    }

    public boolean acceptsURL(String url) throws SQLException {
        Context info = parseConnectionInfo(url);
        return info != null && family(info.driverIndex).equals(family(driverType));
    }

    public java.sql.Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        return SQLState.getConnection(driverType + 1, url, info == null ? new Properties() : info);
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
        throw new SQLFeatureNotSupportedException();
    }
}
