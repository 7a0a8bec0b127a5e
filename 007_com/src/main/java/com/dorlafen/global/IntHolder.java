package com.dorlafen.global;

/** An int that a callee sets for its caller. */
public final class IntHolder {
    private int value;

    public IntHolder() {
    }

    public IntHolder(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }

    public int getValue() {
        return value;
    }

    public void set(int value) {
        this.value = value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
