/*
 * Per-statement execution state built on CacheListener. The constructor creates an empty pending
 * list and an options table. release runs the superclass release first, then sets every field this
 * class adds to null, so no caller may read these fields after release.
 */
package com.valsalia.sql;

import com.valsalia.global.IntHashTable;
import com.valsalia.global.ObjectList;

/**
 * 查询执行状态
 */
class ExecutionState extends CacheListener
{
   protected TableSource connection;

   protected com.valsalia.global.ObjectHashTable options;

   protected IntHashTable buffer;

   protected Object[] slots;

   protected transient boolean[] dirty;

   protected ObjectList pendingList;

   protected transient Object[] cachedValues = null;

   protected ExecutionState(StatementContext headers, com.valsalia.expression.ParamSet parameters)
   {
	   super(headers, parameters);
	   pendingList = new ObjectList(5);
	   options = new com.valsalia.global.ObjectHashTable();
   }

   protected void release(int updateCount)
   {
	   super.release(updateCount);
	   buffer = null;
	   slots = null;
	   dirty = null;
	   pendingList = null;
	   cachedValues = null;
	   options = null;
   }
}
