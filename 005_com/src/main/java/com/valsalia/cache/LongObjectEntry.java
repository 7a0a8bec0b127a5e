/*
 * Bucket chain node pairing a long key with an object value; BoundedCache walks these chains.
 */
package com.valsalia.cache;

class LongObjectEntry
{
	protected long key;
	protected Object value;
	protected LongObjectEntry next;

	protected LongObjectEntry(long key, Object value, LongObjectEntry next)
	{
		this.key = key;
		this.value = value;
		this.next = next;
	}
}
