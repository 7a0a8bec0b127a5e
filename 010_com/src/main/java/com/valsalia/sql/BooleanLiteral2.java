package com.valsalia.sql;

class BooleanLiteral2 extends ObjectBase {
    protected Boolean value;

    protected BooleanLiteral2(Boolean value,
                                   com.valsalia.parser.StatementInfo context) {
        super(21, context);
        this.value = value;
    }

}
