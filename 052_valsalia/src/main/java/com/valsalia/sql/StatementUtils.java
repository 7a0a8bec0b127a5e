package com.valsalia.sql;

import com.valsalia.global.Context;
import com.valsalia.global.SQLState;
import com.valsalia.storage.DriverConfig;

import java.sql.SQLException;
import java.util.Properties;

/**
 * The engine's statement helpers, written from their callers: the settings of a new connection
 * from its URL and properties, and the rows two search steps have in common.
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

    /**
     * The rows of first that second also holds, in first's order, under key (a chain of search
     * steps and a step filtering a set keep only what both select). step is the caller's step or
     * table number; the rows do not depend on it.
     */
    public static CacheEntry combineSets(String key, int step, CacheEntry first, CacheEntry second) {
        java.util.HashSet<Integer> rows = new java.util.HashSet<Integer>();
        second.reset();
        while (second.hasNext()) {
            rows.add(second.next());
        }
        com.valsalia.global.IntList both = new com.valsalia.global.IntList(Math.min(first.size(), rows.size()));
        first.reset();
        while (first.hasNext()) {
            int row = first.next();
            if (rows.contains(row)) {
                both.add(row);
            }
        }
        return new DirectEntry(key, both, first.mode);
    }
}
