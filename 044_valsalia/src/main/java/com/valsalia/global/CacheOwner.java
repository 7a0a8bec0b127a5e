package com.valsalia.global;

/**
 * An owner of a timed action that CacheReaper counts down: while it reports pending requests for
 * the action the countdown ends early, and when the countdown ends it is asked to release.
 */
public interface CacheOwner {
    boolean hasPendingRequests(int action);

    void releaseIfIdle(int action);
}
