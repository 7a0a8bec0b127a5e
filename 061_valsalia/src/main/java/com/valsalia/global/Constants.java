package com.valsalia.global;

public final class Constants {

    public static final byte[] EMPTY_BYTES = new byte[0];
    /** The row id that stands for a whole table's lock; it is told from a row's by reference. */
    public static final byte[] HEADER = new byte[0];

    private Constants() {
    }
}
