package com.valsalia.sql;

/**
 * A named entry of a table's result cache with the width of its values.
 */
public interface ResultColumn {
    int getWidth();
}
