package com.valsalia.sql;

import com.valsalia.expression.Variable;
import com.valsalia.global.ObjectList;

/**
 * A CALL of a stored procedure ({? = CALL name(?, ...)}, opcode 184): the marker that takes its
 * return value (null for none), the procedure's name and the markers of its arguments, as the
 * parser's actions build it and RemoteCallableStatement runs it (argCount, the first argument's
 * index, the result's index). Written from those callers.
 */
class FunctionExpression extends ExpressionBase {
    protected Variable result;
    protected String name;
    protected Variable[] arguments;

    protected FunctionExpression(Variable result, String name, ObjectList arguments) {
        opCode = 184;
        this.result = result;
        this.name = name;
        if (arguments != null && arguments.size() > 0) {
            this.arguments = new Variable[arguments.size()];
            arguments.toArray(this.arguments);
        }
    }

    /** The number of arguments the call passes. */
    protected int argCount() {
        return arguments == null ? 0 : arguments.length;
    }
}
