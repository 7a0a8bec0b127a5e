/*
 * Mutable boolean box that callers share to read, set, or swap a single flag.
 */
package com.dorlafen.global;

public class BooleanHolder {
    private boolean value;


    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    /**
     * Returns the old value and stores the new one, e.g. holding true, getAndSet(false) returns
     * true.
     */
    public final boolean getAndSet(boolean newValue) {
        boolean result = this.value;
        this.value = newValue;
        return result;
    }
}
