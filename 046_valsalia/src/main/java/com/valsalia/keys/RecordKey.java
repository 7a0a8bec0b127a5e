package com.valsalia.keys;

/**
 * A key that names a record by its number.
 */
public interface RecordKey {
    int intValue();
}
