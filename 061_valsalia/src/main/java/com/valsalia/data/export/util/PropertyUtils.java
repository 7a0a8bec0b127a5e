package com.valsalia.data.export.util;

import java.util.Enumeration;
import java.util.Properties;

/**
 * Typed reads and writes of settings kept in Properties.
 */
public final class PropertyUtils {

    private PropertyUtils() {
    }

    public static boolean getBoolean(Properties properties, String key, boolean defaultValue) {
        String value = properties.getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        return Boolean.valueOf(value.trim()).booleanValue();
    }

    public static void putBoolean(Properties properties, String key, boolean value) {
        properties.put(key, String.valueOf(value));
    }

    public static int getInt(Properties properties, String key, int defaultValue) {
        String value = properties.getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        return Integer.parseInt(value.trim());
    }

    /**
     * The entries whose key starts with the filter's text (compareTo gives 0), under their keys
     * less that text: with the filter "SOURCECONNPROPS", "SOURCECONNPROPSuser" gives "user".
     */
    public static Properties filterProperties(Properties properties, Comparable filter) {
        Properties result = new Properties();
        int prefixLength = filter.toString().length();
        for (Enumeration e = properties.propertyNames(); e.hasMoreElements(); ) {
            String key = (String) e.nextElement();
            if (filter.compareTo(key) == 0 && key.length() > prefixLength) {
                result.put(key.substring(prefixLength), properties.getProperty(key));
            }
        }
        return result;
    }
}
