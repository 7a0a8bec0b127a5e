package com.valsalia.global;

/**
 * A resource that TaskScheduler releases after a delay, unless work of that type is pending on it
 * again by then.
 */
public interface ResourceKey {
    boolean hasPendingTasks(int type);

    void releaseType(int type);
}
