/*
 * Holds one ResourceHolder and releases it for a connection id, then clears the field so later
 * calls do nothing; finalization releases with id -1.
 */
package com.valsalia.sql;

abstract class ResourceOwner {
	protected transient ResourceHolder resource = null;

	protected void finalize() {
		release(-1);
	}

	protected void release(int connectionId) {
		if (resource != null) {
			resource.release(connectionId);
			resource = null;
		}
	}
}
