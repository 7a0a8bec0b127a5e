package com.valsalia.sql;

class BooleanLiteral2 extends ObjectBase {
    protected Boolean value;

    protected BooleanLiteral2(Boolean value,
                                   com.valsalia.sql.StatementInfo context) {
        super(21, context);
        this.value = value;
    }

}
