/*
 * Statement base whose target is a fixed text, set with the statement type in the constructor.
 */
package com.valsalia.sql;

abstract class StringExpr extends SqlStatement {
    protected final String text;
    @Override
    protected final Object getTarget() {
        return text;
    }
    public StringExpr(int type, String text) {
        this.type = type;
        this.text = text;
    }
}
