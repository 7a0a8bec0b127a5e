package com.valsalia.sql;

import com.dorlafen.global.ValueConverter;

/**
 * An index CREATE INDEX or a constraint asks for: its name, kind (1 plain, 2 unique, 4 primary
 * key; 16, 32 and 64 for the two sides of a relationship), the indexed expression (one column,
 * an array of them, or columns joined by operator 1051) and, for a relationship, the page of the
 * related table.
 */
public class IndexDefinition {
    private Object name;
    private int type = 1;
    private Object expression;
    public int relatedPage;
    /** Per column, or one for all, whether the index runs descending. */
    public boolean[] descending;

    public void setName(Object name) {
        this.name = name;
    }

    public String getName(String charset) {
        return name == null ? null : ValueConverter.toStringValue(name, charset);
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setExpression(Object expression) {
        this.expression = expression;
    }

    public Object getExpression() {
        return expression;
    }
}
