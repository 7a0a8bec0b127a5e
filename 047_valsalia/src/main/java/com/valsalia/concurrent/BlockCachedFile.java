package com.valsalia.concurrent;

import java.sql.SQLException;

import com.valsalia.global.BoundedCache;

/**
 * Caches whole blocks keyed by int block index. The position lives here, and the base file is
 * seeked on each access.
 */
class BlockCachedFile extends FileWrapper { 
	private BoundedCache blockCache;//<Integer, byte[]>
	private int blockSize;
	private long position = -1;
	private byte[] blockBuffer;

	public BlockCachedFile(ConcurrentFile raf, int pageSize)
			throws SQLException {
		this(raf, pageSize, 350);
	}
	
	public BlockCachedFile(ConcurrentFile raf, int pageSize, int count )
			throws SQLException {
		super(raf);
		// For the default count of 350 this is BoundedCache(466, 350).
		this.blockCache = new BoundedCache(count*4/3, count);

		this.blockSize = pageSize;
		// One shared scratch block used by writeHeaderAndBody while the semaphore is held.
		this.blockBuffer = new byte[pageSize];
	}

	@Override
	protected void closeResources() throws SQLException{
		super.closeResources() ;
		blockCache.clear();
	}

	/*
	 * Writes a header followed by a body at the given offset, in one write
	 * when both fit into a single block.
	 */
	@Override
	public void writeHeaderAndBody(long pageStartOffset,byte[] headBuffer,byte[] pageBuffer) throws SQLException {
		// The semaphore covers the seek and the writes so position and blockBuffer are not
		// interleaved with another caller.
		acquireSemaphore();
		try {			
			seekTo(pageStartOffset);
			if (headBuffer.length + pageBuffer.length <= blockSize) { // single page write
				System.arraycopy(headBuffer, 0, blockBuffer, 0, headBuffer.length);
				System.arraycopy(pageBuffer, 0, blockBuffer, headBuffer.length, pageBuffer.length);
				writeBytes(blockBuffer, 0, headBuffer.length + pageBuffer.length);
			} else { // separate multiple pages
				writeBytes(headBuffer, 0, headBuffer.length);
				// Each writeBytes advances position, so the body follows the header directly.
				writeBytes(pageBuffer, 0, pageBuffer.length);
			}
		} finally {
			releaseSemaphore();
		}
	}

	@Override
	public void seekTo(long pos) throws SQLException {
		// This only records the position; the base file is seeked when data actually moves.
		this.position = pos;
	}

	@Override
	public int readBytes(byte[] arrayBuffer, int offset, int readSize) throws SQLException {
		int readBytes = readThroughCache(this.position, arrayBuffer, offset, readSize);
		if (readBytes > 0)
			this.position += readBytes;
		return readBytes;
	}

	@Override
	public void writeBytes(byte[] buf, int offset, int writeSize)throws SQLException {
        // Find first block that buffer contents begin with.
        long blockStart = (position / (long)blockSize) * (long)blockSize;
        int bufOffset = offset;
        int writed = 0;

        // Before update actual file, update all cached blocks.
        // Update buffered page.
        if (blockStart != position) {
            // not starting on a block boundary, e.g. at 512 while blockSize is 1024
            int len = blockSize - (int)(position - blockStart);
            if (len > writeSize)
                len = writeSize;

            //see if our block is buffered.
    	    byte[] blk = (byte[])blockCache.get( (int) (blockStart/blockSize)); // retrieve cached data block
            if (blk != null) {
                System.arraycopy(buf, bufOffset, blk, (int) (position - blockStart), len);
            }
            // The head counts as handled even when its block is not cached, so the loop starts at
            // the next boundary.
            writed += len;
            bufOffset += len;
            blockStart += blockSize;
        }

        //update subsequent cache 
        for (; writed < writeSize; blockStart += (long)blockSize) {
                int noWriteSize = blockSize;
                if (noWriteSize > writeSize - writed) {
                	noWriteSize = writeSize - writed;
                }

                byte[] blk = (byte[])blockCache.get( (int) (blockStart/blockSize)); // retrieve cached data block
                if (blk != null) {
                    System.arraycopy(buf, bufOffset, blk, 0, noWriteSize);
                } else {
                    // Cache only whole blocks, and only while the cache holds fewer than 50 entries.
                    if ((noWriteSize == blockSize) && (blockCache.size() < 50)) {
                    	blk = new byte[ blockSize]; 
                        System.arraycopy(buf, bufOffset, blk, 0, noWriteSize);
                        blockCache.put( (int) (blockStart/blockSize), blk);
                    }
                }
                writed+=noWriteSize;
                bufOffset += noWriteSize;
        }
		// The cache is updated first, then the whole buffer goes to the base file in one write at
		// the original position.
		baseFile.seekTo(position);
		baseFile.writeBytes(buf, offset, writeSize);// Update the real raf file.
		position += writeSize;
	}

	@Override
	protected void setLength(long newLength) throws SQLException {
		// The cache is cleared before truncation so no block past the new length is served.
		blockCache.clear();
		super.setLength(newLength);
	}

	/**
	 * Reads through the block cache. Missing blocks are read from the
	 * underlying file and cached when complete; the read continues into the
	 * following block while whole blocks are available.
	 */
	private int readThroughCache(long pos, byte[] arrayBuffer, int offset, int readSize) throws SQLException {
		// Example: pos 5000, blockSize 1024 gives start 4096 and key 4.
		long cacheBlkStartPos =(pos/blockSize)* blockSize;		
		boolean insertRequired = true;
		byte[] blk = (byte[])blockCache.get((int) (cacheBlkStartPos/blockSize)); // retrieve cached data block
		int cachedAvailableBlockSize;
		if (blk == null) 
		{ //Cache miss: read the block from the underlying file.
			blk =  new byte[blockSize]; 
			this.baseFile.seekTo(cacheBlkStartPos);
			cachedAvailableBlockSize = this.baseFile.readBytes(blk, 0, blockSize);
			
			// Only full blocks are cached. A short read means the block reaches end of file.
			if (cachedAvailableBlockSize == blockSize) {
				blockCache.put( (int) (cacheBlkStartPos/blockSize), blk); //  cache blocks into memory; 
			} else if (cachedAvailableBlockSize < 0) {
				return -1; // end of file
			} else {
				// partial block at the end of the file, not cached
				insertRequired = false;
			}
		} else {
			cachedAvailableBlockSize = blockSize;
		}

		// Actual position & size to retrieve.  
		int sizeRemovedFromBlock = (int)(cacheBlkStartPos + cachedAvailableBlockSize - pos);
		if (sizeRemovedFromBlock < 0) return -1; // position is past end of file
		if (sizeRemovedFromBlock >= readSize) sizeRemovedFromBlock = readSize;

		System.arraycopy(blk, (int)(pos - cacheBlkStartPos), arrayBuffer, offset,	sizeRemovedFromBlock);

		// Continue only after a full block; a short block means the file has ended.
		if ((sizeRemovedFromBlock < readSize) && insertRequired) {
			int needed = readThroughCache(pos + sizeRemovedFromBlock, 
					arrayBuffer, 
					offset + sizeRemovedFromBlock, 
					readSize - sizeRemovedFromBlock); // continue with the next block
			// A negative result from the next block (end of file) is ignored, and the bytes
			// already copied are returned.
			if (needed > 0)
				sizeRemovedFromBlock += needed; // fetch more
		}

		return sizeRemovedFromBlock;
	}

}
