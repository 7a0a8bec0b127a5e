package com.dorlafen.global;

/** The Java platform the drivers run on. */
public final class Platform {
    private Platform() {
    }

    /** The Java version as the drivers count it: 10 + minor for 1.x, else 10 + feature (Java 17 is 27). */
    public static final int version = versionOf(System.getProperty("java.specification.version", "1.8"));

    /** The same, under the name the table code reads it by. */
    public static final int javaVersion = version;

    static int versionOf(String spec) {
        try {
            if (spec.startsWith("1.")) {
                return 10 + Integer.parseInt(spec.substring(2));
            }
            int dot = spec.indexOf('.');
            return 10 + Integer.parseInt(dot < 0 ? spec : spec.substring(0, dot));
        } catch (NumberFormatException e) {
            return 18;
        }
    }

    /** Whether https needs an SSL provider added: only before the JDK carried one (1.4). */
    public static boolean needsSslProvider() {
        return version < 14;
    }
}
