package com.dorlafen.msg;

/**
 * Reads options from the text of a properties list: "name=value" pairs separated by ';' or
 * '&amp;', names compared without case.
 */
public final class PropertyParser {
    private PropertyParser() {
    }

    public static String getOption(String properties, String name) {
        if (properties == null) {
            return null;
        }
        for (String pair : properties.split("[;&\\n]")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).trim().equalsIgnoreCase(name)) {
                return pair.substring(eq + 1).trim();
            }
        }
        return null;
    }

    /** The option NAME as a boolean: "true" is true, any other value false, none DEFAULTVALUE. */
    public static boolean getBooleanOption(String properties, String name, boolean defaultValue) {
        String v = getOption(properties, name);
        return v == null ? defaultValue : v.equalsIgnoreCase("true");
    }
}
