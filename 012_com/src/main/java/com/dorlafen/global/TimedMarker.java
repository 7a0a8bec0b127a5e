package com.dorlafen.global;

/**
 * A place holder that ObjectHashMap stores for a key that is being filled: it expires after its
 * timeout in milliseconds, after which the key may be claimed again.
 */
public class TimedMarker {
	private final long expiresAt;

	public TimedMarker(long timeout) {
		expiresAt = System.currentTimeMillis() + timeout;
	}

	public boolean isExpired() {
		return System.currentTimeMillis() >= expiresAt;
	}
}
