package com.valsalia.sql;

/**
 * A page of an index file as the index code holds it: the index it belongs to (owner), its parent
 * page and its position in the index file.
 */
public abstract class IndexPage {

    protected Object owner;
    protected IndexPage parent;
    protected long pageOffset;

    protected IndexPage(Object owner, IndexPage parent, long pageOffset) {
        this.owner = owner;
        this.parent = parent;
        this.pageOffset = pageOffset;
    }
}
