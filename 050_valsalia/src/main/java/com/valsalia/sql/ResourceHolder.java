/*
 * Holds a cursor state handle and releases it at most once, then nulls it.
 */
package com.valsalia.sql;

abstract class ResourceHolder {
	protected transient CursorStateBase handle = null;

	@Override
	protected void finalize() {
		release(-1);
	}

	protected void release(int id) {
		if (handle != null) {
			handle.release(id);
			handle = null;
		}
	}
}
