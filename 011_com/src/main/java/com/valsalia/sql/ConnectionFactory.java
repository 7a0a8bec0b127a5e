package com.valsalia.sql;

import com.dorlafen.concurrent.StoreConfig;
import com.dorlafen.expression.Expression;
import com.dorlafen.global.ErrorUtil;
import com.dorlafen.global.TableRef;

import java.sql.SQLException;
import java.util.Properties;

/**
 * Reads a connection URL into its settings, and binds and releases what connections open.
 */
public final class ConnectionFactory {
    private ConnectionFactory() {
    }

    /**
     * The settings of a URL of the driver type: "jdbc:access:" then the database file or folder,
     * optionally followed by ?name=value&amp;... properties, which the given properties override.
     */
    public static StoreConfig parseConfig(int driverType, String url, Properties info) throws SQLException {
        String prefix = HxttDriver.prefixOf(driverType);
        if (prefix == null || url == null || !url.regionMatches(true, 0, prefix, 0, prefix.length())) {
            throw ErrorUtil.create("Invalid URL: " + url, 0x08001);
        }
        String rest = url.substring(prefix.length());
        String query = null;
        int q = rest.indexOf('?');
        if (q >= 0) {
            query = rest.substring(q + 1);
            rest = rest.substring(0, q);
        }
        Properties props = new Properties();
        if (query != null) {
            for (String pair : query.split("[&;]")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    props.setProperty(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        if (info != null) {
            props.putAll(info);
        }
        if (rest.startsWith("//") && !rest.startsWith("///")) {
            throw ErrorUtil.create("Remote URLs (" + url + ") need the driver's server, which isn't in this release", 0x08001);
        }
        StoreConfig config = new StoreConfig(driverType, url, props, query);
        config.databasePath = rest.trim();
        return config;
    }

    /** Gives an open table back; a null cursor is ignored. */
    public static void release(TableCursor cursor, int delayMillis) throws SQLException {
        if (cursor != null) {
            cursor.release(delayMillis);
        }
    }

    /** Binds an expression of a column to the holder of the table's current row. */
    public static void resolve(Object context, Object expression, Object table, ValueHelper helper, TableRef ref,
            StoreConfig options) {
        if (expression instanceof Expression) {
            ((Expression) expression).bind(helper);
        }
    }
}
