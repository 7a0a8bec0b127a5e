package com.valsalia.sql;

/**
 * A select-list item of the parser's actions 190 and 191, holding what they read: the query, a
 * name, an expression, an operand, the trailing text and the parser context; named with AS.
 */
public class CompoundExpression implements NamedExpression {
    public Object select;
    public String functionName;
    public Object expression;
    public Object operand;
    public String suffix;
    public Object context;
    public String name;

    public CompoundExpression(Object select, String functionName, Object expression, Object operand, String suffix, Object context) {
        this.select = select;
        this.functionName = functionName;
        this.expression = expression;
        this.operand = operand;
        this.suffix = suffix;
        this.context = context;
    }

    public void setName(String name) {
        this.name = name;
    }
}
