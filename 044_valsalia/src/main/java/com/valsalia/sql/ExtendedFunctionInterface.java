package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A set of functions that the application adds to SQL: each is known by name, declares its result
 * type and parameter types, and evaluates its argument values. The application supplies the
 * implementation.
 */
public interface ExtendedFunctionInterface {

    /** The java.sql.Types code of the named function's result. */
    int getType(String name);

    /** The types the arguments are converted to; 0, or no entry, leaves an argument as it is. */
    int[] getParameterTypes(String name);

    Object evaluate(String name, Object[] args) throws SQLException;

    /** The bytes a result takes when its type has no fixed size. */
    int estimateValueSize(String name);
}
