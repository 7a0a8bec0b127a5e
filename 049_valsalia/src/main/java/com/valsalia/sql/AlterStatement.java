/*
 * Models an ALTER node: the constructor sets the inherited opCode to SymbolID.ALTER and keeps the
 * target column and spec.
 */
package com.valsalia.sql;

import com.valsalia.global.AlterSpec;
import com.valsalia.sql.common.ColumnMeta;

class AlterStatement extends ExpressionBase {
    protected ColumnMeta target;
    protected AlterSpec  context;

    protected AlterStatement(ColumnMeta column, AlterSpec spec) {
        opCode  = SymbolID.ALTER;
        target  = column;
        context = spec;
    }
}
