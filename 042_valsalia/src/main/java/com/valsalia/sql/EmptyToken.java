package com.valsalia.sql;

/**
 * Fake expression stands for no expression.
 */
class EmptyToken extends ExpressionBase {
    /**
     * The type code 180 is its only state, so all instances are alike.
     */
    protected EmptyToken() {
        type = 180;
    }
}
