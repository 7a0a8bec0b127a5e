package com.dorlafen.global;

/**
 * A point in time held as a number: its milliseconds since 1970, which the value codec writes
 * under tag 54.
 */
public class TimestampValue extends Number implements Comparable<TimestampValue> {
    private static final long serialVersionUID = 1L;

    private final long value;

    public TimestampValue(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    @Override
    public int intValue() {
        return (int) value;
    }

    @Override
    public long longValue() {
        return value;
    }

    @Override
    public float floatValue() {
        return value;
    }

    @Override
    public double doubleValue() {
        return value;
    }

    @Override
    public int compareTo(TimestampValue other) {
        return Long.compare(value, other.value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TimestampValue && ((TimestampValue) o).value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return new java.sql.Timestamp(value).toString();
    }
}
