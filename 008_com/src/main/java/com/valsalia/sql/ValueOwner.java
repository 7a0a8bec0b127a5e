package com.valsalia.sql;

/**
 * What a BinaryValue belongs to (the row or node it was read from), handed on with the value
 * when it is copied.
 */
public interface ValueOwner {
}
