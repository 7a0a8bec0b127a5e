package com.valsalia.storage;

/**
 * How a database's files are compressed when they are created: the deflate level, 0 to 9, or null
 * for the default.
 */
public class CompressOptions
{
	public Integer parameters;
}
