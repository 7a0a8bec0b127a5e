package com.valsalia.global;

import java.util.Properties;

/**
 * Settings of a connection that may come from its properties or from the process environment.
 */
public final class Settings {

    private Settings() {
    }

    /**
     * The property of that key; where the properties don't hold it, the environment variable of
     * that name, else null.
     */
    public static String getValue(Properties info, String key, String environmentName) {
        String value = info == null ? null : info.getProperty(key);
        if (value == null && environmentName != null) {
            value = System.getenv(environmentName);
        }
        return value;
    }
}
