/*
 * ObjectBase for a statement, with the first constructor argument fixed at 12.
 */
package com.valsalia.sql;

import com.valsalia.sql.StatementInfo;

class TypedObjectBase extends ObjectBase {
    protected TypedObjectBase(StatementInfo statement) {
        super(12, statement);
    }
}
