/*
 * Holds the resources tied to one StatementBase: tables, a cursor, a lookup map, subquery results,
 * a plan and the INSERT ... SELECT source. release() drops them together, and finalize triggers it
 * with -1.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectIntHashMap;

class ResourceHolder {
	 protected ResourceHolder(StatementBase st)
    {
    	handle = st;
    	cache = new ObjectIntHashMap(10,true);
    }
	protected AbstractTable cells[];

	protected  CursorState cursor;
	protected ObjectIntHashMap cache;
	protected StatementBase handle;
	/**
	 * Query结果对象缓存
	 */
	protected SubqueryResult[] entries;
	protected ExplainPlan pool;
	/** The planned query whose rows an INSERT ... SELECT inserts; null for one with VALUES rows. */
	protected PreparedResult parts;

    @Override
    protected void finalize() {
    	release(-1);
    }

    /**
     * The argument is passed on to ConnectionUtil.releaseAll and to each subquery result. Fields
     * are null-checked and then nulled, so a second call only clears parts and handle again.
     */
    protected void release(int i){
    	if(cells!=null)
    	{
    		ConnectionUtil.releaseAll(cells,i);
    		cells = null;
    	}
    	if(cache!=null)
    	{
    		cache.clear();
    		cache = null;
    	}
    	if(this.entries != null) {
    		for( int x = 0;x<entries.length;x++)
	    		if( entries[x] != null) {
	    			entries[x].release(i);
	    			entries[x] = null;
	    		}
    		entries = null;
    	}
    	parts = null;
    	handle = null;
	}
}
