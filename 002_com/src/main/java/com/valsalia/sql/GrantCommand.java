package com.valsalia.sql;

import com.valsalia.collect.ObjectList;

/** SET TRANSACTION with its options: the isolation level and the access mode. */
class GrantCommand extends BaseSqlCommand {
    protected TransactionOptions options;

    protected GrantCommand(TransactionOptions options) {
        this.options = options;
        // the grammar's symbol for the command (SymbolID.SET_TRANSACTION), as the other commands are typed
        this.commandType = 172;
    }

    protected void writeSql(ObjectList list) {
        list.add(new Object[] {"SET TRANSACTION", null, options, sqlText});
        super.writeSql(list);
    }
}
