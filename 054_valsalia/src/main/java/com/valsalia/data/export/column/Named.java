package com.valsalia.data.export.column;

/**
 * Common base of tables, columns and qualified names; toString in the base classes returns
 * getName.
 */
public interface Named {
	/**
	 * return the name of the instance implementing this interface
	 * @return String
	 */
	String getName();
}
