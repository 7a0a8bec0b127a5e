/*
 * Base state for buffers of column values: per-column null flags and types taken from a
 * ProcedureInfo, a value array, and cursor counters for subclasses. release drops the array
 * references, and finalize calls it.
 */
package com.valsalia.sql;

abstract class AbstractValueBuffer {

	 protected transient boolean nullFlags[];

	    protected transient Object[] types = null;

	    protected Object[] values = null;

	    protected transient int columnCount;

	    protected transient int capacity;

	    protected transient int position;

	    protected transient int limit;

	    transient short flags;

	    protected AbstractValueBuffer(ProcedureInfo names,
                                      Object[] values, int columnCount, int recordCount) {
        this.nullFlags = names.nullFlags;
        this.types = names.types;
        this.values = values;
        this.columnCount = columnCount;
        // A record count of zero or less still yields room for one record.
        this.capacity = recordCount > 0 ? recordCount : 1;
    }

	    protected void finalize() {
	        release();
	    }

	    protected void release() {
	        nullFlags = null;
	        types = null;
	        values = null;
	    }

}
