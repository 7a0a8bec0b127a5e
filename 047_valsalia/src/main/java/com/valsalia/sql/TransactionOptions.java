package com.valsalia.sql;

/**
 * The options of SET TRANSACTION and BEGIN as AbstractConnection applies them: the isolation level
 * (NOT_GIVEN when the statement names none) and read only, or null when not given.
 */
class TransactionOptions {
    static final int NOT_GIVEN = -80298029;

    protected int isolation = NOT_GIVEN;
    protected Boolean readOnly;
}
