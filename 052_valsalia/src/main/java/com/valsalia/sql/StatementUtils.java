package com.valsalia.sql;

import com.valsalia.global.Context;
import com.valsalia.global.SQLState;
import com.valsalia.storage.DriverConfig;

import java.sql.SQLException;
import java.util.Properties;

/**
 * The engine's statement helpers, written from their callers. So far the one member the built
 * files call: the settings of a new connection from its URL and properties.
 */
public final class StatementUtils {
    private StatementUtils() {
    }

    /**
     * The settings of a connection that the driver of type driverType opens on the URL: the
     * URL's driver row, host, port and database (the directory or archive of the tables), and
     * the settings DriverConfig reads from the properties.
     */
    public static DriverConfig newConnectionInfo(int driverType, String url, Properties info) throws SQLException {
        Context parsed = HxttDriver.parseConnectionInfo(url);
        if (parsed == null) {
            throw SQLState.SQLException("Invalid url: " + url, 32768);
        }
        DriverConfig config = new DriverConfig(0, parsed.database, info, null);
        config.url = url;
        config.driverType = driverType;
        config.driverIndex = parsed.driverIndex;
        config.host = parsed.host;
        config.port = parsed.port;
        config.database = parsed.database;
        return config;
    }
}
