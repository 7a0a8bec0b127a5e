/*
 * Result state holding an owning resource, a RowFilter and a position. Its release runs the
 * superclass release first and then drops the filter. The three state constants name the values 0,
 * 1 and 2.
 */
package com.valsalia.sql;

class CursorState extends AbstractResult {
    protected final static int STATE_IDLE = 0;
    protected final static int STATE_READING = 1;
    protected final static int STATE_DONE = 2;
    protected transient RowFilter filter = null;
    protected transient int position = 0;

    protected void release(int mode) {
        super.release(mode);
        filter = null;
    }

    protected CursorState(ResourceHolder owner, RowFilter rule, int position) {
        super();
        this.resource = owner;
        this.filter = rule;
        this.position = position;
    }
}
