package com.valsalia.global;

/**
 * An owner of entries that ExpiryWorker times: an entry still busy leaves the timer at once, and
 * when an entry's time is up the owner is asked to recycle it.
 */
public interface CacheKey {
    boolean isBusy(int position);

    void recycle(int position);
}
