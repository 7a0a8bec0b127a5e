package com.valsalia.sql;

/**
 * The SAVEPOINT statement: opcode 180 with the savepoint's name, which BaseConnection creates;
 * the other statement of that opcode (TextValue) releases one. Written from the parser's action
 * and BaseConnection.
 */
class LiteralToken extends ExpressionBase {
    String text;

    protected LiteralToken(String t) {
        opCode = 180;
        text = t;
    }
}
