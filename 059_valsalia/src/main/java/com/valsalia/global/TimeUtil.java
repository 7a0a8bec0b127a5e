package com.valsalia.global;

/**
 * The clock the driver reads, in milliseconds.
 */
public class TimeUtil
{
	public static long currentTimeMillis() { return System.currentTimeMillis(); }

	public static long currentTime() { return System.currentTimeMillis(); }

	/** The clock in milliseconds; the caller's precision level does not change the unit. */
	public static long currentTime(int precision) { return System.currentTimeMillis(); }
}
