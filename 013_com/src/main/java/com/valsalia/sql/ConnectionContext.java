package com.valsalia.sql;

/**
 * The connection a shared reader is working for.
 */
public interface ConnectionContext {
}
