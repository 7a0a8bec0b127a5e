package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.expr.Operand;

/** A handle that reads and writes a table's rows at once, whatever the transaction's isolation. */
public class BinaryTable extends FixedTable {
    public BinaryTable(TransactionState transaction, String name, Operand table, int fetchSize, ConnectionConfig context) {
        super(transaction, name, table, fetchSize, context);
    }
}
