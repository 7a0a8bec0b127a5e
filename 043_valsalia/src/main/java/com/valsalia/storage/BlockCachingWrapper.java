/*
 * Adds a block cache to a wrapped storage. Reads go through readCached, which serves
 * blockSize-aligned blocks from an ObjectCache and fills misses from the delegate. Writes patch
 * the cached blocks they cover, may cache new whole blocks, and then always write through. Both
 * move one shared position and reuse a single probe block as the lookup key.
 */
package com.valsalia.storage;

import java.sql.SQLException;

class BlockCachingWrapper extends CursorWrapper {

	public BlockCachingWrapper(Storage delegate, int blockSize)
			throws SQLException {
		super(delegate);
		position = -1L;
		cache = new com.valsalia.global.ObjectCache(253);
		this.blockSize = blockSize;
		// Its offset is overwritten before every cache lookup.
		probeKey = new Block(-1234567890L, null);
		buf = new byte[blockSize];
	}

	protected void close() throws SQLException {
		super.close();
		cache.clear();
	}

	public void writeGather(long offset, byte header[], byte body[])
			throws SQLException {
		lockForWrite();
		try {
			setPosition(offset);
			// A header and body that fit are copied together into buf, so the delegate gets a
			// single write.
			if (header.length + body.length <= blockSize) {
				System.arraycopy(header, 0, buf, 0, header.length);
				System.arraycopy(body, 0, buf, header.length, body.length);
				write(buf, 0, header.length + body.length);
			} else {
				write(header, 0, header.length);
				write(body, 0, body.length);
			}
		} finally {
			unlockWrite();
		}
	}

	public void setPosition(long or) throws SQLException {
		position = or;
	}

	public int read(byte buf[], int offset, int dstLen) throws SQLException {
		int read = readCached(position, buf, offset, dstLen);
		if (read > 0)
			position += read;
		return read;
	}

	// Updates the cached blocks, then writes through to the delegate.
	public void write(byte buf[], int offset, int srcLen) throws SQLException {
		int start = offset;
		int remaining = srcLen;
		// A misaligned start patches the tail of its block first: with blockSize 4096 at position
		// 5000, the patch starts at byte 904 of the block at 4096.
		long offs = (position / (long) blockSize) * (long) blockSize;
		if (offs != position) {
			int len = blockSize - (int) (position - offs);
			if (len > remaining)
				len = remaining;
			probeKey.offset = offs;
			Block block = (Block) cache
					.get(probeKey);
			if (block != null)
				System.arraycopy(buf, start, block.data,
						(int) (position - offs), len);
			offs += blockSize;
			start += len;
			remaining -= len;
		}
		do {
			if (remaining <= 0)
				break;
			int len = blockSize;
			if (len > remaining)
				len = remaining;
			probeKey.offset = offs;
			Block block = (Block) cache
					.get(probeKey);
			if (block != null) {
				System.arraycopy(buf, start, block.data, 0, len);
			} else if (len == blockSize && cache.size() < 50) {
				block = new Block(offs, new byte[blockSize]);
				System.arraycopy(buf, start, block.data, 0, len);
				cache.put(block);
			}
			offs += blockSize;
			start += len;
			remaining -= len;
		} while (true);
		delegate.setPosition(position);
		delegate.write(buf, offset, srcLen);
		position += srcLen;
		return;
	}

	protected void truncate(long size) throws SQLException {
		cache.clear();
		super.truncate(size);
	}

	// Once the cache is full, a cached block is recycled for the new read.
	private int readCached(long position, byte buf[], int offset, int dstLen)
			throws SQLException {
		long blockOffset = (position / (long) blockSize) * (long) blockSize;
		int rc = blockSize;
		boolean cacheable = true;
		probeKey.offset = blockOffset;
		Block block = (Block) cache
				.get(probeKey);
		// A miss allocates a block below 150 entries; otherwise it reuses the removed eldest.
		if (block == null) {
			if (cache.size() < 150)
				block = new Block(blockOffset, new byte[blockSize]);
			else
				block = (Block) cache.removeEldest();
			block.offset = blockOffset;
			delegate.setPosition(blockOffset);
			rc = delegate.read(block.data, 0, blockSize);
			// A short read means the data ends in this block, so the block is not cached and the
			// recursion below is skipped.
			if (rc == blockSize)
				cache.put(block);
			else if (rc < 0)
				return -1;
			else
				cacheable = false;
		}
		// With blockSize 4096, position 5000 and a full block, readLen = 4096 + 4096 - 5000 =
		// 3192.
		int readLen = (int) ((blockOffset + rc) - position);
		if (readLen <= 0)
			return -1;
		if (readLen >= dstLen)
			readLen = dstLen;
		System.arraycopy(block.data, (int) (position - blockOffset), buf,
				offset, readLen);
		// Later blocks are read until dstLen is met; a -1 there keeps the bytes already copied.
		if (readLen < dstLen && cacheable) {
			int n = readCached(position + readLen, buf, offset + readLen,
					dstLen - readLen);
			if (n > 0)
				readLen += n;
		}
		return readLen;
	}

	private static final int MAX_BLOCKS = 150;
	private com.valsalia.global.ObjectCache cache;
	private int blockSize;
	private long position;
	private Block probeKey;
	private byte buf[];
}
