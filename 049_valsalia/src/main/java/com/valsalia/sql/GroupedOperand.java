/*
 * Expression node with operation code 71 that holds a column and a value list. A third object is
 * turned into an operand list through Evaluator.toOperandList with argument 59.
 */
package com.valsalia.sql;

import com.valsalia.expression.Evaluator;
import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.ColumnMeta;

/**
 * GroupedOperand保存一个列、一个值列表和由对象转换得到的操作数列表。
 * <P>
 */
class GroupedOperand extends ExpressionBase {

    protected ColumnMeta owner;
    protected ObjectList values, hashValue;

    protected GroupedOperand(ColumnMeta owner, ObjectList values, Object hashValue) {
        this.opCode = 71;
        this.owner = owner;
        this.values = values;
        this.hashValue = Evaluator.toOperandList(hashValue, 59);
    }

}
