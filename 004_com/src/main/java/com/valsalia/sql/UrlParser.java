package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionSpec;

import java.util.Properties;

/**
 * Reads a connection URL: jdbc:dbf: followed by the database folder (or .dbc file), then
 * optionally ?name=value&... properties, which join the given ones.
 */
public final class UrlParser {
    private UrlParser() {
    }

    /**
     * The path is what follows jdbc:dbf:. Of two leading slashes one is dropped (jdbc:dbf://data is
     * /data), and slashes before a drive letter go (jdbc:dbf:/c:/data and jdbc:dbf:///c:/data are
     * c:/data).
     */
    public static ConnectionSpec parse(int driverKind, String url, Properties info) {
        String path = url.substring(HxttDriver.URL_PREFIX.length());
        int query = path.indexOf('?');
        if (query >= 0) {
            String[] pairs = path.substring(query + 1).split("[&;]");
            for (int i = 0; i < pairs.length; i++) {
                int eq = pairs[i].indexOf('=');
                if (eq > 0) {
                    info.setProperty(pairs[i].substring(0, eq), pairs[i].substring(eq + 1));
                }
            }
            path = path.substring(0, query);
        }
        if (path.startsWith("//")) {
            path = path.substring(1);
        }
        int slashes = 0;
        while (slashes < path.length() && path.charAt(slashes) == '/') {
            slashes++;
        }
        if (slashes > 0 && path.length() > slashes + 1 && path.charAt(slashes + 1) == ':' && Character.isLetter(path.charAt(slashes))) {
            path = path.substring(slashes);
        }
        return new ConnectionSpec(driverKind, path, info, null);
    }

    /** Whether the URL names a driver server, as jdbc:dbf://host:8029/data does. */
    public static boolean isRemote(String url) {
        String rest = url.substring(HxttDriver.URL_PREFIX.length());
        int colon = rest.indexOf(':');
        int slash = rest.indexOf('/', 2);
        if (!rest.startsWith("//") || colon < 3 || slash < colon + 2) {
            return false;
        }
        for (int i = colon + 1; i < slash; i++) {
            if (!Character.isDigit(rest.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
