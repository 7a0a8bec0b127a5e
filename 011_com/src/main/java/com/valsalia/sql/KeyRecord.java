package com.valsalia.sql;

/**
 * A row's key for one index: the values of the index columns and the encoded index entries.
 */
public class KeyRecord {
    public Object[] values;
    public byte[][] keys;
}
