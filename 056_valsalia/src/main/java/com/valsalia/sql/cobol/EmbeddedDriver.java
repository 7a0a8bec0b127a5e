/*
 * Connects by parsing the URL and properties into an Environment, normalizing its path, then
 * creating and initializing a CobolConnection.
 */
package com.valsalia.sql.cobol;

import com.valsalia.concurrent.Environment;
import com.valsalia.sql.HxttDriver;
import com.valsalia.sql.UrlParser;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class EmbeddedDriver extends HxttDriver {

    public EmbeddedDriver() throws SQLException {
        super(16);
    }

    public Connection connect(String url, Properties info) throws SQLException {
        // As java.sql.Driver requires, a URL this driver does not accept yields null rather than
        // an error.
        if (!acceptsURL(url)) {
            return null;
        }
        if (info == null) {
            info = new Properties();
        }
        Environment taurl = UrlParser.parse(
            driverType, url, info);
        // An empty path becomes null; otherwise one trailing '/' or '\' is removed, so "data/"
        // gives "data" but "data//" gives "data/".
        if (taurl.path.length() == 0) {
            taurl.path = null;
        } else if (taurl.path.length() > 0 &&
                   (taurl.path.charAt(taurl.path.length() - 1) == '/' ||
                    taurl.path.charAt(taurl.path.length() - 1) == '\\')) {
            // drop the trailing path separator
            taurl.path = taurl.path.substring(0, taurl.path.length() - 1);
        }
        // A failure in initialize is reported to the caller as an SQLException.
        CobolConnection cobolConn = new CobolConnection(
            taurl, info, HxttDriver.sharedContext());
        try {
            cobolConn.initialize();
        } catch (Throwable x) {
            // Since Throwable is caught, even Errors reach the caller wrapped in an SQLException.
            if (x instanceof SQLException) {
                throw (SQLException) x;
            }
            throw new SQLException(x.toString(), x);
        }
        return cobolConn;
    }
}
