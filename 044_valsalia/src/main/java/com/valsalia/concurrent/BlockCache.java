package com.valsalia.concurrent;

import java.io.File;
import java.sql.SQLException;

/**
 * A data buffer that keeps part of a file's data in memory, backed by a temporary file.
 */
public class BlockCache {
	/**
	 * The temp file is used to store data out of memory.
	 */
	private TempFileStore backingCache = null;
	
	/**
	 * The array holding file data in memory.
	 */	
	private byte[] buffer;
	/**
	 * The offset of the array being used.
	 */	
	private int bufferOffset;
	/**
	 * The size of the array being used.
	 */	
	private int blockSize;
	
	/**
	 * Tells if any data of <code>buffer</code> has been updated.
	 */	
	private boolean dirty = false;
	/**
	 * Offset of the 1st byte in this object.
	 */	
	private long bufferStart = -1;
	/**
	 * Offset of the last byte in this object.
	 */	
	private long bufferEnd = -1;
	/**
	 * The temporary file to be used when buffer does not have enough memory.
	 */	
	private File file;
	
	public BlockCache(File tempFile) {
		this.file = tempFile;
	}

	/**
	 * Sets the memory block this object can hold. 
	 * @param buffer the memory block to store data.
	 * @param off start offset of the block. 
	 * @param size length of the array.
	 * @throws SQLException If failed to write buffered data to the temporary file.
	 */
	public void setBuffer(byte[] buffer, int off, int size)throws SQLException {
		
		//Write out whatever we have in memory for the current buffer
		flush();
		// The new array does not hold the old range, so the window is emptied. -1/-1 marks no
		// data.
		bufferStart = -1;
		bufferEnd = -1;
		
		this.buffer = buffer;
		bufferOffset = off;
		blockSize = size;		
	}

	/**
	 * Close reference to resources held by this object.
	 */
	protected void finalize(){
		close();
	}
	
	/**
	 * Free all resources held by this object.
	 */
	public void close(){
		if (backingCache != null) {
			backingCache.release();
			backingCache = null;
		}
		file = null;
		buffer = null;		
	}
	
	/**
	 * Write out data in memory buffer.
	 * @throws SQLException If failed to write data on temporary file.
	 */
	public void flush()throws SQLException {
		if (dirty) {
			if (backingCache == null){				
				backingCache = new TempFileStore(file);
			}
			// bufferEnd is inclusive, e.g. start 100 and end 149 write 50 bytes.
			backingCache.writeAt(bufferStart, buffer, bufferOffset, (int) (bufferEnd - bufferStart) + 1);
			dirty = false;
		}
	}
	
	/**
	 * The file length. This value is up-to-date as in memory updates have taken effect.
	 * @return file length
	 * @throws SQLException If failed to obtain file length from temp file.
	 */
	public long getLength()throws SQLException {
		long length = 0;
		if (backingCache != null) {
			length = backingCache.length();
		}
		// Unflushed data may reach past the temp file, e.g. a file of 100 bytes and a dirty window
		// ending at 149 give 150.
		if (dirty&& bufferEnd + 1 > length) {
			length = bufferEnd + 1;
		}
		return length;
	}

	/**
	 * Writes data to a specified location. 
	 * @param fileaddr where data start from. 
	 * @param value The data to be written.
	 * @param offset offset of the data in <em>value</em>. 
	 * @param size amount of data's length.
	 * @throws SQLException If failed to write data at specified file offset. 
	 */
	public void write(long fileaddr, byte[] value, int offset, int size) throws SQLException{
		if (dirty) {
			// Writes are merged into the window when they start inside it or right after its end
			// and still fit the block. E.g. bufferStart 1000, blockSize 512: a write of 100 bytes
			// at 1400 fits, since 400 + 100 = 500.
			if (fileaddr >= bufferStart
					&& fileaddr <= bufferEnd + 1
					&& blockSize >= (int) (fileaddr - bufferStart) + size) {

				System.arraycopy(value, offset, buffer, bufferOffset + (int) (fileaddr - bufferStart),size);
				if (fileaddr + size - 1 > bufferEnd) {
					bufferEnd = fileaddr + size - 1;
				}
				return;
			} else {
				flush();
			}
		}
		// A buffered write starts the window at its own address, not at a block boundary.
		if (size <= blockSize) {
			System.arraycopy(value, offset, buffer, bufferOffset, size);
			dirty = true;
			bufferStart = fileaddr;
			bufferEnd = bufferStart + size - 1;
		} else {
			// too large for the buffer: write it straight to the temporary file
			if (backingCache == null){
				backingCache = new TempFileStore(file);
			}
			// Writes larger than one block go straight to the temp file.
			backingCache.writeAt(fileaddr, value, offset, size);
			// drop the buffered range if the write overlaps it
			if (fileaddr <= bufferEnd && fileaddr + size > bufferStart) {
				bufferStart = bufferEnd = -1;
			}
		}
	}

	/**
	 * Transfers a read-only data region into memory.
	 * @param fileaddr The location to read start from
	 * @param dest buffer where data will be read into.
	 * @param offset Offset of <em>dest</em> where data should be put
	 * @param size Number of bytes to read. 
	 * @return Number of bytes read or -1 if reached end of file.
	 * @throws SQLException If failed to load data at specified file offset.
	 */
	public int read(long fileaddr, byte[] dest, int offset, int size) throws SQLException{
		// With no temp file only the window holds data, so any address outside it reads as end of
		// data.
		if (backingCache == null) {
			if (fileaddr < bufferStart|| fileaddr > bufferEnd)
				return -1;
		} else {
			// The window is flushed before the buffer is refilled below, so pending bytes are not
			// lost.
			flush();
			// read a whole block
			if (fileaddr < bufferStart|| fileaddr > bufferEnd) {			
				// Replace current data in memory with data from the file
				long usize = fileaddr / blockSize*blockSize;
				int  bufSize = backingCache.readAt(usize, buffer, bufferOffset, blockSize);
	
				// Remember what we have read into our buffer
				bufferStart = usize;
				bufferEnd = usize + bufSize - 1;
				// A short read that still misses the address means it lies past the end of the
				// temp file.
				if (fileaddr < bufferStart|| fileaddr > bufferEnd)
					return -1;
			}
		}

		// Bytes available from fileaddr through the inclusive window end.
		int nmb = (int) (bufferEnd - fileaddr) + 1;

		if (nmb >= size) {
			// We can copy all that has been asked for
			System.arraycopy(buffer, bufferOffset + (int) (fileaddr-bufferStart), dest, offset, size);
			return size;
		} else {
			System.arraycopy(buffer, bufferOffset + (int) (fileaddr-bufferStart), dest, offset, nmb);
			// The rest is read from just after the window. A -1 there leaves the partial count as
			// the result.
			int more = read(bufferEnd + 1, dest, offset + nmb, size - nmb);
			if (more > 0) {
				nmb += more;
			}
			return nmb;
		}
	}

	/**
	 * Ensures data at a specified location is in memory.
	 * @param fileaddr the address in DB where to load data from. 
	 * @throws SQLException If failed to read data at specified file offset.
	 */
	public void ensureLoaded(long fileaddr) throws SQLException{
		if (dirty)
			flush();
		
		// read a whole block
		if (fileaddr < bufferStart|| fileaddr > bufferEnd) {
			// Replace current data in memory with data from the file
			long usize = fileaddr / blockSize*blockSize;
			
			int  bufSize = backingCache.readAt(usize, buffer, bufferOffset, blockSize);

			// Remember what we have read into our buffer
			bufferStart = usize;
			bufferEnd = usize + bufSize - 1;
		}
	}
}
