package com.valsalia.expression;

/**
 * A function applied to its arguments; the operator is the function's number (61 is STR, which
 * right-aligns a number in a character key).
 */
public class FunctionNode extends Expression {
    private final Object[] arguments;

    public FunctionNode(int function, Object[] arguments) {
        super(function, null);
        this.arguments = arguments;
    }

    public int functionId() {
        return operator;
    }

    public int getOperator() {
        return operator;
    }

    public Object getArgument(int i) {
        return arguments[i];
    }

    public Object[] getArguments() {
        return arguments;
    }
}
