/*
 * Abstract base holding parallel arrays of type codes and values, for subclasses to fill.
 */
package com.valsalia.sql;

abstract public class IndexedValues implements com.dorlafen.global.StringAppendable {
    public int[] types;
    public Object[] values = null;
}
