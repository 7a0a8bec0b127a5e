package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

/**
 * SET TRANSACTION command, opCode 138; its settings travel in transaction.
 */
class SetTransactionCommand extends BaseDdl {
    protected SetTransactionCommand(TransactionOptions di) {
        opCode = 138;
        transaction = di;
    }

    protected void appendSql(ObjectArrayList params) {
        params.add(new Object[]{"SET TRANSACTION", "TRANSACTION", transaction, options});
        super.appendSql(params);
    }

    TransactionOptions transaction;
}
