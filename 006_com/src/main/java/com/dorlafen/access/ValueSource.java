package com.dorlafen.access;

/**
 * A source of one column's values, read by SQL type and charset.
 */
public interface ValueSource {
}
