/*
 * Bucket chain node for LongLongHashMap, linking primitive long keys and values.
 */
package com.valsalia.cache;

class LongLongEntry
{
	protected long key;
	protected long value;
	protected LongLongEntry next;

	protected LongLongEntry(long key, long value, LongLongEntry next)
	{
		this.key = key;
		this.value = value;
		this.next = next;
	}
}
