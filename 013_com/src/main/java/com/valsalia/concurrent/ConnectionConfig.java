package com.valsalia.concurrent;

import java.util.Properties;

/**
 * A connection's URL as parsed, its properties, and the settings its tables and files are opened
 * with.
 */
public class ConnectionConfig {
    /** The driver type: the row of the driver in DriverRegistry.DRIVERS. */
    public int dbType;
    public String driverName;
    public boolean showName;
    /** The URL as given, for messages. */
    public String url;
    public Properties properties;
    /** The database folder (or file, or URL) the URL names; null for none. */
    public String databasePath;
    /** The database folder, opened. */
    public VirtualFile rootDir;

    /** The charset of text in the files; null is the platform's. */
    public String charset;
    /** Session flags; bit 8 compares names ignoring case, bit 32 reads empty strings as null. */
    public int flags = 32;
    /** 4096 locks within this JVM, 8192 across JVMs (lockType=MultiJVM). */
    public int lockType = 4096;
    public int instanceId;
    public boolean textFormat;
    /** Milliseconds to wait for a lock or an open table. */
    public int timeout = 1000;
    /** Bytes the readers may buffer. */
    public int bufferSize = 1 << 20;
    /** 1 when the connection is read-only. */
    public int accessMode;
    /** The value flags handed to column conversions. */
    public int sessionFlags;

    public ConnectionConfig(int dbType, String url, Properties properties, String databasePath) {
        this(dbType, null, true, url, properties, databasePath);
    }

    public ConnectionConfig(int dbType, String driverName, boolean showName, String url,
            Properties properties, String databasePath) {
        this.dbType = dbType;
        this.driverName = driverName;
        this.showName = showName;
        this.url = url;
        this.properties = properties;
        this.databasePath = databasePath;
        if (properties != null) {
            charset = getPropertyOrAlias("charSet", "charset");
            String value = getProperty("lockTimeout");
            if (value != null) {
                try {
                    timeout = Integer.parseInt(value.trim());
                } catch (NumberFormatException e) {
                    // the default stays
                }
            }
            if (getBoolean("readOnly", false)) {
                accessMode = 1;
            }
        }
    }

    public String getProperty(String name) {
        return properties == null ? null : properties.getProperty(name);
    }

    public String getPropertyOrAlias(String name, String alias) {
        String value = getProperty(name);
        return value != null ? value : getProperty(alias);
    }

    /** "true" or "false" in any case; anything else, or no value, gives the default. */
    public boolean getBoolean(String name, boolean defaultValue) {
        String value = getProperty(name);
        if (value != null) {
            if (value.trim().equalsIgnoreCase("true")) {
                return true;
            }
            if (value.trim().equalsIgnoreCase("false")) {
                return false;
            }
        }
        return defaultValue;
    }
}
