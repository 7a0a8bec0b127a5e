package com.valsalia.sql;

/**
 * A key and a value in bytes.
 *
 */
abstract class BinaryPair extends ValueSlot {
    /**
     * Both arrays are public and held by reference.
     */
    public byte[] key;
    public byte[] value;
}
