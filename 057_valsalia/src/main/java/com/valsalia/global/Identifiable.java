package com.valsalia.global;

/**
 * An object that names itself: the cache files it under that name.
 */
public interface Identifiable
{
	/** Appends the object's identity to the buffer and returns the buffer. */
	public StringBuffer appendIdentity(StringBuffer buffer);
}
