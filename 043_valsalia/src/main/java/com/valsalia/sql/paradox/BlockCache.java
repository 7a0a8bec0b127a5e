/*
 * Keeps up to 500 DataBlock objects for a VirtualFile, looked up by an Integer of the block index,
 * and evicts the eldest when full. getBlock empties the cache whenever the file's modification
 * time differs from the last one seen, so blocks cached before a change are not handed out. With a
 * null file that check is skipped.
 */
package com.valsalia.sql.paradox;

import com.valsalia.storage.VirtualFile;
import com.valsalia.global.KeyedCache;

import java.sql.SQLException;

class BlockCache {
	private static final int MAX_CACHE_SIZE = 500;
	private KeyedCache cache = new KeyedCache(833);
	private VirtualFile file;
	private long fileTime;

	protected BlockCache(VirtualFile file) {
		this.file = file;
	}

	protected DataBlock getBlock(int idx) throws SQLException {
		// drop everything cached once the file has been modified
		if (file != null) {
			long modTime = file.lastModified();
			if (fileTime != modTime) {
				fileTime = modTime;
				cache.invalidate();
			}
		}
		return (DataBlock) cache.get(new Integer(idx));
	}

	protected void addBlock(DataBlock block) {
		if (cache.size() >= 500)
			cache.removeEldest();
		cache.put(block);
	}

	protected void removeBlock(DataBlock block) {
		cache.remove(block);
	}

	protected void removeBlockAt(int idx) {
		cache.remove(new Integer(idx));
	}

	protected void clear() {
		cache.clear();
	}
}
