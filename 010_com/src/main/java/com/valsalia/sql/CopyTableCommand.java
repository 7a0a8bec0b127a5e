package com.valsalia.sql;

/** COPY TABLE table TO target (statement type 9). */
class CopyTableCommand extends SqlStatement {
    protected StatementInfo table;
    protected StatementInfo target;

    protected CopyTableCommand(StatementInfo table, StatementInfo target) {
        this.type = 9;
        this.table = table;
        this.target = target;
    }

    @Override
    protected Object getTarget() {
        return table;
    }
}
