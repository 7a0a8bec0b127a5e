package com.valsalia.common;

/**
 * Reports an exception to the user on behalf of the given owner; returns whether it was handled.
 */
public interface ExceptionHandler
{
	public boolean handle(Object owner, Exception e);
}
