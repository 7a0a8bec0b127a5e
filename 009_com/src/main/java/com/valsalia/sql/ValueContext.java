package com.valsalia.sql;

/**
 * What a ByteValue belongs to (the row or column that holds it); ByteValue only keeps it.
 */
public interface ValueContext {
}
