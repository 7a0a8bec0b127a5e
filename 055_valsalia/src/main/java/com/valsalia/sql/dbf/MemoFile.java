/*
 * Reads and writes the memo file that belongs to a table. openMemoFile picks the member file and
 * its kind, falling back to a DBT file. The constructor opens it, detects SIxMemo and FlexFile
 * signatures inside FPT files, and reads the header into blockCount, blockSize and recordSize. A
 * memo is addressed by block number times recordSize: readMemo decodes the layout for the kind
 * found there, and writeMemo appends at blockCount under an exclusive file lock, advancing
 * blockCount and writing it back to header offset 0. The kind set on fileInfo selects every layout
 * branch.
 */
package com.valsalia.sql.dbf;

import com.valsalia.bytes.BinaryCodec;
import com.valsalia.concurrent.AbstractStorage;
import com.valsalia.concurrent.CacheConfig;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.concurrent.StorageFactory;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtils;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

/*
 * Memo file kinds kept in VirtualFile: 0 no memo file found, 1 FPT, 2 DBT, 3 DCT, 4 SMT, 5 FlexFile, 6 SIxMemo.
 */
class MemoFile {

	private int fileType; // version byte of the owning table
	protected AbstractStorage file = null;
	protected VirtualFile fileInfo = null;
	protected int blockSize; // header size in bytes
	protected int blockCount; // next free block
	protected int recordSize; // bytes per memo block

	/**
	 * Releases the storage if the object is collected while still open.
	 */
	protected void finalize() throws SQLException {
		this.close();
	}

	/**
	 * Clearing file makes a second close do nothing.
	 */
	protected synchronized void close() throws SQLException {
		if (file != null) {
			file.close();
			file = null;
			fileInfo = null;
		}
	}

	/**
	 * These two values are passed to the storage lock call; only kind 2 uses different ones.
	 */
	protected long maxFileSize() {
		switch (fileInfo.getKind()) {
		case 2:
			return 0xEFFFFFFEL;
		default:
			return 0x7FFFFFFEL;
		}
	}

	protected int getLengthSize() {
		switch (fileInfo.getKind()) {
		case 2:
			return 2;
		default:
			return 1;
		}
	}

	/**
	 * Any SQLException from the lock call is reported as the memo file being locked by another
	 * process.
	 */
	protected LockHandle lock(boolean shared, int iowaitSecond) throws SQLException {
		try {
			return file.lock(null, maxFileSize(), getLengthSize(), shared, iowaitSecond);
		} catch (SQLException e) {
			throw SQLState.SQLException("Memo file " + file + " has been locked by another process", 721152);
		}
	}

	/**
	 * Example: a DCT request with no DCT member but a plain DBT member returns the DBT file with
	 * kind 2; if neither exists, the kind is 0.
	 */
	protected static final VirtualFile openMemoFile(DbfTableFile fileOfTable,int fileType) throws SQLException {
		// A table flag value of 2 forces the DCT member, whatever fileType says.
		if (fileOfTable.getTableFlags() == 2) {
		fileType = 3;
		}
		String member = null;
		switch (fileType) {
		case 2:
		member = "DBT";
		break;
		case 3:
		member = "DCT";
		break;
		case 4:
		member = "SMT";
		break;
		default:
		member = "FPT";
		break;
		}
		VirtualFile mf = fileOfTable.getLockManagerCopy().getMember(member);
		
		if(mf.isPlainFile()) {
			if(fileType == 0)fileType = 1; // default to FPT
		} else if(fileType != 2) { // fall back to a DBT file
			VirtualFile dbt = fileOfTable.getLockManagerCopy().getMember("DBT");
			if(dbt.isPlainFile()) {
				fileType = 2;
				mf = dbt;
			} else fileType = 0;
		} else fileType = 0;
		mf.setKind(fileType);
		return mf;
	}

	protected MemoFile(int memoType, VirtualFile vf, int openMode, int rafCache, CacheConfig config) throws SQLException {
		this.fileType = memoType;
		fileInfo = vf;
		file = StorageFactory.open(vf, openMode, rafCache, config);
		byte[] buf = new byte[22];
		// an FPT file may really be a SIxMemo or FlexFile memo
		if(fileInfo.getKind() == 1 && file.getLength() >= 512) {
			file.readRangeAt(8L, buf, 0, 7);
			if(buf[0] == 'S' && buf[1] == 'I' && buf[2] == 'x' && buf[3] == 'M' && buf[4] == 'e' && buf[5] == 'm' && buf[6] == 'o') {
				fileInfo.setKind(6);
			}
		}
		// Only FlexFile version '3' is accepted; any other version raises an error.
		if(fileInfo.getKind() == 1 && file.getLength() >= 1024) {
			file.readRangeAt(512L, buf, 0, 9);
			if(buf[0] == 'F' && buf[1] == 'l' && buf[2] == 'e' && buf[3] == 'x'
					&& buf[4] == 'F' && buf[5] == 'i' && buf[6] == 'l' && buf[7] == 'e') {
				// buf[8] is version num
				if(buf[8] != '3') {
					throw SQLState.SQLException("DBF driver doesn't support FlexFile" + (int)buf[8] + ". Please email support@vendor.example a dbf sample file with your memo file.", 786689);
				}
				fileInfo.setKind(5);
			}
		}
		// read file header
		file.readRangeAt(0L, buf, 0, 22);
		switch (fileInfo.getKind()) {
			case 1:
			case 3:
			case 5:
			case 6:
				blockCount = ByteUtils.readIntAt(buf, 0, 4);
				break;
			case 2:
			case 4:
				blockCount = BinaryCodec.readIntLE(buf, 0, 4);
				break;
			default:
				break;
		}
		// Kinds 1, 3 and 6 have a 512-byte header with a two-byte block size at offset 6; kinds 4
		// and 5 read the size at offset 4, with 512- and 1024-byte headers.
		if(fileInfo.getKind() != 1 && fileInfo.getKind() != 3 && fileInfo.getKind() != 6) {
			if(fileInfo.getKind() == 4) {
				blockSize = 512;
				recordSize = BinaryCodec.readIntLE(buf, 4, 4);
			} else if(fileInfo.getKind() == 5) {
				blockSize = 1024;
				recordSize = ByteUtils.readIntAt(buf, 4, 4);
			} else {
				// For the remaining kinds the table version decides. 131 uses fixed 512-byte
				// blocks, 139 and 203 read offset 20, and the rest read offset 4; a size of zero
				// becomes 512. The header is at least 512 bytes: a 64-byte block keeps a 512-byte
				// header, while a 1024-byte block gives a 1024-byte header.
				switch (memoType) {
					case 131:
						recordSize = 512;
						blockSize = recordSize;
						break;
					case 139:
					case 203:
						recordSize = BinaryCodec.readIntLE(buf, 20, 2);
						if (recordSize == 0) {
							recordSize = 512;
						}
						if (recordSize > 512) {
							blockSize = recordSize;
						} else {
							blockSize = 512;
						}
						break;
					default:
						recordSize = ByteUtils.readIntAt(buf, 4, 4);
						if (recordSize == 0) {
							recordSize = 512;
						}
						if (recordSize > 512) {
							blockSize = recordSize;
						} else {
							blockSize = 512;
						}
						break;
				}
			}
		} else {
			blockSize = 512;
			recordSize = ByteUtils.readIntAt(buf, 6, 2);
		}
	}

	protected synchronized void setCurrentBlock(int block) throws SQLException {
	    file.seek(block);
	}

	/**
	 * Builds header bytes for a new memo file, or copies the first blockSize bytes of an existing
	 * one together with its recordSize. For a new file, version 131 fixes recordSize at 512, while
	 * 139, 203 and any version not listed force it to a nonzero multiple of 512.
	 */
	protected static final byte[] buildHeader(MemoFile mf,short memoFileType,int recordSize) throws SQLException {
		byte[] bb;
		if(mf == null) { // new table with memo
			int bs;
			switch(memoFileType) {
				case 48:
				case 49:
				case 50:
				case 245:
					bs = 512;
					break;
				case 131:
					recordSize = 512;
					bs = recordSize;
					break;
				case 139:
				case 203:
					if(recordSize == 0 || recordSize%512 != 0)recordSize = 512;
					bs = recordSize;
					break;
				default:
					bs = 512;
					if(recordSize == 0 || recordSize%512 != 0)recordSize = 512;
					break;
			}
			bb = new byte[bs];
		} else {
			bb = new byte[mf.blockSize];
			mf.file.readAt(0L, bb);
			recordSize = mf.recordSize;
		}
		switch(memoFileType) {
			case 48:
			case 49:
			case 50:
			case 245:
				// Stores how many blocks the 512-byte header spans, rounded up, plus the block
				// size: recordSize 64 gives 8, and 100 gives 6.
				int BlocksPerRecord = 512/recordSize;
				if(512%recordSize != 0)++BlocksPerRecord;
				ByteUtils.writeIntAt(BlocksPerRecord, bb, 0, 4);
				ByteUtils.writeIntAt(recordSize, bb, 4, 4);
				break;
			default:
				// Other versions start the next free block at 1.
				BinaryCodec.writeIntLE(1, bb, 0, 4);
				break;
		}
		return bb;
	}

	/**
	 * Widening before multiplying keeps large block numbers from overflowing int: block 3 with
	 * 512-byte blocks is offset 1536.
	 */
	private long blockOffset(int blockId) {
		return (long)blockId * recordSize;
	}

	private boolean fitsInFile(long offset, int length) throws SQLException {
		// Rejects negative lengths and ranges that run past the end of the file.
		return length >= 0 && offset + length <= file.getLength();
	}

	protected byte[] readMemo(int blockId, int len) throws SQLException {
		long memoOffset = blockOffset(blockId);
		// Block numbers below 1 point into the header and give null.
		if ((blockId < 1) || (memoOffset < 0)) {
			return null;
		}
		if (fileInfo.getKind() != 1 && fileInfo.getKind() != 3 && fileInfo.getKind() != 6 && fileInfo.getKind() != 5) {
			if (fileInfo.getKind() == 4) { // SMT: data ends at a zero byte or at len
				byte[] data = new byte[recordSize];
				boolean eomAt0 = false;
				int k = 0;
				int read;
				// Reads recordSize bytes at a time, advancing by what was scanned, until it meets
				// a zero byte, reaches the len limit or hits end of file.
				while ((read = file.readAt(memoOffset + k, data)) >= 0) {
					int i;
					for (i = 0; i < read; i++) {
						if (data[i] == 0) {
							eomAt0 = true;
							break;
						}
					}
					if (eomAt0) {
						k += i;
						break;
					}
					k += i;
					if (k >= len) {
						k = len;
						break;
					}
				}
				if (k <= 0) {
					return null;
				}
				// When the memo ended inside the first chunk it is copied from the buffer;
				// otherwise the full k bytes are read again from the file.
				if (k < recordSize) {
					return ArrayUtil.copyRange(data, 0, k);
				}
				data = new byte[k];
				file.readAt(memoOffset, data);
				return data;
			}
			switch (fileType) {
				case 123:
				case 139:
				case 203: {
					byte[] bb = new byte[4];
					file.readRangeAt(memoOffset + 4, bb, 0, 4);
					// The stored length counts the 8-byte block header, so 20 means 12 data bytes,
					// and anything under 8 is treated as empty.
					int memoLen = BinaryCodec.readIntLE(bb, 0, 4);
					if (memoLen < 8) {
						return null;
					}
					memoLen -= 8;
					if (!fitsInFile(memoOffset + 8, memoLen)) {
						return null;
					}
					byte[] data = new byte[memoLen];
					file.readRangeAt(memoOffset + 8, data, 0, memoLen);
					return data;
				}
				case 131: { // data ends at two 0x1A bytes
					byte[] data = new byte[recordSize];
					byte last = 'Z';
					boolean eomAt0 = false;
					int firstEof = -1;
					int eofCount = 0;
					int k = 0;
					int read;
					while ((read = file.readAt(memoOffset + k, data)) >= 0) {
						int i;
						for (i = 0; i < read; i++) {
							if (data[i] != 0x1A) {
								last = data[i];
								continue;
							}
							if (last != 0x1A) {
								if (firstEof < 0) {
									firstEof = k + i;
								}
								eofCount++;
								last = data[i];
								continue;
							}
							eomAt0 = true;
							break;
						}
						if (eomAt0) {
							// The pair's first byte is at index i-1, so k becomes the data length
							// before the pair: "AB" followed by two 0x1A bytes gives k = 2.
							k += i - 1;
							break;
						}
						k += i;
						// More than two single 0x1A bytes without a pair ends the scan.
						if (eofCount > 2) {
							break;
						}
					}
					// Without a pair, a trailing 0x1A is dropped, or else the data is cut at the
					// first single 0x1A seen.
					if (!eomAt0) {
						if (last == 0x1A) {
							k--;
						} else if (firstEof >= 0) {
							k = firstEof;
						}
					}
					if (k <= 0) {
						return null;
					}
					// The buffer holds the data only when the pair was found within its first
					// recordSize bytes.
					if (k < recordSize - 1 && eomAt0) {
						return ArrayUtil.copyRange(data, 0, k);
					}
					data = new byte[k];
					file.readAt(memoOffset, data);
					return data;
				}
				default: {
					byte[] bb = new byte[4];
					file.readRangeAt(memoOffset + 4, bb, 0, 4);
					// Here the stored length is the data length itself, with no header bytes
					// subtracted.
					int memoLen = BinaryCodec.readIntLE(bb, 0, 4);
					if (!fitsInFile(memoOffset + 8, memoLen)) {
						return null;
					}
					byte[] data = new byte[memoLen];
					file.readRangeAt(memoOffset + 8, data, 0, memoLen);
					return data;
				}
			}
		}
		byte[] bb = new byte[8];
		file.readRangeAt(memoOffset, bb, 0, 8);
		int typeint = ByteUtils.readIntAt(bb, 0, 4); // 0 picture, 1 memo, 2 other
		// Only block types 0 to 2 are accepted, and the length at offset 4 must be positive and
		// fit inside the file.
		if (typeint >= 0 && typeint <= 2) {
			int memoLen = ByteUtils.readIntAt(bb, 4, 4);
			if (memoLen <= 0 || !fitsInFile(memoOffset + 8, memoLen)) {
				return null;
			}
			byte[] data = new byte[memoLen];
			file.readAt(memoOffset + 8, data);
			return data;
		}
		return null;
	}
	
	/**
	 * Holds the object monitor and an exclusive file lock, waiting up to ms, for the whole append;
	 * the lock is released even when writing fails.
	 */
	protected synchronized int writeMemo(byte memoDataType,byte[] content,int ms) throws SQLException {
		LockHandle lockObj = lock(false, ms);
		try {
			return writeMemoData(memoDataType, content);
		} finally {
			LockHandle.release(lockObj);
		}
	}

	/**
	 * Appends at the block number held in blockCount and returns the block where the memo starts,
	 * the value readMemo takes as blockId.
	 */
	private int writeMemoData(byte memoDataType, byte[] content) throws SQLException {
		int targetBlockId = blockCount;
		long memoOffset = blockOffset(targetBlockId);

		if (fileInfo.getKind() != 1 && fileInfo.getKind() != 3 && fileInfo.getKind() != 6 && fileInfo.getKind() != 5) {
			if(fileInfo.getKind() == 4) {
				// SMT blocks carry no header
				blockCount += (content.length) / recordSize;
				if((content.length) % recordSize != 0)++blockCount;
				file.writeAt(0L, BinaryCodec.intToBytes(blockCount));
				file.writeAt(memoOffset, content);
			} else {
				switch(fileType) {
				case 131:
				if(blockCount > 1) {
					// make sure the previous memo ends with two 0x1A bytes
					byte[] memoLenData = new byte[recordSize];
					// If the first 0x1A in the previous block is its last byte, a second 0x1A is
					// written at the start of the new block and the memo moves one block on.
					int whichOne = file.readAt(memoOffset - recordSize, memoLenData);
					for(int ic = 0; ic < whichOne; ++ic) {
						if(memoLenData[ic] == 0x1a) {
							if(ic < recordSize-1) {
								if(memoLenData[ic+1] != 0x1a)
									file.writeByteAt(memoOffset - recordSize + ic + 1L, 0x1a);
								break;
							}
							++blockCount;
							targetBlockId = blockCount;
							file.writeByteAt(memoOffset, 0x1a);
							memoOffset += recordSize;
							break;
						}
					}
				}
					// One extra byte is counted for the 0x1A passed to writeBytesAt.
					blockCount += (content.length + 1) / recordSize;
					if((content.length + 1) % recordSize != 0)++blockCount;
				file.writeAt(0L, BinaryCodec.intToBytes(blockCount));
				file.writeBytesAt(memoOffset, content, (byte)0x1a);
					break;
				case 139:
				case 203:
					// Each memo gets an 8-byte prefix whose bytes 4-7 hold the total length: 600
					// data bytes make 608, which needs 2 blocks of 512.
					blockCount = targetBlockId + (content.length + 8) / recordSize;
					if((content.length + 8) % recordSize != 0)++blockCount;
					file.writeAt(0L, BinaryCodec.intToBytes(blockCount));
					byte[] data = new byte[] { -1, -1, 8, 0, 0, 0, 0, 0 };
					BinaryCodec.writeIntLE(content.length + 8, data, 4, 4);
					file.writePairAt(memoOffset, data, content);
					break;
				default:
					throw SQLState.SQLException("Now can't support Memo field type: " + fileType, 139264);
				}
			}
		} else {
			// Kinds 1, 3, 5 and 6 also use an 8-byte prefix holding the block type, taken from
			// memoDataType, and the data length, matching what readMemo checks.
			blockCount = targetBlockId + (content.length + 8) / recordSize;
			if((content.length + 8) % recordSize != 0)++blockCount;
			file.writeIntAt(0L, blockCount);
			int blockType;
			switch (memoDataType) {
				case 'M':
					blockType = 1;
					break;
				case 'P':
					blockType = 0;
					break;
				default:
					blockType = 2;
					break;
			}
			file.writeIntsAt(memoOffset, blockType, content.length, content);
		}
		return targetBlockId;
	}

	/**
	 * Resets the file to an empty memo. Kinds 1, 3, 4, 5 and 6 start the next free block just past
	 * 512 bytes, e.g. recordSize 64 gives 8, while other kinds start at 1. The file is then cut to
	 * blockSize and 1 is returned.
	 */
	protected int writeHeader() throws SQLException {
		if(fileInfo.getKind() != 1 && fileInfo.getKind() != 3 && fileInfo.getKind() != 4 && fileInfo.getKind() != 6
				&& fileInfo.getKind() != 5) {
			switch (fileType) {
				case 131:
					blockCount = 1;
					file.writeAt(0L, BinaryCodec.intToBytes(blockCount));
					break;
				default:
					blockCount = 1;
					file.writeAt(0L, BinaryCodec.intToBytes(blockCount));
					break;
			}
		} else {
			blockCount = 512 / recordSize;
			if(512 % recordSize != 0)++blockCount;
			if(fileInfo.getKind() == 4) file.writeAt(0L, BinaryCodec.intToBytes(blockCount));
			else file.writeIntAt(0L, blockCount);
		}
		file.truncateAt(blockSize);
		return 1;
	}

	/**
	 * Creates a temporary file with the same extension and kind, holding a header built from this
	 * file's current header.
	 */
	protected VirtualFile createTempMemo(int cacheType,CacheConfig config) throws SQLException {
 	  VirtualFile tp = fileInfo.createTempFile("TMPM", fileInfo.getExtension());
 	  tp.setKind(fileInfo.getKind());
 	  StorageFactory.writeContents(tp, buildHeader(this, (short)fileType, recordSize),cacheType,config);
 	  return tp;
	}
}
