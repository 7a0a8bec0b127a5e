/*
 * Abstract ValueFilter that exposes public key and value byte arrays.
 */
package com.valsalia.sql;

abstract class BinaryRowBuffer  extends ValueFilter {
public byte[] keyBytes;
public byte[] valueBytes;
}
