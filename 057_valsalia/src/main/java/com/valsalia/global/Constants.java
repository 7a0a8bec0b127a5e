package com.valsalia.global;

/**
 * Values shared by the driver's parts.
 */
public class Constants
{
	/** The cipher key used when a database names none: this release holds no default key's bytes, so it is empty. */
	public static final byte[] DEFAULT_KEY = new byte[0];
}
