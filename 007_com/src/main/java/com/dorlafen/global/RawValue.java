package com.dorlafen.global;

/** A literal kept as the text the statement wrote. */
public class RawValue implements java.io.Serializable {
    private final String text;

    public RawValue(String text) {
        this.text = text;
    }

    public String toString() {
        return text;
    }
}
