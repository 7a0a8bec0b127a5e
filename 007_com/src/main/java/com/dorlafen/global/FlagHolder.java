package com.dorlafen.global;

/** A flag that a callee raises for its caller. */
public final class FlagHolder {
    private boolean set;

    public boolean isSet() {
        return set;
    }

    public void set(boolean value) {
        this.set = value;
    }
}
