package com.valsalia.sql;

import com.valsalia.country.ValueRef;

/**
 * An expression that depends on the rows of one result store only, kept by that store (see
 * CursorUtil.linkReferenceFlags). It stands in the query tree where the expression stood; its
 * value is the wrapped expression, so it resolves and compares as that expression.
 */
public class LazyValue extends ValueRef {
    private final transient ResultStore store;

    public LazyValue(Object source, ResultStore store) {
        super(String.valueOf(source));
        setValue(source);
        this.store = store;
    }

    /** The wrapped expression. */
    public Object getSource() {
        return getValue();
    }

    /** The result store whose rows the expression reads. */
    public ResultStore getStore() {
        return store;
    }
}
