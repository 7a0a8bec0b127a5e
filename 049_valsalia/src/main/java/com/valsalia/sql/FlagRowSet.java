/*
 * An expression node with opCode 9 that holds a column metadata source and a Boolean flag, both
 * set when it is built.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ColumnMeta;

class FlagRowSet extends ExpressionBase {
    protected ColumnMeta rowSource;
    protected Boolean flag;

    protected FlagRowSet(ColumnMeta c, Boolean f) {
        opCode = 9;
        rowSource = c;
        flag = f;
    }
}
