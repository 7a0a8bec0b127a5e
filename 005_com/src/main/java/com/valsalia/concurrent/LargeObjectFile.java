package com.valsalia.concurrent;

import java.sql.SQLException;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.SqlErrors;

/**
 * Variable-length chunks stored in fixed-size blocks numbered from 1. Block 1 starts at dataStart,
 * byte 256, after the 256-byte header.
 */
public class LargeObjectFile
{

	/**
	 * HXTT使用的对象文件的文件头标识串
	 */
	private final static byte[] HEADER = "HXTT's Large Object File\r\nPlease don't modify manually any byte, otherwise it's possible to lose data!\r\n"
			.getBytes();

	/** 文件头中的标志字节 */
	private final static byte MARKER = 0x1D;

	/** HXTT用于保存数据的文件头的大小 */
	private final static int MAX_CHAR_VALUE = 256;

	/** 最小块大小 */
	private static final int MIN_CHUNK_SIZE = 64;

	/**
	 * Header fields: marker at 128, then dataStart, blockSize and blockCount as 4-byte ints at
	 * 129, 133 and 137.
	 */
	private static final int HEADER_OFFSET = 128;

	/** 实际存储的文件句柄 */
	private AbstractByteStore file = null;

	/** 实际存储 */
	private ResourcePath storage = null;

	/** 数据区位置偏移 */
	private int dataStart;

	/** 每块大小 */
	private int blockSize;

	/** 用到第几块 */
	private int blockCount;
	private int headerBlocks;

	private byte[] buffer = new byte[20];

	public ResourcePath getStorage()
	{
		return storage;
	}

	/**
	 * Returns the first block of the new range and advances blockCount by ceil(len / blockSize).
	 * With blockSize 64, len 130 takes 3 blocks.
	 */
	private int allocateBlocks(int len)
	{
		int block = blockCount;
		blockCount += (len / blockSize);
		if (len % blockSize != 0)
		{
			blockCount++;
		}
		return block;
	}

	protected void finalize() throws SQLException
	{
		close();
	}

	/**
	 * Close the storage and release all resources.
	 */
	public synchronized void close() throws SQLException
	{
		if (file != null)
		{
			file.close();
			file = null;
			storage = null;
		}
	}

	protected LockHandle lockHeader(boolean shared, int waitTimeMs)
			throws SQLException
	{
		try
		{
			// The first 4 bytes act as the header lock. Any failure to lock is reported as another
			// process holding it.
			return file.lockRegion(null, 0, 4, shared, waitTimeMs);
		}
		catch (SQLException x)
		{
			throw SqlErrors.createSqlException("Large Object File "
					+ file
					+ " has been locked by another process", 721152);
		}
	}

	/**
	 * <pre>
	 * Open a large object file. At offset 128 the header holds
	 *     marker      1 byte (0x1D)
	 *     dataStart   4 bytes (256)
	 *     blockSize   4 bytes
	 *     blockCount  4 bytes
	 * </pre>
	 * 
	 * @param storage
	 *            StorageNode, the file to open
	 * @throws SQLException
	 */
	public LargeObjectFile(ResourcePath storage, int openMode, int timeout,
			StorageConfig config) throws SQLException
	{
		this.storage = storage;
		file = FileFactory.open(storage, openMode, timeout, config);
		file.readAt(HEADER_OFFSET, buffer);

		dataStart = ByteCodec.readUnsigned(buffer, 1, 4);
		blockSize = ByteCodec.readUnsigned(buffer, 5, 4);
		blockCount = ByteCodec.readUnsigned(buffer, 9, 4);
		// Rejected unless the marker is 0x1D, dataStart is 256, blockSize is at least 1 and
		// blockCount at least 1.
		if (buffer[0] != MARKER || dataStart != MAX_CHAR_VALUE || blockSize < 1
				|| blockCount <= 0)
		{
			file.close();
			file = null;
			throw SqlErrors.createSqlException(
					"HXTT doesn't know that kind large object file.",
					786689);
		}
		// number of blocks covering the minimal chunk size
		headerBlocks = 0;
		// This is the smallest count with count * blockSize >= 64. For example, blockSize 20 gives
		// 4 and blockSize 100 gives 1.
		do
		{
			headerBlocks++;
		}
		while (headerBlocks * blockSize < MIN_CHUNK_SIZE);
	}

	/**
	 * change the open mode for this object file
	 */
	public synchronized void setOpenMode(int newsize) throws SQLException
	{
		file.setSize(newsize);
	}

	/**
	 * Create a header for a new file.
	 */
	public final static byte[] createHeader(int blockSize) throws SQLException
	{
		// Sizes of 20 or less become 64.
		if (blockSize <= 20)
		{
			blockSize = MIN_CHUNK_SIZE;
		}
		byte[] buffer = new byte[MAX_CHAR_VALUE];
		//
		// 1 copy header
		//
		ArrayUtil.copy(HEADER, buffer, 0);
		//
		// 2 write three ints: headerLen, blockSize, blockCount
		//
		buffer[128] = MARKER;
		ByteCodec.writeIntBE(MAX_CHAR_VALUE, buffer, 129, 4);
		ByteCodec.writeIntBE(blockSize, buffer, 133, 4);
		ByteCodec.writeIntBE(1, buffer, 137, 4);
		return buffer;
	}

	public ResourcePath createTemplate(int openMode, StorageConfig config)
			throws SQLException
	{
		ResourcePath target = storage.createTempChild("TMPL", storage
				.getExtension());
		FileFactory.writeAll(target, LargeObjectFile.createHeader((short) blockSize),
				openMode, config);
		return target;
	}

	private long blockOffset(int block)
	{
		// Long arithmetic keeps large block numbers from overflowing int. With blockSize 64, block
		// 3 starts at 256 + 2 * 64 = 384.
		return dataStart + (block - 1) * (long) blockSize;
	}

	/**
	 * Read a large object from the cursor <tt>text</tt> field, all in bytes.
	 */
	public byte[] readBytes(int offset) throws SQLException
	{
		// Block numbers start at 1, so 0 or less means no stored object.
		if (offset < 1)
		{
			return null;
		}
		ByteBuilder b = new ByteBuilder();
		this.readInto(b, offset);
		return b.toByteArray();
	}

	public synchronized void readInto(ByteBuilder b, int currentBlock)
			throws SQLException
	{
		long offset = blockOffset(currentBlock);
		file.readAt(offset, buffer);

		// Byte 0: bits 0-2 are the width of the compressed length and bits 3-5 the width of the
		// uncompressed length. Bit 6 means a next-block pointer follows, and bit 7 means the data
		// is compressed.
		byte headerBlocks = (byte) (buffer[0] & 7);
		byte dataBlocks = (byte) ((buffer[0] >>> 3) & 7);
		boolean zip = ((buffer[0] & 128) != 0);
		boolean next = ((buffer[0] & 64) != 0);

		// then the type as a short: 2-3
		ByteCodec.readShort(buffer, 2, 2);
		int marker = 4;
		int compressed = ByteCodec.readUnsigned(buffer, marker, headerBlocks);
		marker += headerBlocks;
		int uncompressed = ByteCodec.readUnsigned(buffer, marker, dataBlocks);
		marker += dataBlocks;
		if (next)
		{
			// The 4-byte next-block pointer sits between the lengths and the data.
			marker += 4;
		}
		// The buffer holds the stored bytes too, as compressed data may be kept although it came
		// out larger.
		int total = readChunk(file, offset + marker, zip,
				b.ensureCapacity(Math.max(uncompressed, compressed)), 0, compressed);
		//
		// follow the chain of continuation chunks
		//
		if (next)
		{
			do
			{
				int block = ByteCodec.readUnsigned(buffer, marker - 4, 4);
				// A pointer of 0 or less ends the chain.
				if (block <= 0)
				{
					break;
				}
				offset = blockOffset(block);
				file.readRange(offset, buffer, 0, 13);

				headerBlocks = (byte) (buffer[0] & 7);
				zip = ((buffer[0] & 128) != 0);
				marker = 2;
				uncompressed = ByteCodec.readUnsigned(buffer, marker, headerBlocks);
				marker += 4;
				total = readChunk(file, offset + marker, zip, b.rawBuffer(), total,
						uncompressed);
			}
			while (true);
		}
		b.setSize(total);
	}

	private static int readChunk(AbstractByteStore ch, long offset, boolean zip,
			byte[] b, int pos, int uncompressed) throws SQLException
	{
		// Returns the end position in b, not a count. With pos 0 the two are equal.
		int available = ch.readRange(offset, b, pos, uncompressed);
		if (available > 0)
		{
			if (zip)
			{
				ByteBuilder temp = new ByteBuilder(uncompressed);
				available = ByteCodec.inflateInto(b, pos, available, temp);
				if (available > 0)
				{
					ArrayUtil.copy(temp.rawBuffer(), b, pos, available);
					pos += available;
				}
			}
			else
			{
				pos += available;
			}
		}
		return pos;
	}

	/**
	 * <pre>
	 *  将数据保存到文件并返回指针
	 * 
	 * @param pointer
	 *            int, 类型
	 * @param value
	 *            byte[], 要写入的数据
	 * @param pos
	 *            int, 数据的起始位置
	 * @param len
	 *            int, 数据长度
	 * @param compress
	 *            boolean, 是否压缩
	 * @param waitTimeMs
	 *            int, 锁定文件头的等待时间
	 * @return int, 块号
	 * 
	 * <pre>
	 *  Entry{
	 *  	byte 0, 两个长度字段的字节数(bit 0-2, bit 3-5)，0x80 表示已压缩
	 *      byte 1, 0
	 *      byte 2-3, 块的类型
	 *      压缩后的长度
	 *      压缩前的长度
	 * 
	 *      // 数据
	 *      byte*.. 压缩后的数据
	 *  }
	 * </pre>
	 * @throws SQLException
	 */
	public synchronized int writeBytes(int pointer, byte[] value, int pos,
			int len, boolean compress, int waitTimeMs) throws SQLException
	{
		// The exclusive header lock covers both allocation and writing, and is released even when
		// the write throws.
		LockHandle h = lockHeader(false, waitTimeMs);
		try
		{
			// 137 is the blockCount field: read again under the lock and stored after each write.
			file.readAt(HEADER_OFFSET, buffer);
			blockCount = ByteCodec.readUnsigned(buffer, 9, 4);
			int block = writeData(pointer, value, pos, len, compress);
			file.writeIntAt(137, blockCount);
			return block;
		}
		finally
		{
			LockHandle.closeHandle(h);
		}
	}

	private int writeData(int pointer, byte[] value, int pos, int len,
			boolean compress) throws SQLException
	{
		int compressed = len;
		int uncompressed = len;
		int buffer0 = 0;
		// Data of 64 bytes or less is never compressed.
		if (compress && len > MIN_CHUNK_SIZE)
		{
			byte[] temp = ByteCodec.compressRange(value, pos, compressed);
			// 压缩后的数据不超过原长度加三分之一块时才保存压缩数据
			if (temp.length < len + blockSize / 3)
			{
				buffer0 = 128;
				value = temp;
				pos = 0;
				compressed = temp.length;
			}
		}
		int num1 = bytesNeeded(compressed);
		int num2 = bytesNeeded(uncompressed);
		if (num1 > 7 || num2 > 7)
		{
			throw SqlErrors.createSqlException((uncompressed)
					+ " bytes is too big to store in large object file.",
					139264);
		}
		//
		// create chunk header
		//
		buffer[0] = (byte) (num1 + (num2 << 3));
		buffer[0] |= buffer0; // 是否压缩
		buffer[1] = 0;
		ByteCodec.writeIntBE(pointer, buffer, 2, 2); // 类型
		int marker = 4;
		ByteCodec.writeIntBE(compressed, buffer, marker, num1); // 压缩后的大小。
		marker += num1;
		ByteCodec.writeIntBE(uncompressed, buffer, marker, num2); // 压缩前的大小。
		marker += num2;
		// Header and data fill consecutive blocks. A 6-byte header plus 130 bytes with blockSize
		// 64 takes 3 blocks.
		int currentBlock = allocateBlocks(marker + compressed);
		// write header
		long offset = blockOffset(currentBlock);

		file.writeBytesAt(offset, buffer, 0, marker);
		// write content
		file.writeBytesAt(offset + marker, value, pos, compressed);
		return currentBlock;
	}

	/**
	 * Minimal bytes for a positive value: 0 gives 0, 255 gives 1, 256 gives 2, 70000 gives 3.
	 */
	private static final int bytesNeeded(int i)
	{
		int bits = 0;
		for (; i > 0; i >>>= 8)
		{
			bits++;
		}
		return bits;
	}

	/**
	 * 丢弃所有已保存的对象，把文件截断到数据区开始处。
	 */
	public int reset() throws SQLException
	{
		// The next allocation starts again at block 1. The count is stored before the file is cut
		// back to dataStart.
		blockCount = 1;
		file.writeIntAt(137, blockCount);// blockcount
		file.truncate(dataStart);
		return 1;
	}
}
