package com.dorlafen.global;

/**
 * Clock readings for connection times and idle checks.
 */
public final class TimeUtil {
	private TimeUtil() {
	}

	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * The clock in milliseconds, cut down to a multiple of step.
	 */
	public static long currentTime(int step) {
		long t = System.currentTimeMillis();
		return step > 1 ? t - t % step : t;
	}
}
