package com.valsalia.global;

/**
 * The time that transaction deadlines are measured in, in milliseconds.
 */
public final class Clock {
	private Clock() {
	}

	public static long now() {
		return System.currentTimeMillis();
	}
}
