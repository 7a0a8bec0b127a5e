package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

/**
 * Queries joined by UNION, INTERSECT or EXCEPT: the operands (a SelectIntoOutfile or a nested
 * CompoundSelect) in the order they are written, and the operator code that joins each one to
 * those before it.
 */
class CompoundSelect {
    protected final ObjectArrayList operands = new ObjectArrayList();
    protected int[] operators = new int[0];

    protected CompoundSelect(Object left, int operator, Object right) {
        operands.add(left);
        addOperand(operator, right);
    }

    /** Joins OPERAND to the operands before it with OPERATOR. */
    protected void addOperand(int operator, Object operand) {
        int[] grown = new int[operators.length + 1];
        System.arraycopy(operators, 0, grown, 0, operators.length);
        grown[operators.length] = operator;
        operators = grown;
        operands.add(operand);
    }

    /** Adds the statements of every operand to TOKENS, as the select holding this one does. */
    protected void appendSql(ObjectArrayList tokens, int position) {
        for (int i = 0; i < operands.getSize(); i++) {
            Object operand = operands.getElement(i);
            if (operand instanceof CompoundSelect) {
                ((CompoundSelect) operand).appendSql(tokens, position);
            } else {
                ((SqlStatement) operand).emitTo(tokens);
            }
        }
    }
}
