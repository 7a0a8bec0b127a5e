package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Functions that an application adds to SQL: for each function name, its result type, the types
 * of its parameters, its value for arguments and the size of its values.
 */
public interface ExtendedFunctionInterface {
    int getType(String functionName);

    int[] getParameterTypes(String functionName);

    Object evaluate(String functionName, Object[] args) throws SQLException;

    int estimateValueSize(String functionName);
}
