package com.valsalia.sql;

import com.valsalia.sql.common.ColumnMeta;

/**
 * The CREATE INDEX statement, opcode 3: the table, the index file name, the two flags of its
 * syntax and the index definitions, which BaseConnection hands to createIndex in that order
 * (ifNotExists, table, value, src, requiredFields). Written from the parser's action and
 * BaseConnection.
 */
class CreateIndex extends ExpressionBase {
    protected ColumnMeta table;
    protected String value;
    protected Boolean src;
    protected Object ifNotExists;
    protected IndexDefinition[] requiredFields;

    protected CreateIndex(ColumnMeta table, String value, Boolean src, Object ifNotExists,
            IndexDefinition[] requiredFields) {
        opCode = 3;
        this.table = table;
        this.value = value;
        this.src = src;
        this.ifNotExists = ifNotExists;
        this.requiredFields = requiredFields;
    }
}
