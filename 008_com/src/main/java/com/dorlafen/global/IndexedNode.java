package com.dorlafen.global;

/**
 * An entry of SizeLimitedLongCache: a LongKeyNode that counts the hits on it in index.
 */
class IndexedNode extends LongKeyNode {
    int index;

    IndexedNode(long key, Object value, LongKeyNode next) {
        super(key, value, next);
    }
}
