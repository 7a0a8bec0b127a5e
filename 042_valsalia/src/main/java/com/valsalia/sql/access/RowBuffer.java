/*
 * A PageReader built on the same data, offset, index file and lock context, which adds an
 * ObjectCache for rows and a row count starting at zero.
 */
package com.valsalia.sql.access;

import com.valsalia.concurrent.LockContext;
import com.valsalia.global.ObjectCache;

import java.sql.SQLException;

/**
 * Page reader that keeps a cache of rows.
 */
class RowBuffer extends PageReader {
	ObjectCache rowCache = new ObjectCache(0x01f3);
	int rowCount = 0;

	protected RowBuffer(byte[] data,
			int offset, IndexFile indexFile, LockContext context)
			throws SQLException {
		super(data, offset, indexFile, context);
	}
}
