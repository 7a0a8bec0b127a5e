package com.valsalia.sql.paradox;

import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.expr.Operand;
import com.valsalia.sql.DbConnection;
import com.valsalia.sql.FixedTable;
import com.valsalia.sql.TransactionState;

/** The handle a Paradox connection (driver type 8) opens on a table: a plain one, which writes at once. */
public class ParadoxTables {
    public static DbConnection createTable(TransactionState st, String name, Operand oper, int fetchSize, ConnectionConfig config) {
        return new FixedTable(st, name, oper, fetchSize, config);
    }
}
