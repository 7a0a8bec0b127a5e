/*
 * Holds a single byte in a field that package code can change.
 */
package com.valsalia.sql.excel;

class ByteValue {
    byte value;

    protected ByteValue(byte value) {
        this.value = value;
    }
}
