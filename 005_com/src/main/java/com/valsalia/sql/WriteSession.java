/*
 * Holds a ConstraintState writer for a cache holder; if the holder has a lock, the constructor
 * also sets the writer as the lock's indexData.
 */
package com.valsalia.sql;

class WriteSession extends ResourceHolder {
	protected transient ConstraintState writer;

	protected WriteSession(CacheHolder holder, ConstraintState writer) {
		super(holder);
		this.writer = null;
		this.writer = writer;
		if (holder.lock != null)
			holder.lock.indexData = writer;
	}

	protected void release(int defragThreshold) {
		super.release(defragThreshold);
		writer = null;
	}
}
