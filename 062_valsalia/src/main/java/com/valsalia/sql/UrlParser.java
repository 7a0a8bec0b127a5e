package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionInfo;

import java.util.Properties;

/**
 * Reads a driver's URL into the settings of a connection: the path after the driver's prefix, and
 * the properties written after a '?' as name=value pairs separated by '&', which join the given ones.
 */
public final class UrlParser {
    private UrlParser() {
    }

    public static ConnectionInfo parse(int driverType, String url, Properties props) {
        String path = splitProperties(url.substring(HxttDriver.prefixOf(driverType).length()), props);
        ConnectionInfo info = new ConnectionInfo(0, path, props, null);
        info.url = url;
        info.dialect = HxttDriver.FIRST_TYPE;
        return info;
    }

    /** The text before a '?'; the pairs after it are put into props. */
    static String splitProperties(String rest, Properties props) {
        int q = rest.indexOf('?');
        if (q < 0)
            return rest;
        for (String pair : rest.substring(q + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                props.setProperty(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return rest.substring(0, q);
    }
}
