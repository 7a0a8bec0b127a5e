package com.valsalia.eval;

/**
 * A value computed when it is used, such as the Date() or Now() a column's default names.
 */
public class DynamicValue {
    public final String function;

    public DynamicValue(String function) {
        this.function = function;
    }

    @Override
    public String toString() {
        return function + "()";
    }
}
