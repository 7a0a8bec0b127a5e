package com.valsalia.global;

/**
 * States of a row slot in a row buffer.
 */
public final class RowStatus {
    public static final int EMPTY = 0;
    public static final int FETCHED = 1;

    private RowStatus() {
    }
}
