package com.valsalia.sql;

import com.dorlafen.cache.CacheConfig;
import com.dorlafen.global.ErrorFactory;

import java.sql.SQLException;
import java.util.Properties;

/**
 * Reads a driver URL: the prefix of the driver type, the database path, then settings as
 * name=value pairs after ';', which are added to the caller's properties.
 */
public final class ConnectionUrlParser {
    private ConnectionUrlParser() {
    }

    public static CacheConfig parse(int driverType, String url, Properties info) throws SQLException {
        String prefix = HxttDriver.getUrlPrefix(driverType);
        if (prefix == null || url == null || !url.regionMatches(true, 0, prefix, 0, prefix.length()))
            throw ErrorFactory.create("Invalid URL: " + url, 0x8000);
        Properties properties = new Properties();
        if (info != null)
            properties.putAll(info);
        String rest = url.substring(prefix.length());
        int semicolon = rest.indexOf(';');
        if (semicolon >= 0) {
            for (String pair : rest.substring(semicolon + 1).split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    properties.setProperty(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
            rest = rest.substring(0, semicolon);
        }
        return new CacheConfig(url, rest.trim(), properties);
    }
}
