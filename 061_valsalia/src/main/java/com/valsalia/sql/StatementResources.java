/*
 * Collects per-execution tables, a name cache, parameters, query plans and subquery results so
 * that release can free them in one pass. Each group is released and its reference nulled, so a
 * later call finds nothing left to free.
 */
package com.valsalia.sql;

import com.valsalia.global.NameIndexMap;

/**一个statement执行时所需要的所有临时资源。
 */

class StatementResources
{
	protected AbstractTable2[]
	rows;
	protected NameIndexMap
	cache;
	protected BaseStatement
	owner;
	protected com.valsalia.expr.RowSource
	params;
	protected QueryPlan[]
	columnSets;
	protected SubqueryResult[]
	resultSetsArr;

	protected StatementResources(
		BaseStatement owner,
		com.valsalia.expr.RowSource params)
	{
		this.owner=owner;
		this.params=params;
		cache=new NameIndexMap(10,true);
	}
	
	protected void finalize()
	{
		// Finalization releases with -1 as the close argument.
		release(-1);
	}
	
	/**
	 * Each array entry is released and nulled before the array is dropped. The close value goes to
	 * the tables and the plans but not to subquery results.
	 */
	protected void release(
		int close)
	{
		if(rows!=null)
		{
			ResultFactory.releaseAllCursors(
			rows,close);
			rows=null;
		}
		if(cache!=null)
		{
			cache.clear();
			cache=null;
		}
		params=null;
		if(columnSets!=null)
		{
			for(int i=0;i<columnSets.length;i++)
				if(columnSets[i]!=null)
				{
					columnSets[i].release(close);
					columnSets[i]=null;
				}
			columnSets=null;
		}
		if(resultSetsArr!=null)
		{
			for(int i=0;i<resultSetsArr.length;i++)
				if(resultSetsArr[i]!=null)
				{
					resultSetsArr[i].releaseResources();
					resultSetsArr[i]=null;
				}
			resultSetsArr=null;
		}
	}
}
