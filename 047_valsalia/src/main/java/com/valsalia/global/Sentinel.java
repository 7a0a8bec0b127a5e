package com.valsalia.global;

/**
 * Marker values compared by identity: TIMEOUT is what ObjectCache.get returns when another thread
 * still opens the entry after the connection's timeout (SharedAccessDatabase, CachedTable); NO_RESULT is
 * what a statement with neither an update count nor a result set gives (AbstractConnection drops
 * it); UNCHANGED is what a field that could not be set gives (a variable's field assignment).
 */
public final class Sentinel {
	public static final Object TIMEOUT = new Object();
	public static final Object NO_RESULT = new Object();
	public static final Object UNCHANGED = new Object();

	private Sentinel() {
	}
}
