package com.valsalia.sql;

import com.valsalia.data.ConnectionUrl;
import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.util.Properties;

/**
 * Opens connections and runs queries for the drivers.
 */
public class QueryExecutor {

    /**
     * Takes the URL apart for the driver of driverType: the path is what follows the driver's
     * prefix, up to a '?'; name=value pairs after the '?' (separated by ';' or '&') are set in
     * properties where it doesn't hold them yet.
     */
    public static ConnectionUrl openConnection(int driverType, String url, Properties properties) throws SQLException {
        String prefix = HxttDriver.getUrlPrefix(driverType);
        if (prefix == null || url == null || !url.regionMatches(true, 0, prefix, 0, prefix.length())) {
            throw SQLState.SQLException("Invalid URL: " + url, 0x8000);
        }
        String rest = url.substring(prefix.length());
        int query = rest.indexOf('?');
        if (query >= 0) {
            for (String pair : rest.substring(query + 1).split("[;&]")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && properties.getProperty(pair.substring(0, eq).trim()) == null) {
                    properties.setProperty(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
            rest = rest.substring(0, query);
        }
        return new ConnectionUrl(url, rest.trim());
    }

    /** Lets a result go: it releases its statement's hold and closes, reporting updateCount. */
    public static void release(CachedRowSetBase result, int updateCount) throws SQLException {
        result.close(updateCount);
    }
}
