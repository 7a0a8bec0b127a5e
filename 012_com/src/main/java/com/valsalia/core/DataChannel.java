package com.valsalia.core;

import java.sql.SQLException;

/**
 * A file's bytes read by position: what a large value (memo, BLOB) is read from.
 */
public interface DataChannel {
	/**
	 * Reads up to len bytes at the position into b at off.
	 *
	 * @return the number of bytes read, -1 at the end
	 */
	int read(long position, byte[] b, int off, int len) throws SQLException;
}
