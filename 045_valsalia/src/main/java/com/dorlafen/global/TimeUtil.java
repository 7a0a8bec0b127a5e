package com.dorlafen.global;

/**
 * The time that transaction deadlines are measured in, in milliseconds.
 */
public final class TimeUtil {
	private TimeUtil() {
	}

	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}
}
