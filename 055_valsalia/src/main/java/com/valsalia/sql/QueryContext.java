/*
 * Bundles what one statement execution holds — table cursors, a value cache, plan nodes and scalar
 * subqueries — and frees them together in release, which finalize calls with mode -1. Each field
 * is nulled after it is freed, so a repeated release finds nothing left to free.
 */
package com.valsalia.sql;

import com.valsalia.cache.Query;
import com.valsalia.global.StreamValueIO;

class QueryContext
{
    protected AbstractTable2[] cursors;
    protected StreamValueIO cache;
    protected SqlStatement owner;
    protected Query input;
    protected PlanNode[] expressions;
    protected ScalarSubquery[] subqueries;

    protected QueryContext(SqlStatement stmt,Query context)
    {
	owner=stmt;
	input=context;
	cache=new StreamValueIO(10,true);
    }
    protected void finalize()
    {
	release(-1);
    }
    protected void release(int mode)
    {
	if (cursors!=null)
	{
	    SqlExecutor.closeTableSources(cursors,mode);
	    cursors=null;
	}
	if (cache!=null)
	{
	    cache.clear();
	    cache=null;
	}
	input=null;
	if (expressions!=null)
	{
	    // Each plan node gets the same mode as the cursors and is then cleared, so null slots are
	    // skipped.
	    for (int i=0;i<expressions.length;i++)
	    {
		if (expressions[i]!=null)
		{
		    expressions[i].release(mode);
		    expressions[i]=null;
		}
	    }
	    expressions=null;
	}
	if (subqueries!=null)
	{
	    for (int i=0;i<subqueries.length;i++)
	    {
		if (subqueries[i]!=null)
		{
		    subqueries[i].release();
		    subqueries[i]=null;
		}
	    }
	    subqueries=null;
	}
    }
}
