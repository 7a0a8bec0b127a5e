package com.valsalia.sql;

import com.valsalia.collect.ObjectList;

/** START TRANSACTION, with its options or none (null). */
class RevokeCommand extends BaseSqlCommand {
    protected TransactionOptions options;

    protected RevokeCommand(TransactionOptions options) {
        this.options = options;
        // the grammar's symbol for the command (SymbolID.START_TRANSACTION), as the other commands are typed
        this.commandType = 173;
    }

    protected void writeSql(ObjectList list) {
        list.add(new Object[] {"START TRANSACTION", null, options, sqlText});
        super.writeSql(list);
    }
}
