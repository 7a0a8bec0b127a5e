/*
 * Opens a connection to text-file data. It returns null for URLs it does not accept, builds a
 * DriverConfig from the URL and properties, normalizes the database path, creates a CsvFileDriver,
 * and fires an initial event on it before returning it.
 */
package com.valsalia.sql.text;

import com.valsalia.sql.HxttDriver;
import com.valsalia.sql.StatementUtils;
import com.valsalia.storage.DriverConfig;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class EmbeddedDriver extends com.valsalia.sql.HxttDriver {
    public EmbeddedDriver() throws SQLException {
        super(4);
    }

    public Connection connect(String url, Properties info) throws SQLException {
        CsvFileDriver conn = null;
        // Returning null for a URL this driver does not accept lets DriverManager try other
        // registered drivers.
        if (acceptsURL(url) == false) return null;
        if (info == null) {
            info = new Properties();
        }
        DriverConfig driver = StatementUtils.newConnectionInfo(driverType, url, info);
        // An empty database string becomes null. Otherwise one trailing slash or backslash is cut,
        // so "data/" becomes "data", but "data//" only becomes "data/".
        if (driver.database.length() == 0) {
            driver.database = null;
        } else if (driver.database.length() > 0) {
            if (driver.database.charAt(driver.database.length() - 1) == '/'
                    || driver.database.charAt(driver.database.length() - 1) == '\\') {
                driver.database = driver.database.substring(0, driver.database.length() - 1);
            }
        }
        conn = new CsvFileDriver(driver, info, HxttDriver.getLogger());
        try {
            conn.handleEvent(200, conn);
        } catch (Throwable t) {
            // the connection is returned even if this step fails
        }
        return conn;
    }
}
