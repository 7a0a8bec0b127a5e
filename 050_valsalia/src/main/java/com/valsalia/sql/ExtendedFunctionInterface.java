package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Functions an application adds to the SQL engine: ExpressionUtil.registerFunction loads an
 * implementing class by name, and a call is bound to the first registered class that accepts
 * its name and operands.
 */
public interface ExtendedFunctionInterface {
	boolean isExtendedFunction(String name, Object[] operands) throws SQLException;

	/** The value of the call for one row: the operands are given as their values. */
	Object evaluate(String name, Object[] values) throws SQLException;
}
