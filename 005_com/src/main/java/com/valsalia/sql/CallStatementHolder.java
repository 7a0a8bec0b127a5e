/*
 * Pairs a parent procedure statement with a call statement prepared on the connection as
 * scroll-insensitive, updatable and closed at commit, and closes that call statement on demand or
 * at finalization.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

class CallStatementHolder {
    StoredProcedureStatement parent;

    StoredProcedureStatement callStatement;

    public CallStatementHolder(final JdbcConnection connection, final StoredProcedureStatement parent, final String decorated_procedure_statement)
            throws SQLException {
        this.parent = parent;
        this.callStatement = (StoredProcedureStatement) connection.prepareCall(decorated_procedure_statement, ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_UPDATABLE, ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    protected void finalize() {
        closeStatement();
    }

    /**
     * Errors from close are discarded and the field is nulled either way, so repeated calls do
     * nothing.
     */
    protected void closeStatement() {
        if (callStatement != null)
            try {
                callStatement.close();
            } catch (SQLException e) {
                // Ignore.
            } finally {
                callStatement = null;
            }
    }
}
