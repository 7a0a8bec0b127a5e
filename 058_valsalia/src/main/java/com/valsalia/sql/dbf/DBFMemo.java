/*
 * Reads and appends variable-length memo records kept in fixed-size blocks of a file that sits
 * beside a table file. openMemoFile picks that file by extension and stores its kind in the file's
 * flags. The constructor opens it and reads the block count and block size from its header.
 * readMemo and writeMemo then address each record as block number times block size. blockCount is
 * shared state: writeMemo returns its current value as the new record's block, then advances it
 * and stores it back at header offset 0.
 */
package com.valsalia.sql.dbf;

import com.valsalia.concurrent.RandomAccessStore;
import com.valsalia.concurrent.DbFile;
import com.valsalia.util.ByteUtils;

import java.sql.SQLException;

class DBFMemo {
	protected static final int TYPE_NONE = 0;
	protected static final int TYPE_DBASE3 = 1; // FPT memo file
	protected static final int TYPE_FOXPRO = 2; // DBT memo file
	protected static final int TYPE_DBASE4 = 3; // DCT memo file
	protected static final int TYPE_FLEX    = 4; // FlexFile memo
	private int memoType = TYPE_NONE;
	private int dbfType;
	protected RandomAccessStore file = null;
	protected DbFile fileInfo = null;
	protected int bufferSize;
	protected int blockCount;
	protected int blockSize;

	/**
	 * The memoType argument is replaced by TYPE_FLEX when a file of at least 1024 bytes holds the
	 * eight-byte signature at offset 512; a following byte other than 0x33 throws. If any header
	 * read fails, the file is closed and nulled before the exception is rethrown.
	 */
	protected DBFMemo(int dbfType, DbFile fileFFN, int memoType, int OpenFlag, int ShareMode, int ioBufferSize) throws SQLException {
		this.dbfType = dbfType;
		this.fileInfo = fileFFN;
		this.memoType = memoType;
		file = DbFile.open(fileFFN, OpenFlag, ShareMode, ioBufferSize, 8192);
		try {
		byte[] b = new byte[22];
		if (memoType == TYPE_DBASE3 && file.getLength() >= 1024) {
			file.readRange(512,b,0,9);
			if (b[0] == 0x46 && b[1] == 0x6C && b[2] == 0x65 && b[3] == 0x78
					&& b[4] == 0x46 && b[5] == 0x69 && b[6] == 0x6C && b[7] == 0x65) {
				switch(b[8]) {
					case 0x33:
						memoType = TYPE_FLEX;
						break;
					default:
						throw new SQLException("DBF driver doesn't support FlexFile" + b[8] + ". Please email support@memo-driver.example a dbf sample file with your memo file.", "Unknown FlexFile Format", 786689);
				}
			}
		}
		// 22 bytes cover every header field read below; the furthest is the two-byte size at
		// offset 20.
		file.readRange(0, b, 0, b.length);
		switch (memoType) {
		case TYPE_DBASE3:
		case TYPE_DBASE4:
		case TYPE_FLEX:
			blockCount = ByteUtils.readIntBE(b, 0, 4);
			break;
		case TYPE_FOXPRO:
			blockCount = ByteUtils.readIntLE(b, 0, 4);
			break;
		default:
			break;
		}
		if (memoType == TYPE_DBASE3 || memoType == TYPE_DBASE4) {
			bufferSize = 512;
			blockSize = ByteUtils.readIntBE(b, 6, 2);
		} else if (memoType == TYPE_FLEX) {
			bufferSize = 1024;
			blockSize = ByteUtils.readIntBE(b, 4, 4);
		} else {
			// For the remaining kinds the block size depends on dbfType, and zero falls back to
			// 512. bufferSize never drops below 512: a block size of 64 still gives a bufferSize
			// of 512.
			switch (dbfType) {
			case 0x83:
				blockSize = 512;
				bufferSize = blockSize;
				break;
			case 0x8B:
				blockSize = ByteUtils.readIntLE(b, 20, 2);
				if (blockSize == 0)
					blockSize = 512;
				if (blockSize > 512) {
					bufferSize = blockSize;
				} else {
					bufferSize = 512;
				}
				break;
			default:
				blockSize = ByteUtils.readIntBE(b, 4, 4);
				if (blockSize == 0)
					blockSize = 512;
				if (blockSize > 512) {
					bufferSize = blockSize;
				} else {
					bufferSize = 512;
				}
				break;
			}
		}
		} catch (SQLException e) {
			file.close();
			file = null;
			throw e;
		}
	}
	/**
	 * A second call does nothing, because file is already null.
	 */
	protected synchronized void close() throws SQLException {
		SQLException e = null;
		if (file != null) {
			file.close();
			file = null;
			fileInfo = null;
		}
		if (e != null)
			throw e;
	}
	/**
	 * With no memo given, a default header is built; otherwise the existing memo's first
	 * bufferSize bytes and its block size are copied, so the new file inherits that header. The
	 * method always returns 1.
	 */
	protected static final int createMemoFile(DBFMemo memo,DbFile mFFN, short dbfType, int blockSize, int openFlag, int ioBufferSize) throws SQLException {
		RandomAccessStore s = DbFile.open(mFFN, 0, openFlag, ioBufferSize, 0);
		byte[] u;
		if (memo==null) {
			switch(dbfType) {
			// 131 forces 512 and falls through to the check, which resets any size that is not a
			// multiple of 512: 1000 becomes 512, while 1024 is kept.
			case 131:
				blockSize = 512;
				// falls through
			case 139:
				if (blockSize == 0 || blockSize % 512 !=0) {
					blockSize = 512;
				}
				u = new byte[blockSize];
				break;
			case 48:
			case 245:
				u = new byte[512];
				break;
			default:
				if (blockSize == 0 || blockSize % 512 !=0) {
					blockSize = 512;
				}
				u = new byte[512];
				break;
			}
		} else {
			u = new byte[memo.bufferSize];
			memo.file.readAt(0,u);
			blockSize = memo.blockSize;
		}
		switch(dbfType) {
		case 48:
		case 245:
			// Counts the blocks needed to hold the 512-byte header, rounded up: blockSize 64 gives
			// 8, and 100 gives 6 (5 with remainder 12).
			int block = 512/blockSize;
			if (512%blockSize !=0)
				block++;
			ByteUtils.writeIntBE(block, u, 0, 4);
			ByteUtils.writeIntBE(blockSize, u, 4, 4);
			break;
		default:
			ByteUtils.writeIntLE(1, u, 0, 4);
			break;
		}
		s.writeBytes(0, u);
		s.close();
		s = null;
		return 1;
	}

	protected DbFile createTempMemo(int openFlag, int ioBufferSize) throws SQLException {
		// The temporary file is named TMP, keeps this file's extension and directory, and copies
		// this memo's header.
		DbFile newFFN = DbFile.resolve("TMP", fileInfo.getExtension(), fileInfo.getParentDir());
		createMemoFile(this, newFFN, (short)dbfType, (short)blockSize, openFlag, ioBufferSize);
		return newFFN;
	}
	protected void finalize() throws SQLException {
		close();
	}

	/**
	 * Returns null for block numbers below 1.
	 */
	protected byte[] readMemo(int blockNo) throws SQLException {
		if (blockNo < 1)
			return null;
		// The multiplication is done in long so that large block numbers don't overflow int.
		long offset = (long) blockNo * blockSize;
		byte[] b;
		int result = 0;
		int size;
		// Each record starts with an 8-byte big-endian header: a type from 0 to 2, then the data
		// length. Type 1 text has its trailing spaces trimmed, so "ab  " is returned as "ab".
		if (memoType == TYPE_DBASE3 || memoType == TYPE_DBASE4 || memoType == TYPE_FLEX) {
			b = new byte[8];
			file.readRange(offset, b, 0, b.length);
			int dataType = ByteUtils.readIntBE(b, 0, 4);
			if (dataType < 0 || dataType > 2)
				return null;
			size = ByteUtils.readIntBE(b, 4, 4);
			if (size <= 0 || !fitsInFile(offset + 8, size))
				return null;
			b = new byte[size];
			file.readRange(offset + 8, b, 0, b.length);
			switch (dataType) {
				case 1:
				int i = b.length - 1;
				while (i>= 0 && b[i] == 32) i--;
				if (i == b.length - 1) return b;
				return ByteUtils.copyPrefix(b, i + 1);
			default:
				return b;
			}
		}
		switch (dbfType) {
		case 0x7B:
		case 0x8B:
			b = new byte[4];
			file.readRange(offset + 4, b, 0, b.length);
			// For these types the stored length includes the 8 header bytes, so 8 is subtracted;
			// the default branch stores the data length itself.
			size = ByteUtils.readIntLE(b,0,4) - 8;
			if (!fitsInFile(offset + 8, size))
				return null;
			b = new byte[size];
			file.readRange(offset + 8, b, 0, b.length);
			break;
		default:
			b = new byte[4];
			file.readRange(offset + 4, b, 0, b.length);
			result = ByteUtils.readIntLE(b, 0, 4);
			if (!fitsInFile(offset + 8, result))
				return null;
			b = new byte[result];
			file.readRange(offset + 8, b, 0, b.length);
			break;
		case 0x83:
			// the memo ends at two consecutive 0x1A bytes
			b = new byte[blockSize];
			// last starts at a value other than 0x1A, so a single 0x1A in the first byte doesn't
			// end the memo. When the pair is found, j indexes the second 0x1A, so j - 1 bytes
			// precede the terminator: for 'a','b',0x1A,0x1A, j is 3 and result is 2.
			byte last = 90;
			boolean end = false;
			int j;
			while ((size = file.readAt(offset + result, b)) >= 0 ) {
				for (j = 0; j < size; j++) {
					if (b[j] == 26 && last == 26) {
						end = true;
						break;
					}
					last = b[j];
				}
				if (end) {
					result += (j - 1);
					break;
				}
				result += j;
			}
			// If the file ends with one trailing 0x1A, that byte is not counted.
			if (!end && last == 26)
				result--;
			if (result <= 0)
				return null;
			// A result below blockSize - 1 can only come from the first chunk, which b still
			// holds; longer memos are read again in full from offset.
			if (result < blockSize - 1)
				b = ByteUtils.copyPrefix(b, result);
			else {
				b = new byte[result];
				file.readAt(offset, b);
			}
		}
		return b;
	}
	/**
	 * According to the dtype,parse the dbfFile to be the relative memo file.
	 * @param source the DBFShareTable
	 * @return the memo file
	 */
	protected static final DbFile openMemoFile(DBFShareTable source, int dtype) throws SQLException {
		// a memo flag of 2 selects the DCT memo file
		if (source.getMemoFlags() == 2)
			dtype = TYPE_DBASE4;
		DbFile f;
		String ext;
		// DBASE3, NONE and any unknown kind all look for FPT first.
		switch (dtype) {
		case TYPE_FOXPRO:
			ext = "DBT";
			break;
		case TYPE_DBASE4:
			ext = "DCT";
			break;
		case TYPE_DBASE3:
		default:
			ext = "FPT";
			break;
		}
		f = source.getFileInfo().siblingWithExtension(ext, true);
		// If the file is found, NONE becomes DBASE3. Otherwise DBT is tried unless it was already
		// the choice, giving FOXPRO or NONE, and NONE throws.
		if (f.isFile()) {
			if (dtype == TYPE_NONE) {
				dtype = TYPE_DBASE3;
			}
		} else if (dtype != TYPE_FOXPRO) {
			f = source.getFileInfo().siblingWithExtension("DBT", true);
			if (f.isFile()) {
				dtype = TYPE_FOXPRO;
			} else {
				dtype = TYPE_NONE;
			}
		}

		if (dtype == TYPE_NONE) {
			throw new SQLException("Failed to find or open the relative memo file for " + source.getFileInfo() + " .",
					"Invalid cursor name", 212992);
		} else {
			f.setFlags(dtype);
			return f;
		}
	}
	protected int getMemoType() {
		return memoType;
	}

	private boolean fitsInFile(long start, int length) throws SQLException {
		// Comparing against the remaining length avoids overflow in start + length, and negative
		// values fail.
		return length >= 0 && start >= 0 && length <= file.getLength() - start;
	}
	protected synchronized int writeMemo(char fieldType, byte[] data) throws SQLException {
		// The record starts at the current blockCount, which is returned. The count then grows by
		// the blocks needed, rounded up: 100 data bytes plus 8 header bytes with blockSize 64 take
		// 2 blocks.
		int result = blockCount;
		long offset = blockCount * blockSize;
		if (memoType == TYPE_DBASE3 || memoType == TYPE_DBASE4 || memoType == TYPE_FLEX) {
			blockCount += ((data.length + 8) / blockSize);
			if ((data.length + 8) % blockSize != 0)
				blockCount++;
			int dataType;
			file.writeIntAt(0, blockCount);
			// M maps to 1, which is the type readMemo trims, and P maps to 0.
			switch (fieldType) {
			case 'M':
				dataType = 1;
				break;
			case 'P':
				dataType = 0;
				break;
			default:
				dataType = 2;
				break;
			}
			file.writeIntsAndBytes(offset, dataType, data.length, data);
		} else {
			switch (dbfType) {
			case 0x83:
				// Before appending, the previous block is scanned for its first 0x1A, and a second
				// 0x1A is added after it if missing. If that 0x1A is the block's last byte, the
				// second one fills a new block, so the record and the returned block number move
				// one block further.
				if (blockCount > 1) {
					byte[] b = new byte[blockSize];
					int r = file.readAt(offset - blockSize, b);
					for (int k = 0; k < r; k++) {
						if (b[k] == 26) {
							if (k < blockSize - 1) {
								if (b[k + 1] != 26) {
									file.writeByte(offset - blockSize + k + 1, 26);
								}
							} else {
								blockCount++;
								result++;
								file.writeByte(offset, 26);
								offset += blockSize;
							}
							break;
						}
					}
				}
				// The size counted here is the data plus one terminator byte.
				blockCount += ((data.length + 1) / blockSize);
				if ((data.length+1) % blockSize != 0)
					blockCount++;
				file.writeBytes(0, ByteUtils.intToBytesLE(blockCount));
				file.writeBytesAndByte(offset, data, (byte) 26);
				break;
			case 0x8B:
				blockCount += ((data.length + 8) / blockSize);
				if ((data.length + 8) % blockSize != 0)
					blockCount++;
				file.writeBytes(0, ByteUtils.intToBytesLE(blockCount));
				// The fixed first three bytes and the length at offset 4 (data plus 8) form the
				// header that readMemo reads back.
				byte[] head = new byte[8];
				head[0] = (byte) 0x0FF;
				head[1] = (byte) 0x0FF;
				head[2] = 0x08;
				ByteUtils.writeIntLE(data.length+8, head, 4, 4);
				file.writeBuffers(offset, head, data);
				break;
			default:
				throw new SQLException("Now can't support Memo field type: " + dbfType, "Data exception", 139264);
			}
		}
		return result;
	}

	protected synchronized void truncate(final int mode) throws SQLException
	{
		file.setMode(mode);
	}

	/**
	 * Resets the file to an empty header: block kinds count the blocks covering 512 bytes, and the
	 * others count 1. Setting the length to bufferSize drops all records.
	 */
	protected int initMemoFile() throws SQLException {
		int result = 1;
		if (memoType == TYPE_DBASE3 || memoType == TYPE_DBASE4 || memoType == TYPE_FLEX) {
			blockCount = (512/blockSize);
			if (512%blockSize != 0)
				blockCount++;
			file.writeIntAt(0,blockCount);
		} else {
			switch (dbfType) {
			case 0x83:
				blockCount = 1;
				file.writeBytes(0, ByteUtils.intToBytesLE(blockCount));
				break;
			default:
				blockCount = 1;
				file.writeBytes(0, ByteUtils.intToBytesLE(blockCount));
				break;
			}
		}
		file.setLength(bufferSize);
		return result;
	}
}
