/*
 * A command with code 72 over a table operand. Its values list is built by SqlUtil.toList from the
 * extra operand.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectList;
import com.valsalia.expr.Operand;
import com.valsalia.c.SqlUtil;

class ObjectListRows extends SqlCommand {
    protected ObjectList values;

    protected ObjectListRows(Operand table, Object additionalOperand) {
        super(72, table);
        this.values = SqlUtil.toList(additionalOperand, 1042);
    }
}
