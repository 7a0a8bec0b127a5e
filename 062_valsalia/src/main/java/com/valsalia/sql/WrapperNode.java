package com.valsalia.sql;

/**
 * A statement run through another compiled one (missing from the first commit, written from
 * BaseConnection, which runs one under command type 65, and HxttParameterMetaData, which reads
 * the parameters of the node inside): the node it wraps, released with it.
 */
class WrapperNode extends SqlNode {
	protected SqlNode inner;

	protected WrapperNode(ResourceHolder info, SqlNode inner) {
		this.info = info;
		this.inner = inner;
	}

	protected void releaseFrom(int level) {
		super.releaseFrom(level);
		if (inner != null) {
			inner.releaseFrom(level);
			inner = null;
		}
	}
}
