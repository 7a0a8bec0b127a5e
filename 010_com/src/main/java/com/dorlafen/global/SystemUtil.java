package com.dorlafen.global;

/**
 * Settings of the machine.
 */
public final class SystemUtil {
    private SystemUtil() {
    }

    public static String getLineSeparator() {
        return System.getProperty("line.separator", "\n");
    }
}
