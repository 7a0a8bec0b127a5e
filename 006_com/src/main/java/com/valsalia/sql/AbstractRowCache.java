package com.valsalia.sql;

abstract class AbstractRowCache {

    protected transient boolean[] nullFlags;

    protected transient Object extra[] = null;

    protected Object[] params = null;

    protected transient int kind,capacity,mark,index;

    transient short flags;

    /** The rows a query skips, the row it stops at and its TOP percentage, as executeSelect sets them. */
    protected int start, end, offset;

    protected AbstractRowCache(QueryState qs,Object[] p,int type, int capacity) {
        nullFlags = qs.nullMask;
        extra = qs.rowCache;
        this.params = p;
        this.kind = type;
        // A capacity of zero or less is stored as 1. nullFlags and extra are the same arrays held
        // by qs.
        this.capacity = (capacity > 0) ? capacity : 1;
    }

    protected void finalize() {
        release();
    }

    protected void release() {
        nullFlags = null;
        extra = null;
        params = null;
    }

}
