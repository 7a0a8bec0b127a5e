package com.valsalia.global;

/**
 * An update count as the statement's list of results holds it.
 */
public class ResultWrapper
{
	public static Integer wrap(int count)
	{
		return Integer.valueOf(count);
	}
}
