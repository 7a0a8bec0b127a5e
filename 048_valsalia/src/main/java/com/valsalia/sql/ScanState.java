/*
 * Row holding an evaluation context, a cached result and a scan state of NONE, OPEN or DONE;
 * collectParameters branches on that state when running kind 59 columns.
 */
package com.valsalia.sql;

class ScanState
    extends AbstractRow {

    protected static final int STATE_NONE = 0;

    protected static final int STATE_OPEN = 1;

    protected static final int STATE_DONE = 2;

    protected transient CachedResult cachedResult = null;

    protected transient int state = STATE_NONE;

    protected ScanState(StatementContext eval, CachedResult cachedResult,
                           int state) {
        context = eval;
        this.cachedResult = cachedResult;
        this.state = state;
    }

    protected void release(int closedFlag) {
        super.release(closedFlag);
        // The superclass release runs first, and then the cached result reference is dropped.
        cachedResult = null;
    }

}
