package com.valsalia.cache;

/**
 * Hashtable entry holding a counter, a value and a stamp.
 */
class WeightedEntry
{
	/** counter */
	protected int count;

	/** entry value */
	protected Object value;

	/** entry stamp */
	protected long stamp;

	/** next entry in the collision list */
	protected WeightedEntry next;

	/**
	 * Stores count, value and stamp as given; nextEntry becomes this entry's successor in its
	 * collision list.
	 */
	protected WeightedEntry(int count, Object value, long stamp, WeightedEntry nextEntry)
	{
		this.count = count;
		this.value = value;
		this.stamp = stamp;
		this.next = nextEntry;
	}
}
