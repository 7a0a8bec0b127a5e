package com.valsalia.sql.dbf;

/**
 * One field descriptor of a DBF header as ShareTable reads it.
 */
class DBFColumnInfo {
    /** Field name bytes, without the trailing zeros. */
    byte[] name;
    /** Type letter: C, N, F, D, L, M, G, P, I, B, T, Y and so on. */
    char type;
    /** Whether the field points into a memo file. */
    boolean memo;
    /** Field length in bytes. */
    int size;
    int decimals;
    /** Digits before the decimal point, or the size when there are no decimals. */
    int precision;
    boolean nullable;
    /** Bit of the field in the _NullFlags field. */
    int nullIndex;
    /** Field number, from 0. */
    int ordinal;
    /** Offset of the field in a record; byte 0 is the deletion flag. */
    int position;
}
