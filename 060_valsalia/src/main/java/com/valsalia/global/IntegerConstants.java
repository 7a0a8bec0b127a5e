package com.valsalia.global;

/**
 * Shared Integer values.
 */
public final class IntegerConstants {
    public static final Integer ZERO = Integer.valueOf(0);
    public static final Integer ONE = Integer.valueOf(1);

    private IntegerConstants() {
    }
}
