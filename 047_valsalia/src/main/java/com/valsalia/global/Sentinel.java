package com.valsalia.global;

/**
 * Marker values compared by identity: TIMEOUT is what ObjectCache.get returns when another thread
 * still opens the entry after the connection's timeout (AccessDatabase2, CachedTable).
 */
public final class Sentinel {
	public static final Object TIMEOUT = new Object();

	private Sentinel() {
	}
}
