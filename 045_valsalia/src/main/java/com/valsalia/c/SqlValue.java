package com.valsalia.c;

import com.valsalia.expr.Expression;

/**
 * A parameter marker of a statement as the parser reads it: its index among the parameters of
 * its query level and the parser context it was read in. The statement binds its value.
 */
public class SqlValue implements Expression {
    public final int index;
    public final Object context;

    public SqlValue(int index, Object context) {
        this.index = index;
        this.context = context;
    }
}
