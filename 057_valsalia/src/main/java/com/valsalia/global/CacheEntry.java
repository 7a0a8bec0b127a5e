package com.valsalia.global;

/**
 * An entry an EntryCache holds, found by its key: equals and hashCode compare keys only, so a
 * probe entry with the same key finds it.
 */
public abstract class CacheEntry
{
	public abstract boolean equals(Object obj);

	public abstract int hashCode();
}
