package com.dorlafen.global;

/**
 * The boolean values of SQL expressions.
 */
public final class BoolValues {
    private BoolValues() {
    }

    public static final Boolean TRUE = Boolean.TRUE;
    public static final Boolean FALSE = Boolean.FALSE;
}
