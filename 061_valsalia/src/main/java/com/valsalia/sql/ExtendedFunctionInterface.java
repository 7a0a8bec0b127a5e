package com.valsalia.sql;

import java.sql.SQLException;

/**
 * The functions an application adds to SQL (in no file), written from expr.FunctionCall, which
 * asks one for a function's result type and parameter types when the call is made, evaluates the
 * call through it with the evaluated arguments, and asks it for the size of a result of no fixed
 * size. The application implements it; nothing in the driver does.
 */
public interface ExtendedFunctionInterface {
    /** The java.sql.Types type of the function's result. */
    int getType(String name);

    /** The java.sql.Types type each argument is converted to, 0 for as it is; null for none. */
    int[] getParameterTypes(String name);

    Object evaluate(String name, Object[] args) throws SQLException;

    /** The bytes a result of the function is expected to take. */
    int estimateValueSize(String name);
}
