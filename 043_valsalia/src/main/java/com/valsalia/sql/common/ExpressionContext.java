package com.valsalia.sql.common;

/**
 * Where the names of an expression are resolved: the identifier of the table they belong to, as
 * the table gives it (ParadoxIndexHelper resolves index key columns in one).
 */
public class ExpressionContext {
    private final Identifier scope;

    public ExpressionContext(Identifier scope) {
        this.scope = scope;
    }

    public Identifier getScope() {
        return scope;
    }
}
