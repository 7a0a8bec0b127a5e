package com.valsalia.sql;

import java.sql.SQLException;

/**
 * One change recorded by a TransactionManager: checked before the commit, then committed, or
 * undone (rollback(true) while a commit fails, rollback(false) when the transaction or a
 * savepoint is rolled back).
 */
public interface TransactionStep {
    boolean validate() throws SQLException;

    void commit() throws SQLException;

    void rollback(boolean duringCommit) throws SQLException;
}
