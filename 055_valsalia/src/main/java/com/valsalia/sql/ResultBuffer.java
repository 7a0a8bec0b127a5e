/*
 * Extends QueryContext with per-query working state and drops all of that state in release.
 */
package com.valsalia.sql;

class ResultBuffer extends QueryContext
{
    protected com.valsalia.global.StreamValueIO byteBuffer;
    protected Object[] charData;
    protected transient boolean[] caseFlags;
    protected com.valsalia.global.ObjectArrayList rowArray;
    protected transient Object[] tryCache;
    protected com.valsalia.global.ArrayBase elseIndex;
    /** The SELECT's aggregates, when it has any. */
    protected com.valsalia.cache.Plan plan;

    /**
     * rowArray starts with capacity 5 and elseIndex as an empty RecordList; the remaining fields
     * stay null until they are assigned.
     */
    protected ResultBuffer(final SqlStatement sqlStatement, final com.valsalia.cache.Query query) {
        super(sqlStatement, query);
        this.tryCache = null;
        this.rowArray = new com.valsalia.global.ObjectArrayList(5);
        this.elseIndex = new com.valsalia.global.RecordList();
    }

    /**
     * Calls super.release first, then nulls every field this class adds, including plan; mode is
     * used only by the superclass.
     */
    protected void release(final int mode) {
        super.release(mode);
        this.byteBuffer = null;
        this.charData = null;
        this.caseFlags = null;
        this.rowArray = null;
        this.tryCache = null;
        this.elseIndex = null;
        this.plan = null;
    }
}
