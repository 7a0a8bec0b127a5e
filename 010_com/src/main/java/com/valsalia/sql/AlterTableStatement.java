package com.valsalia.sql;

import com.dorlafen.global.IntKeyMap;

/**
 * ALTER TABLE (and RENAME, which the parser turns into one): FLAG is set for IF EXISTS, OPTIONS
 * holds the changes by their codes (see AbstractConnection.alterTable).
 */
class AlterTableStatement extends ObjectBase {
    protected Boolean flag;
    protected IntKeyMap options;

    protected AlterTableStatement(Boolean flag, StatementInfo table, IntKeyMap options) {
        super(10, table);
        this.flag = flag;
        this.options = options;
    }
}
