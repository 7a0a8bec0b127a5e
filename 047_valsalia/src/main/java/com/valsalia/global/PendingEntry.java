package com.valsalia.global;

/**
 * A cache entry another thread is still building: the time it was put, after which a waiting
 * reader gives up (HashBucketBase.getWaiting). Written from AbstractRowCursor.lookupRecord.
 */
public class PendingEntry {
	public final long since = System.currentTimeMillis();
}
