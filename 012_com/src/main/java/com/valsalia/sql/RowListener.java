package com.valsalia.sql;

/**
 * Told when a row of a RowBuffer changes.
 */
public interface RowListener {
    void rowChanged(int row);
}
