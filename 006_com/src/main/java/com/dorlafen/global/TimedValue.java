package com.dorlafen.global;

/**
 * Marks a cache key as taken by a caller still working on it; the mark lapses after its time to
 * live in milliseconds.
 */
public class TimedValue {
	private final long expiresAt;

	public TimedValue(int timeToLive) {
		expiresAt = System.currentTimeMillis() + timeToLive;
	}

	public boolean isExpired() {
		return System.currentTimeMillis() > expiresAt;
	}
}
