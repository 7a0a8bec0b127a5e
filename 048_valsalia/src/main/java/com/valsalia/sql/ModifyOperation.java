/*
 * Parse node of kind 58 that holds a target table, a list of values and condition operands
 * converted from the WHERE object by ValueOps.toOperandList with 53.
 */
package com.valsalia.sql;

import com.valsalia.expr.ValueOps;
import com.valsalia.util.ArrayObjectList;

class ModifyOperation
    extends AbstractColumns {
    protected FileInfo table;
    protected ArrayObjectList values;
    protected ArrayObjectList conditions;

    protected ModifyOperation(FileInfo table, ArrayObjectList values, Object whereObj) {
        kind = 58;
        this.table = table;
        this.values = values;

        conditions = ValueOps.toOperandList(whereObj, 53);
    }

}
