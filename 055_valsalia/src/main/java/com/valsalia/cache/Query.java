package com.valsalia.cache;

/**
 * The parameter rows of a prepared statement: one row of values and one row of flags per batch
 * entry; batchCount is the row being filled. The statement hands it to the connection with each
 * execution.
 */
public class Query {
    public int batchCount;

    public byte[][] flagRows;

    public Object[][] valueRows;

    /** Drops the rows; the statement is closed. */
    public void release() {
        flagRows = null;
        valueRows = null;
        batchCount = 0;
    }
}
