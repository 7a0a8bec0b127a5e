/*
 * Defines a column named _LockFlag_ whose value, for any index and name, is the owning BaseLob's
 * isLocked() result as a Boolean.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class LockFlagColumn extends ColumnDefinition {
    LockFlagColumn(BaseLob owner) {
        super(owner, owner, -2, "_LockFlag_", -7, 1, 1, 0, 0, null);
    }

    @Override
    public Object getFieldValue(int index, String name) throws SQLException {
        return ((BaseLob)this.getOwner()).isLocked() ? Boolean.TRUE : Boolean.FALSE;
    }
}
