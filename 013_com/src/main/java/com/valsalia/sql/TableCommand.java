package com.valsalia.sql;

/**
 * A statement changing a table: its type (1 writes at once; 2, 4 and 8 defer their changes to
 * commit) and the transaction it runs in.
 */
public class TableCommand {
    private final int statementType;
    private final TableTransaction transaction;

    public TableCommand(int statementType, TableTransaction transaction) {
        this.statementType = statementType;
        this.transaction = transaction;
    }

    public int getStatementType() {
        return statementType;
    }

    public TableTransaction getTransaction() {
        return transaction;
    }
}
