package com.valsalia.sql;

class BooleanExpr extends ObjectBase {
    protected Boolean value;

    protected BooleanExpr(Boolean value, com.valsalia.parser.StatementInfo source) {
        super(22, source);
        this.value = value;
    }
}
