/*
 * Holds a query's buffered rows, extra values, column indexes, source plan and evaluation context.
 * releaseWith first lets the superclass release with the tag, then drops every reference. It
 * forwards the same tag to the source plan and clears that field, so a repeated release does not
 * reach the plan again.
 */
package com.valsalia.sql;

import com.valsalia.expression.Context;

class BufferedRows extends AbstractRecordSet {
	protected transient int[] columnIndexes;
	protected transient Object[][] rowValues;
	protected transient Object[][] extraValues;
	protected transient QueryPlan2 source;
	protected transient Context context;
	
	protected BufferedRows(CacheListener listener, int[]columnIndexes, Object[][] values, Object[][]extra,QueryPlan2 source, Context context){
		this.listener=listener;		
		this.columnIndexes=columnIndexes;
		this.rowValues=values;
		this.extraValues =extra;
		this.source = source;
		this.context=context;
	}	
		
	protected void releaseWith(int cacheTag)
	{
		super.releaseWith(cacheTag);

		columnIndexes=null;
		rowValues=null;
		extraValues = null;
		if(source != null){
			source.releaseWith(cacheTag);
			source = null;
		}
		context=null;
	}
}
