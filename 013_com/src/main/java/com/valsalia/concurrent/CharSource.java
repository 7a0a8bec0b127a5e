package com.valsalia.concurrent;

/**
 * Text that a writer takes its characters from.
 */
public class CharSource {
    private final String text;

    public CharSource(String text) {
        this.text = text;
    }

    public String toString() {
        return text;
    }
}
