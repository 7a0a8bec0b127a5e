package com.dorlafen.concurrent;

import com.dorlafen.global.ExprList;
import com.dorlafen.global.ObjectStore;
import com.valsalia.xml.ValueParser;

/**
 * The values of a node's content while a parse caches (its cache size above 0), held in this
 * list, and chained to the buffer of the enclosing node when that node holds one.
 */
public class CachedBuffer extends ExprList {
    private final CachedBuffer root;

    public CachedBuffer(int cacheSize, ObjectStore owner, ConnectOptions context, ValueParser codec) {
        this.root = null;
    }

    public CachedBuffer(CachedBuffer root, int cacheSize) {
        this.root = root;
    }
}
