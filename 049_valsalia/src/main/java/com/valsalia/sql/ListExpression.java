/*
 * Expression node tagged with operation code 143 that pairs one column's metadata with a list of
 * values.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.ColumnMeta;

/**
 * ListExpression表示列与值列表的表达式。
 * <P>
 */
class ListExpression extends ExpressionBase {

    protected ColumnMeta sourceKey;
    protected ObjectList items;

    protected ListExpression(ColumnMeta sourceKey, ObjectList items) {
        this.opCode = 143;
        this.sourceKey = sourceKey;
        this.items = items;
    }

}
