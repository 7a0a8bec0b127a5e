package com.dorlafen.global;

/** A value wrapped for a node attribute. */
public final class ValueWrapper extends WrappedValue {
    private ValueWrapper(Object value) {
        super(value);
    }

    /** The value wrapped unless it is null or wrapped already; the type name is not used. */
    public static Object wrap(Object value, String typeName) {
        return value == null || value instanceof WrappedValue ? value : new ValueWrapper(value);
    }
}
