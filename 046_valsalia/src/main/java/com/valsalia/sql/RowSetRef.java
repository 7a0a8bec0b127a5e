package com.valsalia.sql;

/**
 * An opened table as a statement refers to it: by its name.
 */
public interface RowSetRef {
    String getName();
}
