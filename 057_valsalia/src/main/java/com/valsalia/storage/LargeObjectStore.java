/*
 * Stores records in fixed-size, 1-based blocks after a 256-byte header whose fields begin at
 * offset 128: a magic byte, header size, block size and next free block. writeRecord appends a
 * record at nextBlock and returns its first block index; readBlock decodes the block header and
 * returns the data, decompressing and following chained blocks when the header says so. nextBlock
 * lives in memory and is written back to its header field by close and rewind. The shared
 * blockHeader scratch is used by the synchronized readBlock and writeRecord, and writeRecord also
 * holds a shared file lock through lockBlock.
 */
package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

public class LargeObjectStore

{


	private static final byte HEADER_TEXT[] = "HXTT's Large Object File\r\nPlease don't modify manually any byte, otherwise it's possible to lose data!\r\n".getBytes();

	/**
	 * First byte of the header fields; the constructor rejects a file holding any other value.
	 */
	private static final byte MAGIC_Code = 29;

	private static final int HEADER_Size = 256;

	/**
	 * Records no longer than this are stored uncompressed; it also sets minBlockCount.
	 */
	private static final int MIN_RECORD_BYTES = 64;

	/**offset of the header fields in the file*/
	private static final int FIELDS_OFFSET = 128;


	/**block header:
	 *     byte 0      bit 0:2  byte count of the stored length
	 *                 bit 3:5  byte count of the original length
	 *                 bit 6    block continues in further blocks
	 *                 bit 7    block is compressed
	 *     byte 1      zero
	 *     byte 2:3    record id
	 *     byte 4...   stored length, original length, then the data
	 */

	private AbstractStorage file = null;
	private ArchiveSource parent = null;
	private int headerSize;
	private int blockSize; //this block limit
	private int nextBlock;//next block index
	private int minBlockCount; // fewest blocks a record takes

	/**
	 * Scratch for the 20 header-field bytes and for each block header.
	 */
	private byte[] blockHeader = new byte[20];

	public ArchiveSource getParent()
	{
		return parent;
	}

	/**
	 * Reserves minBlockCount blocks starting at nextBlock and returns the start and count.
	 */
	private IntPair createPair()
	{
		IntPair p = new IntPair(nextBlock, minBlockCount);
		nextBlock += minBlockCount;
		return p;
	}

	/**
	 * Reserves enough blocks for size bytes, rounding up, and returns the first; with blockSize 64
	 * and nextBlock 1, size 130 takes blocks 1 to 3 and leaves nextBlock at 4.
	 */
	private int computeDecreaseBlock(int size)
	{
		int i = nextBlock;
		nextBlock += size/blockSize;
		if(size % blockSize != 0)
			nextBlock++;
		return i;
	}

	protected void finalize() throws SQLException
	{
		// call close
		close();
	}

	public synchronized void close() throws SQLException
	{
		if(file != null)
		{
			// 137 is FIELDS_OFFSET + 9, the next-free-block field, so allocations survive a reopen.
			file.writeIntAt(137, nextBlock);
			file.close();
			file = null;
			parent = null;
		}
	}

	/**
	 * Locks bytes 0 to 3 as a file-wide lock; any failure is reported as the file being locked by
	 * another process.
	 */
	protected LockHandle lockBlock(boolean writeLock, int timeout) throws SQLException
	{
		try
		{
			return file.acquireLock(null, 0, 4, writeLock, timeout);
		}catch(SQLException e)
		{
			throw SQLState.SQLException("Large Object File " + file +
										" has been locked by another process", 721152);
		}
	}

	public LargeObjectStore(ArchiveSource parent, int modeCode, int lockTimeOut, ArchiveConfig cfg) throws SQLException
	{
		this.parent = parent;
		file = StorageFactory.open(parent, modeCode, lockTimeOut, cfg);
		// Reads the fields: byte 0 magic, bytes 1 to 4 header size, 5 to 8 block size, 9 to 12
		// next free block.
		file.readAt(FIELDS_OFFSET, blockHeader);
		headerSize = com.valsalia.data.ByteCodec.readInt(blockHeader, 1, 4);
		blockSize = com.valsalia.data.ByteCodec.readInt(blockHeader, 5, 4);
		nextBlock = com.valsalia.data.ByteCodec.readInt(blockHeader, 9, 4);
		// A wrong magic byte, a header size other than 256, a block size below 1 or a next block
		// of 0 or less closes the file before throwing.
		if(blockHeader[0] != MAGIC_Code || headerSize != HEADER_Size || blockSize < 1 || nextBlock <= 0)
		{
			file.close();
			file = null;
			throw SQLState.SQLException("HXTT doesn't know that kind large object file.",
										786689);
		}

		//caculate file offset param
		minBlockCount = 0;
		// minBlockCount is the fewest blocks covering 64 bytes, at least 1. A block size of 20 gives 4,
		// and 64 or more gives 1.
		do
		{
			minBlockCount++;

		} while(minBlockCount * blockSize < MIN_RECORD_BYTES);
	}

	public synchronized void truncate(int size) throws SQLException
	{
		file.setLength(size);
	}

	/**
	 * A block size of 20 or less becomes 64, and next block starts at 1 so the first record sits
	 * right after the header.
	 */
	public static final byte[] createHeader(int defaultBlockSize) throws SQLException
	{
		byte[] header = new byte[HEADER_Size];
		if(defaultBlockSize <= 20)
			defaultBlockSize = 64;

		com.valsalia.global.ByteArrays.copyInto(HEADER_TEXT, header, 0);
		header[FIELDS_OFFSET] = MAGIC_Code;
		com.valsalia.data.ByteCodec.write(HEADER_Size, header, FIELDS_OFFSET+1, 4);
		com.valsalia.data.ByteCodec.write(defaultBlockSize, header, FIELDS_OFFSET+5, 4);
		com.valsalia.data.ByteCodec.write(1, header, FIELDS_OFFSET+9, 4);
		return header;
	}

	/**create a template file represent large object data file
	 * @return ArchiveSource represent the template file
	 */
	public ArchiveSource createTemplate(int encyptId, ArchiveConfig cfg) throws SQLException
	{
		// Creates a sibling-named child and initializes it with a header using this store's block
		// size.
		ArchiveSource tmplFile = parent.createChild("TMPL", parent.getName());
		StorageFactory.initialize(tmplFile, createHeader((short)blockSize), encyptId, cfg);
		return tmplFile;
	}

	//computer file offset
	private long blockOffset(int blockIdx)
	{
		return headerSize+(long)(blockIdx-1) * blockSize;
	}

	/**read buffer at index
	 */
	public synchronized byte[] readBlock(int idx) throws SQLException
	{
		if(idx < 1) // min is 1
			return null;

		long off = blockOffset(idx);
		file.readAt(off, blockHeader);
		int lbit = (byte)(blockHeader[0]&7);
		int sbit = (byte)((blockHeader[0]>>>3)&7);
		boolean isCompress = ((blockHeader[0]&128) != 0);
		boolean compressedArray = ((blockHeader[0]&64) != 0);
		com.valsalia.data.ByteCodec.readInt(blockHeader, 2, 2);
		int lblen, slen;
		int rlen = 0;
		int pos = 4;
		lblen = com.valsalia.data.ByteCodec.readInt(blockHeader, pos, lbit);
		pos += lbit;
		slen = com.valsalia.data.ByteCodec.readInt(blockHeader, pos, sbit);
		pos += sbit;
		if(compressedArray)
			pos += 4;

		// Sized to the original length so that decompressed data fits.
		byte[] buf = new byte[slen];
		rlen = readSegment(file, off+pos, isCompress, buf, 0, lblen);
		if(compressedArray)
		{
			while((idx = com.valsalia.data.ByteCodec.readInt(blockHeader, pos-4, 4)) > 0)
			{
				off = blockOffset(idx);
				file.readRange(off, blockHeader, 0, 13);
				lbit = (byte)((int)blockHeader[0]&7);
				isCompress = ((int)blockHeader[0]&128) != 0;
				pos = 2;
				lblen = com.valsalia.data.ByteCodec.readInt(blockHeader, pos, lbit);
				pos += 4;
				rlen = readSegment(file, off+pos, isCompress, buf, rlen, lblen);
			}
		}
		return buf;
	}

	/**
	 * Uncompressed, it returns pos plus the bytes read, the next free index in buf, which
	 * readBlock passes on as pos for the following segment.
	 */
	private static int readSegment(AbstractStorage src, long off, boolean isCompress, byte[] buf, int pos, int len)throws SQLException
	{
		int count;
		if(isCompress)
		{
			byte[] data = new byte[len];
			src.readRange(off, data, 0, data.length);
			count = com.valsalia.data.ByteCodec.decompress(data, buf, pos);
		}else
		{
			count = src.readRange(off, buf, pos, len);
			pos += count;
			count = pos;
		}
		return count;
	}

	public int readRecord(int objRecord, byte[] buf, int lockSecondes)throws SQLException
	{
		return writeRecord(objRecord, buf, 0, buf.length, true, lockSecondes);
	}

	/**return the count of bytes needed to hold the number
	 */
	private static final int numBits(int sum)
	{
		int c = 0;
		while(sum > 0)
		{
			sum >>>= 8;
			c++;
		}
		return c;
	}

	/**
	 * Holds the shared file lock from lockBlock for the write and releases it even on failure;
	 * returns the record's first block index.
	 */
	public synchronized int writeRecord(int objRecord, byte[] buf, int handle, int length, boolean flag,
										int lockSecondes)throws SQLException
	{
		LockHandle lock = lockBlock(false, lockSecondes);
		try
		{
			return writeRecordData(objRecord, buf, handle, length, flag);
		} finally
		{
			LockHandle.release(lock);
		}
	}

	/**
	 * Compresses only when flag is set, length exceeds 64 and the result is below length +
	 * blockSize/3. Uncompressed, 1000 bytes have 2-byte lengths, an 8-byte header and 1008 bytes
	 * in all, which at block size 64 reserves 16 blocks.
	 */
	private int writeRecordData(int objRecord, byte[] buf, int handle, int length, boolean flag)
		throws SQLException
	{

		int c = length;
		int s = length;
		boolean isCompress = false;
		if(flag && length > MIN_RECORD_BYTES) //compress
		{
			byte[] data = com.valsalia.data.ByteCodec.compress(buf, handle, s, new byte[1024]);
			if(data.length < length+blockSize/3) //maybe it's useless
			{
				isCompress = true;
				buf = data;
				handle = 0;
				s = data.length;
			}
		}

		int lbit = numBits(s);
		int sbit = numBits(c);
		blockHeader[0] = (byte)(lbit+(sbit << 3));
		if(isCompress)
			blockHeader[0] |= 0x80;
		blockHeader[1] = 0; // reset byte 1
		// The record id takes two bytes at offsets 2 and 3.
		com.valsalia.data.ByteCodec.write(objRecord, blockHeader, 2, 2);

		int pos = 4;
		com.valsalia.data.ByteCodec.write(s, blockHeader, pos, lbit);
		pos += lbit;
		com.valsalia.data.ByteCodec.write(c, blockHeader, pos, sbit);
		pos += sbit;
		int lblen;

		lblen = computeDecreaseBlock(pos + s);
		long off = blockOffset(lblen);
		file.writeRange(off, blockHeader, 0, pos);
		file.writeRange(off+pos, buf, handle, s);
		return lblen;
	}

	/**
	 * Resets allocation to block 1, saves that to the header field and truncates the file to the
	 * header, dropping every record; returns the new next block.
	 */
	public int rewind() throws SQLException
	{
		nextBlock = 1;
		file.writeIntAt(137, nextBlock);
		file.truncateAt(headerSize);
		return 1;
	}
}
