package com.valsalia.data;

import java.util.Properties;

/**
 * A connection URL taken apart: the database path after the driver's prefix and how the
 * connection reaches it.
 */
public class ConnectionUrl {

    /** The URL as the caller gave it. */
    public final String url;
    /** The directory or file the URL names after its prefix. */
    public String path;
    /** Opened through the embedded driver rather than the registered one. */
    public boolean embedded;
    /** The database is files of the local file system. */
    public boolean fileBased;

    public ConnectionUrl(String url, String path) {
        this.url = url;
        this.path = path;
    }

    /** The property as a boolean ("true" in any case is true), or fallback when it is unset. */
    public static boolean getBoolean(Properties properties, String name, boolean fallback) {
        String value = properties.getProperty(name);
        return value == null ? fallback : Boolean.parseBoolean(value.trim());
    }
}
