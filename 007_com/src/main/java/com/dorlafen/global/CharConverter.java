package com.dorlafen.global;

/** Case folding of names. */
public final class CharConverter {
    private CharConverter() {
    }

    /** The chars upper-cased, in a new array. */
    public static char[] convert(char[] c) {
        char[] r = new char[c.length];
        for (int i = 0; i < c.length; i++) {
            r[i] = Character.toUpperCase(c[i]);
        }
        return r;
    }
}
