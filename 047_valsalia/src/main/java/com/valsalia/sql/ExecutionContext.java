package com.valsalia.sql;

import java.sql.ResultSet;

/**
 * One run of a statement's command, as the statement hands it to its connection (BaseStatement,
 * CallableStatementImpl; AbstractConnection named it BatchInfo): the generated keys asked for
 * (Boolean.TRUE, an int[] of column indexes, a String[] of column names, or null), the keys the run
 * gave back, and for a batch the range of its parameter rows (first and last, or null for one run)
 * and each row's update count.
 */
class ExecutionContext {
    protected Object generatedKeys;
    protected ResultSet keys;
    protected int[] range;
    protected int[] updateCounts;

    protected ExecutionContext() {
    }

    protected ExecutionContext(Object generatedKeys) {
        this.generatedKeys = generatedKeys;
    }

    /** The keys the run gave back; the statement puts them after its update count. */
    protected ResultSet getGeneratedKeys() {
        return keys;
    }
}
