package com.dorlafen.global;

import java.sql.SQLException;

/** The errors of a value that can't be converted. */
public final class ConversionErrors {
    private ConversionErrors() {
    }

    public static SQLException of(Object value, String target) {
        return ExceptionFactory.create("Can't convert " + value + " into " + target + ".", 139264);
    }

    public static SQLException notConvertible(Object node, String target) {
        return of(node, target);
    }
}
