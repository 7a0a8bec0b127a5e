/*
 * Adds parameter values, set flags, a batch queue, a pending list and results to
 * StatementResources; release clears them after the base release.
 */
package com.valsalia.sql;

import com.valsalia.expr.RowBuffer;

class StatementState extends StatementResources {
    protected com.valsalia.global.ConnectionState fieldInfo;
    protected Object[] paramValues;
    protected transient boolean[] paramSet;
    protected com.valsalia.global.ObjectList batchQueue;
    protected transient Object[] results = null;
    protected com.valsalia.global.IndexedCursorList pendingQueue;
    protected StatementResources context;

    protected StatementState(BaseStatement owner, RowBuffer rowBuffer) {
	super(owner, rowBuffer);
	batchQueue = new com.valsalia.global.ObjectList(5);
	pendingQueue = new com.valsalia.global.ObjectList();
    }

    /**
     * super.release runs first, then each field is nulled, so any code that touches batchQueue or
     * pendingQueue after release meets null.
     */
    protected void release(int i) {
	super.release(i);
	fieldInfo = null;
	paramValues = null;
	paramSet = null;
	batchQueue = null;
	results = null;
	pendingQueue = null;
    }
}
