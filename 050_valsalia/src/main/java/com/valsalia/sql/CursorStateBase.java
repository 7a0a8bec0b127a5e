/*
 * Holds the per-cursor state of one compiled request: field sources, a row set slot, a value cache
 * and subquery results; release closes and drops each non-null part and the request, and finalize
 * calls it with status -1.
 */
package com.valsalia.sql;

import com.valsalia.global.SharedState;

class CursorStateBase {
	protected ByteSource[] fields;
	protected CacheSlot rowSet;
	protected SharedState cache;
	protected CompiledSql request;
	protected SubqueryResult[] blobs;
	
	protected CursorStateBase(CompiledSql request) {
		this.request = request;
		cache = new SharedState(10,true);
	}

	@Override
	protected void finalize() {
		release(-1);
	}

	protected void release(int status) {
		if(fields!=null) {
			ExpressionBinder2.closeFromItems(fields,status);
			fields=null;
		}
		if(cache!=null) {
			cache.clear();
			cache=null;
		}
		if(blobs!=null) {
			for(int j=0;j<blobs.length;j++) {
				if(blobs[j]!=null) {
					blobs[j].release(status);
					blobs[j]=null;
				}
			}
			blobs = null;
		}
		request = null;
	}

}
