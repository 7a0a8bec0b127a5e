package com.valsalia.sql;

import com.valsalia.global.IntArrayList;
import com.valsalia.global.ObjectArrayList;

/**
 * SELECTs joined by set operators as the parser builds them (missing from the first commit,
 * written from ParseActions and QueryPlanner.compileUnion): the first branch, the later ones in
 * order and the operator code before each later one. A branch is a QueryBlock or, for a
 * parenthesized union, a QueryUnion.
 */
class QueryUnion {
    protected Object head;
    protected ObjectArrayList rest = new ObjectArrayList(4);
    protected IntArrayList operators = new IntArrayList(4);

    protected QueryUnion(Object head, int operator, Object branch) {
        this.head = head;
        append(operator, branch);
    }

    protected void append(int operator, Object branch) {
        operators.add(operator);
        rest.add(branch);
    }

    protected void appendUnion(int operator, QueryUnion union) {
        append(operator, union);
    }
}
