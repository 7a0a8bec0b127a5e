package com.valsalia.sql;

/** The options of SET TRANSACTION and BEGIN: isolation level and read-only. */
class TransactionOptions {
    /** The isolation level, or -80298029 when none was given. */
    protected int isolation = -80298029;
    /** Read-only, or null when not given. */
    protected Boolean readOnly;
}
