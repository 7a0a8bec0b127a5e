package com.valsalia.sql.common;

/**
 * A lock held on some object, listed by name and status, and let go of by release. Written from
 * its callers (RecordRow, the record locks that AbstractTable lists).
 */
public interface LockEntry {
	String getName();

	String getStatus();

	void release();
}
