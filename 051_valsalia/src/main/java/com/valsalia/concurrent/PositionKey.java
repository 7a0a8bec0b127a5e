/*
 * Key holding a long position; equals matches another PositionKey or any Number with the same long
 * value.
 */
package com.valsalia.concurrent;

class PositionKey extends ObjectKey
{
	long position;

	PositionKey(long position)
	{
		this.position = position;
	}

	public boolean equals(Object other)
	{
		if(other != null)
		{
			// Numbers compare by longValue, so a Double of 3.7 equals position 3.
			if(other instanceof PositionKey)
				return position == ((PositionKey)other).position;
			else if(other instanceof Number)
				return position == ((Number)other).longValue();
		}

		return false;
	}
}
