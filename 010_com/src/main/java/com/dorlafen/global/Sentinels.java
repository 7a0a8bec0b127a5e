package com.dorlafen.global;

/**
 * Answers of the connection's function calls that carry no value.
 */
public final class Sentinels {
    private Sentinels() {
    }

    /** The call was done and returns nothing. */
    public static final Object OK = new Object();
    /** The call isn't supported by this connection. */
    public static final Object UNSUPPORTED = new Object();
    /** The column's default value goes here. */
    public static final Object DEFAULT_VALUE = new Object();
}
