/*
 * Reads and writes large field values in a shared companion file. readBlob decodes a reference:
 * fileId 0xff points at a type 02 block, and 0 to 0x3f point at a slot of a type 03 block.
 * writeRecord holds an exclusive lock while values under 2048 bytes go into a type 3 block through
 * the reused BlockAllocator and larger ones go to BlobFile. All I/O goes through readBytes and
 * writeAt, which work in 256-byte units when encryption is nonzero.
 */
package com.valsalia.sql.paradox;

import com.valsalia.bytes.ByteFields;
import com.valsalia.concurrent.FileContext;
import com.valsalia.concurrent.FilePath;
import com.valsalia.concurrent.RegionLock;
import com.valsalia.concurrent.SharedFile;
import com.valsalia.concurrent.SharedFiles;
import com.valsalia.global.ByteArrays;
import com.valsalia.global.SQLState;
import com.valsalia.sql.FileBlob;
import com.valsalia.sql.FileClob;

import java.sql.SQLException;

class LobReader
{
	protected SharedFile file = null;
	
	protected FilePath lobFile = null;
	
	private BlobFile blockHandler;

	int encryption; // 0 表示未加密

	BlockAllocator allocator = new BlockAllocator();
	
	protected void finalize() throws SQLException {
		close();
	}

	/**
	 * Only the first call closes the file; later calls, including the one from finalize, find file
	 * null and return.
	 */
	protected synchronized void close() throws SQLException
	{
		if (file != null)
		{
			file.close();
			file = null;
			lobFile = null;
		}
	}

	/**
	 * Locks the 4 bytes at offset 0; any lock failure is reported as the file being locked by
	 * another process.
	 */
	protected RegionLock lock(boolean shared, int timeout) throws SQLException
	{
		try
		{
			return file.lock(null, 0, 4, shared, timeout);
		} catch (SQLException ex)
		{
			throw SQLState.SQLException("Lob file " + file + " has been locked by another process",
				270338);
		}
	}

	protected static final FilePath openLobFile(ParadoxTable table) throws SQLException
	{
		FilePath aFileName = table.getDataFile().path.sibling("MB");
		if (aFileName.exists()) {
			return aFileName;
		} else {
			throw SQLState.SQLException(
					"Failed to find or open the relative lob file for "+ table.getDataFile().path + " .",
					212992);
		}
	}
	
	protected LobReader( int encryption, FilePath lobFile,  int bufferSize, int readonly, FileContext os) throws SQLException
	{
		this.encryption = encryption;
		this.lobFile = lobFile;
		file = SharedFiles.open(lobFile, bufferSize, readonly, os);
		this.blockHandler = new BlobFile(this);
	}

	/**
	 * @throws SQLException
	 */
	protected synchronized void setTimeout(int timeout) throws SQLException
	{
		file.setTimeout(timeout);
	}


	protected Object readBlob(ParadoxField field, short fileId, long offset,
			long size, String tableName) throws SQLException
	{
		switch (fileId)
		{
			case 0xff:
				{
					// type 02 块
					byte[] barray = new byte[9];
					readBytes(offset, barray);
					// Byte 0 must be 2, bytes 3 to 6 must equal the referenced size, and the file
					// must hold the 9-byte header plus the data.
					if (barray[0] != 0x2
							|| size != ByteFields.readLong(barray, 3, 4)
							|| file.length() < offset + 9 + size)
					{
						throw SQLState.SQLException("type 02 blob at " + offset
								+ " has unexpected type or size.",
								139264);
					}
					// For SQL type 1113, an 8-byte prefix of the data is skipped; the +9 header
					// skip below still applies.
					if (field.getSqlType() == 1113)
					{
						// 跳过 8 个字节的头部
						offset += 8;
						size -= 8;
					}
					// Over 4096 bytes, the value is returned as a FileClob for SQL type -1 or else
					// a FileBlob, built on the file, offset and size rather than a byte array.
					if (size > 4096)
					{
						switch (field.getSqlType())
						{
							case -1:
								return new FileClob(file, 9 + offset, size, tableName);
							default:
								return new FileBlob(file, 9 + offset, size, tableName);
						}
					} else
					{
						// size 没有超过 4096，直接读入内存
						byte[] contents = new byte[(int) size];
						readBytes(offset + 9, contents);
						return contents;
					}
				}
			case 0x0:
			case 0x1:
			case 0x2:
			case 0x3:
			case 0x4:
			case 0x5:
			case 0x6:
			case 0x7:
			case 0x8:
			case 0x9:
			case 0xa:
			case 0xb:
			case 0xc:
			case 0xd:
			case 0xe:
			case 0xf:
			case 0x10:
			case 0x11:
			case 0x12:
			case 0x13:
			case 0x14:
			case 0x15:
			case 0x16:
			case 0x17:
			case 0x18:
			case 0x19:
			case 0x1a:
			case 0x1b:
			case 0x1c:
			case 0x1d:
			case 0x1e:
			case 0x1f:
			case 0x20:
			case 0x21:
			case 0x22:
			case 0x23:
			case 0x24:
			case 0x25:
			case 0x26:
			case 0x27:
			case 0x28:
			case 0x29:
			case 0x2a:
			case 0x2b:
			case 0x2c:
			case 0x2d:
			case 0x2e:
			case 0x2f:
			case 0x30:
			case 0x31:
			case 0x32:
			case 0x33:
			case 0x34:
			case 0x35:
			case 0x36:
			case 0x37:
			case 0x38:
			case 0x39:
			case 0x3a:
			case 0x3b:
			case 0x3c:
			case 0x3d:
			case 0x3e:
			case 0x3f:
			{
				byte[] barray = new byte[12];
				readBytes(offset, barray);
				if (barray[0] != 0x03)
				{
					throw SQLState.SQLException("type 03 blob at " + offset
							+ " has unexpected type.",
							139264);
				}
				byte[] f = new byte[5];
				// The directory entry for slot fileId sits at 12 + 5 * fileId from the block
				// start.
				readBytes(offset + 12 + 5 * fileId, f); // 该子块的 5 字节索引项
				// Byte 4 is the byte count of the last 16-byte unit. A value of 0 yields null, and
				// a negative or above-16 value is rejected.
				if (f[4] <= 0 || f[4] > 16)
				{
					if (f[4] == 0)
						return null;
					throw SQLState.SQLException("type 03 blob at " + offset
							+ " is unexpected.", 139264);
				}
				int tailStart = (0xff & f[0]) * 16; // 存放 16 倍的关系
				// Start and unit count are stored in 16-byte units, with the start relative to the
				// block. For example, 7 units and tail 4 give 112 + 4 - 16 = 100 bytes, which must
				// equal the referenced size.
				int tailSize = (0xff & f[1]) * 16 + f[4] - 16; //存放 16倍的关系
				if (size != tailSize)
				{
					throw SQLState.SQLException("type 03 blob at " + offset
							+ " does not have expected size.",
							139264);
				}
				if (field.getSqlType() == 1113) {
					tailStart += 8;
					tailSize -= 8;
				}
				byte[] majorData = new byte[tailSize];
				readBytes(offset + tailStart, majorData);
				return majorData;
			}
			default:
				throw SQLState.SQLException("type 03 blob at " + offset
						+ " has an unexpected index value.",
						139264);
		}
	}

	protected synchronized void writeRecord(BlockHeader header, byte[] buffer,
			int maxLockTime) throws SQLException
	{
		// Released in finally, so a failed write does not leave the file locked.
		RegionLock fileLock = lock(false, maxLockTime);
		try
		{
			writeData(header, buffer);
		} finally
		{
			RegionLock.release(fileLock);
		}
	}

	private void writeData(BlockHeader header, byte[] buffer)
			throws SQLException
	{
		if (buffer.length < 2048)
		{ // 较小的数据存放于 type 3 块中
			writeSmall(header, buffer);
		} else
		{
			// 较大的数据交由 blockHandler 存放
			blockHandler.writeBlob(this, header, buffer);
		}
	}

	private void writeSmall(BlockHeader header, byte[] blobContent)
			throws SQLException
	{
		int offset = -1;
		LobEntry lmEntry;
		// Each pass asks findFreeBlock for a candidate from index offset + 1 on. A candidate at
		// offset 0, or whose block lacks type byte 3, becomes a fresh block at the current end of
		// file. The loop ends once allocate returns an index of 0 or more.
		do
		{
			offset = blockHandler.findFreeBlock(offset + 1, allocator.buffer, blobContent.length);
			lmEntry = (LobEntry) blockHandler.freeBlocks.get(offset);
			// 找到了一个不为0的位置
			if (lmEntry.offset != 0)
			{
				// 检查第一个字节，看开始的类型是否为3
				BlockAllocator.load(allocator, file, lmEntry.offset);
				if (allocator.buffer[0] != (byte) 3)
					lmEntry.offset = 0;
			}
			if (lmEntry.offset == 0)
			{
				// 若是新增的位置，则用file size大小来写入
				lmEntry.offset = file.length();
				// 填入头部
				BlockAllocator.initialize(allocator);
			}
			header.status = allocator.allocate(header, blobContent);
		} while (header.status < 0);

		header.address = lmEntry.offset;
		lmEntry.size = allocator.freeSpace();
		// A block with no free space left is dropped from the free list. The whole 4096-byte
		// buffer is then written and the list rescanned.
		if (lmEntry.size <= 0)
		{
			blockHandler.freeBlocks.removeAt(offset);
		}
		writeAt(header.address, allocator.buffer);
		blockHandler.rescanFreeList(this);
	}

	protected int initialize() throws SQLException
	{
		// Truncates the file and writes a fresh header at offset 0; always returns 1.
		file.setLength(0);
		byte[] b = BlobFile.createHeader();
		writeAt(0, b);
		return 1;
	}

	protected FilePath createTempFile(int bufferSize, int readonly, FileContext os)
			throws SQLException
	{
		// Creates a temporary file with prefix TMPM and the lob file's extension, holding only a
		// fresh header, and returns its path.
		FilePath tmpFile = lobFile.createTemp("TMPM", lobFile.getExtension());
		SharedFiles.create(tmpFile, BlobFile.createHeader(), bufferSize, os);
		return tmpFile;
	}

	protected void readBytes(long offset,byte[] buffer) throws SQLException
	{
		readDecrypted(encryption, file, offset, buffer);
	}
	
	private final static void readDecrypted(int encryption, SharedFile file,
			long offset, byte[] target) throws SQLException
	{
		if (encryption == 0)
		{
			file.read(offset,target);
		}
		else
		{
			// 每个加密块大小是 256，先求 256 的整数倍是从多少开始，再求出该读多少
			int adjust = (int) (offset % 256);
			// Encrypted reads cover whole 256-byte units. For example, offset 300 with 12 bytes
			// gives adjust 44, start 256 and length 256, and the 12 bytes are copied from index 44
			// of the decrypted unit.
			long start = offset - adjust;
			int length = adjust + target.length;
			if ((length) % 256 != 0)
				length = length + (256 - (length) % 256);
			// Only an aligned offset with a length that is a multiple of 256 reads and decrypts
			// straight into the target.
			if (length == target.length)
			{
				file.read(offset,target);
				ParadoxCrypt.decrypt(target, target, encryption, length);
			} else
			{
				byte[] temp = new byte[length];
				file.read(start,temp);
				ParadoxCrypt.decrypt(temp, temp, encryption, length);
				System.arraycopy(temp, adjust, target, 0, target.length);
			}
		}
	};

	protected void append3(long offset, byte[] b, byte[] clearContent)
			throws SQLException
	{
		if (encryption == 0)
		{
			file.writeConcatenated(offset, b, clearContent);
		} else
		{
			// The two arrays are joined so that one writeAt encrypts them as a whole.
			byte[] original = ByteArrays.copyOf(b, b.length, b.length
					+ clearContent.length);
			System.arraycopy(clearContent, 0, original, b.length,
					clearContent.length);
			writeAt(offset, original);
		}
	}

	protected void writeAt(long offset, byte[] b) throws SQLException {
		writeEncrypted(encryption, file, offset, b);
	}

	private static void writeEncrypted(int encryption, SharedFile file, long offset,
			byte[] original) throws SQLException {
		if (encryption == 0) {
			file.write(offset, original);
		} else {
			int adjust = (int) (offset % 256);
			long start = offset - adjust;

			int length = adjust + original.length;
			if ((length) % 256 != 0)
				length = length + (256 - (length) % 256);

			// Aligned writes encrypt the caller's array in place. Otherwise the covering units are
			// read, decrypted, patched, re-encrypted and written back, so neighbouring bytes in
			// those units survive.
			if (length == original.length) {
				ParadoxCrypt.encrypt(original, original, encryption, length);
				file.write(offset, original);
			} else {
				byte[] tmp = new byte[length];
				file.read(start, tmp);
				ParadoxCrypt.decrypt(tmp, tmp, encryption, length);
				System.arraycopy(original, 0, tmp, adjust, original.length);
				ParadoxCrypt.encrypt(tmp, tmp, encryption, length);
				file.write(start, tmp);
			}
		}
	}
}
