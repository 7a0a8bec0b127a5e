/*
 * Caches blocks keyed by block number, which is a byte position divided by the subclass's block
 * size. It also compares byte arrays through ArrayUtil.compare. When the constructor is given
 * false, no cache is created: every cache method then does nothing, and getEntry returns null.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.IntObjectCache;

public abstract class BlockCache extends ColumnDefinition {
	/**
	 * Null unless the constructor was passed true.
	 */
	private IntObjectCache blocks;
	private static final int DEFAULT_SIZE = 400;
	public abstract byte[] readBlock(Object source, int index, String table) throws SQLException;
	protected BlockCache(boolean lock) {
		if (lock) {
			blocks = new IntObjectCache(553, DEFAULT_SIZE);
		}
	}

	protected abstract int getBlockSize();

	/**
	 * The key comes from the block argument, e.g. block size 512 and block 1500 give key 2. A
	 * cached block held by a different owner is handed to entry when that owner's position equals
	 * entry's; otherwise the lookup counts as a miss.
	 */
	public CacheBlock getEntry(CacheBlock entry, long block) {
		if (blocks != null) {
			CacheBlock found = (CacheBlock) blocks.get((int) (block / getBlockSize()));
			if (found != null && found.owner != entry) {
				if (found.owner.position == entry.position) {// copy: 不需要重新加载
					found.owner = entry;
				} else {
					found = null;
				}
			}
			return found;
		}
		return null;
	}

	public void putEntry(CacheBlock entry) {
		if (blocks != null) {
			// The key is taken from entry.position, so the position must be set before the entry
			// is stored.
			blocks.put((int) (entry.position / getBlockSize()), entry);
		}
	}

	public void removeEntry(CacheBlock entry) {
		if (blocks != null) {
			blocks.remove((int) (entry.position / getBlockSize()));
		}
	}

	public void removeAt(long offset) {
		if (blocks != null) {
			blocks.remove((int) (offset / getBlockSize()));
		}
	}

	public void clear() {
		if (blocks != null) {
			blocks.clear();
		}
	}

	public int compareRange(byte[] a, int offset, int length, byte[] b) {
		return ArrayUtil.compare(a, offset, length, b);
	}

	public int compareFrom(byte[] a, int offset, byte[] b) {
		return compareRange(a, offset, b.length, b);
	}

	public int compareBytes(byte[] a, byte[] b) {
		// Identical references, including two nulls, compare equal; a single null sorts below any
		// array.
		if (a == b) {
			return 0;
		} else if (a == null) {
			return Integer.MIN_VALUE;
		} else if (b == null) {
			return Integer.MAX_VALUE;
		} else {
			return compareRange(a, 0, a.length, b);
		}
	}

}
