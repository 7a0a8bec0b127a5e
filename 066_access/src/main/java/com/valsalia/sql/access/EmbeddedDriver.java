/*
 * Embedded variant of the driver: connect parses the URL with this driver's type, normalizes the
 * path, marks the connection info as embedded and opens an AccessConnection with the shared driver
 * context.
 */
package com.valsalia.sql.access;

import com.valsalia.concurrent.UrlInfo;
import com.valsalia.sql.HxttDriver;
import com.valsalia.sql.DriverUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Embedded Access JDBC driver.
 */
public class EmbeddedDriver extends HxttDriver {

    public EmbeddedDriver() throws
            SQLException {
        super(10);
    }

    @Override
    public Connection connect(String url,
                              Properties properties) throws SQLException {
        if (! acceptsURL(url)) {
            // Returning null for a URL this driver does not accept follows the JDBC contract, so
            // DriverManager can try other drivers.
            return null;
        }
        if (properties == null) {
            properties = new Properties();
        }
        UrlInfo connectionurl = DriverUtil.parseUrl(super.driverType, url, properties);
        // An empty path becomes null; otherwise one trailing slash or backslash is removed, so
        // "db/" becomes "db".
        if (connectionurl.path.length() == 0) {
            connectionurl.path = null;
        }
        else if (connectionurl.path.length() > 0 && (connectionurl.path.charAt(connectionurl.path.length() - 1) == '/' || connectionurl.path.charAt(connectionurl.path.length() - 1) == '\\')) {
            connectionurl.path = connectionurl.path.substring(0, connectionurl.path.length() - 1);
        }
        connectionurl.embedded = true;
        AccessConnection c = new AccessConnection(connectionurl, properties, HxttDriver.getContext());
        try {
            // Anything thrown by this call is swallowed, so the connection is returned either way.
            c.doTransaction(200, c);
        }
        catch (Throwable t) {}
        return c;
    }

}
