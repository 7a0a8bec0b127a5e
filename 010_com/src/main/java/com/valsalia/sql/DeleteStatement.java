package com.valsalia.sql;

/**
 * DELETE FROM table [WHERE condition] (type 68), as the parser builds it and the statement opens
 * it.
 */
class DeleteStatement extends ObjectBase {
    /** The WHERE condition, or null to delete every row. */
    protected final Object condition;

    protected DeleteStatement(StatementInfo table, Object condition) {
        super(68, table);
        this.condition = condition;
    }
}
