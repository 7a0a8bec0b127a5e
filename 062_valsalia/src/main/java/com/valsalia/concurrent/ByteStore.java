/*
 * Keeps bytes in an in-memory SerialBuffer, created with size 4096 when none is given. Each long
 * offset is narrowed to int before it is passed on. Writes, reads and setSize are synchronized on
 * the store, while size is not. flush only drops the buffer reference.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

public class ByteStore extends RandomAccessIo
{

	private com.valsalia.global.SerialBuffer buffer = null;

	public ByteStore()
	{
		this(new com.valsalia.global.SerialBuffer(4096));
	}

	public ByteStore(com.valsalia.global.SerialBuffer buffer)
	{
		this.buffer = buffer;
	}

	public void flush()
	{
		buffer = null;
	}

	public long size() throws SQLException
	{
		return buffer.size();
	}

	public synchronized void setSize(long newSize) throws SQLException
	{
		buffer.setPosition((int) newSize);
	}

	public synchronized void write(long offset, byte[] data,
                                   int dataOffset, int bytesToWrite) throws SQLException
	{
		buffer.writeAt((int)offset,data,dataOffset,bytesToWrite);
	}

	public synchronized int read(long offset, byte[] data,
                                 int dataOffset, int bytesToRead) throws SQLException
	{
		return buffer.copyTo((int)offset,data,dataOffset,bytesToRead);
	}
}
