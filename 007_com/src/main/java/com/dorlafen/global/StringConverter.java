package com.dorlafen.global;

import java.util.Locale;

/** Settings read from text. */
public final class StringConverter {
    private StringConverter() {
    }

    /** The locale a name like "en", "en_US" or "en-US" gives. */
    public static Locale readText(String value) {
        String[] parts = value.trim().split("[_-]");
        if (parts.length >= 3) {
            return new Locale(parts[0], parts[1], parts[2]);
        }
        if (parts.length == 2) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(parts[0]);
    }
}
