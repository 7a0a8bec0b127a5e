package com.valsalia.sql;

/**
 * A column node of a parsed statement: its kind (the code its subclass gives) and its name.
 */
abstract class ColumnBase {
    protected final int kind;
    protected final String name;

    protected ColumnBase(int kind, String name) {
        this.kind = kind;
        this.name = name;
    }
}
