package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A user's class of SQL functions, registered by name through Operators.registerFunction: it
 * answers which calls it takes and evaluates them on their argument values.
 */
public interface ExtendedFunctionInterface {
    boolean isExtendedFunction(String name, Object[] params);

    Object evaluate(String name, Object[] values) throws SQLException;
}
