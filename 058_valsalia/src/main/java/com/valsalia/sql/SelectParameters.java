package com.valsalia.sql;

import com.valsalia.aggregate.AggregateFunction;
import com.valsalia.util.IntHashMap;

/**
 * This class is select sql parameters.
 */
class SelectParameters
    implements Parameters
{
    protected transient int     rowCount ;
    protected transient TableMetaData[] tables        = null ;      //nullable
    protected transient int[]   columnMap ;
    protected transient int[]   orderIndexes ;
    protected transient WhereInfo   whereInfo     = null ;      //nullable
    protected transient Object[] values          = null ;      //nullable
    protected transient IntHashMap  rowSet           ;
    protected transient int[]   recordIds         = null ;     //nullable
    protected transient int[][] columnGroups      = null ;    //nullable
    protected transient SortInfo sortInfo         = null ;   //nullable
    protected transient boolean[] selected ;
    protected transient AggregateFunction[][] columnExprs ;

    /**
     * Each reference is dropped so the arrays and helpers can be collected. whereInfo and sortInfo
     * are cleared before they are dropped. Both are checked for null first, so calling close twice
     * is harmless. rowCount is left unchanged.
     */
    public void close()
    {

        this.tables = null ;
        this.columnMap = null ;
        this.orderIndexes = null ;
        if( this.whereInfo != null ){
            this.whereInfo.clear();
            this.whereInfo = null ;
        }
        this.values = null ;
        this.rowSet = null ;
        this.recordIds = null ;
        this.columnGroups = null ;
        if( sortInfo != null ){
            sortInfo.clearArrays();
            sortInfo = null ;
        }
        selected = null ;
        columnExprs = null ;
    }

    /**
     * Garbage collection runs close, so the release steps above still happen if no caller invoked
     * close.
     */
    protected void finalize()
    {
        close();
    }
}
