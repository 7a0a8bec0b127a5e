/*
 * Stores fixed-size records in order, keeping one block of recordsPerBlock records in memory and
 * spilling full blocks to a temporary stream opened on the first flush. Record idx sits at byte
 * idx*recordSize in that stream, and reads reload the buffer as a window starting at the requested
 * record.
 */
package com.valsalia.concurrent;

import java.io.File;
import java.sql.SQLException;

public class TempBlockBuffer
{

	protected transient int blockCount; // number of records appended
	private StorageConfig config;
	private AbstractByteStore tempFile = null;
	private int recordSize, recordsPerBlock;
	private byte[] buffer;
	private int usedBytes = 0; // last record end in buffer
	private boolean dirty = false;
	private int blockStart = 0; // 0-based index first record in buffer now

	public int getCount()
	{
		return blockCount;
	}

	public TempBlockBuffer( TempBlockBuffer master )
	{
		this(master.recordSize,master.config,master.recordsPerBlock);
	}

	public TempBlockBuffer( int recordSize, StorageConfig config, int recordsPerBlock )
	{
		this.recordSize = recordSize;
		this.config = config;
		this.recordsPerBlock = recordsPerBlock;

		buffer = new byte[recordSize * recordsPerBlock];
	}

	public void append( byte[] b ) throws SQLException
	{
		appendRecord(b,0);
	}

	private void appendRecord( byte[] b, int offset ) throws SQLException
	{
		// With recordSize 16 and 4 records per block the buffer holds 64 bytes; the fifth append
		// flushes records 0 to 3 at offset 0 and restarts the buffer with blockStart 4.
		if( usedBytes == buffer.length ) // no bytes left in buffer
		{
			flush();

			usedBytes = 0;
			blockStart = blockCount;
		}

		System.arraycopy(b,offset,buffer,usedBytes,recordSize);
		usedBytes += recordSize;

		dirty = true;
		blockCount++;
	}

	private void flush() throws SQLException
	{
		if( dirty )
		{
			if( tempFile == null ) tempFile = FileFactory.openTempStream("TBUF",config);

			tempFile.writeBytesAt(blockStart * recordSize,buffer,0,usedBytes);

			dirty = false;
		}
	}

	public void readRecord( int idx, byte[] b ) throws SQLException
	{
		readRecordRange(idx,0,b,0,b.length);
	}

	private void readRecordRange( int idx, int offset, byte[] b, int offset2, int len ) throws SQLException
	{
		// Without a temp stream every record is still in the buffer at its own offset.
		if( tempFile == null ) // in-memory
		{
			System.arraycopy(buffer,idx * recordSize + offset,b,offset2,len);
		}
		else
		{
			flush();

			// A record outside the current window causes a reload of up to one block starting at
			// idx, after pending changes were flushed above.
			if( blockStart > idx || blockStart + usedBytes / recordSize <= idx )
			{
				usedBytes = tempFile.readRange(idx * recordSize,buffer,0,buffer.length);
				blockStart = idx;
			}

			System.arraycopy(buffer,(idx - blockStart) * recordSize + offset,b,offset2,len);
		}
	}

	protected void finalize()
	{
		dispose();
	}

	/**
	 * Closes and deletes the temp file, ignoring close errors; the buffer is dropped too, so the
	 * object cannot be used afterwards.
	 */
	public void dispose()
	{
		if( tempFile != null )
		{
			File file = tempFile.getFile();

			try
			{
				tempFile.close();
			}
			catch( SQLException ignore )
			{
			}
			tempFile = null;

			if( file != null ) file.delete();
		}

		config = null;
		buffer = null;
	}
}
