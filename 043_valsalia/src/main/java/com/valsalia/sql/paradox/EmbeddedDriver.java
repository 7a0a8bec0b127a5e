package com.valsalia.sql.paradox;

import com.valsalia.storage.ConnectionConfig;
import com.valsalia.sql.HxttDriver;
import com.valsalia.sql.UrlParser;

import java.sql.SQLException;

public class EmbeddedDriver extends HxttDriver {
    /**
     * Creates a new instance of the embedded Paradox driver.
     *
     * @throws SQLException
     *             if the driver can't be initialized.
     */
    public EmbeddedDriver() throws SQLException {
        super(8);
    }

    /**
     * Tries to connect to the database given in the URL. The properties are
     * optional.
     *
     * @param url
     *            The connection URL
     * @param properties
     *            Driver specific properties, may be null
     * @return A database connection, or null if the URL isn't accepted.
     * @throws SQLException
     *             when the connection can't be set up.
     */
    public java.sql.Connection connect(String url, java.util.Properties properties) throws SQLException {
        // Returning null rather than throwing lets DriverManager try the other registered drivers
        // for this URL.
        if (!acceptsURL(url))
            return null;
        // UrlParser always receives a Properties object, never null.
        if (properties == null)
            properties = new java.util.Properties();
        ConnectionConfig cfg = UrlParser.parse(driverType, url, properties);
        // An empty path becomes null, and one trailing '/' or '\' is stripped, so "data/" gives
        // "data" but "data//" gives "data/".
        if (cfg.databasePath.length() == 0)
            cfg.databasePath = null;
        else if (cfg.databasePath.length() > 0
                && (cfg.databasePath.charAt(cfg.databasePath.length() - 1) == '/' || cfg.databasePath.charAt(cfg.databasePath.length() - 1) == '\\'))
            cfg.databasePath = cfg.databasePath.substring(0, cfg.databasePath.length() - 1);
        // The metadata object is itself the connection handed back to the caller.
        ParadoxDatabaseMetaData dbm = new ParadoxDatabaseMetaData(cfg, properties, getEnvironment());
        try {
            dbm.configure(200, dbm);
        } catch (Throwable t) {
            // configuration failures are ignored, the connection is still returned
        }
        return dbm;
    }
}
