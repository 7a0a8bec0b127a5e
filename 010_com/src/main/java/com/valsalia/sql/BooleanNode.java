/*
 * Holds a nullable Boolean as a node of type 17 bound to its owning statement.
 */
package com.valsalia.sql;

import com.valsalia.sql.StatementInfo;

class BooleanNode extends ObjectBase {
    protected Boolean enabled;

    protected BooleanNode(Boolean enabled,
                                 StatementInfo owner) {
        super(17, owner);
        this.enabled = enabled;
    }
}
