package com.valsalia.sql;

import com.valsalia.global.AlterSpec;
import com.valsalia.sql.common.ColumnMeta;

/**
 * The ALTER SEQUENCE statement, opcode 7: the sequence and its new options, which BaseConnection
 * hands to SequenceManager.alterSequence. Written from the parser's action and BaseConnection
 * (its SequenceStatement, in no file, points here).
 */
class AlterSequence extends ExpressionBase {
    protected ColumnMeta sequenceName;
    protected AlterSpec options;

    protected AlterSequence(ColumnMeta sequenceName, AlterSpec options) {
        opCode = 7;
        this.sequenceName = sequenceName;
        this.options = options;
    }
}
