package com.valsalia.sql;

/**
 * A row as a row cache holds it, which a RowBuffer fills a row from.
 */
public class CachedRow {
    public Object values;

    public Object getValues() {
        return values;
    }
}
