/*
 * Holds cached column types, row arrays, a statement plan and a column reference for a cache
 * holder; release drops all of them, passing the threshold on to the plan.
 */
package com.valsalia.sql;

import com.dorlafen.sql.DbValue;
import com.valsalia.value.ColumnRef;

class CachedRows extends ResourceHolder {
	protected transient DbValue types[];
	protected transient Object rows[][];
	protected transient StatementPlan context;
	protected transient ColumnRef lookup;

	protected CachedRows(CacheHolder holder, DbValue types[],
			Object rows[][], StatementPlan context2,
			ColumnRef lookup) {
		super(holder);
		this.types = types;
		this.rows = rows;
		this.context = context2;
		this.lookup = lookup;
	}

	protected void release(int defragThreshold) {
		super.release(defragThreshold);
		types = null;
		rows = null;
		// The null check allows construction without a plan and makes a second release call
		// harmless, because the first call clears context.
		if (context != null) {
			context.release(defragThreshold);
			context = null;
		}
		lookup = null;
	}
}
