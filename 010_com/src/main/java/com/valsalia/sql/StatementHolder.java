package com.valsalia.sql;

/**
 * What a statement was prepared into. Releasing it lets go of what it holds open.
 */
abstract class StatementHolder {
    /** The statement this was prepared from. */
    protected StatementBase statement;

    /** Lets go of what this holds; PERSPECTIVE -1 releases everything. */
    protected void release(int perspective) {
    }
}
