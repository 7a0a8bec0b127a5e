package com.valsalia.sql;

import com.valsalia.aggregate.AggregateFunction;
import com.valsalia.util.IntHashMap;

/**
 * This class is select sql parameters.
 */
class SelectParameters
    implements Parameters
{
    protected transient int     cacheLevel ;
    protected transient TableMetaData[] tableMetaData        = null ;      //nullable
    protected transient int[]   tableIds ;
    protected transient int[]   tableRevisions ;
    protected transient WhereInfo   whereInfo     = null ;      //nullable
    protected transient Object[] values          = null ;      //nullable
    protected transient IntHashMap  aliases           ;
    protected transient int[]   constantIndexes         = null ;     //nullable
    protected transient int[][] columnGroups      = null ;    //nullable
    protected transient SortInfo sortInfo         = null ;   //nullable
    protected transient boolean[] aggregateFlags ;
    protected transient AggregateFunction[][] aggregates ;

    /**
     * Each reference is dropped so the arrays and helpers can be collected. whereInfo and sortInfo
     * are cleared before they are dropped. Both are checked for null first, so calling close twice
     * is harmless. cacheLevel is left unchanged.
     */
    public void close()
    {

        this.tableMetaData = null ;
        this.tableIds = null ;
        this.tableRevisions = null ;
        if( this.whereInfo != null ){
            this.whereInfo.clear();
            this.whereInfo = null ;
        }
        this.values = null ;
        this.aliases = null ;
        this.constantIndexes = null ;
        this.columnGroups = null ;
        if( sortInfo != null ){
            sortInfo.clearArrays();
            sortInfo = null ;
        }
        aggregateFlags = null ;
        aggregates = null ;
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
