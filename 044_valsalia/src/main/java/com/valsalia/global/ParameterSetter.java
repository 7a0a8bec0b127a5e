package com.valsalia.global;

import java.sql.SQLException;

/**
 * Represents an object that can take a parameter value.
 */
public interface ParameterSetter {
	/** Index of the first parameter. */
	int FIRST_PARAMETER_INDEX = 1;


	/**
	 * Sets the value of the parameter at the given index.
	 */
	void setParameter(int index, Object value) throws SQLException;
}
