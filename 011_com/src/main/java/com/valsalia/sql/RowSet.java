package com.valsalia.sql;

/**
 * The holder a table reads a row into.
 */
public interface RowSet {
    void setValue(Object row);

    /** True while no row has been read into it. */
    boolean isNull();
}
