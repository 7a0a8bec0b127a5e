package com.dorlafen.global;

/** A value wrapped with how it was written (a raw SQL literal). */
public class WrappedValue implements java.io.Serializable {
    private final Object value;

    public WrappedValue(Object value) {
        this.value = value;
    }

    public Object unwrap() {
        return value;
    }

    public String toString() {
        return String.valueOf(value);
    }
}
