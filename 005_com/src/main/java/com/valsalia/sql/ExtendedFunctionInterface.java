package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Functions that an application adds to SQL. ExpressionOps loads the implementing class by name and
 * asks it, for each function name not built in, whether it provides that function; a call of it is
 * then an ExtendedCall, which this interface describes and evaluates.
 */
public interface ExtendedFunctionInterface {
    /** Whether this implementation provides the named function for these arguments. */
    boolean isExtendedFunction(String functionName, Object[] args);

    /** The java.sql.Types code of the function's result. */
    int getType(String functionName);

    /** The java.sql.Types code each argument is converted to before evaluate. */
    int[] getParameterTypes(String functionName);

    /** The function's value for the given argument values. */
    Object evaluate(String functionName, Object[] args) throws SQLException;

    /** The bytes a result takes when its type has no fixed size. */
    int estimateValueSize(String functionName);
}
