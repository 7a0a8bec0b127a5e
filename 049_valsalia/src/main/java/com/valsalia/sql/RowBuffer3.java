/*
 * Base for row buffers that share the dirty flags and cached values of an ExecutionState and keep
 * parameter values, a size and a capacity. clearBuffers, which finalize also runs, drops those
 * three references but leaves size and capacity as they are.
 */
package com.valsalia.sql;

abstract class RowBuffer3 {	
	protected transient boolean[] flags;
	protected transient Object[]  values=null;
	protected Object[]            parameters=null;
	protected transient int       size;
	protected transient int       capacity;
  
	transient int[] indexes;	
	protected RowBuffer3(ExecutionState state,Object[] parametrValues, int startsize, int capacity){
		flags=state.dirty;
		values    = state.cachedValues;		
		this.parameters=parametrValues;
		size = startsize;
		// fall back to 10 when no positive capacity is given
		this.capacity = capacity > 0 ? capacity : 10;
	}
	
	protected void finalize()
	{
		clearBuffers();
	}
	
	protected void clearBuffers()
	{
		flags=null;
		values=null;
		parameters=null;
	}
}
