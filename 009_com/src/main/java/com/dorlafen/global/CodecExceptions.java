package com.dorlafen.global;

import java.sql.SQLException;

/**
 * The errors of the value codecs.
 */
public final class CodecExceptions {
    private CodecExceptions() {
    }

    /** A value that can't be written as the kind named. */
    public static SQLException forValue(Object value, String kind) {
        return ErrorFactory.create("Can't write " + (value == null ? "null" : value.getClass().getName()) + " as " + kind, 0x22000);
    }

    /** A value that isn't of the kind that was asked for. */
    public static SQLException typeMismatch(Object value, String kind) {
        return ErrorFactory.create((value == null ? "null" : value + " (" + value.getClass().getName() + ")") + " isn't " + kind, 0x22000);
    }

    /** The Java release as the codecs compare it: 14 for 1.4, 15 for 1.5, and 10 + the feature number since 9. */
    public static final int version = 10 + Runtime.version().feature();

    /** Whether the code runs under a security manager, which may refuse file channels. */
    @SuppressWarnings("removal")
    public static boolean isLimited() {
        return System.getSecurityManager() != null;
    }
}
