package com.valsalia.sql;

/**
 * A change that a transaction commits or rolls back.
 */
public interface TransactionEntry {
}
