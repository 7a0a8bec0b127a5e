package com.dorlafen.global;

/**
 * The running JVM as the driver numbers it: 1.4 is 14, 1.5 is 15, and so on past 9.
 */
public final class SystemInfo {
    public static final int javaVersion = 10 + Runtime.version().feature();

    private SystemInfo() {
    }
}
