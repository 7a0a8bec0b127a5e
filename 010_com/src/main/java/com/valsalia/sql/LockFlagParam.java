/*
 * Defines a column whose value reports, at each evaluation, whether the owning cursor is locked.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class LockFlagParam extends ColumnValue {

    LockFlagParam(AbstractCursor tb) throws SQLException {
        super(tb, tb, -16777218,
                "_LockFlag_", -7, 1, 1,
                0, 0, null);
    }
    
    @Override
    public Object evaluate(int mode,String cat) throws SQLException {
        // Ignores mode and cat, and returns only Boolean.TRUE or Boolean.FALSE.
        return ((AbstractCursor) getOwnerConnection()).isLocked()?Boolean.TRUE:
            Boolean.FALSE;
    }
}
