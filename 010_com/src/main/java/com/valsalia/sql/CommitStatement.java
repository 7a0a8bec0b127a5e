package com.valsalia.sql;

/** COMMIT (type 148). */
class CommitStatement extends SqlStatement {
    protected CommitStatement() {
        this.type = 148;
    }

    @Override
    protected Object getTarget() {
        return null;
    }
}
