/*
 * Prepares a scrollable, updatable callable statement on a connection on behalf of an owner
 * statement. closeStatement, also run on finalization, closes it and clears the reference, so a
 * second close does nothing.
 */
package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Holds a callable statement prepared on the given connection.
 */
class CallableHolder {
    CallableStatementImpl owner;
    CallableStatementImpl callStatement;

    public CallableHolder(BaseConnection c, CallableStatementImpl owner,
            String softKey) throws SQLException {
        super();
        this.owner = owner;
        callStatement = (CallableStatementImpl) c.prepareCall(softKey,
                java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE,
                java.sql.ResultSet.CONCUR_UPDATABLE,
                java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }


    @Override
	protected void finalize() {
        closeStatement();
    }

    protected void closeStatement(){
        if (callStatement != null) {
            try {
                // Close errors are ignored, and the field is cleared either way.
                callStatement.close();
            } catch (SQLException e) {
            } finally {
                callStatement = null;
            }
        }
    }
}
