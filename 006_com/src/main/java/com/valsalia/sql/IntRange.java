/*
 * Immutable pair of int bounds, start and end, fixed at construction.
 */
package com.valsalia.sql;

public class IntRange {
    public final int start;
    public final int end;

    public IntRange(int v0, int v1) {
        start = v0;
        end = v1;
    }
}
