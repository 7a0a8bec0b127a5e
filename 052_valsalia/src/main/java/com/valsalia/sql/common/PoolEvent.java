package com.valsalia.sql.common;

/**
 * The source of an event a ResultHandler receives: a connection, a pool or a table handle.
 */
public interface PoolEvent {
}
