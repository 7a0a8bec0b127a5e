package com.valsalia.global;

import java.util.Properties;

/**
 * A database as a JDBC URL names it: the URL, the driver type whose prefix it starts with, the
 * server's host and port when it names one, the database path and the connection properties.
 */
public class ConnectionSettings {
    public String url;
    public String jdbcUrl;
    public int dbType;
    public String host;
    public int port;
    public String database;
    public Properties properties;
    /** The rows a query gives at most, as a remote connection's fetch limit sets it. */
    public int rowLimit;

    /**
     * A property read as a boolean: "true" (any case) is true, another value false, the default
     * when the property is absent.
     */
    public static boolean getBoolean(Properties properties, String name, boolean defaultValue) {
        String value = properties.getProperty(name);
        if (value == null)
            return defaultValue;
        return value.trim().equalsIgnoreCase("true");
    }
}
