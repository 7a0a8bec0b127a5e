/*
 * Hash key for a position within an owner, equal only for the same owner instance and position;
 * version plays no part in equals or hashCode.
 */
package com.valsalia.global;

class PairKey
{
	protected Source owner;

	protected int position;

	protected int version;

	protected PairKey(Source owner, int position, int version)
	{
		this.owner = owner;
		this.position = position;
		this.version = version;
	}

	public boolean equals(Object obj)
	{
		if (obj instanceof PairKey)
		{
			PairKey key = (PairKey) obj;
			return (owner == key.owner) && (position == key.position);
		}
		return false;
	}

	public int hashCode()
	{
		return System.identityHashCode(owner) * 31 + position;
	}
}
