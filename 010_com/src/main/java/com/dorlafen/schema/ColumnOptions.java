package com.dorlafen.schema;

/**
 * The options a statement node reads of a column: its nullability (4 when it takes nulls) and
 * how it gets a default (0 for none).
 */
public class ColumnOptions {
    public int nullability;
    public int defaultMode;
}
