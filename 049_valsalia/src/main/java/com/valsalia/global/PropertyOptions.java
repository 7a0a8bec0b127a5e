package com.valsalia.global;

import java.util.Properties;

/**
 * Settings read from connection properties.
 */
public class PropertyOptions {
    /** The database path the connection URL names; null where none was given. */
    public String path;

    /** Character set of the files' text; null for the platform's default. */
    public String encoding;

    public PropertyOptions(int pageSize, String url, Properties prop, String mode) {
        this.path = url;
        // charSet is the property the data source and the URL's settings name the files' character set by.
        this.encoding = getStringProperty(prop, "charSet", null);
    }

    /** The property as a boolean: true or false, case ignored, around blanks; else the default. */
    public static boolean getBooleanProperty(Properties prop, String name, boolean defaultValue) {
        String s = prop == null ? null : prop.getProperty(name);
        if (s != null) {
            s = s.trim();
            if (s.equalsIgnoreCase("true"))
                return true;
            if (s.equalsIgnoreCase("false"))
                return false;
        }
        return defaultValue;
    }

    /** The property, or the default where it is not set. */
    public static String getStringProperty(Properties prop, String name, String defaultValue) {
        String s = prop == null ? null : prop.getProperty(name);
        return s != null ? s : defaultValue;
    }
}
