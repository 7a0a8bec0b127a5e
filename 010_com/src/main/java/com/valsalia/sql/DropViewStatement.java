/*
 * Statement object created with kind code 21 and the shared statement context, carrying one
 * Boolean flag.
 */
package com.valsalia.sql;

class DropViewStatement extends ObjectBase {
    protected Boolean value;

    protected DropViewStatement(Boolean value,
                                   com.valsalia.sql.StatementInfo context) {
        super(21, context);
        this.value = value;
    }

}
