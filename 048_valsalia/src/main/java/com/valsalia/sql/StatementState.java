/*
 * Extends a statement context with a name lookup, parameters, null flags, a cache list, results
 * and a pending list, and drops all of them on release.
 */
package com.valsalia.sql;

import com.valsalia.expr.RowBuffer;
import com.valsalia.util.ArrayObjectList;
import com.valsalia.util.ObjectIntHashtable;
import com.valsalia.util.ObjectList;

class StatementState extends StatementContext {

    protected ObjectIntHashtable lookupTable;
    protected Object[] parameters;
    protected transient boolean[] nullFlags;
    protected ArrayObjectList cache;
    protected transient Object[] results = null;
    protected ObjectList pending;

    /**
     * Calls the superclass release first and then nulls every field here, so any later use must
     * cope with null.
     */
    protected void release(int mode) {
        super.release(mode);
        this.lookupTable = null;
        this.parameters = null;
        this.nullFlags = null;
        this.cache = null;
        this.results = null;
        this.pending = null;
    }

    /**
     * Only cache and pending are created here, cache with a size of 5 and pending as a linked
     * list; the lookup, parameters, flags and results start as null.
     */
    protected StatementState(BaseStatement statement, RowBuffer rowBuffer) {
        super(statement, rowBuffer);
        this.cache = new ArrayObjectList(5);
        this.pending = ObjectList.newLinkedList();
    }
}
