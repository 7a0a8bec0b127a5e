package com.valsalia.sql;

/** A column of the table a statement reads, as a value source. */
public class FieldReference implements ValueSource {
    public final ColumnRef column;

    public FieldReference(ColumnRef column) {
        this.column = column;
    }
}
