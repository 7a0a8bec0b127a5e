package com.valsalia.sql;

import com.dorlafen.global.ColumnStats;
import com.valsalia.global.DriverVersions;
import com.valsalia.storage.StorageConfig;

import java.sql.SQLException;
import java.util.Properties;

/**
 * The work a connection shares with its tables, statements and cursors: URL settings, planning,
 * executing and releasing.
 */
public final class ConnectionUtil {
    private ConnectionUtil() {
    }

    /**
     * The settings of a connection to URL: the driver type of the row whose prefix it starts with
     * (the longest that fits), the database path after the prefix, and the properties: DEFAULTS,
     * then the NAME=VALUE pairs after '?' (separated by '&'), then INFO.
     */
    public static StorageConfig parseUrl(Properties defaults, String url, Properties info) throws SQLException {
        int row = -1;
        String[][] drivers = DriverVersions.driverInfo;
        for (int i = 0; i < drivers.length; i++) {
            String prefix = drivers[i][DriverVersions.URL_PREFIX];
            if (url.regionMatches(true, 0, prefix, 0, prefix.length())
                && (row < 0 || prefix.length() > drivers[row][DriverVersions.URL_PREFIX].length())) {
                row = i;
            }
        }
        String path = row < 0 ? url : url.substring(drivers[row][DriverVersions.URL_PREFIX].length());
        Properties properties = new Properties();
        if (defaults != null) {
            properties.putAll(defaults);
        }
        int q = path.indexOf('?');
        if (q >= 0) {
            for (String pair : path.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    properties.setProperty(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            path = path.substring(0, q);
        }
        if (info != null) {
            properties.putAll(info);
        }
        StorageConfig config = new StorageConfig(row + 1, url, properties, null);
        config.driverType = row + 1;
        config.path = path;
        config.basePath = path;
        return config;
    }

    /** The order the tables of a plan are read in: the table numbers CODES collected. */
    public static int[] buildOrders(ColumnStats codes) {
        return codes.toArray();
    }
}
