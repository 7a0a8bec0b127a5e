/*
 * Reads and appends variable-length memo values in a companion file beside a DBF table, addressed
 * by block number. openMemoFile picks the companion path and a format code. The constructor opens
 * the file, probes signatures and the header, and settles the format, header size and block size.
 * readMemo and writeMemo then branch on that format code and, for format 2 and unmatched codes, on
 * the field type. Every write first calls allocateBlocks, which derives the block count from the
 * file length, rewrites it at offset 0 and returns the new memo's first block, so file length and
 * blockCount are the state shared between calls.
 */
package com.valsalia.sql.dbf;

import com.valsalia.d.LittleEndian;
import com.valsalia.file.Context;
import com.valsalia.file.DataFile;
import com.valsalia.file.FileFactory;
import com.valsalia.file.FileLock;
import com.valsalia.file.TablePath;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.NumberCodec;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

class MemoFile {
	/**
	 * Field type of the table column; picks header layout and block encoding when the format code
	 * is not 1, 3, 4, 5 or 6.
	 */
	private int fieldType;
	protected DataFile file = null;
	protected TablePath dbf = null;
	protected int headerSize;
	/**
	 * Set by the constructor, then kept equal to the count stored at offset 0 by writeHeader and
	 * allocateBlocks.
	 */
	protected int blockCount;
	protected int blockSize;
	private boolean valid;

	protected void finalize() throws SQLException {
		this.close();
	}

	/**
	 * Idempotent: nulling file makes later calls no-ops, so finalize can call it after an explicit
	 * close.
	 */
	protected synchronized void close() throws SQLException {
		if (this.file != null) {
			this.file.close();
			this.file = null;
			this.dbf = null;
		}
	}

	/**
	 * Format 2 gets the larger limit; the value is passed to the file lock in lockFile.
	 */
	protected long maxFileSize() {
		switch (this.dbf.getFormat()) {
		case 2:
			return 4026531838L;
		default:
			return 2147483646L;
		}
	}

	/**
	 * Collapses the format code to 2 for format 2 and 1 for every other code, for the lock call.
	 */
	protected int getMemoFormat() {
		switch (this.dbf.getFormat()) {
		case 2:
			return 2;
		default:
			return 1;
		}
	}

	/**
	 * Any SQLException from the lock is replaced by one reporting the memo file as locked, with
	 * code 721152.
	 */
	protected FileLock lockFile(boolean write, int timeout) throws SQLException {
		try {
			return this.file.lock(null, this.maxFileSize(),
					this.getMemoFormat(), write, timeout);
		} catch (SQLException e) {
			throw SQLState.SQLException("Memo file " + this.file
					+ " has been locked by another process", 721152);
		}
	}

	/**
	 * Chooses the memo path and stores the format code on it; code 0 means no memo file was found.
	 */
	protected static final TablePath openMemoFile(DbfTableFile table,
			int recomendedFormat) throws SQLException {
		// Access flag 2 forces code 3, which selects the DCT extension below.
		if (table.getAccessFlags() == 2) {
			recomendedFormat = 3;
		}

		String extension;
		// Code 2 maps to DBT, 3 to DCT, 4 to SMT, and anything else, including 0 and 1, to FPT.
		switch (recomendedFormat) {
		case 2:
			extension = "DBT";
			break;
		case 3:
			extension = "DCT";
			break;
		case 4:
			extension = "SMT";
			break;
		default:
			extension = "FPT";
		}

		TablePath memoFile = table.getPath().withExtension(extension);
		// An existing file with code 0 is treated as code 1.
		if (memoFile.exists()) {
			if (recomendedFormat == 0) {
				recomendedFormat = 1;
			}
		} else if (recomendedFormat != 2) {
			// fall back to a DBT memo file when the expected one is missing
			TablePath dbtFile = table.getPath().withExtension("DBT");
			if (dbtFile.exists()) {
				recomendedFormat = 2;
				memoFile = dbtFile;
			} else {
				recomendedFormat = 0;
			}
		} else {
			// Code 2 was asked for and its DBT file is missing, so the result is code 0.
			recomendedFormat = 0;
		}

		memoFile.setFormat(recomendedFormat);
		return memoFile;
	}

	/**
	 * The format stored on the path may be changed here from 1 to 6 or 5, so later code must read
	 * it back from dbf.
	 */
	protected MemoFile(int fieldType, TablePath file, int fileOpenMode,
			int recomendedFormat, Context context) throws SQLException {
		this.fieldType = fieldType;
		this.dbf = file;
		this.file = FileFactory.open(file, fileOpenMode, recomendedFormat,
				context);
		byte[] header = new byte[22];
		// "SIxMemo" signature at offset 8
		if (file.getFormat() == 1 && this.file.length() >= 512L) {
			this.file.readFully(8L, header, 0, 7);
			if (header[0] == 83 && header[1] == 73 && header[2] == 120
					&& header[3] == 77 && header[4] == 101 && header[5] == 109
					&& header[6] == 111) {
				file.setFormat(6);
			}
		}

		// "FlexFile" signature followed by its version at offset 512
		if (file.getFormat() == 1 && this.file.length() >= 1024L) {
			this.file.readFully(512L, header, 0, 9);
			if (header[0] == 70 && header[1] == 108 && header[2] == 101
					&& header[3] == 120 && header[4] == 70 && header[5] == 105
					&& header[6] == 108 && header[7] == 101) {
				// Only version byte 51 is accepted; any other version raises an error instead of
				// opening.
				if (header[8] != 51) {
					throw SQLState.SQLException(
							"DBF driver doesn\'t support FlexFile"
									+ header[8]
									+ ". Please email support@vendor.example a dbf sample file with your memo file.",
							786689);
				}

				file.setFormat(5);
			}
		}

		// The block count sits in the first four bytes, read with NumberCodec for 1, 3, 5, 6 and
		// LittleEndian for 2, 4; other codes leave it 0.
		this.file.readFully(0L, header, 0, 22);
		switch (file.getFormat()) {
		case 1:
		case 3:
		case 5:
		case 6:
			this.blockCount = NumberCodec.readInt(header, 0, 4);
			break;
		case 2:
		case 4:
			this.blockCount = LittleEndian.readInt(header, 0, 4);
		}

		if (file.getFormat() != 1 && file.getFormat() != 3 && file.getFormat() != 6) {
			if (file.getFormat() == 4) {
				this.headerSize = 512;
				this.blockSize = LittleEndian.readInt(header, 4, 4);
			} else if (file.getFormat() == 5) {
				this.headerSize = 1024;
				this.blockSize = NumberCodec.readInt(header, 4, 4);
			} else {
				// Format 2 and unmatched codes fall through to the field-type rules.
				switch (this.fieldType) {
				case 131:
					this.headerSize = this.blockSize = 512;
					break;
				case 139:
				case 203:
					// Two-byte size at offset 20, zero meaning 512; the header is at least 512
					// bytes, so 1024 gives a 1024-byte header and 64 gives 512.
					this.blockSize = LittleEndian.readInt(header, 20, 2);
					if (this.blockSize == 0) {
						this.blockSize = 512;
					}

					if (this.blockSize > 512) {
						this.headerSize = this.blockSize;
					} else {
						this.headerSize = 512;
					}
					break;
				default:
					this.blockSize = NumberCodec.readInt(header, 4, 4);
					if (this.blockSize == 0) {
						this.blockSize = 512;
					}

					if (this.blockSize > 512) {
						this.headerSize = this.blockSize;
					} else {
						this.headerSize = 512;
					}
				}
			}
		} else {
			// Formats 1, 3 and 6 keep a fixed 512-byte header with a two-byte block size at offset
			// 6.
			this.headerSize = 512;
			this.blockSize = NumberCodec.readInt(header, 6, 2);
		}

	}

	protected synchronized void setBlockCount(int blockCount)
			throws SQLException {
		this.file.setBlockCount(blockCount);
	}

	/**
	 * With a null file, builds a fresh header sized by field type; otherwise copies the existing
	 * header and keeps its block size.
	 */
	protected static final byte[] buildHeader(MemoFile file, short fieldType,
			int blockSize) throws SQLException {
		byte[] data;
		if (file == null) {
			switch (fieldType) {
			case 48:
			case 49:
			case 50:
			case 245:
				data = new byte[512];
				break;
			case 131:
				data = new byte[blockSize = 512];
				break;
			case 139:
			case 203:
				// The size must be a nonzero multiple of 512: 700 becomes 512, while 1024 is kept
				// and yields a 1024-byte header.
				if (blockSize == 0 || blockSize % 512 != 0) {
					blockSize = 512;
				}

				data = new byte[blockSize];
				break;
			default:
				data = new byte[512];

				if (blockSize == 0 || blockSize % 512 != 0) {
					blockSize = 512;
				}
			}
		} else {
			data = new byte[file.headerSize];

			file.file.read(0L, data);
			blockSize = file.blockSize;
		}

		switch (fieldType) {
		case 48:
		case 49:
		case 50:
		case 245:
			// Rounds 512 up to whole blocks: size 64 gives 8, size 100 gives 5 remainder 12, so 6.
			int blockCount = 512 / blockSize;
			if (512 % blockSize != 0) {
				++blockCount;
			}

			NumberCodec.writeInt(blockCount, data, 0, 4);
			NumberCodec.writeInt(blockSize, data, 4, 4);
			break;
		default:
			// Other field types only get the value 1 at offset 0, in little-endian order.
			LittleEndian.writeInt(1, data, 0, 4);
		}

		return data;
	}

	private long blockOffset(int blockNumber) {
		// The long cast keeps large products exact, e.g. block 5,000,000 of 512 bytes is past the
		// int range.
		return (long) blockNumber * this.blockSize;
	}

	/**
	 * Returns null for block numbers below 1, unknown memo types or implausible lengths; maxSize
	 * caps only the format 4 scan.
	 */
	protected byte[] readMemo(int blockNumber, int maxSize) throws SQLException {
		long offset = this.blockOffset(blockNumber);
		if (blockNumber >= 1 && offset >= 0L) {
			byte[] buff;
			if (this.dbf.getFormat() == 1 || this.dbf.getFormat() == 3
					|| this.dbf.getFormat() == 6 || this.dbf.getFormat() == 5) {
				buff = new byte[8];
				this.file.readFully(offset, buff, 0, 8);
				int memoType = NumberCodec.readInt(buff, 0, 4);
				// Format ids outside 0..2 mean the block does not start a memo.
				if (memoType < 0 || memoType > 2) {
					return null;
				}

				int memoLength = NumberCodec.readInt(buff, 4, 4);
				// Lengths up to 65536 are read without a file-length check; larger ones must fit
				// inside the file.
				if (memoLength > 0
						&& (memoLength <= 65536 || this.file.length() >= offset + 8L
								+ (long) memoLength)) {
					buff = new byte[memoLength];
					this.file.read(offset + 8L, buff);
					return buff;
				}

				return null;
			}

			if (this.dbf.getFormat() == 4) {
				buff = new byte[this.blockSize];
				boolean terminated = false;
				int length = 0;
				int bytesRead;

				// Format 4 memos end at a zero byte, found by scanning the file one block-sized
				// chunk at a time.
				while ((bytesRead = this.file.read(offset + (long) length, buff)) >= 0) {
					int pos;
					for (pos = 0; pos < bytesRead; ++pos) {
						if (buff[pos] == 0) {
							terminated = true;
							break;
						}
					}

					if (terminated) {
						length += pos;
						break;
					}

					length += pos;
					if (length >= maxSize) {
						length = maxSize;
						break;
					}
				}

				if (length <= 0) {
					return null;
				}

				// If the terminator fell in the first chunk, that chunk already holds the memo;
				// otherwise the whole length is read again.
				if (length < this.blockSize) {
					return ByteUtil.subArray(buff, 0, length);
				}

				byte[] result = new byte[length];
				this.file.read(offset, result);
				return result;
			}

			switch (this.fieldType) {
			case 123:
			case 139:
			case 203: {
				byte[] blockHeader = new byte[8];
				this.file.readFully(offset, blockHeader, 0, 8);
				if (LittleEndian.readInt(blockHeader, 0, 4) != 589823) {
					return null;
				}

				int memoLength = LittleEndian.readInt(blockHeader, 4, 4);
				if (memoLength > 8
						&& (memoLength <= 65536 || this.file.length() >= offset
								+ (long) memoLength)) {
					// The stored length includes the 8-byte block header written by writeMemoData.
					memoLength -= 8;
					byte[] result = new byte[memoLength];
					this.file.readFully(offset + 8L, result, 0, memoLength);
					return result;
				}

				return null;
			}
			case 131: {
				// the memo text ends at two consecutive 0x1A bytes
				byte[] block = new byte[this.blockSize];
				// The start value is not 26, so the first byte cannot close a pair; last carries
				// across chunks, so a pair split between chunks is still found.
				byte last = 90;
				boolean terminated = false;
				int firstEof = -1;
				int eofCount = 0;
				int length = 0;
				int bytesRead;

				while ((bytesRead = this.file.read(offset + (long) length, block)) >= 0) {
					int pos;
					for (pos = 0; pos < bytesRead; ++pos) {
						if (block[pos] == 26) {
							if (last == 26) {
								terminated = true;
								break;
							}

							if (firstEof < 0) {
								firstEof = length + pos;
							}

							++eofCount;
						}
						last = block[pos];
					}

					if (terminated) {
						// pos - 1 drops the first 0x1A of the pair: for "ab" followed by two 0x1A
						// bytes, pos is 3 and length becomes 2; a pair split across chunks gives
						// pos 0 and removes the 0x1A counted before.
						length += pos - 1;
						break;
					}

					length += pos;
					// After more than two lone 0x1A bytes without a pair, scanning stops.
					if (eofCount > 2) {
						break;
					}
				}

				// Without a pair, a trailing 0x1A is dropped, otherwise the memo is cut at the
				// first lone 0x1A.
				if (!terminated) {
					if (last == 26) {
						--length;
					} else if (firstEof >= 0) {
						length = firstEof;
					}
				}

				if (length <= 0) {
					return null;
				} else if (length < this.blockSize - 1 && terminated) {
					return ByteUtil.subArray(block, 0, length);
				} else {
					byte[] result = new byte[length];
					this.file.read(offset, result);
					return result;
				}
			}
			default: {
				byte[] blockHeader = new byte[8];
				this.file.readFully(offset, blockHeader, 0, 8);
				int memoLength = LittleEndian.readInt(blockHeader, 4, 4);
				if (memoLength > 0
						&& (memoLength <= 65536 || this.file.length() >= offset
								+ 8L + (long) memoLength)) {
					byte[] result = new byte[memoLength];
					this.file.readFully(offset + 8L, result, 0, memoLength);
					return result;
				}

				return null;
			}
			}
		} else {
			return null;
		}
	}

	/**
	 * The lock is held across allocation and write and released in finally even when either fails;
	 * the result is the block number to store in the record.
	 */
	protected synchronized int writeMemo(byte memoType, byte[] data,
			int lockTimeout) throws SQLException {
		FileLock dbSync = this.lockFile(false, lockTimeout);

		int blockIndex;
		try {
			blockIndex = this.writeMemoData(memoType, data);
		} finally {
			FileLock.release(dbSync);
		}

		return blockIndex;
	}

	private int writeMemoData(byte memoType, byte[] data) throws SQLException {
		int formatId;
		byte[] memoSizeData;
		int bytesWritten = data.length;
		int blockIndex = this.allocateBlocks(bytesWritten);
		long offset = this.blockOffset(blockIndex);
		if (this.dbf.getFormat() != 1 && this.dbf.getFormat() != 3
				&& this.dbf.getFormat() != 6 && this.dbf.getFormat() != 5) {
			if (this.dbf.getFormat() == 4) {
				this.file.write(offset, data);
			} else {
				switch (this.fieldType) {
				case 131:
					this.file.writeTerminated(offset, data, (byte) 26);
					break;
				case 139:
				case 203:
					// Block header for field types 139 and 203; the stored length is data plus 8,
					// which readMemo subtracts again.
					memoSizeData = new byte[] { -1, -1, 8, 0, 0, 0, 0, 0 };
					LittleEndian.writeInt(bytesWritten + 8, memoSizeData, 4, 4);
					this.file.writeWithHeader(offset, memoSizeData, data);
					break;
				default:
					throw SQLState.SQLException(
							"Now can\'t support Memo field type: "
									+ this.fieldType, 139264);
				}
			}
		} else {
			// Memo type 77 maps to format id 1, 80 to 0 and any other to 2, all within the 0..2
			// range readMemo accepts.
			formatId = 2;
			switch (memoType) {
			case 77:
				formatId = 1;
				break;
			case 80:
				formatId = 0;
			}

			this.file.writeMemoBlock(offset, formatId, bytesWritten, data);
		}

		return blockIndex;
	}

	/**
	 * Resets the file to an empty memo store: writes the count, then truncates to headerSize,
	 * dropping every memo block; the result is always 1.
	 */
	protected int writeHeader() throws SQLException {
		if (this.dbf.getFormat() != 1 && this.dbf.getFormat() != 3
				&& this.dbf.getFormat() != 4 && this.dbf.getFormat() != 6
				&& this.dbf.getFormat() != 5) {
			switch (this.fieldType) {
			case 131:
			default:
				this.blockCount = 1;
				this.file.write(0L, LittleEndian.toBytes(this.blockCount));
			}
		} else {
			// Header blocks rounded up, e.g. size 64 gives 8 and size 100 gives 6.
			this.blockCount = 512 / this.blockSize;
			if (512 % this.blockSize != 0) {
				++this.blockCount;
			}

			if (this.dbf.getFormat() == 4) {
				this.file.write(0L, LittleEndian.toBytes(this.blockCount));
			} else {
				this.file.writeInt(0L, this.blockCount);
			}
		}

		this.file.setLength((long) this.headerSize);
		return 1;
	}

	/**
	 * The temporary file gets prefix TMPM, the same extension and format, and a header derived
	 * from this file's current header.
	 */
	protected TablePath createTempMemoFile(int autoCreateDirs, Context context)
			throws SQLException {
		TablePath memoFile = this.dbf.createTempFile("TMPM", this.dbf.getExtension());
		memoFile.setFormat(this.dbf.getFormat());
		byte[] header = buildHeader(this, (short) this.fieldType,
				this.blockSize);
		FileFactory.create(memoFile, header, autoCreateDirs, context);
		return memoFile;
	}

	/**
	 * The first free block is the file length rounded up to whole blocks, e.g. 1000 bytes with
	 * size 512 gives 2.
	 */
	private int allocateBlocks(int bytesWritten) throws SQLException {
		long size = this.file.length();
		int blocks = (int) (size / (long) this.blockSize);
		if (size % (long) this.blockSize != 0L) {
			++blocks;
		}

		// The stored count is rewritten only when it disagrees with the file length.
		if (blocks != this.blockCount) {
			this.blockCount = blocks;
			switch (this.dbf.getFormat()) {
			case 1:
			case 3:
			case 5:
			case 6:
				this.file.writeInt(0L, this.blockCount);
				break;
			case 2:
			case 4:
				this.file.write(0L, LittleEndian.toBytes(this.blockCount));
			}
		}

		byte[] lastBlock;
		int bytesRead;
		long lastBlockOffset;
		int byteCount;
		if (this.dbf.getFormat() != 1 && this.dbf.getFormat() != 3
				&& this.dbf.getFormat() != 6 && this.dbf.getFormat() != 5) {
			if (this.dbf.getFormat() == 4) {
				// Format 4 reserves whole blocks for the data alone, with no block header.
				this.blockCount += bytesWritten / this.blockSize;
				if (bytesWritten % this.blockSize != 0) {
					++this.blockCount;
				}

				this.file.write(0L, LittleEndian.toBytes(this.blockCount));
			} else {
				switch (this.fieldType) {
				case 131:
					if (this.blockCount > 1) {
						// make sure the previous memo ends with a double 0x1A
						lastBlockOffset = this.blockOffset(blocks);
						lastBlock = new byte[this.blockSize];
						bytesRead = this.file.read(lastBlockOffset
								- (long) this.blockSize, lastBlock);
						byteCount = 0;
						int pos = 0;

						while (true) {
							if (pos >= bytesRead) {
								break;
							}

							if (lastBlock[pos] == 26) {
								if (pos < this.blockSize - 1) {
									if (lastBlock[pos + 1] != 26) {
										this.file.writeByte(lastBlockOffset
												- (long) this.blockSize
												+ (long) pos + 1L, 26);
									}
									break;
								}

								// A 0x1A in the last byte of the block gets its partner at the
								// start of the next block, so the count and the new memo's block
								// grow by one.
								++this.blockCount;
								++blocks;
								this.file.writeByte(lastBlockOffset, 26);
								lastBlockOffset += (long) this.blockSize;
								break;
							}

							++pos;
						}
					}

					// Room for the data plus one byte is reserved.
					this.blockCount += (bytesWritten + 1) / this.blockSize;
					if ((bytesWritten + 1) % this.blockSize != 0) {
						++this.blockCount;
					}

					this.file.write(0L, LittleEndian.toBytes(this.blockCount));
					break;
				case 139:
				case 203:
					// 8 header bytes are added: 600 bytes with size 512 from block 2 need 2
					// blocks, so the count becomes 4 and the memo starts at offset 1024.
					this.blockCount = blocks + (bytesWritten + 8) / this.blockSize;
					if ((bytesWritten + 8) % this.blockSize != 0) {
						++this.blockCount;
					}

					this.file.write(0L, LittleEndian.toBytes(this.blockCount));
					break;
				default:
					throw SQLState.SQLException(
							"Now can\'t support Memo field type: "
									+ this.fieldType, 139264);
				}
			}
		} else {
			this.blockCount = blocks + (bytesWritten + 8) / this.blockSize;
			if ((bytesWritten + 8) % this.blockSize != 0) {
				++this.blockCount;
			}

			this.file.writeInt(0L, this.blockCount);
		}

		// The returned block may have been advanced by one in the field type 131 case above.
		return blocks;
	}
}
