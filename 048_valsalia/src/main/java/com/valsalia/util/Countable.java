package com.valsalia.util;

public interface Countable
   extends Buffer
{
	/**
     * @return Record count
     *
     */
	public int count ();

	/**
	 * Sets the record count.
	 *
	 * @param count Record count
	 *
	 */
	public void setCount (int count);
}
