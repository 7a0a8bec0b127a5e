package com.valsalia.sql;

import com.dorlafen.global.SqlException;
import com.valsalia.concurrent.ConnectionConfig;

import java.sql.SQLException;
import java.util.Properties;

/**
 * Reads a driver URL: its prefix, then the path of the database (after an empty //host/ part
 * where given), then options after ';' or '?', joined by ';' or '&', which are put with the
 * given properties.
 */
public final class UrlParser {

    private UrlParser() {
    }

    public static ConnectionConfig parse(int driverType, String url, Properties info) throws SQLException {
        String prefix = HxttDriver.prefixOf(driverType);
        if (prefix == null || url == null || !url.regionMatches(true, 0, prefix, 0, prefix.length())) {
            throw SqlException.create("Invalid URL: " + url, 0x8001);
        }
        String rest = url.substring(prefix.length());
        Properties properties = new Properties();
        if (info != null) {
            properties.putAll(info);
        }
        int options = rest.indexOf(';');
        int question = rest.indexOf('?');
        if (options < 0 || (question >= 0 && question < options)) {
            options = question;
        }
        if (options >= 0) {
            for (String pair : rest.substring(options + 1).split("[;&]")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    properties.setProperty(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
            rest = rest.substring(0, options);
        }
        if (rest.startsWith("//")) {
            int slash = rest.indexOf('/', 2);
            if (slash != 2) {
                throw SqlException.create("The database of this driver is a local file: " + url, 0x8001);
            }
            rest = rest.substring(2);
        }
        ConnectionConfig context = new ConnectionConfig();
        context.driverType = driverType;
        context.url = url;
        context.path = rest;
        context.properties = properties;
        context.encoding = properties.getProperty("charSet");
        return context;
    }
}
