/*
 * Holds an IntObjectList as a node of type 9 bound to its owning statement.
 */
package com.valsalia.sql;

import com.dorlafen.global.IntObjectList;
import com.valsalia.sql.StatementInfo;

class WrappedOwnerRecord extends ObjectBase {
    protected IntObjectList wrapped;

    protected WrappedOwnerRecord(StatementInfo owner,
                                        IntObjectList value) {
        super(9, owner);
        wrapped = value;
    }
}
