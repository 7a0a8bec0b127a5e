package com.dorlafen.global;

/**
 * Facts of the running Java platform.
 */
public final class Platform {
    /** The feature release of the running Java, as 17 for Java 17. */
    public static final int javaVersion = Runtime.version().feature();

    private Platform() {
    }
}
