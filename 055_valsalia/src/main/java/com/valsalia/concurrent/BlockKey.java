/*
 * Holds a numbered data block; only the id matters for equality and hashing, and the byte array
 * just travels with it.
 */
package com.valsalia.concurrent;

import com.valsalia.global.CacheEntry;

/**
 * 表示一个带编号的数据块的类。
 * 
 */

class BlockKey extends CacheEntry {
	/**
	 * 块对应的编号。
	 */

	long blockId;

	/**
	 * 块对应的数据缓存。
	 */

	byte[] data;

	protected BlockKey(long blockId, byte[] data) {
		this.blockId = blockId;
		this.data = data;
	}

	/**
	 * 判断两个块是否是相同的。
	 */

	public boolean equals(Object another) {
		// A Number matches by its long value, so a Long id equals the block it names.
		if (another instanceof BlockKey)
			return blockId == ((BlockKey) another).blockId;
		else if (another instanceof Number)
			return blockId == ((Number) another).longValue();
		else
			return false;
	}

	/**
	 * 取得块对应的哈希值。
	 */

	public int hashCode() {
		return (int) blockId;
	}
}
