package com.dorlafen.concurrent;

/** What a parsed node is started on when it is to hear of changes to the nodes under it. */
public interface NodeTracker {
    void nodeChanged(TrackedNode node, boolean b);

    boolean shouldFlush(int count);

    void flush();
}
