package com.valsalia.global;

/**
 * A single-precision value as the engine hands REAL values around; json text writes it through
 * doubleValue.
 */
public final class FloatNumber extends Number {
    private final float value;

    public FloatNumber(float value) {
        this.value = value;
    }

    public int intValue() {
        return (int) value;
    }

    public long longValue() {
        return (long) value;
    }

    public float floatValue() {
        return value;
    }

    public double doubleValue() {
        return value;
    }

    public String toString() {
        return Float.toString(value);
    }
}
