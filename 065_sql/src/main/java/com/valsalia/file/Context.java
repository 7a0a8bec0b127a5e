package com.valsalia.file;

import java.util.Properties;

/**
 * What a connection knows about its database: where it is and how its files are read.
 */
public class Context {
    /**
     * The driver type the connection was opened through.
     */
    public final int driverType;
    public final String url;
    /**
     * The directory named by the URL; null for the working directory.
     */
    public String path;
    public TablePath rootPath;
    public final Properties properties;
    /**
     * The encoding of the table texts (property charSet); null for the platform default.
     */
    public String charset;
    /**
     * Locks are taken within this process only.
     */
    public boolean localMode;
    public int lockType;
    /**
     * What to do when a memo file is missing: 0 fail, 1 ignore, 2 repair.
     */
    public int missingMemoMode;
    /**
     * The open options of the table files.
     */
    public int options;
    /**
     * The remarks pattern that table listings are filtered with.
     */
    public String remarks;

    public Context(int driverType, String url, String path, Properties properties) {
        this.driverType = driverType;
        this.url = url;
        this.path = path;
        this.properties = properties == null ? new Properties() : properties;
        this.charset = this.properties.getProperty("charSet");
    }

    /**
     * The property as a boolean: "true" or "false" in any case, otherwise the default.
     */
    public static boolean getBoolean(Properties properties, String name, boolean defaultValue) {
        String value = properties == null ? null : properties.getProperty(name);
        if (value == null)
            return defaultValue;
        value = value.trim();
        if (value.equalsIgnoreCase("true"))
            return true;
        if (value.equalsIgnoreCase("false"))
            return false;
        return defaultValue;
    }
}
