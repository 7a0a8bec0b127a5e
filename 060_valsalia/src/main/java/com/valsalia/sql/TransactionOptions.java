package com.valsalia.sql;

/**
 * The options of SET/START TRANSACTION: an isolation level (-80298029 when not given) and a
 * read-only flag (null when not given).
 */
class TransactionOptions {
    protected int isolationLevel = -80298029;
    protected Boolean readOnly;
}
