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
}
