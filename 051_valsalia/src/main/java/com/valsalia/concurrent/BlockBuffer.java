/*
 * Collects fixed-size blocks in an in-memory array that holds blockCount blocks, and writes that
 * array to a BlockFile, created on the first flush, once it is full. Each write appends one block
 * and bumps writeCount, which is also the block number the next write will get. Reads come
 * straight from memory until a file exists; after that they flush and reload a window starting at
 * the requested block. reset empties the buffer for reuse, while close drops it.
 */
package com.valsalia.concurrent;

import java.io.File;
import java.sql.SQLException;

public class BlockBuffer {
	
	public int getWriteCount() {
		return writeCount;
	}
	
	/**
	 * Takes only the block size, file and capacity from source, none of its buffered blocks or
	 * counters.
	 */
	public BlockBuffer( BlockBuffer source ) {
		this( source.blockSize, source.file, source.blockCount);
	}
	
	private BlockFile writer = null;
	private File file;
	protected transient int writeCount;
	private int blockSize, blockCount;
	private byte[] buffer;
	private int bufferUsed = 0;
	private boolean dirty = false;
	private int bufferBlock = 0;
	
	public BlockBuffer(int blockSize, File file, int blockCount) {
		this.blockSize = blockSize;
		this.file = file;
		this.blockCount = blockCount;
		buffer = new byte[ blockSize * blockCount];
	}

	public void write(byte[] buffer) throws SQLException {
		writeAt(buffer, 0);
	}
	
	/**
	 * Copies exactly blockSize bytes starting at offset. When the window is full it is written out
	 * first, and the new window starts at block writeCount: with blockCount 4, the fifth write
	 * flushes blocks 0–3 and starts the window at block 4.
	 */
	private void writeAt(byte[] buffer, int offset) throws SQLException {
		if( bufferUsed ==  this.buffer.length) {
			flushBuffer();
			bufferUsed = 0;
			bufferBlock = writeCount;
		}
		System.arraycopy( buffer, offset, this.buffer, bufferUsed, blockSize);
		bufferUsed += blockSize;
		dirty = true;
		writeCount++;
	}
	
	private void flushBuffer() throws SQLException {
		if(dirty) {
			if(writer==null) writer = new BlockFile(file);
			// The file position is bufferBlock*blockSize, computed in int arithmetic.
			writer.write( bufferBlock * blockSize, buffer, 0, bufferUsed);
			dirty = false;
		}
	}
	
	public void readBlock(int blockNo, byte[] buffer) throws SQLException  {
		readAt( blockNo, 0, buffer, 0, buffer.length);
	}
	
	private void readAt(int blockNo, int off1
	    , byte[] buffer, int off2, int nbytes) throws SQLException  {
		// Until the first spill every block still sits in memory at index blockNo*blockSize.
		if(writer==null) {
			System.arraycopy( this.buffer, blockNo*blockSize +off1, buffer, off2, nbytes);
			return;
		}
		flushBuffer();
		// Reloads a full window from blockNo when blockNo lies outside [bufferBlock, bufferBlock +
		// bufferUsed/blockSize). bufferUsed becomes the count that the file read returned.
		if( bufferBlock > blockNo || bufferBlock+bufferUsed/blockSize <= blockNo) {
			bufferUsed = writer.read(blockNo*blockSize, this.buffer, 0, this.buffer.length);
			bufferBlock = blockNo;
		}
		System.arraycopy( this.buffer, (blockNo-bufferBlock)*blockSize
		    +off1, buffer, off2, nbytes);
	}
	protected void finalize() {
		close();
	}
	
	public void close() {
		if(writer!=null) {
			writer.close();
			writer = null;
			file = null;
		}
		buffer = null;
	}
	
	public void reset() {
		if(writer!=null) {
			writer.close();
			writer = null;
		}
		// Zeroes the array in place and restarts block numbering at 0; the array keeps its size.
		com.valsalia.global.ByteArrayCopier.clear( buffer);
		writeCount = 0;
		blockCount = 0;
		bufferUsed = 0;
		dirty = false;
		bufferBlock = 0;
	}

}
