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
}
