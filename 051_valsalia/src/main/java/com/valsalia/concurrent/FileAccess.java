/*
 * Abstract base for random-access storage, where subclasses supply seek, read, write, the length
 * methods, close, mode and locking, and a beginOperation/endOperation pair. Each positioned helper
 * here calls beginOperation, seeks, does its I/O and calls endOperation in a finally block, so a
 * position and the I/O that follows it sit inside one bracket. Single bytes and ints pass through
 * a shared four-byte buffer. Errors surface as SQLException, and the error helpers close the
 * storage while building the exception.
 */
package com.valsalia.concurrent;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.ByteConverter;
import com.valsalia.global.SQLState;

import java.io.IOException;
import java.sql.SQLException;

public abstract class FileAccess
{
	/**
	 * Scratch space for readByte, writeByte and writeInt; each call overwrites it.
	 */
	protected byte[] buffer = new byte[4];

	public abstract void seek(long position) throws SQLException;

	public abstract  int read(byte[] buffer,int offset,int count) throws SQLException;

	public abstract  void write(byte[] buffer,int offset,int count) throws SQLException;

	protected abstract  void beginOperation() throws SQLException;

	protected abstract  void endOperation();

	public abstract  void setMode(int mode) throws SQLException;

	public abstract boolean hasFlag(int flag) throws SQLException;

	protected abstract  void close() throws SQLException;

	protected abstract  void setLength(long length) throws SQLException;

	protected abstract  long length() throws SQLException;

	/**
	 * Returns 0..255, or -1 when read returns zero or less.
	 */
	protected final int readByte() throws SQLException
	{
		if(read(buffer,0,1) > 0)
			return 0xff & buffer[0];//avoid possible sign extension
		return -1;
	}

	protected final void writeByte(int data) throws SQLException
	{
		buffer[0] = (byte)data;
		write(buffer,0,1);
	}

	protected final void writeInt(int data) throws SQLException
	{
		// The order of the four bytes is whatever ByteConverter.intToBytes produces.
		ByteConverter.intToBytes(data,buffer,0,4);
		write(buffer,0,4);
	}

	public final int readAt(long position,byte[] data) throws SQLException
	{
		return readAt(position, data, 0, data.length);
	}

	public final void writeAt(long position,byte[] data) throws SQLException
	{
		writeAt(position, data, 0, data.length);
	}

	public void writeIntAt(long position,int value) throws SQLException
	{
		beginOperation();

		try
		{
			seek(position);
			writeInt(value);
		}
		finally
		{
			endOperation();
		}
	}

	/**
	 * Returns the count from a single read call without looping, so it can be smaller than count
	 * if the subclass reads less.
	 */
	public final int readAt(long position,byte[] data,int offset,int count) throws SQLException
	{
		beginOperation();

		try
		{
			seek(position);
			return read(data,offset,count);
		}
		finally
		{
			endOperation();
		}
	}

	public void writeAt(long position,byte[] data,int offset,int count) throws SQLException
	{
		beginOperation();

		try
		{
			seek(position);
			write(data,offset,count);
		}
		finally
		{
			endOperation();
		}
	}

	public final int readByteAt(long position) throws SQLException
	{
		beginOperation();

		try
		{
			seek(position);
			return readByte();
		}
		finally
		{
			endOperation();
		}
	}

	public final void writeByteAt(long position,int value) throws SQLException
	{
		beginOperation();

		try
		{
			seek(position);
			writeByte(value);
		}
		finally
		{
			endOperation();
		}
	}

	// read two consecutive blocks within one operation
	public void readBlocksAt(long position,byte[] marker,byte[] chain) throws SQLException
	{
		beginOperation();

		try
		{
			seek(position);
			read(marker,0,marker.length);
			read(chain,0,chain.length);
		}
		finally
		{
			endOperation();
		}
	}

	// write two consecutive blocks within one operation
	public void writeBlocksAt(long position,byte[] commitMarker,byte[] data) throws SQLException
	{
		beginOperation();

		try
		{
			seek(position);
			write(commitMarker,0,commitMarker.length);
			write(data,0,data.length);
		}
		finally
		{
			endOperation();
		}
	}

	/**
	 * Writes footerType, then footerLength, four bytes each, then the chunk. footerLength is
	 * written as given and is not taken from chunk.length.
	 */
	public void writeRecordAt(long position,int footerType,int footerLength,byte[] chunk) throws SQLException
	{
		beginOperation();

		try
		{
			seek(position);
			writeInt(footerType);
			writeInt(footerLength);
			write(chunk,0,chunk.length);
		}
		finally
		{
			endOperation();
		}
	}

	/**
	 * The marker byte lands directly after the last byte of data.
	 */
	public void writeTaggedAt(long position,byte[] data,byte marker) throws SQLException
	{
		beginOperation();

		try
		{
			seek(position);
			write(data,0,data.length);
			writeByte(marker);
		}
		finally
		{
			endOperation();
		}
	}

	public void release() throws SQLException
	{
		close();
	}

	public long size() throws SQLException
	{
		beginOperation();

		try
		{
			return length();
		}
		finally
		{
			endOperation();
		}
	}

	/**
	 * Returns rather than throws. If close also fails, its exception becomes the head, with the
	 * original exception chained next.
	 */
	protected SQLException closeWithError(SQLException exc)
	{
		try
		{
			close();
		}
		catch(SQLException exc0)
		{
			exc0.setNextException(exc);
			exc = exc0;
		}
		return exc;
	}

	/**
	 * Wraps the IOException with code 393216 and then closes; a failure to close is chained after
	 * it.
	 */
	protected SQLException wrapIOException(IOException exc)
	{
		SQLException dbExc = SQLState.SQLException(exc.toString(),393216);

		try
		{
			close();
		}
		catch(SQLException exc0)
		{
			dbExc.setNextException(exc0);
		}

		return dbExc;
	}

	protected void finalize() throws SQLException
	{
		close();
	}

	/**
	 * Copies bytes starting at position into builder up to the first CR or LF, reading 512 bytes
	 * at a time. It returns the bytes consumed including the terminator, so the caller can advance
	 * by that amount. For example, "ab\r\ncd" puts "ab" into builder and returns 4, and a lone
	 * "\n" counts 1. Without a terminator it returns the number of bytes copied, which is 0 at the
	 * end of the data.
	 */
	public int readLineTo(long position,ByteArrayBuilder builder) throws SQLException
	{
		int charsRead = 0,bytesRead = 0;
		byte[] buf = new byte[512];
		boolean lineRead = false;

		while((bytesRead = readAt(position,buf)) > 0 && !lineRead)
		{
			position += bytesRead;
			int i = 0;

			for(i = 0;i < bytesRead;i++)
			{
				charsRead++;
				
				if(buf[i] == '\r' || buf[i] == '\n')
				{
					lineRead = true;

					if(buf[i] == '\r')
					{
						// A CR at the end of a chunk needs the next chunk, read from the already
						// advanced position, to see whether an LF follows.
						if(++i == bytesRead)//reached buffer end
						{
							i = 0;
							bytesRead = readAt(position,buf);
						}

						if(bytesRead > 0 && buf[i] == '\n')//optional "\n" after a "\r"
							charsRead++;
					}

					break;
				}
				else
					builder.write(buf,i,1);
			}
		}

		return charsRead;
	}

	public void setLengthSyncTo(long newSize) throws SQLException
	{
		beginOperation();

		try
		{
			setLength(newSize);
		}
		finally
		{
			endOperation();
		}
	}

	public abstract FileRegionLock lockRange(Object owner,long position,long size,boolean share,int timeout) throws SQLException;

	public abstract boolean testLock(long start,long size,boolean share) throws SQLException;

	/**
	 * FileRegionLock.release calls this with the lock's start and size.
	 */
	protected abstract boolean isRangeFree(long position,long size) throws SQLException;
}
