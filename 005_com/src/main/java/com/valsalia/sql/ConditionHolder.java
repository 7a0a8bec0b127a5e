/*
 * A type-142 command wrapping a TransactionOptions value, returned by getTarget.
 */
package com.valsalia.sql;

class ConditionHolder extends SqlCommand {

    TransactionOptions holder;
    protected final Object getTarget() {
        return holder;
    }

    protected ConditionHolder(TransactionOptions handler) {
        commandType = 142;
        holder = handler;
    }
}
