package com.valsalia.global;

/**
 * Settings that apply when none is given.
 */
public final class Defaults {
    /** The fields that sorted records are ordered by when none are named: none, so the whole key. */
    public static final int[] SORT_ORDER = new int[0];

    private Defaults() {
    }
}
