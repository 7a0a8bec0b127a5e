/*
 * Keeps one snapshot of a statement's saved state: apply captures it, reset drops it, and isReady
 * reports whether none is held.
 */
package com.valsalia.sql;

import java.sql.SQLException;

class BinaryValue
    extends Operation
{
    byte[] data;

    /**
     * stores the statement's saved state
     * @throws SQLException
     */
    protected void apply(SqlStatement stmt)
        throws SQLException
    {
        data = stmt.saveState();
    }

    protected void reset()
    {
        data = null;
    }

    protected boolean isReady()
    {
        return data == null;
    }
}
