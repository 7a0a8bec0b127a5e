package com.valsalia.concurrent;

/**
 * A long value of a row as a data source's store reads it (CachedCursor.loadLongValue): its bytes.
 * Written from CachedCursor.
 */
public class BlobValue {
	public final byte[] bytes;

	public BlobValue(byte[] bytes) {
		this.bytes = bytes;
	}
}
