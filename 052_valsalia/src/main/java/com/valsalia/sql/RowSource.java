package com.valsalia.sql;

import com.valsalia.global.IntList;
import com.valsalia.global.ObjectList;

/**
 * A chain of set operations over selects, as the parser builds it (written from its actions):
 * the operands in order, each a select (ColumnBinding) or another chain, and the operator symbol
 * that joins each operand after the first to what comes before it.
 */
public class RowSource {
    protected ObjectList operands = new ObjectList(2);

    protected IntList operators = new IntList(1);

    public RowSource(Object left, int operator, Object right) {
        operands.add(left);
        append(operator, right);
    }

    /** Joins one more operand to the end of the chain. */
    public void append(int operator, Object right) {
        operators.add(operator);
        operands.add(right);
    }
}
