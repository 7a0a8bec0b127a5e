/*
 * Bundles a byte buffer, a null-marker buffer, and a length and offset.
 */
package com.valsalia.sql.paradox;

class ColumnValue {
    byte[] bytes = null;
    byte[] nulls = null;
    int length, offset;
}
