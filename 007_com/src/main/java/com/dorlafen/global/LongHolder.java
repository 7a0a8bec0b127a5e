package com.dorlafen.global;

/** A long that a callee sets for its caller, or that several users count on. */
public final class LongHolder {
    private long value;

    public LongHolder() {
    }

    public LongHolder(long value) {
        this.value = value;
    }

    public long get() {
        return value;
    }

    public void set(long value) {
        this.value = value;
    }
}
