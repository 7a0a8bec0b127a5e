package com.valsalia.aggregate;

/**
 * The parameter rows of a prepared statement's batch, shared by the statements of one SQL text:
 * for each row its parameters' flags and values, and the count of rows added. Written from
 * ParameterizedStatement and CallableStatementImpl (in no file).
 */
public class BatchState {
    public byte[][] flagRows;
    public Object[][] valueRows;
    /** The rows added; the current row's index. */
    public int count;
}
