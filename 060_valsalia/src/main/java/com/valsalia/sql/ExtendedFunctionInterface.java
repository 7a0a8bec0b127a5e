package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A plug-in of SQL functions, registered by class name: it says which function names (with
 * which arguments) it takes, their SQL type, the size of their values, and computes them.
 */
public interface ExtendedFunctionInterface {
    boolean isExtendedFunction(String functionName, Object[] args);

    int getType(String functionName);

    int estimateValueSize(String functionName);

    Object evaluate(String functionName, Object[] args) throws SQLException;
}
