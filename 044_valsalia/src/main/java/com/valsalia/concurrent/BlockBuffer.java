package com.valsalia.concurrent;

import com.valsalia.global.ArrayUtil;

import java.io.File;
import java.sql.SQLException;

/**
 * A bufferring array of fixed-size data blocks. This class allows to write blocks by improving performance
 * through using a large memory block.
 */
public class BlockBuffer {
	private TempFileStore cache = null;
	/**
	 * Size of each block.
	 */
	private int blockSize;
	/**
	 * The memory buffer.
	 */
	private byte[] buffer;
	/**
	 * Maximum capacity in the number of blocks this object may contain before the actual data are stored on the 
	 * temporary file.
	 */
	private int bufferLimit;

	private File file;

	/**
	 * Number of blocks contained.
	 */
	protected transient int count;

	/**
	 * Number of bytes contained in the buffer.
	 */
	private int bufferPos = 0;
	/**
	 * Tells if any data is written after last flushing.
	 */
	private boolean dirty = false;
	/**
	 * Block index of the 1st block of the buffer.
	 */
	private int blockIndex = 0; 

	/**
	 * Returns the number of blocks contained in this object.
	 * @return Number of blocks contained in this object.
	 */
	public int getCount() {
		return count;
	}

	/**
	 * Copies only the block size, temp file and buffer limit; the new object starts empty with its
	 * own buffer and no cache.
	 */
	public BlockBuffer(BlockBuffer ba) {
		this(ba.blockSize, ba.file, ba.bufferLimit);
	}

	/**
	 * Contructs a new block buffer.
	 * @param blockSize block size in bytes
	 * @param tempFile file to be used as temporary cache file
	 * @param bufferLimit number of blocks held in memory
	 */
	public BlockBuffer(int blockSize, File tempFile, int bufferLimit) {
		this.blockSize = blockSize;
		this.file = tempFile;
		this.bufferLimit = bufferLimit;
		// The buffer holds bufferLimit whole blocks, e.g. blockSize 512 and bufferLimit 8 give
		// 4096 bytes.
		buffer = new byte[blockSize * bufferLimit];
	}

	/**
	 * Writes one block of data into this object.
	 * @param value the content of the block. 
	 * @throws SQLException If failed to write data on temporary file.
	 */
	public void write(byte[] value)throws SQLException {
		appendBlock(value, 0);
	}

	/**
	 * Adds a block into memory buffer,flush the buffer to disk if necessary.
	 * @param value the array containing the data to be added.
	 * @param offset the offset of the block to be added.
	 * @throws SQLException If failed to write data at specified file offset.
	 */
	private void appendBlock(byte[] value, int offset)throws SQLException {
		if (bufferPos == buffer.length) {
			//buffer full, flush it to disk.
			flushBlock();
			bufferPos = 0;//empty the buffer
			// The next window starts at the block count, so its flush lands right after the
			// previous one. E.g. blockSize 512, bufferLimit 4: after four blocks the bytes 0..2047
			// are written and the next window is written from offset 2048.
			blockIndex = count; 
		}
		System.arraycopy(value, offset, buffer, bufferPos, blockSize);
		bufferPos+=blockSize;
		dirty = true;
		count++;
	}

	/**
	 * Flush the buffer to disk.
	 * @throws SQLException If failed to write data at specified file offset.
	 */
	private void flushBlock()throws SQLException {
		if (dirty) {
			if (cache == null){				
				cache = new TempFileStore(file);
			}
			// Only the filled part of the window is written, at the file position of its first
			// block.
			cache.writeAt(blockIndex * blockSize, buffer, 0, bufferPos);
			dirty = false;
		}
	}

	/**
	 * Read the data of a specified block.
	 * @param blockNo Index of the physical block in this block buffer.
	 * @param dest Store data here.
	 * @throws SQLException If failed to load data at specified file offset.
	 */
	public void readBlock(int blockNo, byte[] dest)throws SQLException {
		readInto(blockNo, 0, dest, 0, dest.length);
	}

	/**
	 * Transfer data from specified range of a block into byte array, the length of data must on equal or smaller 
	 * than a single block size.
	 * @param blockNo Index of the physical block.
	 * @param start Start offset within the block.
	 * @param to Store block data here.
	 * @param off Destination array offset.
	 * @param len Length of the data to move.
	 * @throws SQLException If failed to load data at specified file offset.
	 */
	private void readInto(int blockNo, int start, byte[] to, int off,int len) throws SQLException{
		// Until the first flush every block is still in memory, so blockNo addresses the buffer
		// directly.
		if (cache == null){
			System.arraycopy(buffer, blockNo * blockSize + start, to, off, len);
		}
		else{
			// Pending blocks go to the file first, because the reload below overwrites the buffer.
			flushBlock();
			// blockNo is not in current buffer
			if (blockIndex> blockNo || blockIndex+ bufferPos / blockSize <= blockNo) {
				bufferPos = cache.readAt(blockNo * blockSize, buffer, 0, buffer.length);
				blockIndex = blockNo;
			}

			// Converts to an offset inside the current window, e.g. blockIndex 4, blockNo 6,
			// blockSize 512 adds 1024.
			start+=(blockNo - blockIndex) * blockSize;
			System.arraycopy(buffer, start, to, off, len);
		}
	}

	/**
	 * Release temporary resources.
	 */
	protected void finalize() {
		close();
	}

	/**
	 * Closes this object and removes resources held by it.
	 */
	public void close() {
		if (cache != null) {
			cache.release();
			cache = null;
			file = null;
		}
		// After close any write or read fails with a NullPointerException on the buffer.
		buffer = null;
	}

	/**
	 * Removes all data from this object without changing the block size.
	 */
	public void reset() {
		if (cache != null) {
			cache.release();
			cache = null;
		}
		ArrayUtil.clear(buffer);
		count = 0;
		bufferPos = 0;
		dirty = false;
		blockIndex = 0; 
	}
}
