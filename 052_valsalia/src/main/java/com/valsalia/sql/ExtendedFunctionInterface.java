package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A user's SQL functions, registered by class name through ValueOps.registerFunctionClass and
 * called through FunctionCall2.
 */
public interface ExtendedFunctionInterface {

    /** Whether this class serves the function name with these arguments. */
    public boolean isExtendedFunction(String name, Object[] args);

    /** The java.sql.Types code of the function's result. */
    public int getType(String name);

    /** The java.sql.Types codes of the function's parameters; null takes the arguments as they are. */
    public int[] getParameterTypes(String name);

    public Object evaluate(String name, Object[] args) throws SQLException;

    /** The width of the function's result. */
    public int estimateValueSize(String name);
}
