package com.valsalia.sql;

/**
 * ROLLBACK [TO SAVEPOINT name]; no name rolls back the whole transaction, as AbstractConnection
 * runs it (type 146).
 */
class RollbackCommand extends SqlCommand {
    protected String savepoint;

    protected RollbackCommand(String savepoint) {
        commandType = 146;
        this.savepoint = savepoint;
    }
}
