package com.dorlafen.global;

/** Index keys with a meaning of their own. */
public final class KeyConstants {
    private KeyConstants() {
    }

    /** The key of a null value in a character index: sorts before every other key. */
    public static final byte[] NULL_KEY = new byte[0];
}
