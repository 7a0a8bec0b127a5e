/*
 * Gives block-cached reads and write-through writes over the `LargeObjectAccess` passed in as
 * `source`, tracking its own position that `seek` only records. Reads go through `readCached`,
 * which finds the block holding the current position in `pool` (keyed by block start offset),
 * loads it from `source` on a miss, copies out what it can and recurses into the next block.
 * Writes first patch any cached blocks the range touches, then always write the whole range to
 * `source`. Closing and truncating empty `pool`, since cached blocks could otherwise outlive the
 * data they mirror.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

class BlockCachedFile extends RecordBuffer {

	private com.valsalia.global.ObjectCache pool;
	private int blockSize;
	/**
	 * Reads keep adding blocks until `pool` holds this many and then reuse a reclaimed one; writes
	 * only add blocks while `pool` holds fewer than a third of it (50).
	 */
	private static final int POOL_LIMIT = 150;
	/**
	 * Stays -1 until the first `seek`; `readBytes` and `writeBytes` both start from it and advance
	 * it.
	 */
	private long position = -1;

	/**
	 * Single probe object whose `start` is overwritten before every `pool.find`, so lookups
	 * allocate nothing.
	 */
	private CacheBlock searchKey;
	/**
	 * Scratch block for `writeTwoParts`; it is exactly one block long, so it can only hold pairs
	 * that fit in a block.
	 */
	private byte[] blockBuffer;

	public BlockCachedFile(LargeObjectAccess rafile, int blockSize)
			throws SQLException {
		super(rafile);
		pool = new com.valsalia.global.ObjectCache(253);
		this.blockSize = blockSize;
		searchKey = new CacheBlock(-1234567890, null);
		blockBuffer = new byte[blockSize];
	}

	protected void closeHandle() throws SQLException {
		super.closeHandle();
		pool.clear();
	}

	public void writeTwoParts(long position, byte[] three, byte[] sum)
			throws SQLException {
		lockFile();
		try {
			seek(position);
			// When both arrays fit in one block they are joined so the cache is walked once and
			// `source` gets a single write. For example, with 1024-byte blocks, 10 + 20 bytes
			// become one 30-byte write.
			if ((three.length + sum.length) <= blockSize) {
				System.arraycopy(three, 0, blockBuffer, 0, three.length);
				System.arraycopy(sum, 0, blockBuffer, three.length, sum.length);
				writeBytes(blockBuffer, 0, three.length + sum.length);
			} else {
				writeBytes(three, 0, three.length);
				writeBytes(sum, 0, sum.length);
			}
		} finally {
			unlockFile();
		}
	}

	public void seek(long position) throws SQLException {
		this.position = position;
	}

	public int readBytes(byte[] bytes, int offset, int length) throws SQLException {
		int bytesRead = readCached(position, bytes, offset, length);
		if (bytesRead > 0)
			position += bytesRead;
		return bytesRead;
	}

	public void writeBytes(byte[] bytes, int offset, final int nBytesToWrite)
			throws SQLException {
		int totalWritten = 0, nBytes = 0;
		int mOffset = offset;
		// Rounds `position` down to its block start. For example, with blockSize 1024 and position
		// 1500, `bl` is 1024, `pos` is 476, and the head chunk is at most 548 bytes.
		long bl = (position / blockSize) * blockSize;
		// A write starting mid-block only patches that block if it is already cached; it is never
		// inserted, because the rest of the block is not known here.
		if (bl != position) {
			nBytes = blockSize - (int) (position - bl);
			if (nBytes > nBytesToWrite)
				nBytes = nBytesToWrite;
			int pos = (int) (position - bl);
			searchKey.start = bl;
			CacheBlock p = (CacheBlock) pool.find(searchKey);
			if (p != null) {
				System.arraycopy(bytes, mOffset, p.data, pos, nBytes);
			}
			totalWritten = nBytes;
			mOffset += nBytes;
			bl += blockSize;
		}

		while (totalWritten < nBytesToWrite) {
			nBytes = blockSize;
			if (nBytes > (nBytesToWrite - totalWritten))
				nBytes = (nBytesToWrite - totalWritten);
			searchKey.start = bl;
			CacheBlock p = (CacheBlock) pool.find(searchKey);
			if (p != null) {
				System.arraycopy(bytes, mOffset, p.data, 0, nBytes);
			} else {
				// A missing block is cached only when this chunk fills it completely, since a
				// partly filled new block would hold zeros for bytes never read.
				if (nBytes == blockSize && pool.size() < POOL_LIMIT / 3) {
					CacheBlock np = new CacheBlock(bl, new byte[blockSize]);
					System.arraycopy(bytes, mOffset, np.data, 0, nBytes);
					pool.add(np);
				}
			}

			totalWritten += nBytes;
			mOffset += nBytes;
			bl += blockSize;
		}
		// `source` is repositioned from this class's position because `readCached` leaves `source`
		// at block boundaries.
		source.seek(position);
		source.writeBytes(bytes, offset, nBytesToWrite);
		position += nBytesToWrite;
	}

	protected void truncateUnlocked(long length) throws SQLException {
		pool.clear();
		super.truncateUnlocked(length);
	}

	/**
	 * Returns the number of bytes copied into `bytes`, or -1 when `position` lies at or past the
	 * end of the data; a block-aligned lookup is tried first.
	 */
	private int readCached(long position, byte[] bytes, int offset, int nBytes)
			throws SQLException {
		int bytesRead = 0;
		boolean reachedEnd = false;
		long bl = (position / blockSize) * blockSize;
		searchKey.start = bl;
		CacheBlock p = (CacheBlock) pool.find(searchKey);
		if (p == null) {
			// While under the limit a new block is allocated; otherwise the object returned by
			// `reclaim` is reused with its `start` moved to the new block.
			if (pool.size() < POOL_LIMIT) {
				p = new CacheBlock(bl, new byte[blockSize]);
			} else {
				p = (CacheBlock) pool.reclaim();
				p.start = bl;
			}
			source.seek(bl);
			bytesRead = source.readBytes(p.data, 0, blockSize);
			// Only a full block goes into the cache; a short read marks the end of the data, so
			// the partial block is used once and no further block is requested.
			if (bytesRead == blockSize)
				pool.add(p);
			else if (bytesRead < 0)
				return -1;
			else
				reachedEnd = true;
		} else {
			bytesRead = blockSize;
		}
		// Bytes available from `position` within this block. For example, `bl` 1024 with a
		// 300-byte tail and position 1500 gives 1324 - 1500 = -176, so -1 is returned.
		int bytesReady = (int) ((bl + bytesRead) - position);
		if (bytesReady < 0)
			return -1;
		if (bytesReady >= nBytes)
			bytesReady = nBytes;
		int posOffset = (int) (position - bl);
		System.arraycopy(p.data, posOffset, bytes, offset, bytesReady);
		// A request that runs past this block continues at the next block start, and the counts
		// from the recursion are added on.
		if (bytesReady < nBytes && !reachedEnd) {
			int extraReadBytes = readCached(position + bytesReady, bytes,
					offset + bytesReady, nBytes - bytesReady);
			if (extraReadBytes > 0)
				bytesReady += extraReadBytes;
		}
		return bytesReady;
	}
}
