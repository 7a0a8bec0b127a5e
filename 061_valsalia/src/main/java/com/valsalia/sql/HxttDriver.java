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
 * The base of the drivers, written from its callers (TextDriver, EmbeddedDriver). driverType is
 * the driver's row in SQLState.Driver_Infos. A driver accepts the URLs of the rows that name its
 * own driver class (text and CSV); a driver that does not open connections itself hands the URL
 * on to the embedded driver of the row after it, under that row's prefix.
 */
public abstract class HxttDriver implements Driver {

    protected int driverType;

    protected HxttDriver(int driverType) {
        this.driverType = driverType;
    }

    /**
     * Registers the driver with DriverManager.
     */
    public static void registerDriver(Driver driver) {
        try {
            DriverManager.registerDriver(driver);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The row whose URL prefix starts the URL and that names this driver's class, or -1.
     */
    private int rowOf(String url) {
        if (url == null) {
            return -1;
        }
        String driverClass = SQLState.Driver_Infos[driverType][2];
        for (int i = 0; i < SQLState.Driver_Infos.length; i++) {
            String prefix = SQLState.Driver_Infos[i][1];
            if (SQLState.Driver_Infos[i][2].equals(driverClass)
                    && url.regionMatches(true, 0, prefix, 0, prefix.length())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The connection properties a new connection starts from (written from EmbeddedDriver, which
     * hands them to the connection it opens): no catalog, schema or table set.
     */
    protected static com.valsalia.sql.common.ConnectionInfo getConnectionInfo() {
        return new com.valsalia.sql.common.ConnectionInfo(null, null, null, null);
    }

    public boolean acceptsURL(String url) throws SQLException {
        return rowOf(url) >= 0;
    }

    public Connection connect(String url, Properties info) throws SQLException {
        int row = rowOf(url);
        if (row < 0) {
            return null;
        }
        String[] embedded = SQLState.Driver_Infos[row + 1];
        Driver driver;
        try {
            driver = (Driver) Class.forName(embedded[2]).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw SQLState.SQLException("No driver " + embedded[2] + ".", e, 0x08001);
        }
        return driver.connect(embedded[1] + url.substring(SQLState.Driver_Infos[row][1].length()), info);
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
        throw new SQLFeatureNotSupportedException();
    }
}
