package com.valsalia.sql.text;

/**
 * A reader that can tell how wide the values of a column are.
 */
interface QuoteListener {
    /** The widest value of the column, in bytes. */
    int computeWidth(ColumnInfo column);
}
