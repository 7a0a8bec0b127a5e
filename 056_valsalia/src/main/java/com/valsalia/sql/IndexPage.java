package com.valsalia.sql;

/**
 * A page of an index file as the index code holds it: the index it belongs to, its parent
 * page and its position in the index file.
 */
public abstract class IndexPage {

    protected Object index;
    protected IndexPage parent;
    protected long pageOffset;

    protected IndexPage(Object index, IndexPage parent, long pageOffset) {
        this.index = index;
        this.parent = parent;
        this.pageOffset = pageOffset;
    }

    public long getPageOffset() {
        return pageOffset;
    }
}
