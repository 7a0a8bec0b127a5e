package com.valsalia.sql;

import com.valsalia.buffer.LobBuffer;
import com.valsalia.global.ByteConverter;

/**
 * A cached result of a table lookup under its key: the record numbers found, walked with
 * rewind/hasNext/next (next returns the current record and may be read more than once), or a
 * large value. refCount counts how often the cache handed it out; a pinned entry is never kept.
 */
public abstract class CacheEntry {
	public String key;
	public int refCount;
	public boolean pinned;
	public boolean indexed;
	public int tableRef;
	private int position = -1;

	protected CacheEntry(String key, int tableRef) {
		this.key = key;
		this.tableRef = tableRef;
	}

	/** Number of records held. */
	public abstract int size();

	/** Record number at index. */
	protected abstract int recordAt(int index);

	/** Bytes the entry takes in the cache. */
	public abstract int getSize();

	/** Number of records the entry refers to. */
	public int getRefCount() {
		return size();
	}

	/**
	 * The entry as a value of at most limit bytes: the record numbers, four bytes each, in a
	 * buffer of its own.
	 */
	public BaseBlob materialize(int limit) {
		byte[] bytes = new byte[size() * 4];
		for (int i = 0; i < size(); i++)
			ByteConverter.writeInt(recordAt(i), bytes, i * 4, 4);
		return new BlobValue(new LobBuffer(bytes), false, limit);
	}

	public void rewind() {
		position = -1;
	}

	public boolean hasNext() {
		if (position < size())
			position++;
		return position < size();
	}

	public int next() {
		return recordAt(position);
	}
}
