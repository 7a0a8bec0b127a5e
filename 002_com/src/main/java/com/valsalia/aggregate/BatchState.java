package com.valsalia.aggregate;

/**
 * The parameter rows of a prepared statement's batch, shared by the statements of one SQL text:
 * for each row its parameters' flags and values, and the count of rows added. Written from
 * ParameterizedStatement and CallableStatementImpl (in no file); ParsedStatement releases them when
 * it closes (its resources, as release 010 clears its statement's parameter rows).
 */
public class BatchState {
    public byte[][] flagRows;
    public Object[][] valueRows;
    /** The rows added; the current row's index. */
    public int count;

    /** Drops the rows when the statement state closes. */
    public void release() {
        flagRows = null;
        valueRows = null;
    }
}
