/*
 * Pairs an owning callable statement with a second callable statement prepared on the given
 * connection for the same SQL, and closes that second statement on demand or at finalization.
 */
package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Internal holder for a logical callable, hold
 * {@link com.valsalia.sql.CallableStatementImpl CallableStatementImpl} instances.
 * <p>
 */
class CallableHolder {

    CallableStatementImpl owner;
    CallableStatementImpl statement;

    public CallableHolder(BaseConnection connection,CallableStatementImpl owner,String sql)
        throws SQLException {
        this.owner = owner;

        this.statement = (CallableStatementImpl)
                         connection.prepareCall(sql,1004, 1008, 2);

    }

    protected void finalize() {
        closeStatement();
    }

    protected void closeStatement() {
        if (this.statement != null) {
           try{
                        this.statement.close();
            } catch (SQLException ignored) {
            }finally {
                // Clearing the field in finally means a repeat call, including the one from
                // finalize, skips the statement even when its close failed.
                this.statement = null;
            }
        }

    }
}
