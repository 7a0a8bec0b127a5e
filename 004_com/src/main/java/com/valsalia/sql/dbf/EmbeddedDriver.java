/*
 * Opens DBF connections in-process: connect parses the URL and properties into a ConnectionSpec,
 * tidies its path, then builds and initializes a DbfConnection over the driver's shared context.
 */
package com.valsalia.sql.dbf;

import com.valsalia.concurrent.ConnectionSpec;
import com.valsalia.sql.HxttDriver;
import com.valsalia.sql.UrlParser;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * This class is the embedded driver of the DBF driver.
 */
public class EmbeddedDriver extends HxttDriver {
    public EmbeddedDriver() throws SQLException {
        super(2);
    }

    @Override
    public Connection connect(String url, Properties p) throws SQLException {
        // A URL this driver does not accept yields null, as JDBC drivers are expected to return.
        if (!acceptsURL(url))  return null;
        if (p == null) {
            p = new Properties();
        }
        ConnectionSpec cgp = UrlParser.parse(driverKind, url, p);
        // An empty path becomes null, and "C:/data/" becomes "C:/data".
        if (cgp.path.length() == 0) {
            cgp.path = null;
        } else if (cgp.path.length() > 0 && (cgp.path.charAt(cgp.path.length() - 1) == '/' || cgp.path.charAt(cgp.path.length() - 1) == '\\')) {
            // drop the trailing separator
            cgp.path = cgp.path.substring(0, cgp.path.length() - 1);
        }
        final DbfConnection c = new DbfConnection(cgp, p, HxttDriver.sharedContext());
        // A failure in initialize is reported to the caller as an SQLException.
        try {
            c.initialize();
        } catch (Throwable e) {
            if (e instanceof SQLException) {
                throw (SQLException) e;
            }
            throw new SQLException(e.toString(), e);
        }

        return c;
    }
}
