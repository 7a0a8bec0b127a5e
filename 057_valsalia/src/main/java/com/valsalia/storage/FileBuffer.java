/*
 * Write-back buffer for a growable byte sequence: one window of positions bufferStart to bufferEnd
 * (inclusive) is kept in an array, and a TempFileStore is created only when bytes must leave the
 * window. Writes that fall inside or just after the dirty window are merged in memory; any other
 * write flushes first. With no spill store, reads are answered only from the window; once one
 * exists, reads flush and reload the aligned block holding the position. bufferStart and bufferEnd
 * both -1 mean no window.
 */
package com.valsalia.storage;

import java.io.File;
import java.sql.SQLException;

public class FileBuffer
{

	/**
	 * Passed to the TempFileStore constructor when the spill store is created.
	 */
	private File file; 

	//only when the buffer is not sufficient, it's new
	private TempFileStore backingFile = null;

	private byte[] buffer;

	/**
	 * The window may begin partway into the array after setBuffer; every array index adds this
	 * offset.
	 */
	private int bufferOffset;

	/**
	 * Window capacity, and also the alignment used when a block is reloaded from the spill store.
	 */
	private int bufferLimit;

	/**
	 * A write larger than the window grows the array only while its length is below maxSize -
	 * 8192.
	 */
	private int maxSize;

	/**
	 * True when the window holds bytes not yet written to the spill store.
	 */
	private boolean dirty; 

	private long bufferStart; 

	private long bufferEnd; 

	public FileBuffer(File backingFile)
	{
		dirty = false;

		bufferStart = -1L;
		bufferEnd = -1L;
		file = backingFile;
	}

	/**
	 * Window of 4096 bytes.
	 */
	public FileBuffer(File backingFile, int maxSize1)
	{
		this(backingFile);
		bufferStart = bufferEnd = -1L;
		buffer = new byte[4096];
		bufferLimit = buffer.length;
		maxSize = maxSize1;
		bufferOffset = 0;
	}

	/**
	 * Flushes first so pending bytes in the old array are written before it is replaced.
	 */
	public void setBuffer(byte buf[], int ofs, int length) throws SQLException
	{
		flush();
		bufferStart = bufferEnd = -1L;
		buffer = buf;
		bufferOffset = ofs;
		bufferLimit = length;
	}

	protected void finalize()
	{
		release();
	}

	/**
	 * Deletes the spill store through cleanup and drops the array; the object cannot be used
	 * afterwards.
	 */
	public void release()
	{
		if(backingFile != null)
		{
			backingFile.cleanup();
			backingFile = null;
		}
		file = null;
		buffer = null;
	}

	public void flush() throws SQLException
	{
		if(dirty)
		{
			if(backingFile == null)
				backingFile = new TempFileStore(file);
			// Inclusive range, so a window of 100 to 149 writes 50 bytes at position 100.
			int bufLength = (int)((bufferEnd - bufferStart) + 1L);
			backingFile.write(bufferStart, buffer, bufferOffset, bufLength);
			dirty = false;
		}
	}

	public long length() throws SQLException
	{
		long length = 0L;
		if(backingFile != null)
			length = backingFile.length();
		if(dirty && bufferEnd + 1L > length)
			length = bufferEnd + 1L;
		return length;
	}

	/**
	 * Below the window capacity, a dirty window is clipped and any spill store truncated; a window
	 * of 0 to 99 with newLength 40 ends at 39. Otherwise it flushes and truncates a spill store,
	 * creating one if needed.
	 */
	public void setLength(long newLength) throws SQLException
	{
		if(newLength < (long)bufferLimit)
		{
			// Shrinking below the window size truncates the spill file as well as the window.
			if(dirty && bufferEnd + 1L > newLength)
				bufferEnd = newLength - 1L;
			if(backingFile != null)
			{
				backingFile.truncate(newLength);
			}
		} else
		{
			flush();
			if(backingFile == null)
				backingFile = new TempFileStore(file);
			backingFile.truncate(newLength);
		}
	}

	public void write(long pos, byte buf[], int ofs, int length)throws SQLException
	{
		// Merges when pos is inside the window or directly after it and the result still fits; a
		// window of 0 to 99 with capacity 4096 takes 50 bytes at 100 and then ends at 149.
		if(dirty)
			if(pos >= bufferStart && pos <= bufferEnd + 1L
			   && bufferLimit >= (int)(pos - bufferStart) + length)
			{
				//larger enough, but keep dirty until next, bufferStart not change
				System.arraycopy(buf, ofs, buffer, bufferOffset + (int)(pos - bufferStart), length);
				if(pos + length - 1L > bufferEnd)
					bufferEnd = pos + length - 1L;
				return;
			} else
			{
				flush();
			}
		if(length > bufferLimit && length < maxSize - 8192)
		{
			// A 10000-byte write with maxSize 8388608 grows the array to room for 18192 bytes.
			buffer = com.valsalia.global.ArrayUtil.grow(buffer, 0, bufferLimit, (length+8192));
			bufferLimit = buffer.length;
		}
		if(length <= bufferLimit)
		{
			System.arraycopy(buf, ofs, buffer, bufferOffset, length);
			dirty = true;
			bufferStart = pos;
			bufferEnd = (bufferStart + length) - 1L;
		} else
		{
			if(backingFile == null)
				backingFile = new TempFileStore(file);
			backingFile.write(pos, buf, ofs, length);
			// A write that went straight to the spill store and overlaps the clean window makes
			// that window stale, so it is discarded.
			if(pos <= bufferEnd && pos + length > bufferStart)
			{
				bufferEnd = -1L;
				bufferStart = -1L;
			}
		}
	}

	/**
	 * Returns the bytes copied, or -1 when pos has no data. A read past the window end recurses at
	 * bufferEnd + 1, which reloads the next block from the spill store if there is one, or else
	 * returns -1 and leaves only the window's bytes.
	 */
	public int read(long pos, byte buf[], int ofs, int length)throws SQLException
	{
		int DEFAULT_Data = -1;
		if(backingFile == null)
		{
			if(pos < bufferStart || pos > bufferEnd)
				return DEFAULT_Data;
		} else
		{
			flush();
			if(pos < bufferStart || pos > bufferEnd)
			{
				// Aligns down to a multiple of bufferLimit; with 4096, pos 5000 reloads from 4096.
				long docbase = (pos / bufferLimit) * bufferLimit;
				int count = backingFile.read(docbase, buffer, bufferOffset, bufferLimit);
				bufferStart = docbase;
				bufferEnd = (bufferStart + count) - 1L;
				if(pos < bufferStart || pos > bufferEnd)
					return DEFAULT_Data;
			}
		}
		int count = ((int)(bufferEnd - pos) + 1);
		if(count >= length)
		{
			System.arraycopy(buffer, bufferOffset + (int)(pos - bufferStart), buf, ofs, length);
			return length;
		}
		System.arraycopy(buffer, bufferOffset + (int)(pos - bufferStart), buf, ofs, count);
		int subcount = read(bufferEnd + 1L, buf, ofs + count, length - count);
		if(subcount > 0)
			count += subcount;
		return count;
	}

	/**
	 * Flushes, then preloads the aligned block containing newPos when a spill store exists and
	 * newPos is outside the window.
	 */
	public void seek(long newPos) throws SQLException
	{
		if(dirty)
			flush();
		if(backingFile != null && (newPos < bufferStart || newPos > bufferEnd))
		{
			long docbase = (newPos /bufferLimit) * bufferLimit;
			int count = backingFile.read(docbase, buffer, bufferOffset, bufferLimit);
			bufferStart = docbase;
			bufferEnd = (bufferStart + count) - 1L;
		}
	}

}
