/*
 * Prepares one scroll-insensitive, updatable callable statement on a connection on behalf of an
 * owning statement, and releases it either on demand or when the holder is finalized.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

class CallableHolder
{
    CallableStatementImpl owner;

    CallableStatementImpl callable;

    public CallableHolder(AbstractConnection c, CallableStatementImpl owner,
            String sql) throws SQLException
    {
        this.owner = owner;
        // The cast requires the connection to return this package's CallableStatementImpl; any
        // other type fails here with a ClassCastException.
        callable = (CallableStatementImpl) c.prepareCall(sql,
                ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE,
                ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    protected void finalize()
    {
        this.closeCallable();
    }

    protected void closeCallable()
    {
        if (callable != null)
        {
            try
            {
                callable.close();
            }
            catch (SQLException e)
            {
                return;
            }
            finally
            {
                // Cleared even when close throws, so later calls, including the one from finalize,
                // do nothing.
                callable = null;
            }
        }
    }

}
