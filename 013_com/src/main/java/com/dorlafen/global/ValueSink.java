package com.dorlafen.global;

/**
 * Collects the text a stream source writes; its toString is that text.
 */
public class ValueSink {
    private final StringBuilder text = new StringBuilder();

    public void write(String part) {
        text.append(part);
    }

    public String toString() {
        return text.toString();
    }
}
