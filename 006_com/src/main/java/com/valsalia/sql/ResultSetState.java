/*
 * Holds per-cursor state in transient fields on top of ParamDef, and keeps the given holder in the
 * inherited state field.
 */
package com.valsalia.sql;

class ResultSetState extends ParamDef {
	protected transient ParamBinding columnInfo=null;
	protected transient Object lastKey=null;
	protected transient Object lastValue;
	protected transient Object[] valueRow=null;
	protected transient int[] rowIndexes=null;
	protected transient int rowOffsets[]=null;

	protected boolean ready=false;
	
	protected ResultSetState(ResourceHolder holder, ParamBinding columnInfo, 
			Object lastKey, Object lastValue, Object[] valueRow, int[] rowIndexes,
			int[] rowOffsets, boolean ready){
		this.state = holder;
		this.columnInfo=columnInfo; 
		this.lastKey=lastKey; 
		this.lastValue=lastValue;
		this.valueRow=valueRow;
		this.rowIndexes=rowIndexes;
		this.rowOffsets=rowOffsets;
		this.ready=ready;
	}
	
	protected void release(int instCount){
		// Releases the parent first, then drops the binding, value and row index references;
		// lastKey, rowOffsets and ready keep their values.
		super.release(instCount);
		columnInfo=null;
		lastValue=null;
		valueRow=null;
		rowIndexes=null;
	}
	
	
}
