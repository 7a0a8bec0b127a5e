package com.valsalia.sql;

/**
 * A pending row change kept in a row cache, found by its kind: the record or buffer number it
 * belongs to.
 */
public abstract class BaseKey {
    public abstract int getKind();
}
