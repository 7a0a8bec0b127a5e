package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A lock held on a region of a storage file, released once its holder is done with the region.
 */
public abstract class RegionHandle {

	/**
	 * Gives the region free again.
	 */
	protected abstract void release() throws SQLException;

	/** Whom the lock was handed to (a transaction, a statement). */
	public abstract Object getOwner();

	/**
	 * Releases the handle; a null handle (no lock taken) is passed over.
	 */
	public static void release(RegionHandle handle) throws SQLException {
		if (handle != null) {
			handle.release();
		}
	}

	/**
	 * Releases every handle of the array that is set, the first failure thrown once all are tried.
	 */
	public static void releaseAll(RegionHandle[] handles) throws SQLException {
		if (handles == null) {
			return;
		}
		SQLException first = null;
		for (int i = 0; i < handles.length; i++) {
			try {
				release(handles[i]);
			} catch (SQLException ex) {
				if (first == null) {
					first = ex;
				}
			}
		}
		if (first != null) {
			throw first;
		}
	}
}
