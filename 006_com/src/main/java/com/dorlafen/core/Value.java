package com.dorlafen.core;

/**
 * A value the engine holds: a column with its text or bytes and type facts.
 */
public interface Value {
}
