package com.valsalia.sql;

/**
 * A boolean constant of a statement, kept with the statement that owns it.
 */
class BooleanConstant extends ObjectBase {
    protected Boolean value;

    protected BooleanConstant(Boolean value, com.valsalia.sql.StatementInfo source) {
        super(22, source);
        this.value = value;
    }
}
