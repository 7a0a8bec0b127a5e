package com.valsalia.sql;

import com.valsalia.buffer.LobBuffer;

/**
 * A cached large value: it holds no records, and materializes as the value itself, shared with
 * the cache until first changed.
 */
public class LobCacheEntry extends CacheEntry {
	private final LobBuffer buffer;

	public LobCacheEntry(String key, LobBuffer buffer, int tableRef) {
		super(key, tableRef);
		this.buffer = buffer;
	}

	public int size() {
		return 0;
	}

	protected int recordAt(int index) {
		throw new IndexOutOfBoundsException("a large value holds no records");
	}

	public int getSize() {
		return buffer.length();
	}

	public BaseBlob materialize(int limit) {
		return new BlobValue(buffer, true, limit);
	}
}
