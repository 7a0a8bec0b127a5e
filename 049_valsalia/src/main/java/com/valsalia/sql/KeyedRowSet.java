/*
 * An expression node with opCode 188 that holds a row list, the ColumnInfo given as its row
 * format, and a key value, all set when it is built.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;

class KeyedRowSet extends ExpressionBase {
    protected ObjectList rows;
    protected ColumnInfo rowFormat;
    protected Object keyValue;

    protected KeyedRowSet(ObjectList rowBag, ColumnInfo inProto, Object rowKey) {
        opCode = 188;
        rows = rowBag;
        rowFormat = inProto;
        keyValue = rowKey;
    }
}
