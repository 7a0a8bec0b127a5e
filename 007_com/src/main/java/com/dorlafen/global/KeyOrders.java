package com.dorlafen.global;

/** Orders of the parts of a sort key. */
public final class KeyOrders {
    private KeyOrders() {
    }

    /** One key part, ascending. */
    public static final int[] DEFAULT = {0};
}
