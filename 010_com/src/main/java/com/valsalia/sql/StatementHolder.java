package com.valsalia.sql;

/**
 * What a statement was prepared into. Releasing it lets go of what it holds open.
 */
abstract class StatementHolder {
    /** What the statement holds open while this runs. */
    protected ResourceHolder statement;

    /** Lets go of what this holds; PERSPECTIVE -1 releases everything. */
    protected void release(int perspective) {
    }
}
