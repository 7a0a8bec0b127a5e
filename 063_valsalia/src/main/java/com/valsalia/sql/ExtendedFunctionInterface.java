package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A set of functions that a user of the driver supplies (missing from the first commit, written
 * from FunctionCall, the expression that calls one of them by name): the SQL type of a function's
 * result, the SQL types its arguments are converted to (null or 0 for an argument taken as it is),
 * its value for the evaluated arguments, and the size of its value when the type has none.
 */
public interface ExtendedFunctionInterface {
    int getType(String functionName);

    int[] getParameterTypes(String functionName);

    Object evaluate(String functionName, Object[] arguments) throws SQLException;

    int estimateValueSize(String functionName);
}
