package com.valsalia.sql;

/**
 * A statement compiled to run (missing from the first commit, written from QueryPlan, ArrayNode,
 * WrapperNode and CallNode, which are ones, and StatementContext, which makes one per statement):
 * the resources it runs on, given back once when it is released.
 */
abstract class SqlNode {
	protected transient ResourceHolder info;

	protected void finalize() {
		releaseFrom(-1);
	}

	protected void releaseFrom(int level) {
		if (info != null) {
			info.release(level);
			info = null;
		}
	}
}
