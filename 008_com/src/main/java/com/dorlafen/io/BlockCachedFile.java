package com.dorlafen.io;

import com.dorlafen.global.SizeLimitedLongCache;

import java.sql.SQLException;

/**
 * Storage wrapper that caches fixed-size blocks of its delegate.
 *
 */
class  BlockCachedFile extends DelegatingStorage {
	private SizeLimitedLongCache blockCache;
	private int blockSize;
	/**
	 * Stays -1 until the first seek, and read and write use it without checking.
	 */
	private long position = -1L;
	private byte[] blockBuffer;
	/**
	 * Instantiates a new block cached file.
	 *
	 * @param stream the stream
	 * @param blockSize the block size
	 * @throws SQLException the SQL exception
	 */
	public BlockCachedFile(AbstractLobStream stream, int blockSize) throws SQLException {
		this(stream, blockSize, 512);
	}

	/**
	 * Instantiates a new block cached file.
	 *
	 * @param delegate the delegate
	 * @param blockSize the block size
	 * @param cacheCount the cache count
	 * @throws SQLException the SQL exception
	 */
	public BlockCachedFile(AbstractLobStream delegate, int blockSize, int cacheCount) throws SQLException {
		super(delegate);
		blockCache = new SizeLimitedLongCache(cacheCount * 4 / 3, cacheCount);
		this.blockSize = blockSize;
		blockBuffer = new byte[blockSize];
	}
	
	/**
	 * Flush.
	 *
	 * @throws SQLException the SQL exception
	 */
	@Override
	protected void flush() throws SQLException {
		super.flush();
		blockCache.clear();
	}

	@Override
	public void writePair(long offset, byte[] bs, byte[] bs2) throws SQLException {
		acquire(offset);
		try {
			seek(offset);
			// The two arrays are joined in the shared blockBuffer so the delegate gets one write.
			// This happens only while the region is acquired.
			if ((bs.length + bs2.length) <= blockSize) {
				System.arraycopy(bs, 0, blockBuffer, 0, bs.length);
				System.arraycopy(bs2, 0, blockBuffer, bs.length, bs2.length);
				write(blockBuffer, 0, bs.length + bs2.length);
			}
			else {
				write(bs, 0, bs.length);
				write(bs2, 0, bs2.length);
			}
		}
		finally {
			release();
		}
	}
	
	@Override
	public void seek(long pos) throws SQLException {
		// This only records the position; the delegate is positioned when reading or writing.
		this.position = pos;
	}

	@Override
	public int read(byte[] bs, int off, int len) throws SQLException {
		int rc = readBlocks(position, bs, off, len);
		if (rc > 0)
			position += rc;
		return rc;
	}

	@Override
	public void write(byte[] bs, int off, int len) throws SQLException {
		int posOffset = off;
		int written = 0;
		// pos2 is the start of the block holding position. For example, with blockSize 512 and
		// position 1000, pos2 is 512, so up to 24 bytes finish that block.
		long pos2 = position / blockSize * blockSize;
		if (pos2 != position) {
			int bytesToCopy = blockSize - (int) (position - pos2);
			if (bytesToCopy > len) {
				bytesToCopy = len;
			}
			int blockNumber = (int)(pos2 / blockSize);
			byte[] bs2 = (byte[]) blockCache.get(blockNumber);
			// Blocks already cached are patched in place so later reads see the new bytes; a
			// partial block that isn't cached is not added.
			if (bs2 != null) {
				System.arraycopy(bs, posOffset, bs2, (int) (position - pos2), bytesToCopy);
			}
			written += bytesToCopy;
			posOffset += bytesToCopy;
			pos2 += blockSize;
		}

		while (written < len) {
			int bytes = blockSize;
			if (bytes > len - written) {
				bytes = len - written;
			}
			int blockNumber = (int)(pos2 / blockSize);
			byte[] bs2 = (byte[]) blockCache.get(blockNumber);
			if (bs2 != null) {
				System.arraycopy(bs, posOffset, bs2, 0, bytes);
			}
			else if (bytes == blockSize && blockCache.getCount() < 50) {
				bs2 = new byte[blockSize];
				System.arraycopy(bs, posOffset, bs2, 0, bytes);
				blockCache.put(blockNumber, bs2);	
			}
			written += bytes;
			posOffset += bytes;
			pos2 += blockSize;
		}
		
		// The whole range is written through to the delegate; the cache never holds unwritten
		// data.
		delegate.seek(position);
		delegate.write(bs, off, len);
		position += len;		
	}

	/**
	 * Sets the length.
	 *
	 * @param newLength the new length
	 * @throws SQLException the SQL exception
	 */
	@Override
	protected void setLength(long newLength) throws SQLException {
		// Cached blocks past the new length would otherwise be returned by later reads.
		blockCache.clear();
		super.setLength(newLength);
	}

	/**
	 * read blocks.
	 *
	 * @param pos the pos
	 * @param buf the buff
	 * @param off the off
	 * @param len the len
	 * @return the number of bytes read, or -1 at the end of the data
	 * @throws SQLException Signals that an SQL exception has occurred.
	 */
    private int readBlocks(long pos, byte[] buf, int off, int len) throws SQLException {
        long blockStart = pos / blockSize * blockSize;
        int blockNumber = (int)(pos / blockSize);
        byte[] block = (byte[]) blockCache.get(blockNumber);
        boolean isFullBlock = true;
        int rc;
        if (block == null) {
            block = new byte[blockSize];
            delegate.seek(blockStart);
            rc = delegate.read(block, 0, blockSize);
            // Only full blocks are cached, so a short block at the end of the data is reread after
            // appends.
            if (rc == blockSize) {
                blockCache.put(blockNumber, block);
            } else if (rc < 0) {
                return -1;
            } else {
                isFullBlock = false;
            }
        } else {
            rc = blockSize;
        }
        // This converts bytes in the block into bytes available from pos. For example, with
        // blockSize 512, pos 700 and a full block, 512 + 512 - 700 gives 324.
        rc = (int)(blockStart + rc - pos);
        if (rc < 0)
            return -1; // pos is past the end of the data
        rc = rc >= len ? len : rc;
        System.arraycopy(block, (int)(pos - blockStart), buf, off, rc);
        // Reading continues into the next block only after a full block; a short block marks the
        // end of the data.
        if (rc < len && isFullBlock) {
            int rc2 = readBlocks(pos + rc, buf, off + rc, len - rc);
            if (rc2 > 0) {
                rc += rc2;
            }
        }
        return rc;
    }
}
