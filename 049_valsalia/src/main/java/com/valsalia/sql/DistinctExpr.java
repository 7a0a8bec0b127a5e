package com.valsalia.sql;

import com.valsalia.global.ObjectList;

/**
 * The statement the parser's actions build from a list alone, and the one statement BaseConnection
 * runs (opcode 82, handing it whole to StatementSupport.buildDropResult) that no other class
 * carries; BaseConnection's SequenceStatement2, in no file, points at it. Written from those
 * callers: the opcode and the list.
 */
class DistinctExpr extends ExpressionBase {
    protected ObjectList items;

    protected DistinctExpr(ObjectList items) {
        opCode = 82;
        this.items = items;
    }
}
