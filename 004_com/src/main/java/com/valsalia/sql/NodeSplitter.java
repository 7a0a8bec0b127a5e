package com.valsalia.sql;

/**
 * Where a full index node splits when a key goes in at an entry index: a key past the last entry
 * (keys arriving in order) leaves all but the last entry in the old node, so pages stay full;
 * any other key splits the node in half.
 */
public final class NodeSplitter {
    private NodeSplitter() {
    }

    /** How many of the count entries stay in the old node. */
    public static int splitIndex(int insertIndex, int count) {
        return insertIndex >= count ? Math.max(count - 1, 1) : Math.max(count / 2, 1);
    }
}
