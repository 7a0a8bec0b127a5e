package com.valsalia.global;

/**
 * A resource of owner, by key, that CacheSweeper counts down and releases when remaining has run
 * out (or when its owner reports it idle or locked). Entries of the same owner and key are equal.
 */
public class CacheEntry {
	final Expirable owner;
	final int key;
	int remaining;

	public CacheEntry(Expirable owner, int key, int remaining) {
		this.owner = owner;
		this.key = key;
		this.remaining = remaining;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof CacheEntry && ((CacheEntry) other).owner == owner && ((CacheEntry) other).key == key;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(owner) * 31 + key;
	}
}
