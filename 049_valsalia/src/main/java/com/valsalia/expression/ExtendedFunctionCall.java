package com.valsalia.expression;

import com.valsalia.sql.ExtendedFunctionInterface;

/**
 * A call of a user's SQL function: the registered ExtendedFunctionInterface that accepted the
 * name and arguments, the name and the arguments, as Evaluator.findExtendedFunction builds it and
 * Evaluator.hasAggregate reads its arguments. Written from those callers.
 */
public class ExtendedFunctionCall {
    private final ExtendedFunctionInterface function;
    private final String name;
    private final Object[] arguments;

    public ExtendedFunctionCall(ExtendedFunctionInterface function, String name, Object[] arguments) {
        this.function = function;
        this.name = name;
        this.arguments = arguments;
    }

    public Object[] arguments() {
        return arguments;
    }
}
