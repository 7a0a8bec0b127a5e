package com.valsalia.sql;

import java.sql.Types;

/** The _LockFlag_ pseudo-column of a statement's table: whether the current row is locked. */
public class LockFlagColumn extends ResultColumn {
    public LockFlagColumn(StatementBase statement) {
        super(statement, null, -1, "_LockFlag_", pseudoColumn("_LockFlag_", Types.BOOLEAN), null);
    }
}
