package com.valsalia.sql;

/**
 * Something a transaction keeps until it commits or rolls back.
 */
public interface RecordChange {
}
