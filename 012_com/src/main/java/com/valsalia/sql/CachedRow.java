package com.valsalia.sql;

/**
 * A row as a row cache holds it, which a RowBuffer2 fills a row from.
 */
public class CachedRow {
    public Object values;

    public Object getValues() {
        return values;
    }
}
