package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A user's SQL functions, loaded by class name (a public no-argument constructor) and asked, in
 * the order registered, whether they provide a function.
 */
public interface ExtendedFunctionInterface {
    /** Whether this provides the function of that name for these arguments (null: not yet known). */
    boolean isExtendedFunction(String name, Object[] arguments) throws SQLException;
}
