package com.valsalia.sql;

/**
 * One run of a statement for a JDBC batch, as the connection executes it: the inclusive first
 * and last indexes of the batch's parameter sets (null outside a batch), and the update count of
 * each set run, which the connection leaves here (fewer where a set failed).
 */
public class BatchInfo {
    public int[] range;
    public int[] results;
}
