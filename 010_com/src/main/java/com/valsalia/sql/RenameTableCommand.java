package com.valsalia.sql;

/** RENAME TABLE [IF EXISTS] table TO newName (statement type 6). */
class RenameTableCommand extends SqlStatement {
    protected Boolean ifExists;
    protected StatementInfo table;
    protected StatementInfo newName;

    protected RenameTableCommand(Boolean ifExists, StatementInfo table, StatementInfo newName) {
        this.type = 6;
        this.ifExists = ifExists;
        this.table = table;
        this.newName = newName;
    }

    @Override
    protected Object getTarget() {
        return table;
    }
}
