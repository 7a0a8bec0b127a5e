package com.valsalia.sql;

/**
 * The options a SET TRANSACTION or START TRANSACTION statement gives.
 */
public class TransactionOptions {
    /** The isolation level asked for (a Connection.TRANSACTION_ code), -80298029 where none was given. */
    public int isolation = -80298029;
    /** READ ONLY (TRUE) or READ WRITE (FALSE), null where neither was given. */
    public Boolean readOnly;
}
