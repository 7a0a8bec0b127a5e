/*
 * Keeps one page-aligned block of the wrapped file in memory and tracks its own position, so
 * seekTo does no I/O. Reads are served from that block and refill it on a miss. Writes always go
 * to the wrapped file first, then either patch the block or empty it.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

// Buffers the most recently accessed block to speed up small reads and writes.
public class BufferedFile extends FileWrapper {
	private byte[] buffer;
	private int bufferSize;
	/**
	 * File offset of the buffered block; bufferValid counts how many of its bytes are meaningful,
	 * and 0 means the buffer is empty.
	 */
	private long bufferStart = 0;
	private int bufferValid = 0;
	private long position = 0;

	public BufferedFile(ConcurrentFile file, int pageSize) throws SQLException {
		super(file);
		this.bufferSize = pageSize;
		this.buffer = new byte[this.bufferSize];
	}
	@Override
	public void seekTo(long pos) throws SQLException {
		this.position = pos;
	}
	@Override
	public int readBytes(byte[] arrayBuffer, int offset, int readSize) throws SQLException {
		int readBytes = readThroughBuffer(this.position, arrayBuffer, offset, readSize);
		if (readBytes > 0) this.position += readBytes;
		return readBytes;
	}
	@Override
	public void writeBytes(byte[] buf, int offset, int writeSize)throws SQLException {
		writeThroughBuffer(this.position, buf, offset, writeSize);
		position += writeSize; 
	}

	@Override
	protected void setLength(long newLength) throws SQLException {
		if (bufferStart>=newLength) {
			bufferStart = 0;
			bufferValid = 0;
		} else if (bufferStart + bufferValid > newLength) {
			bufferValid = (int) (newLength - bufferStart);
		}
		super.setLength(newLength);
	}

	private int readThroughBuffer(long pos, byte[] arrayBuffer, int offset, int readSize) throws SQLException {
		long diff = pos - this.bufferStart;
		// An offset outside int range becomes -1, which the checks below treat as outside the
		// buffer.
		int bufferOffset = (diff < Integer.MIN_VALUE || diff > Integer.MAX_VALUE) ? -1 : (int) diff;
		boolean cachable = true;
		// Two kinds of read go straight to the wrapped file and leave the buffer untouched: reads
		// larger than a page, and reads at offset 0 while the buffer holds a later block.
		if ((pos == 0 && bufferOffset < 0) || readSize > bufferSize) {
			this.baseFile.seekTo(pos);
			return this.baseFile.readBytes(arrayBuffer, offset, readSize);
		}
		if (bufferOffset < 0 || bufferOffset >= bufferValid) {
			// The refill starts at the aligned block start. With a 1024-byte page, pos 2500 loads
			// from 2048 and copies from buffer offset 452.
			long startPos = (pos / bufferSize) * (long)bufferSize;
			this.baseFile.seekTo(startPos);
			this.bufferValid = this.baseFile.readBytes(buffer, 0, bufferSize);
			this.bufferStart = startPos;
			bufferOffset = (int) (pos - this.bufferStart);
			if (bufferValid < 0 || bufferOffset >= bufferValid) return -1;
			// A short block means end of file, so the read is not carried on into a following
			// block.
			if (bufferValid < bufferSize) cachable = false;
		}
		int availableSize = bufferValid - bufferOffset;
		if (availableSize >= readSize) availableSize = readSize;
		System.arraycopy(buffer, bufferOffset, arrayBuffer, offset, availableSize);
		if ((availableSize < readSize) && cachable) {
			int needed = readThroughBuffer(bufferStart + bufferValid, arrayBuffer, offset + availableSize, readSize - availableSize);
			if (needed > 0) availableSize += needed;
		}
		return availableSize;
	}

	private void writeThroughBuffer(long pos, byte[] arrayBuffer, int offset, int writeSize) throws SQLException {
		this.baseFile.seekTo(pos);
		this.baseFile.writeBytes(arrayBuffer, offset, writeSize);
		long diff = pos - bufferStart;
		int bufferOffset = (diff < Integer.MIN_VALUE || diff > Integer.MAX_VALUE) ? -1 : (int) diff;
		// The buffer is patched only when the write starts inside or just after its valid bytes
		// and ends within the page; otherwise it is emptied. Example: with bufferValid 100, a
		// 50-byte write at offset 100 leaves bufferValid at 150.
		if (bufferOffset < 0 || bufferOffset > bufferValid || bufferSize < (bufferOffset + writeSize)) {
			this.bufferStart = 0;
			this.bufferValid = 0;
			return;
		}
		System.arraycopy(arrayBuffer, offset, buffer, bufferOffset, writeSize);
		if ((bufferOffset + writeSize) > bufferValid)
			bufferValid = bufferOffset + writeSize;
	}
}
