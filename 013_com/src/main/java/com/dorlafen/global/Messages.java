package com.dorlafen.global;

/**
 * The driver's packed message strings. This release stores them as empty strings: an empty
 * string gives one empty message, and packed strings are not read.
 */
public final class Messages {
    private Messages() {
    }

    public static String[] lookup(String packed) {
        if (packed.length() != 0) {
            throw new IllegalArgumentException("packed messages are not read by this release");
        }
        return new String[] {""};
    }
}
