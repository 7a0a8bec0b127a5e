package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A set of SQL functions a user adds (ExprOperators.registerFunction loads it by class name); the
 * parser asks each registered set for a name it doesn't know.
 */
public interface ExtendedFunctionInterface {

    /** Whether this set holds the function name for these arguments. */
    boolean isExtendedFunction(String functionName, Object[] arguments) throws SQLException;

    /** The java.sql.Types code of the function's value. */
    int getType(String functionName);

    /** The bytes the function's value is expected to take. */
    int estimateValueSize(String functionName) throws SQLException;

    /** The function's value for these (evaluated) arguments. */
    Object evaluate(String functionName, Object[] arguments) throws SQLException;
}
