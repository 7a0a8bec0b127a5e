package com.valsalia.sql;

/** The statement on a BinaryTable handle. */
public class BinaryTableCursor extends DfPreparedStatement {
    public BinaryTableCursor(BinaryTable table, String alias) {
        super(table, alias);
    }
}
