package com.dorlafen.global;

/** A boolean that a callee sets for its caller. */
public final class BooleanHolder {
    private boolean value;

    public boolean get() {
        return value;
    }

    public void set(boolean value) {
        this.value = value;
    }
}
