/*
 * Driver of type 4 that opens a TextDatabase inside the calling JVM. connect parses the URL and
 * properties against the driver defaults, normalises the base path, then builds the database on
 * HxttDriver's shared cache and registers it. Opening errors reach the caller as SQLException.
 */
package com.valsalia.sql.text;

import com.valsalia.sql.ConnectionUtil;
import com.valsalia.sql.HxttDriver;
import com.valsalia.storage.StorageConfig;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class EmbeddedDriver extends HxttDriver {
    public EmbeddedDriver() throws SQLException {
        super(4);
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        // Returning null for a URL this driver does not accept follows the JDBC rule, so
        // DriverManager can try the next driver.
        if (!acceptsURL(url)) {
            return null;
        }

        StorageConfig config = ConnectionUtil.parseUrl(defaults, url, info);
        // An empty base path becomes null. Otherwise one trailing slash or backslash is cut:
        // "data/" becomes "data", but "data//" keeps one slash.
        if (config.basePath.length() == 0) {
            config.basePath = null;
        } else if ((config.basePath.length() > 0) && (config.basePath.charAt(config.basePath.length() - 1) == '/' ||
            config.basePath.charAt(config.basePath.length() - 1) == '\\')) {
            config.basePath = config.basePath.substring(0, config.basePath.length() - 1);
        }

        TextDatabase connection = new TextDatabase(config, HxttDriver.getCache());

        try {
            connection.register();
        } catch (Throwable e) {
            // opening failures are passed on to the caller
            if (e instanceof SQLException) throw (SQLException) e;
            // Non-SQL throwables, Errors included, are wrapped with the original as cause.
            // String.valueOf turns a null message into the text "null".
            throw new SQLException(String.valueOf(e.getMessage()), e);
        }

        return connection;
    }
}
