/*
 * Connects through an embedded variant of the base driver: for an accepted URL it builds a
 * connection config, normalizes its path, creates a TextConnection and runs an initial transaction
 * before returning the connection.
 */
package com.valsalia.sql.text;

import com.valsalia.concurrent.FileOptions;
import com.valsalia.sql.HxttDriver;
import com.valsalia.sql.StatementSupport;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class EmbeddedDriver extends HxttDriver {
    public EmbeddedDriver() throws SQLException {
        // The base class is constructed with 4; the driverType passed to the config builder below
        // is inherited from it.
        super(4);
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        if (info == null) {
            // A null info is replaced, so the config builder and the connection always receive a
            // Properties object.
            info = new Properties();
        }
        FileOptions config = StatementSupport.createConnectionConfig(driverType, url, info);
        // An empty path becomes null, and a single trailing slash or backslash is removed, so
        // "data/" becomes "data".
        if (config.path.length() == 0) {
            config.path = null;
        } else if (config.path.length() > 0
                && (config.path.charAt(config.path.length() - 1) == '/' || config.path.charAt(config.path.length() - 1) == '\\')) {
            config.path = config.path.substring(0, config.path.length() - 1);
        }
        TextConnection conn = new TextConnection(config, info, HxttDriver.getServiceInfo());
        try {
            conn.doTransaction(200, conn);
        } catch (Throwable ex) {
            // the connection is returned even if the initial transaction fails
        }
        return conn;
    }
}
