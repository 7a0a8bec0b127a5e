/*
 * Buffers random-access writes in memory and spills them to a backing file, which is opened
 * through FileOpener on the first flushDirty. buffer mirrors one contiguous range from blockStart
 * to validEnd, and writes that don't touch that range are staged in writeBuffer. Only one dirty
 * range exists at a time, held in the array that dirtyBuffer names, so switching arrays forces a
 * flush first. Reads are served from buffer and, once the file exists, refill it with file blocks
 * aligned to bufferLength.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

public class WriteBackBuffer extends RandomAccessIo
{

	private ConnectionInfo settings;
	private FileAccess file = null;

	/**
	 * Index bufferOffset of buffer maps to file offset blockStart, and bufferLength bytes are
	 * usable.
	 */
	private byte[] buffer;
	private int bufferOffset;
	private int bufferLength;

	/**
	 * Sets the upper limit for growing buffer during writes. read sets it to -1 when it switches
	 * to fixed 4096-byte blocks, which stops further growth.
	 */
	private int blockSize;
	/**
	 * Stays -1 until the first non-empty write anchors the block; validEnd is the inclusive last
	 * offset holding data.
	 */
	private long blockStart = -1;
	private long validEnd = -1;
	private boolean dirty = false;
	private byte[] dirtyBuffer = null;
	/**
	 * The dirty range is inclusive. When dirtyBuffer is writeBuffer, writeBuffer[0] holds
	 * dirtyStart.
	 */
	private long dirtyStart = -1;
	private long dirtyEnd = -1;
	/**
	 * Staging array, allocated at 32768 bytes when first needed.
	 */
	private byte[] writeBuffer;

	public WriteBackBuffer(ConnectionInfo settings)
	{
		// Leaves buffer null and blockSize 0 until setBuffer supplies an array.
		this.settings = settings;
	}

	public WriteBackBuffer(ConnectionInfo settings, int blockSize)
	{
		this(settings);
		this.blockSize = blockSize;
		setBuffer(new byte[4096], 0, 4096);
	}

	public void setBuffer(byte[] buffer, int offset, int length)
	{
		// Resetting the ranges makes the new array count as empty, so the next write anchors it
		// again.
		dirtyEnd = -1;
		dirtyStart = -1;
		validEnd = -1;
		blockStart = -1;
		this.buffer = buffer;
		this.bufferOffset = offset;
		this.bufferLength = length;
	}

	protected void finalize()
	{
		flush();
	}

	/**
	 * Closes and forgets the backing file, ignoring close errors, then drops settings and buffer;
	 * dirty bytes are not written here.
	 */
	public void flush()
	{
		if (file != null)
		{
			try
			{
				file.close();
			}
			catch (SQLException e)
			{
			}
			file = null;
		}
		settings = null;
		buffer = null;
	}

	public void flushDirty() throws SQLException
	{
		if (dirty)
		{
			// The backing file is created lazily on the first flush
			if (file == null)
			{
				file = FileOpener.openPath("ACME", settings);
			}

			// Lengths are inclusive, so a dirty range of 100..149 writes 50 bytes. In buffer, the
			// dirty bytes sit dirtyStart - blockStart past bufferOffset.
			if (dirtyBuffer == writeBuffer)
			{
				file.write(dirtyStart, dirtyBuffer, 0, (int) (dirtyEnd - dirtyStart)
						+ 1);
			}
			else
			{
				file.write(dirtyStart, buffer, bufferOffset
						+ (int) (dirtyStart - blockStart), (int) (dirtyEnd - dirtyStart)
						+ 1);
			}
			dirty = false;
		}
	}

	public long size() throws SQLException
	{
		long size = 0;

		if (file != null)
		{
			size = file.size();
		}

		// The size covers unflushed bytes: a 1000-byte file with a dirty end of 1499 gives 1500.
		if (dirty && dirtyEnd + 1 > size)
		{
			size = dirtyEnd + 1;
		}
		return size;
	}

	public void setSize(long newSize) throws SQLException
	{
		// Shrinking below bufferLength trims the in-memory ranges and closes the backing file, so
		// the next flushDirty opens it again. Example with newSize 100: a dirty range of 80..150
		// becomes 80..99, and one of 120..150 is dropped.
		if (newSize < bufferLength)
		{
			if (dirty)
			{
				if (dirtyStart + 1 > newSize)
				{
					dirty = false;
				}
				else if (dirtyEnd + 1 > newSize)
				{
					dirtyEnd = newSize - 1;
				}
			}
			if (validEnd + 1 > newSize)
			{
				validEnd = newSize - 1;
			}
			if (file != null)
			{
				file.close();
				file = null;
			}
		}
		else
		{
			// Pending bytes are written first, then the file is resized if one exists.
			flushDirty();
			if (file != null)
			{
				file.truncate(newSize);
			}
		}
	}

	public synchronized void write(long offset, byte[] data,
			int dataOffset, int bytesToWrite) throws SQLException
	{
		// The first non-empty write anchors the block at its offset; an empty first write does
		// nothing.
		if (blockStart < 0)
		{
			if (bytesToWrite <= 0)
				return;
			blockStart = validEnd = offset;
		}

		// First try to place the data in the block buffer
		if (offset < blockStart || offset > validEnd + 1)
		{
		}
		else
		{
			// Only one dirty range may exist, so staged bytes go out before the block becomes
			// dirty.
			if (dirty && dirtyBuffer == writeBuffer)
			{
				flushDirty();
			}
			long validLength = (offset - blockStart + bytesToWrite);

			// The growth slack is 8192 bytes, or 32768 for writes over 2048 bytes.
			int extraLength = 8192 << (bytesToWrite > 2048 ? 2 : 0);

			// Example: with bufferLength 4096, a write ending 5000 bytes past blockStart and a
			// blockSize of 65536 grow buffer to 13192. dirtyBuffer follows the new array.
			if (bufferLength < validLength && blockSize >= validLength + extraLength)
			{
				buffer = com.valsalia.global.ArrayUtil.copyOf(buffer, 0, bufferLength, (int) validLength
						+ extraLength);
				dirtyBuffer = buffer;
				bufferLength = buffer.length;
			}

			// Bytes past the end of the buffer are split off. Example: blockStart 0, offset 4000
			// and 200 bytes copy 96 here and carry 104 on from offset 4096.
			int pendingBytes = (int) (validLength - bufferLength);
			if (pendingBytes > 0)
			{
				bytesToWrite -= pendingBytes;
			}

			if (bytesToWrite > 0)
			{
				System.arraycopy(data, dataOffset, buffer, bufferOffset
						+ (int) (offset - blockStart), bytesToWrite);

				if (offset + bytesToWrite - 1 > validEnd)
				{
					validEnd = offset + bytesToWrite - 1;
				}

				if (dirty)
				{
					// The dirty range grows to cover the new bytes; any gap lies in the valid block.
					if (offset < dirtyStart)
					{
						dirtyStart = offset;
					}
					if (dirtyEnd + 1 < (offset + bytesToWrite))
					{
						dirtyEnd = offset + bytesToWrite - 1;
					}
				}
				else
				{
					dirtyStart = offset;
					dirtyEnd = offset + bytesToWrite - 1;
					dirtyBuffer = buffer;
					dirty = true;
				}
			}

			if (pendingBytes <= 0)
				return;

			offset += bytesToWrite;
			dataOffset += bytesToWrite;
			bytesToWrite = pendingBytes;
		}

		// Otherwise stage the data in the separate write buffer
		if (dirty && dirtyBuffer != writeBuffer)
		{
			// Dirty bytes held in the block are flushed so the staging buffer can own the single
			// dirty range.
			flushDirty();
		}

		if (!dirty)
		{
			dirtyEnd = dirtyStart = offset;
		}

		// Staging accepts writes that start within the dirty range or just after it, at index
		// offset - dirtyStart.
		if (offset < dirtyStart || offset > dirtyEnd + 1)
		{
		}
		else
		{
			long validLength = (offset - dirtyStart + bytesToWrite);

			if (writeBuffer == null)
			{
				writeBuffer = new byte[1024 << 5];
			}

			// Same split as above, measured against the 32768-byte staging array.
			int pendingBytes = (int) (validLength - writeBuffer.length);
			if (pendingBytes > 0)
			{
				bytesToWrite -= pendingBytes;
			}

			if (bytesToWrite > 0)
			{
				System.arraycopy(data, dataOffset, writeBuffer, (int) (offset - dirtyStart),
						bytesToWrite);

				if (offset + bytesToWrite - 1 > dirtyEnd)
				{
					dirtyEnd = offset + bytesToWrite - 1;
				}

				if (dirty)
				{
					if (offset >= dirtyStart && offset <= dirtyEnd + 1 && (dirtyEnd + 1 < (offset + bytesToWrite)))
					{
						dirtyEnd = offset + bytesToWrite - 1;
					}
				}
				else
				{
					dirtyStart = offset;
					dirtyEnd = offset + bytesToWrite - 1;
					dirtyBuffer = writeBuffer;
					dirty = true;
				}
			}

			if (pendingBytes <= 0)
				return;

			offset += bytesToWrite;
			dataOffset += bytesToWrite;
			bytesToWrite = pendingBytes;
		}

		// Neither buffer can take the rest: flush and start over
		flushDirty();
		// With dirty cleared, the recursive call places the rest in the block or in a fresh
		// staging range.
		write(offset, data, dataOffset, bytesToWrite);
	}

	public synchronized int read(long offset, byte[] data,
			int dataOffset, int bytesToRead) throws SQLException
	{
		// Before the backing file exists, only the block can answer, and an offset outside it
		// gives -1.
		if (file == null)
		{
			if (offset < blockStart || offset > validEnd)
				return -1;
		}
		else if (offset < blockStart || offset + bytesToRead - 1 > validEnd)
		{
			// Dirty bytes overlapping the request are written out so the file read below sees
			// them.
			if (dirty && (offset + bytesToRead > dirtyStart)
					&& offset <= dirtyEnd)
			{
				flushDirty();
			}

			if (offset < blockStart || offset > validEnd)
			{
				if (dirty)
				{
					flushDirty();
				}

				// Fall back to a small fixed-size read block
				if (blockSize > 0)
				{
					// Once reading from the file, the grown buffer is replaced with a fixed
					// 4096-byte block.
					blockSize = -1;
					bufferLength = 1024 << 2;
					buffer = new byte[bufferLength];
				}

				// The block start is aligned down: offset 10000 with bufferLength 4096 loads from
				// 8192.
				long fStart = offset / bufferLength * bufferLength;
				int r = file.read(fStart, buffer, bufferOffset, bufferLength);
				blockStart = fStart;
				// A short read near the end of the file can leave offset past validEnd, which
				// gives -1.
				validEnd = fStart + r - 1;

				if (offset < blockStart || offset > validEnd)
					return -1;
			}
		}

		// r counts the bytes available from offset to validEnd. Example: validEnd 8191, offset
		// 8100 and 200 wanted copy 92 bytes and recurse from 8192; a -1 there leaves 92 as the
		// result.
		int r = (int) (validEnd - offset) + 1;
		if (r >= bytesToRead)
		{
			System.arraycopy(buffer, bufferOffset + (int) (offset - blockStart),
					data, dataOffset, bytesToRead);
			return bytesToRead;
		}

		System.arraycopy(buffer, bufferOffset + (int) (offset - blockStart),
				data, dataOffset, r);
		int more = read(validEnd + 1, data, dataOffset + r, bytesToRead - r);
		if (more > 0)
		{
			r += more;
		}
		return r;
	}

	/**
	 * Flushes pending bytes, then loads the aligned block holding offset unless it is already
	 * buffered; the backing file must already exist.
	 */
	public void loadBlock(long offset) throws SQLException
	{
		if (dirty)
		{
			flushDirty();
		}
		if (offset < blockStart || offset > validEnd)
		{
			long fStart = offset / bufferLength * bufferLength;
			int r = file.read(fStart, buffer, bufferOffset, bufferLength);
			blockStart = fStart;
			validEnd = fStart + r - 1;
		}
	}
}
