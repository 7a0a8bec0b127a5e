/*
 * Expression node holding column metadata and an optional Boolean flag, tagged with its own fixed
 * operation code.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ColumnMeta;

class TypedValue2 extends ExpressionBase {
    protected ColumnMeta value;
    protected Boolean flag;

    protected TypedValue2(ColumnMeta meta, Boolean flag) {
        opCode = 74;
        value = meta;
        this.flag = flag;
    }
}
