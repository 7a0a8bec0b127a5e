package com.valsalia.global;

/**
 * Row helpers of the table engine.
 */
public final class Util {

    private Util() {
    }

    /** A row id as its row number, for messages. */
    public static String rowIdToString(byte[] rowId) {
        return rowId == null ? "null" : String.valueOf(IntBytes.toInt(rowId));
    }

    /** A copy of a row's values; null stays null. */
    public static Object[] copy(Object[] values) {
        return values == null ? null : values.clone();
    }
}
