/*
 * Holds a plan for one statement: column types, SQL text, result key, parameter index and flag
 * tables, options and execution attributes such as max rows, timeout, arguments and fetch size.
 * One constructor builds a leaf plan from these parts. The other builds a parent plan that only
 * groups child plans with their indexes. release clears the references and releases each non-null
 * child with the same flag.
 */
package com.valsalia.sql;

class StatementPlan extends ResourceHolder {
	protected transient TypedValue[] columns = null; // 语句对象.
	protected transient String sqlText;
	protected transient ConstraintState resultKey = null; // 指向状态集的一维
	protected transient int[] paramIndexes = null;
	protected transient int[][] flags = (int[][]) null; // 指向状态集的二维
	protected transient RowCache options = null;

	protected transient ValueCell transaction; // 相关事务

	// 语句属性
	transient boolean parentFlag;
	transient boolean executeOnce;
	transient boolean scrollable;
	transient int maxRows;
	transient int timeout;
	transient Object[] args; // 参数
	transient short fetchSize;
	transient boolean cached;
	
	protected StatementPlan[] children;
	protected int[] childIndexes;

	protected StatementPlan(RowState htb, TypedValue[] tts, String sql,
						ConstraintState indexBuffer, ValueCell draft,
			       int[] paramIndexes,int[][] flags,
						RowCache customizer,
			       boolean sub, boolean once, int maxRows,
			       int timeout, Object[] args, short fetchSize, boolean cached) {
		super(htb);
		columns = tts;
		sqlText = sql;
		resultKey = indexBuffer;
		if (htb.lock != null) {
			// The lock keeps this plan's result key as its index data, so state created under the lock
			// reaches the same key.
			htb.lock.indexData = indexBuffer;
		}
		this.transaction = draft;
		this.paramIndexes = paramIndexes;
		this.flags = flags;
		options = customizer;
		parentFlag = sub;
		// executeOnce applies only to top-level plans; for example, sub = true with once = true
		// gives false.
		executeOnce = !sub && once;
		this.maxRows = maxRows;
		this.timeout = timeout;
		this.args = args;
		this.fetchSize = fetchSize;
		this.cached = cached;
	}

	protected StatementPlan(RowState htb, StatementPlan[] getChildren, int[] pArray) {
		super(htb);
		// A parent plan has no columns, SQL or result key of its own. It defaults to not cached,
		// timeout Integer.MAX_VALUE and fetch size 100.
		parentFlag = true;
		cached = false;
		children = getChildren;
		childIndexes = pArray;
		timeout = Integer.MAX_VALUE;
		fetchSize = 100; // 默认值
	}

	protected void release(int flag) {
		super.release(flag);
		columns = null;
		resultKey = null;
		paramIndexes = null;
		flags = (int[][]) null;
		options = null;

		if (children != null) {
			// Each child is released with the same flag and its slot cleared, which makes a
			// repeated release skip it; null slots are skipped.
			for (int i = 0; i < children.length; i++) {
				if (children[i] != null) {
					children[i].release(flag);
					children[i] = null;
				}
			}
			children = null;
		}
		childIndexes = null;
	}
}
