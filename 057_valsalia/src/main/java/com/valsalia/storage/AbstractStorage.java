/*
 * Abstract random-access storage in which subclasses supply the primitives (seek, read, write,
 * lock and unlock, size, truncate, close and byte-range locks), and this class builds positioned
 * helpers on top of them. Each public helper takes lock(), seeks, does one or more reads or
 * writes, and releases in a finally block, so the seek and the transfers that follow it happen as
 * one step. The 4-byte buf field is scratch space shared by readByte, writeByte and writeInt.
 * Failures are reported as SQLException, and wrapIoError and closeWith close the stream and chain
 * any close error onto the reported one.
 */
package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

public abstract class AbstractStorage

{

	/**buffer*/
	protected byte[] buf = new byte[4];

	/**
	 * Sets the position used by the next read or write; every positioned helper calls it under
	 * lock() just before transferring.
	 */
	public abstract void seek(long pos)	throws SQLException;

	/**
	 * copyFrom stops only when this returns -1, and readByte treats any result of 0 or less as end
	 * of data.
	 */
	public abstract int read(byte[] buf, int i, int j)
		throws SQLException;

	public abstract void write(byte[] buf, int i, int j)
		throws SQLException;

	/**lock the current storage */
	protected abstract void lock() throws SQLException;

	/**un-lock the current storage */
	protected abstract void unlock();

	public abstract void setLength(int size)
		throws SQLException;

	public abstract boolean lockMode(int modeCode) throws SQLException;

	protected abstract void closeStream() throws SQLException;

	protected abstract void truncateImpl(long newLength) throws SQLException;

	protected abstract long sizeImpl() throws SQLException;

	/**
	 * Returns the byte as unsigned 0 to 255 through the 0xff mask, so a stored 0xF0 reads as 240
	 * rather than -16, and returns -1 when nothing was read.
	 */
	protected final int readByte() throws SQLException
	{
		if(read(buf, 0, 1) > 0)
			return (int)buf[0]&0xff;
		return -1;
	}

	/**
	 * Only the low 8 bits are kept, so 300 is written as 44.
	 */
	protected final void writeByte(int sum) throws SQLException
	{
		buf[0] = (byte)sum;
		write(buf, 0, 1);
	}

	/**
	 * Encodes into the shared 4-byte scratch buffer with ByteCodec's byte order and writes all 4
	 * bytes at the current position.
	 */
	protected final void writeInt(int sum) throws SQLException
	{
		com.valsalia.data.ByteCodec.write(sum, buf, 0, 4);
		write(buf, 0, buf.length);
	}

	/**read bytes at position @pos to buffer @buf
	 * returns actual read bytes; it can be less than buf.length
	 */
	public final int readAt(long pos, byte[] buf) throws SQLException
	{
		return readRange(pos, buf, 0, buf.length);
	}

	/**write bytes @buf to position @pos
	 */
	public final void writeAt(long pos, byte[] buf) throws SQLException
	{
		writeRange(pos, buf, 0, buf.length);
	}

	/**write integer to position @pos
	 */
	public void writeIntAt(long pos, int val) throws SQLException
	{
		// Holding the lock across seek and write keeps another caller from moving the position
		// between the two.
		lock();
		try
		{
			seek(pos);
			writeInt(val);
		} finally
		{
			unlock();
		}
	}

	/**
	 * Copies the stream in 4096-byte chunks to consecutive positions starting at pos, until the
	 * stream returns -1; an IOException is rethrown as SQLException, and the stream is left open.
	 */
	public void writeStream(long pos, InputStream is) throws SQLException
	{
		lock();
		try
		{
			seek(pos);
			int count;
			byte buf[] = new byte[4096];
			while((count = is.read(buf, 0, buf.length)) != -1)
				write(buf, 0, count);
		} catch(IOException e)
		{
			throw SQLState.SQLException(null, e, 393216);
		} finally
		{
			unlock();
		}
	}

	/**
	 * Reads other from its offset 0 in 4096-byte chunks through other.readRange, which takes
	 * other's own lock for each chunk, and writes them one after another into this storage from
	 * pos.
	 */
	public void copyFrom(long pos, AbstractStorage other) throws SQLException
	{
		lock();
		try
		{
			seek(pos);
			int count;
			long dpos=0;
			byte[] buf = new byte[4096];
			while((count = other.readRange(dpos, buf, 0, buf.length)) != -1)
			{
				write(buf, 0, count);
				dpos += count;
			}
		} finally
		{
			unlock();
		}
	}

	/**read bytes at position @pos to buffer @buf
	 * returns actual read bytes; it can be less than buf.length
	 */
	public final int readRange(long pos, byte[] buf, int ofs, int length)throws SQLException
	{
		lock();
		try
		{
			seek(pos);
			return read(buf, ofs, length);
		} finally
		{
			unlock();
		}
	}

	/**write bytes @buf to position @pos
	 */
	public void writeRange(long pos, byte[] buf, int ofs, int length)
		throws SQLException
	{
		lock();
		try
		{
			seek(pos);
			write(buf, ofs, length);
		} finally
		{
			unlock();
		}
	}

	public final int readByteAt(long pos) throws SQLException
	{
		lock();
		try
		{
			seek(pos);
			return readByte();
		} finally
		{
			unlock();
		}
	}
	public final void writeByteAt(long pos, int sum)throws SQLException
	{
		lock();
		try
		{
			seek(pos);
			writeByte(sum);
		} finally
		{
			unlock();
		}
	}

	public void readPair(long pos, byte[] val1, byte[] val2) throws SQLException
	{
		lock();
		try
		{
			seek(pos);
			read(val1, 0, val1.length);
			read(val2, 0, val2.length);
		} finally
		{
			unlock();
		}
	}
	public void writePair(long pos, byte[] val1, byte[] val2) throws SQLException
	{
		lock();
		try
		{
			seek(pos);
			write(val1, 0, val1.length);
			write(val2, 0, val2.length);
		} finally
		{
			unlock();
		}
	}

	/**
	 * Lays out 8 + buf1.length bytes: val1 in 4 bytes, val2 in 4 bytes, then buf1.
	 */
	public void writeInts(long pos, int val1, int val2, byte buf1[]) throws SQLException
	{
		lock();
		try
		{
			seek(pos);
			writeInt(val1);
			writeInt(val2);
			write(buf1, 0, buf1.length);
		} finally
		{
			unlock();
		}
	}

	public void writeBytesAndByte(long pos, byte[] val1, byte val2) throws SQLException
	{
		lock();
		try
		{
			seek(pos);
			write(val1, 0, val1.length);
			writeByte(val2);
		} finally
		{
			unlock();
		}
	}

	public void close() throws SQLException
	{
		closeStream();
	}

	/**close current stream and mark up exception
	 */
	protected SQLException closeWith(SQLException e)
	{
		try
		{
			closeStream();
		} catch(SQLException ignore)
		{
			ignore.setNextException(e);
			e = ignore;
		}
		return e;
	}

	/**throw a sql exception by the io exception 
	 * and close current stream
	 */
	protected SQLException wrapIoError(IOException ioe)
	{
		// Builds the exception from the IOException's text, then closes the stream and chains any
		// close failure after it.
		SQLException ex = SQLState.SQLException(ioe.toString(), 393216);
		try
		{
			closeStream();
		} catch(SQLException ignore)
		{
			ex.setNextException(ignore);
		}
		return ex;
	}

	protected void finalize() throws SQLException
	{
		closeStream();
	}

	public long size() throws SQLException
	{
		lock();
		try
		{
			return sizeImpl();
		} finally
		{
			unlock();
		}
	}

	/**
	 * Copies bytes from docbase into doc until the first CR or LF and returns the bytes consumed,
	 * terminator included; "ab\r\n" writes "ab" and returns 4, and "ab\n" returns 3.
	 */
	public int copyLines(long docbase, com.valsalia.global.ByteSink doc) throws SQLException
	{
		int counter = 0;
		byte[] buf = new byte[512];
		int dpos = -1;
		boolean flag = false;
		int count;
		while((count = readAt(docbase, buf)) > 0 && !flag)
		{
			docbase += count;
			for(int i = 0; i < count;)
			{
				counter++;
				if(buf[i] == '\r' || buf[i] == '\n')
				{
					flag = true;
					// A CR that ends a 512-byte chunk makes the next chunk be read so that a
					// following LF can still be counted.
					if(buf[i] == '\r')
					{
						i++;
						if(i==count)
						{
							i=0;
							count = readAt(docbase, buf);
						}
						if(count > 0)
							if(buf[i] == '\n')
								counter++;
					}
					break;
				}
				doc.write(buf, i, 1);
				i++;
			}

		}

		return counter;
	}

	/**
	 * LargeObjectStore calls this on bytes 0 to 3 as a file-wide lock, shared for record writes.
	 */
	public abstract LockHandle acquireLock(Object owner, long start, long length, boolean exclusive, int lockSeconds)
		throws SQLException;

	public abstract boolean tryLock(long start, long length, boolean exclusive) throws SQLException;

	protected abstract void unlockRange(long start, long length)
		throws SQLException;

	public void truncateAt(long sz) throws SQLException
	{
		lock();
		try
		{
			truncateImpl(sz);
		} finally
		{
			unlock();
		}
	}

}
