package com.valsalia.sql;

/**
 * Where the bytes of a binary value were read from; a value keeps it beside its bytes.
 */
public interface ByteSource {
}
