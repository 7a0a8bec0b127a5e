package com.dorlafen.global;

/**
 * Keys that stand for no single row.
 */
public final class Markers {
    private Markers() {
    }

    /** The key of a table's header lock (row id 0): a row key of no bytes, which reads as row 0 (ValueUtil.toLongValue). */
    public static final Object NULL_KEY = new byte[0];
}
