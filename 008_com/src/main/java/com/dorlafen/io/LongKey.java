package com.dorlafen.io;

/**
 * Key holding a long value; equal to another LongKey or a Number with the same value.
 * 
 *
 */
class LongKey extends Latch
{
	long value;
	
	LongKey(long val) { value = val;} 

	@Override
	public boolean equals( Object other)
	{
		if(other != null) { 
			// Any Number matches by longValue, so a Double 5.7 equals LongKey 5.
			if(other instanceof LongKey)
			return value == ((LongKey)other).value;
			else if(other instanceof Number) {
				return value == ((Number)other).longValue();
			}
		}
		return false;
	}	
}
