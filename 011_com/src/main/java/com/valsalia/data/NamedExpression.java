package com.valsalia.data;

/**
 * An index key part: the column's name and the expression that reads it.
 */
public class NamedExpression {
    private final String name;
    private Object expression;

    public NamedExpression(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Object getExpression() {
        return expression;
    }

    public void setExpression(Object expression) {
        this.expression = expression;
    }
}
