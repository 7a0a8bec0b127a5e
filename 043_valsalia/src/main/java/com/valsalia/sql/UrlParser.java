package com.valsalia.sql;

import com.valsalia.global.SQLState;
import com.valsalia.storage.ConnectionConfig;

import java.sql.SQLException;
import java.util.Properties;

/**
 * Reads a driver URL: prefix[//host[:port]]/path[?key=value&...] or with ';' separators. The
 * options go into the given properties; a property the caller set keeps its value.
 */
public final class UrlParser {

    private UrlParser() {
    }

    public static ConnectionConfig parse(int driverType, String url, Properties properties) throws SQLException {
        String prefix = HxttDriver.prefixOf(driverType);
        if (url == null || prefix == null || !url.regionMatches(true, 0, prefix, 0, prefix.length()))
            throw SQLState.SQLException("Invalid URL: " + url, 0x8001);
        String rest = url.substring(prefix.length());
        int q = indexOfAny(rest, "?;");
        if (q >= 0) {
            for (String option : rest.substring(q + 1).split("[&;]")) {
                int eq = option.indexOf('=');
                if (eq > 0 && properties.getProperty(option.substring(0, eq).trim()) == null)
                    properties.setProperty(option.substring(0, eq).trim(), option.substring(eq + 1).trim());
            }
            rest = rest.substring(0, q);
        }
        ConnectionConfig cfg = new ConnectionConfig();
        cfg.properties = properties;
        cfg.encoding = properties.getProperty("charSet");
        if (rest.startsWith("//")) {
            int slash = rest.indexOf('/', 2);
            String hostPort = slash < 0 ? rest.substring(2) : rest.substring(2, slash);
            rest = slash < 0 ? "" : rest.substring(slash);
            int colon = hostPort.lastIndexOf(':');
            cfg.host = colon < 0 ? hostPort : hostPort.substring(0, colon);
            if (colon >= 0) {
                try {
                    cfg.port = Integer.parseInt(hostPort.substring(colon + 1));
                } catch (NumberFormatException e) {
                    throw SQLState.SQLException("Invalid port in URL: " + url, 0x8001);
                }
            }
            if (cfg.host.length() == 0)
                cfg.host = null;
        }
        cfg.databasePath = rest;
        return cfg;
    }

    private static int indexOfAny(String s, String chars) {
        for (int i = 0; i < s.length(); i++)
            if (chars.indexOf(s.charAt(i)) >= 0)
                return i;
        return -1;
    }
}
