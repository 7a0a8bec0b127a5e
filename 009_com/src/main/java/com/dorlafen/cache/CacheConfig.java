package com.dorlafen.cache;

import java.util.Properties;

/**
 * The settings a connection opens with: its URL, the database path read from it, the connection
 * properties (those of the URL added to the caller's), and whether it runs embedded.
 */
public class CacheConfig {
    public final String url;
    public String databasePath;
    public boolean embedded;
    public final Properties properties;

    public CacheConfig(String url, String databasePath, Properties properties) {
        this.url = url;
        this.databasePath = databasePath;
        this.properties = properties;
    }
}
