package com.valsalia.global;

import com.valsalia.concurrent.AbstractFile;

import java.util.Properties;

/**
 * A connection's settings: the driver type and URL it was opened with, the database path, and
 * what the properties set. Times are in ms. Every release here is an evaluation edition, so
 * limited is always set.
 */
public class BaseConfig {
    public int driverType;
    public String url;
    /** The database path of the URL (a folder or a file). */
    public String basePath;
    public Properties properties;
    /** The charset of the files' text; null for the platform's. */
    public String charset;
    /** How strings are compared and sorted (a locale name); null for plain comparison. */
    public String collation;
    public String catalog;
    public AbstractFile rootDirectory;
    public int maxRows;
    /** How long to wait for a lock or a shared file. */
    public int lockTimeout = 1000;
    public int ioTimeout = 1000;
    public boolean retainStatements;
    public boolean longFetch;
    public boolean readOnly;
    public boolean limited = true;
    public Object localeSettings;
    public Object timeSettings;

    public BaseConfig(int driverType, String url, Properties properties, String basePath) {
        this.driverType = driverType;
        this.url = url;
        this.basePath = basePath;
        this.properties = properties;
        if (properties != null) {
            charset = getStringProperty(properties, "charSet", null);
            collation = getStringProperty(properties, "collate", null);
            lockTimeout = getIntProperty(properties, "lockTimeout", lockTimeout);
            ioTimeout = lockTimeout;
            maxRows = getIntProperty(properties, "maxRows", 0);
            readOnly = getBooleanProperty(properties, "readOnly", false);
            retainStatements = getBooleanProperty(properties, "retainStatements", false);
        }
    }

    /** The first property of the given name, matched without regard to case. */
    public static String getStringProperty(Properties properties, String name, String defaultValue) {
        if (properties == null) {
            return defaultValue;
        }
        String v = properties.getProperty(name);
        if (v == null) {
            for (java.util.Enumeration e = properties.propertyNames(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                if (key.equalsIgnoreCase(name)) {
                    v = properties.getProperty(key);
                    break;
                }
            }
        }
        return v != null ? v.trim() : defaultValue;
    }

    public static boolean getBooleanProperty(Properties properties, String name, boolean defaultValue) {
        String v = getStringProperty(properties, name, null);
        return v == null || v.length() == 0 ? defaultValue : v.equalsIgnoreCase("true") || v.equals("1")
                || v.equalsIgnoreCase("yes");
    }

    public static int getIntProperty(Properties properties, String name, int defaultValue) {
        String v = getStringProperty(properties, name, null);
        if (v == null || v.length() == 0) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
