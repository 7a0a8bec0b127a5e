/*
 * Holds what a statement run opened: source row sets, plan buffers and cached subquery results,
 * together with a parameter source and an lruMap. release frees each group and nulls each
 * reference, so a second call finds nothing to free. finalize calls it with -1 when the holder is
 * collected.
 */
package com.valsalia.sql;

import com.valsalia.expr.ParamSource;
import com.valsalia.global.ObjectIntHashtable;

class ResourceHolder {

	protected JdbcStatement owner;
	protected ParamSource config;
	protected CachedResult[] statements;
	protected AbstractRowSet[] indexes;
	protected ResultPlan[] buffers;

	protected ObjectIntHashtable lruMap;

	protected ResourceHolder(JdbcStatement s, ParamSource con) {
		owner = s;
		config = con;
		lruMap = new ObjectIntHashtable(10, true);
	}

	protected void finalize() {
		release(-1);
	}

	protected void release(int timeout) {
		// Row sets go to StatementExecutor.closeSources with the same timeout that the buffers
		// receive.
		if (indexes != null) {
			StatementExecutor.closeSources(indexes, timeout);
			indexes = null;
		}
		if (lruMap != null) {
			lruMap.clear();
			lruMap = null;
		}
		config = null;
		if (buffers != null) {
			for (int i = 0; i < buffers.length; i++) {
				if (buffers[i] != null) {
					buffers[i].release(timeout);
					buffers[i] = null;
				}
			}
			buffers = null;
		}
		// Subquery results are closed last, after the buffers have been released.
		if (statements != null) {
			for (int i = 0; i < statements.length; i++) {
				if (statements[i] != null) {
					statements[i].close();
					statements[i] = null;
				}
			}
			statements = null;
		}
	}

}
