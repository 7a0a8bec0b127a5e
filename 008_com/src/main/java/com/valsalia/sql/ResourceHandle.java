/*
 * Holds a QueryResources handle and closes its cursors on construction. It releases the handle at
 * most once, either through release or at finalization with sequence -1.
 */
package com.valsalia.sql;

abstract class ResourceHandle {

    protected transient QueryResources handle = null;

    protected ResourceHandle(final QueryResources handle) {
        this.handle = handle;
        if (handle != null) {
            handle.closeCursors();
        }
    }

    @Override
    protected void finalize() {
        this.release(-1);
    }

    protected void release(final int seq) {
        if (handle != null) {
            handle.release(seq);
            handle = null;
        }
    }

}
