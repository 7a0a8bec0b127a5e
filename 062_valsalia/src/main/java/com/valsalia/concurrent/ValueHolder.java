package com.valsalia.concurrent;

/**
 * Interface for an object whose value is read with getValue and reset with reset.
 */
public interface ValueHolder
{

	public void reset();

	public Object getValue();
}
