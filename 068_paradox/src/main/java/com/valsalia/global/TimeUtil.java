package com.valsalia.global;

import java.sql.Time;
import java.sql.Timestamp;

/**
 * Times as the Paradox files store them: times of day in milliseconds since midnight,
 * timestamps in milliseconds since 0001-01-01.
 */
public final class TimeUtil {
	/** Milliseconds from 0001-01-01 to 1970-01-01. */
	private static final long EPOCH_OFFSET = 62135596800000L;

	private TimeUtil() {
	}

	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	public static Time convert(int millisOfDay) {
		return new Time(millisOfDay - java.util.TimeZone.getDefault().getOffset(millisOfDay));
	}

	public static int toSeconds(Time time) {
		long local = time.getTime() + java.util.TimeZone.getDefault().getOffset(time.getTime());
		return (int) Math.floorMod(local / 1000, 86400L);
	}

	/** Milliseconds since 0001-01-01 to Java milliseconds. */
	public static long convert(long storedMillis) {
		return storedMillis - EPOCH_OFFSET;
	}

	/** Java timestamp to milliseconds since 0001-01-01. */
	public static long convert(Timestamp timestamp) {
		return timestamp.getTime() + EPOCH_OFFSET;
	}
}
