package com.dorlafen.msg;

import java.util.Properties;

/**
 * Connection properties read as booleans and strings, a property also being found under its
 * other spelling.
 */
public final class PropertyReader {
    private PropertyReader() {
    }

    /** "true" in any case is true, any other value false; a missing property gives def. */
    public static boolean getBoolean(Properties props, String name, boolean def) {
        String value = props == null ? null : props.getProperty(name);
        return value == null ? def : value.trim().equalsIgnoreCase("true");
    }

    /** getBoolean under name, else under alias. */
    public static boolean getBooleanAlias(Properties props, String name, String alias, boolean def) {
        String value = getStringAlias(props, name, alias);
        return value == null ? def : value.trim().equalsIgnoreCase("true");
    }

    /** The property under name, else under alias, else null. */
    public static String getStringAlias(Properties props, String name, String alias) {
        if (props == null) {
            return null;
        }
        String value = props.getProperty(name);
        return value != null ? value : props.getProperty(alias);
    }
}
