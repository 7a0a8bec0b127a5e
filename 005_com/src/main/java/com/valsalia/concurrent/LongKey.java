/*
 * Key holding a long that equals another LongKey or any Number with the same long value.
 */
package com.valsalia.concurrent;

class LongKey extends WaitLatch
{
	LongKey( long value )
	{ this.value = value;}
	long value;
	
	public boolean equals( Object key )
	{
		if(key!=null)
			if(key instanceof LongKey)
				return this.value == ((LongKey)key).value;
			else if(key instanceof Number)
				return this.value == ((Number)key).longValue();
		return false;
	}

	public int hashCode()
	{
		// Uses the same folding as Long.hashCode.
		return (int)(value ^ (value >>> 32));
	}
}
