/*
 * Holds the cursors, open-record map, parameters, plan blocks and views a statement uses while a
 * query runs; release frees them in that order, and finalize calls it with -1.
 */
package com.valsalia.sql;

/**
 * Resources held during query execution
 */
class CacheListener {
	protected AbstractTable3[] cursors;

	protected com.valsalia.global.IntHashTable rowSet;

	protected StatementContext owner;

	protected com.valsalia.expression.ParamSet params;

	protected QueryPlan2[] blocks;

	protected SubqueryResult[] views;

	protected CacheListener(final StatementContext owner, final com.valsalia.expression.ParamSet params) {
		this.owner = owner;
		this.params = params;
		rowSet = new com.valsalia.global.IntHashTable(10, true);
	}

	protected void finalize() {
		release(-1);
	}

	/**
	 * Each group is closed, then its field set to null, so a repeated call skips it; j is passed
	 * unchanged to the cursor and block release calls.
	 */
	protected void release(final int j) {
		// close all opened cursors
		if (cursors != null) {
			StatementSupport.closeCursorArray(cursors, j);
			cursors = null;
		}
		// close map with opened records
		if (rowSet != null) {
			rowSet.clear();
			rowSet = null;
		}
		// release parameters
		params = null;
		// release block structures
		if (blocks != null) {
			for (int iii = 0; iii < blocks.length; iii++) {
				if (blocks[iii] != null) {
					blocks[iii].releaseWith(j);
					blocks[iii] = null;
				}
			}
			blocks = null;
		}
		// close all opened views
		if (views != null) {
			for (int iii = 0; iii < views.length; iii++) {
				if (views[iii] != null) {
					views[iii].close();
					views[iii] = null;
				}
			}
			views = null;
		}
	}
}
