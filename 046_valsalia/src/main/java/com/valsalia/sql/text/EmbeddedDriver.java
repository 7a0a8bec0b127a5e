package com.valsalia.sql.text;

import com.valsalia.concurrent.OpenContext;
import com.valsalia.sql.HxttDriver;
import com.valsalia.sql.CursorMerger;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 *  This class provides an embedded Driver implementaion so that you can connect to an embedded database
 *  through JDBC API.
 */
public class EmbeddedDriver extends HxttDriver {
    /**
     * Construct a driver
     *
     * @throws SQLException If an error occurs.
     */
    public EmbeddedDriver() throws SQLException {
        super(4);
    }

    /**
     * Establishes a connection to the given database URL. Returns <code>null</code>
     * if the URL is not accepted by this driver.
     *
     * @param url  the URL of the database
     * @param info connection properties
     * @return A <code>Connection</code> object that represents a connection to the URL
     * @throws SQLException If a database access error occurs.
     * @see HxttDriver#acceptsURL(java.lang.String)
     */
    public Connection connect(String url, Properties info) throws SQLException {
        // Returning null rather than throwing tells the caller this driver does not take the URL,
        // so other registered drivers can still be tried.
        if (!acceptsURL(url)) return null;


        // A missing properties object is replaced with an empty one, so parseURL always gets a
        // non-null map.
        if (info == null) {
            info = new Properties();
        }

        OpenContext URLProperties = CursorMerger.parseURL(driverType, url, info);
        // An empty path becomes null. Otherwise one trailing '/' or '\' is removed, e.g. "data/"
        // becomes "data" and "data//" becomes "data/".
        if (URLProperties.path.length() == 0) {
            URLProperties.path = null;
        } else if (URLProperties.path.length() > 0 && (URLProperties.path.charAt(URLProperties.path.length() - 1) == '/' || URLProperties.path.charAt(URLProperties.path.length() - 1) == '\\')) {
            // strip the trailing separator
            URLProperties.path = URLProperties.path.substring(0, URLProperties.path.length() - 1);
        }

        CsvDatabase connection = new CsvDatabase(URLProperties, info, HxttDriver.getDefaultContext());
        // Any Throwable from doTransaction is swallowed, so the connection is returned even when
        // this step fails.
        try {
            connection.doTransaction(200, connection);
        }
        catch (Throwable th) {
            // ignored; the connection is returned anyway
        }
        return connection;
    }

}
