package com.valsalia.sql;

import com.valsalia.file.Context;

import java.util.Properties;

/**
 * Reads the database directory from a connection URL.
 */
public final class UrlParser {
    private UrlParser() {
    }

    /**
     * The path is what follows jdbc:dbf:. Of two leading slashes one is dropped
     * (jdbc:dbf://data is /data), and slashes before a drive letter go (jdbc:dbf:///c:/data is
     * c:/data).
     */
    public static Context parse(int driverType, String url, Properties info) {
        String path = url.substring(HxttDriver.URL_PREFIX.length());
        if (path.startsWith("//"))
            path = path.substring(1);
        int slashes = 0;
        while (slashes < path.length() && path.charAt(slashes) == '/')
            slashes++;
        if (slashes > 0 && path.length() > slashes + 1 && path.charAt(slashes + 1) == ':' && Character.isLetter(path.charAt(slashes)))
            path = path.substring(slashes);
        return new Context(driverType, url, path, info);
    }
}
