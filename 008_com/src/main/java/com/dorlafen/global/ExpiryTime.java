/*
 * Stores a lifetime multiplied by 100; close() always returns false.
 */
package com.dorlafen.global;

public class ExpiryTime
{
	int ttl;

	public ExpiryTime(int ttl)
	{
		// Example: a ttl of 1500 becomes 5000 and is stored as 500000.
		if(ttl < 2000)
			ttl = 5000;
		this.ttl = ttl*100;
	}

	public boolean close()
	{
		return false;
	}
} // end ExpiryTime
