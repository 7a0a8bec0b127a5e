/*
 * Statement state bound to a QueryContext2 that keeps one ColumnChecker, dropped after the base
 * state is released.
 */
package com.valsalia.sql;

class StatementState extends StatementBase2 {
    protected transient ColumnChecker resultHolder = null;

    protected StatementState(QueryContext2 context, ColumnChecker v) {
        this.context = context;
        resultHolder = v;
    }

    protected void releaseState(int timeout) {
        super.releaseState(timeout);
        resultHolder = null;
    }

}
