package com.dorlafen.global;

/** A value with its SQL type: one item or a list. */
public interface TypedValue {
    int getType();

    int getSqlType();

    /** The item at i, or {@link Sentinels#NOT_FOUND}. */
    Object get(int i);
}
