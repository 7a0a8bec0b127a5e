/*
 * SET TRANSACTION command node with type 138 that keeps the parsed options. writeTo adds its entry
 * before the base class writes.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

class SetTransactionCommand extends BaseDdl {
    protected SetTransactionCommand(TransactionOptions di) {
        type = 138;
        transaction = di;
    }

    protected void writeTo(ObjectArrayList params) {
        params.add(new Object[]{"SET TRANSACTION", "TRANSACTION", transaction, name});
        super.writeTo(params);
    }

    TransactionOptions transaction;
}
