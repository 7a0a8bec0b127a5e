package com.valsalia.concurrent;

/**
 * An element of a spilling list kept out of memory: get gives it back, and unpin lets it go from
 * memory until it is read again.
 */
public abstract class PageRef {
	public abstract Object get();

	public abstract void unpin();
}
