/*
 * Wraps a Boolean value in a node of type 15 bound to its owning statement.
 */
package com.valsalia.sql;

import com.valsalia.sql.StatementInfo;

class BooleanWrapper extends ObjectBase {
    protected Boolean value4;

    protected BooleanWrapper(Boolean value,
                                    StatementInfo owner) {
        super(15, owner);
        value4 = value;
    }
}
