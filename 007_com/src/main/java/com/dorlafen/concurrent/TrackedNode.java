package com.dorlafen.concurrent;

/** A parsed node that tells its tracker when a node under it changes. */
public interface TrackedNode {
    void notifyListener(TrackedNode notifier);
}
