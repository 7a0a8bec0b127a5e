package com.dorlafen.global;

/**
 * The values a Binder binds under a name.
 */
public interface DbValues {
}
