/*
 * Receives a parameter value by index; implementations act on INDEX.
 */
package com.valsalia.global;

import java.sql.SQLException;

public interface ParameterSetter
{
	public static final int INDEX = 1;

	public void setParameter(final int n, final Object o) throws SQLException;
}
