package com.dorlafen.global;

/**
 * The Java runtime the drivers run on.
 */
public final class Platform {
    private Platform() {
    }

    /** The feature release of the runtime: 8 for 1.8, 17 for 17. */
    public static final int javaVersion = parseVersion(System.getProperty("java.specification.version", "1.8"));

    static int parseVersion(String v) {
        if (v.startsWith("1.")) {
            v = v.substring(2);
        }
        int dot = v.indexOf('.');
        try {
            return Integer.parseInt(dot > 0 ? v.substring(0, dot) : v);
        } catch (NumberFormatException e) {
            return 8;
        }
    }

    public static boolean isSunRuntime() {
        String vendor = System.getProperty("java.vendor", "");
        return vendor.startsWith("Sun") || vendor.startsWith("Oracle");
    }
}
