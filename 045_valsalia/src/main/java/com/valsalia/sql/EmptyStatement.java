package com.valsalia.sql;

/**
 * A statement that holds nothing but its kind: COMMIT, as the parser makes it.
 */
public class EmptyStatement extends SqlStatement {
    public EmptyStatement() {
        this.type = SymbolID.COMMIT;
    }
}
