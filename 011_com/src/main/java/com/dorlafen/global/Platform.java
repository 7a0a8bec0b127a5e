package com.dorlafen.global;

/**
 * Facts about the running JVM that pick an I/O implementation.
 */
public final class Platform {
    /** The Java feature release, e.g. 17. */
    public static final int javaVersion = Runtime.version().feature();

    private Platform() {
    }

    /** True when the system property dorlafen.legacyFileIO asks for the older file storage. */
    public static boolean preferLegacyFileIo() {
        return Boolean.getBoolean("dorlafen.legacyFileIO");
    }
}
