package com.valsalia.sql;

import java.sql.SQLException;

/**
 * The statement a CALL inside a callable statement runs its stored procedure with: the
 * procedure's SQL prepared as a callable of its own on the same connection, with the outer
 * statement's result set type, concurrency and holdability. RemoteCallableStatement keeps one per
 * called procedure, copies the call's parameters into it and closes it with itself. Written from
 * RemoteCallableStatement.
 */
class CallableStatementHolder {
    protected final RemoteCallableStatement callable;

    protected CallableStatementHolder(BaseConnection connection, RemoteCallableStatement owner, String procedure)
            throws SQLException {
        callable = new RemoteCallableStatement(connection, procedure, owner.getResultSetType(),
                owner.getResultSetConcurrency(), owner.getResultSetHoldability());
    }

    /** Closes the procedure's statement; a close error is dropped, as the owner is closing. */
    protected void closeCallable() {
        try {
            callable.close();
        } catch (SQLException e) {
        }
    }
}
