/*
 * Holds what a compiled statement uses while it runs: the handle, a plan, a name-to-int map, and
 * arrays of table cursors and subqueries; release frees them.
 */
package com.valsalia.sql;

class StatementResources {
	protected CompiledSql handle;
	protected QueryPlan header;
	protected com.valsalia.global.StringIntHash buffer;

	protected AbstractTableCursor[] blocks;
	protected Subquery[] chunks;

	protected StatementResources(CompiledSql handle) {
		this.handle = handle;
		this.buffer = new com.valsalia.global.StringIntHash(10, true);
	}

	protected void finalize() {
		// Finalization calls release with options -1. release sets each field to null, so a second
		// call finds nothing left to free.
		release(-1);
	}

	protected void release(int options) {
		if (blocks != null) {
			AbstractTableCursor.release(blocks, options);
			blocks = null;
		}
		if (buffer != null) {
			buffer.clear();
			buffer = null;
		}
		if (chunks != null) {
			for (int idx = 0; idx < chunks.length; idx++) {
				if (chunks[idx] != null) {
					chunks[idx].release(options);
					chunks[idx] = null;
				}
			}
			chunks = null;
		}
		handle = null;
	}

}
