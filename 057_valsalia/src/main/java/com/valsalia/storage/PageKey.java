/*
 * Cache entry pairing a page id with its bytes. Equality uses only the id and also matches any
 * Number with the same long value.
 */
package com.valsalia.storage;

import com.valsalia.global.CacheEntry;

class PageKey extends CacheEntry
{
    long pageId;
    byte[] data;

    protected PageKey(long key, byte[] data)
    {
	this.pageId = key;
	this.data = data;
    }

    public boolean equals(Object obj)
    {
	if (obj instanceof PageKey)
	{
	    PageKey k = (PageKey) obj;
	    return pageId == k.pageId;
	}

	if (obj instanceof Number)
	    return pageId == ((Number) obj).longValue();
	return false;
    }

    public int hashCode()
    {
	// The cast keeps the low 32 bits, so ids 1 and 4294967297 share hash 1.
	return (int) pageId;
    }
}
