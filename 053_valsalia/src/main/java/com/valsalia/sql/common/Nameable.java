package com.valsalia.sql.common;

/**
 * A name that may be quoted and may carry an alias.
 */
public interface Nameable
{
	/**
	 * Get the name of this object, possibly null.
	 *
	 * @return The name of the object.
	 */
	public String getName();

	/**
	 * Get the name of the qualifier for this object, possibly null.
	 *
	 * @return The name of the qualifier object.
	 */
	public 	String	getQualifier();

	/**
	 * Get whether or not the identifier is quoted.
	 *
	 * @return True if quoted, false if not
	 */
	public boolean isQuoted();
	
	/**
	 * True only when an alias was supplied.
	 */
	public boolean hasAlias();
	
	/**
	 * The alias is meaningful only when hasAlias returns true. Otherwise it may be null.
	 */
	public String getAlias();
}
