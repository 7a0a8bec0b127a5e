package com.valsalia.value;

/**
 * Reports whether a column is valid and its size.
 */
public interface ColumnInfo{

    public boolean isValid();
    public int getSize();

}
