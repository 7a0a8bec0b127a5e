/*
 * Declares a positioned byte store and builds byte, int and line helpers on the subclass's raw
 * read and write. readByte, writeSingleByte and writeIntRaw share one scratch buffer, so one
 * instance's helpers must not run concurrently; LockedFileStore calls them with its permit held.
 */
package com.valsalia.concurrent;

import com.valsalia.util.ByteBuilder;
import com.valsalia.util.ByteUtils;
import java.sql.SQLException;

public abstract class RandomAccessStore
{
    /**
     * Sized for one int and also used for single bytes.
     */
    private byte[] buffer = new byte[4];

	public abstract void setMode(int mode) throws SQLException;

	public abstract void close() throws SQLException;

    public abstract void flush() throws SQLException;

	public abstract boolean lockRange(long start, long length, boolean shared, int timeoutInMilliSecs) throws SQLException;
	
	public abstract LockRegion lockRegion(long start, long length, boolean shared, int timeoutInMilliSecs) throws SQLException;
	
	public final int readAt(long start, byte[] b) throws SQLException
	{
		return readRange(start, b, 0, b.length);
	}
	
	public abstract int readRange(long start, byte[] b, int off, int headLength) throws SQLException;
	
	public abstract void writeParts(long start, byte[] b1, byte[] b2) throws SQLException;

	protected abstract int readRaw(byte[] b, int off, int len) throws SQLException;
	
	protected final byte readByte() throws SQLException
	{
		readRaw(buffer, 0, 1);
		return buffer[0];
	}
	
	public abstract byte readByteAt(long pos) throws SQLException;
	
	// Reads one line into bb and returns the number of bytes consumed, line end included
	public int readLines(long start, ByteBuilder bb) throws SQLException
	{
		int len, index = -1, cnt = 0;
		byte[] b = new byte[512];
		boolean done = false;
		
		// Reads 512-byte chunks from start until a line end is seen or readAt returns a negative
		// count. cnt counts each byte examined, so the terminator is included.
		while ((len = readAt(start, b)) >= 0 && !done)
		{
			start += len;
			for (index = 0; index < len; )
			{
				++cnt;
				if ((b[index] == '\r') || (b[index] == '\n'))
				{
					done = true;
					// A CR followed by LF counts both bytes. If the CR ends a chunk, the next
					// chunk is read to look for the LF. For example, "ab" then CR LF returns 4
					// with "ab" appended.
					if (b[index] == '\r')
					{
						if (++index == len)
						{
							index = 0;
							len = readAt(start, b);
						}
						if ((len > 0) && (b[index] == '\n'))
						    ++cnt;
					}
					break;
				}else
				   bb.appendRange(b, index++, 1);
			}
		}
		
		return cnt;
	}

	/**
	 * Does nothing here; LockedFileStore overrides it.
	 */
	public void setWaitTime(int waitTimeInMilliSecs)
	{
	}
	
	public abstract long getLength() throws SQLException;
	
	public abstract void setLength(long length) throws SQLException;
	
	public abstract LockRegion tryLockRegion(long start, long length, boolean shared) throws SQLException;
	
	protected abstract boolean unlockRegion(long start, long length) throws SQLException;

	public abstract boolean changeMode(int targetMode) throws SQLException;

	public abstract void writeIntAt(long start, int v) throws SQLException;
	
	public abstract void writeInts(long start, int a, int b, int c) throws SQLException;
	
	public abstract void writeIntsAndBytes(long start, int a, int b, byte[] bytes) throws SQLException;
	
	public final void writeBytes(long start, byte[] b) throws SQLException
	{
		writeRange(start, b, 0, b.length);
	}
	
	public abstract void writeBytesAndByte(long start, byte[] bytes, byte b) throws SQLException;
	
	public abstract void writeRange(long start, byte[] b, int off, int headLength) throws SQLException;
	
	public abstract void writeBuffers(long start, byte[] buffer1, byte[] buffer2) throws SQLException;

	protected abstract void writeRaw(byte[] buffer, int off, int len) throws SQLException;
	
	protected final void writeSingleByte(int b) throws SQLException
	{
		buffer[0] = (byte)b;
		writeRaw(buffer, 0, 1);
	}
	
	public abstract void writeByte(long start, int b) throws SQLException;

	protected final void writeIntRaw(int v) throws SQLException
	{
		// v goes into the scratch buffer through ByteUtils and out as one 4-byte raw write.
		ByteUtils.writeIntBE(v, buffer, 0, 4);
		writeRaw(buffer, 0, 4);
	}
}
