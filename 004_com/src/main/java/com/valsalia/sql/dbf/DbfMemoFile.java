/*
 * Reads and writes the values kept in a memo file beside a DBF table, where each row refers to a
 * value by its block number. The constructor opens the file and derives headerSize, blockSize and
 * blockCount from its header. It chooses the layout from two codes: the memo type recorded on the
 * FileEntry and the numeric fileType. readValue and writeValue branch on those same two codes to
 * choose a block layout. In this file, writeValue is reached only through writeLocked, which holds
 * an exclusive region lock, and it gets its space from allocateBlocks, which appends at the end of
 * the file. allocateBlocks reads and rewrites blockCount, and the count stored at offset 0, on
 * every write, so the header fields must be set first.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.ArrayOps;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.Coerce;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.Platform;
import com.dorlafen.global.SerialBuffer;
import com.dorlafen.global.StringCodec;
import com.valsalia.concurrent.ConcurrentFile;
import com.valsalia.concurrent.ConnectionSpec;
import com.valsalia.concurrent.DirectAccessFile;
import com.valsalia.concurrent.FileEntry;
import com.valsalia.concurrent.LockToken;
import com.valsalia.concurrent.RegionList;
import com.valsalia.sql.FileBlob;
import com.valsalia.time.Dates;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds one open memo file and its FileEntry. close, setPosition and writeLocked are synchronized
 * on the instance; readValue is not.
 */
class DbfMemoFile {

	/** null when closed */
	protected ConcurrentFile memoFile = null;
	/**
	 * The memo type code on this entry steers nearly every format branch below; close clears it
	 * together with memoFile.
	 */
	protected FileEntry table = null;
	/** 0 before initializing */
	protected int headerSize, blockCount, blockSize;
	private static final int LOCK_NONE = 0;
	private static final int LOCK_SHARED = (1 << 0);
	private static final int LOCK_EXCLUSIVE = (1 << 1);

	private static final int FLAG_ZERO = 0;

	private static final int FLAG_TWO = 2;
	private static final int FLAG_EIGHT = 8;
	private static final int FLAG_THIRTY_TWO = 32;
	private static final int FLAG_128 = 128;

	private static final int BLOCK_SIZE_1024 = 1024;

	private static final int FLAG_32768 = 0x8000;

	// memo block types
	private static final int VALUE_ARRAY = 1002;
	/**
	 * These codes match the type words that readValue switches on in the header at the start of a
	 * block.
	 */
	private static final int VALUE_TYPE_1003 = 1003;
	private static final int VALUE_TYPE_1004 = 1004;
	private static final int VALUE_TYPE_1005 = 1005;
	private static final int VALUE_NULL = 1006;
	private static final int VALUE_TRUE = 1007;
	private static final int VALUE_FALSE = 1008;
	private static final int VALUE_INT_REF = 1009;
	private static final int VALUE_TYPE_1010 = 1010;
	private static final int VALUE_TYPE_1011 = 1011;
	private static final int VALUE_SHORT = 1012;
	private static final int VALUE_TYPE_1013 = 1013;
	private static final int VALUE_INT = 1014;
	private static final int VALUE_TYPE_1015 = 1015;
	private static final int VALUE_DOUBLE = 1016;
	private static final int VALUE_TYPE_1017 = 1017;
	private static final int VALUE_TYPE_1018 = 1018;

	// value tags inside an encoded array
	private static final byte TAG_NULL = 0;
	/**
	 * These values match the case labels in decodeValue, which switches on raw numbers rather than
	 * on these names.
	 */
	private static final byte TAG_CHAR = 1;
	private static final byte TAG_STRING = 2;
	private static final byte TAG_SHORT = 3;
	private static final byte TAG_INT_SHORT = 4;
	private static final byte TAG_INT = 5;
	private static final byte TAG_BYTES = 7;
	private static final byte TAG_DOUBLE = 9;
	private static final byte TAG_INT_BIG = 10;
	private static final byte TAG_BOOLEAN = 11;
	private static final byte TAG_ARRAY = 12;

	private static final byte TAG_DATE = 14;
	private static final byte TAG_DECIMAL = 15;
	private static final byte TAG_CHAR_WIDE = 17;
	private static final byte TAG_CHAR_SHORT = 18;
	private static final byte TAG_SHORT_WIDE = 19;
	private static final byte TAG_INT_WIDE = 20;
	private static final byte TAG_INT_FIVE = 21;

	private static final byte TAG_NULL_ALT = 24;
	private static final byte TAG_TRUE = 25;
	private static final byte TAG_FALSE = 26;

	private static final byte TAG_DECIMAL_ALT = 27;
	private static final byte TAG_BYTE = 28;
	private static final byte TAG_BYTE_ALT = 29;
	private static final byte TAG_SHORT_ALT = 30;
	private static final byte TAG_INT_ALT = 31;
	private static final byte TAG_INT_SIX = 32;
	private static final byte TAG_LONG = 33;

	private boolean useLocking;

	/**
	 * Opens the memo file for the table entry and fills headerSize, blockSize and blockCount from
	 * its header. memoBufferKB is multiplied by 1024 to give a buffer size in bytes. forDB3 forces
	 * fileType to 140, which the later switches handle exactly like 139 and 203.
	 */
	protected DbfMemoFile(int mFileType, boolean forDB3,
			FileEntry mTableFile, int raOpenMode, int memoBufferKB,
			ConnectionSpec lctx) throws SQLException {

		fileType = mFileType;
		if (forDB3) {
			fileType = 140;
		}

		table = mTableFile;
		memoFile = ConcurrentFile.open(mTableFile, raOpenMode, memoBufferKB * 1024, lctx);
		useLocking = memoFile instanceof DirectAccessFile
				|| (Platform.javaVersion >= 14 && memoFile instanceof DirectAccessFile);

		// 22 bytes cover the widest header field read below, the 2-byte block size at offsets 20
		// and 21.
		byte[] head = new byte[22];

		// detect SIxMemo and FlexFile headers
		if (mTableFile.getMemoType() == 1
				&& memoFile.length() >= 512L) {
			memoFile.read(0L, head, 8, 7);
			if (head[0] == 'S' && head[1] == 'I' && head[2] == 'x'
					&& head[3] == 'M' && head[4] == 'e' && head[5] == 'm'
					&& head[6] == 'o') {
				// A matching seven-character signature switches the entry to memo type 6, whose
				// blocks carry a 2-byte type word.
				mTableFile.setMemoType(6);
			} else if (memoFile.length() >= 1024L) {
				// Otherwise a file of at least 1024 bytes is checked for an eight-character
				// signature at offset 512. Byte 9 after it selects memo type 7 when it equals 2,
				// and memo type 5 otherwise.
				memoFile.read(512L, head, 0, 10);
				if (head[0] == 'F' && head[1] == 'l' && head[2] == 'e'
						&& head[3] == 'x' && head[4] == 'F' && head[5] == 'i'
						&& head[6] == 'l' && head[7] == 'e') {

					// Only one version character is accepted in byte 8; any other value aborts the
					// constructor with an SQLException.
					if (head[8] != '3') {
						throw ExceptionFactory.create(
								"DBF driver doesn't support FlexFile" + head[8]
										+ ". Please email support@memo-driver.example a "
										+ "dbf sample file with your memo file.",
								786689);
					}
					if (head[9] == 2) {
						mTableFile.setMemoType(7);
					} else {
						mTableFile.setMemoType(5);
					}
				}
			}
		}

		// Reads the first 22 bytes of the file again, so head holds offset 0 of the header
		// whatever the detection step read into it.
		memoFile.read(0L, head, 0, 22);
		switch (mTableFile.getMemoType()) {
		case 1:
		case 3:
		case 5:
		case 6:
		case 7:
			// The count is big-endian for types 1, 3, 5, 6 and 7 and read with readInt for types 2
			// and 4; any other type leaves blockCount at 0.
			blockCount = ByteCodec.readIntBE(head, 0, 4);
			break;
		case 2:
		case 4:
			blockCount = ByteCodec.readInt(head, 0, 4);
			break;
		default:
			break;
		}

		switch (mTableFile.getMemoType()) {
		case 1:
		case 3:
		case 6:
			headerSize = 512;
			// For these types the header is a fixed 512 bytes and the block size is a 2-byte
			// big-endian value at offset 6.
			blockSize = ByteCodec.readIntBE(head, 6, 2);
			break;
		case 4:
			headerSize = 512;
			blockSize = ByteCodec.readInt(head, 4, 4);
			break;
		case 5:
			headerSize = 1024;
			blockSize = ByteCodec.readIntBE(head, 4, 4);
			break;
		case 7:
			headerSize = 1024;
			blockSize = ByteCodec.readIntBE(head, 4, 4);
			if (blockSize == 0) {
				// When the 4-byte block size is zero, a 2-byte value at offset 540 is used
				// instead.
				memoFile.read(540L, head, 0, 2);
				blockSize = ByteCodec.readInt(head, 0, 2);
			}
			break;
		default:
			// Memo types that have no case above, such as 0 and 2, take their layout from
			// fileType.
			switch (fileType) {
			case 131:
				blockSize = 512;
				headerSize = blockSize;
				break;
			case 139:
			case 140:
			case 203:
				// A zero block size means 512. A block larger than 512 makes the header exactly
				// one block long: 1024 gives headerSize 1024, while 64 gives headerSize 512.
				blockSize = ByteCodec.readInt(head, 20, 2);
				if (blockSize == 0) {
					blockSize = 512;
				}
				if (blockSize > 512) {
					headerSize = blockSize;
				} else {
					headerSize = 512;
				}
				break;
			default:
				// Same rule as above, but the size is read as four big-endian bytes at offset 4.
				blockSize = ByteCodec.readIntBE(head, 4, 4);
				if (blockSize == 0) {
					blockSize = 512;
				}
				if (blockSize > 512) {
					headerSize = blockSize;
				} else {
					headerSize = 512;
				}
				break;
			}
			break;
		}
	}

	@Override
    protected void finalize() throws SQLException {
		// Repeated calls are harmless, because close does nothing once memoFile is null.
		close();
	}

	/**
	 * Nulls both fields after closing, so a second call skips the close.
	 */
	protected synchronized void close() throws SQLException {
		if (memoFile != null) {
			memoFile.close();
			memoFile = null;
			table = null;
		}
	}

	protected long getLockOffset() {
		// Memo type 2 locks two bytes at a fixed high offset; every other type locks only the
		// first byte of the file. getLockLength gives the matching lengths.
		switch (table.getMemoType()) {
		case 2:
			return 4026531838L;
		default:
			return 0L;
		}
	}

	protected int getLockLength() {
		switch (table.getMemoType()) {
		case 2:
			return 2;
		default:
			return 1;
		}
	}

	/**
	 * Any SQLException from the lock attempt, a timeout included, is rethrown as a new one that
	 * reports the memo file as locked by another process.
	 */
	protected LockToken lock(boolean shared, int timeout) throws SQLException {
		try {
			return memoFile.lock(null, getLockOffset(), getLockLength(), shared, timeout);
		} catch (SQLException e) {
			throw ExceptionFactory.create("Memo file " + memoFile + " has been locked by another process", 721152);
		}
	}

	/**
	 * Picks the memo file beside the table by its extension and records the chosen memo type on
	 * the returned entry. A table type of 2 forces code 3. When that file is missing, a dbt file
	 * is tried as type 2. If that is missing too, the type becomes 0 and the entry returned still
	 * names the first, missing file. Example: code 0 with an existing fpt gives type 1, and with
	 * no fpt but a dbt gives type 2.
	 */
	protected static final FileEntry openTable(DbfFile dbf, int testFileType)
			throws SQLException {
		if (dbf.getTableType() == 2) {
			testFileType = 3;
		}
		String memoFileName;
		switch (testFileType) {
		case 2:
			memoFileName = "dbt";
			break;
		case 3:
			memoFileName = "dct";
			break;
		case 4:
			memoFileName = "smt";
			break;
		default:
			memoFileName = "fpt";
			break;
		}

		FileEntry f = dbf.getFile().withExtension(memoFileName);
		if (f.exists()) {
			if (testFileType == 0) {
				testFileType = 1;
			}
		} else if (testFileType != 2) {
			// fall back to a dbt memo file
			FileEntry f2 = dbf.getFile().withExtension("dbt");
			if (f2.exists()) {
				testFileType = 2;
				f = f2;
			} else {
				testFileType = 0;
			}
		}

		f.setMemoType(testFileType);
		return f;
	}

	protected synchronized void setPosition(int pos) throws SQLException {
		memoFile.setPosition(pos);
	}

	/**
	 * Builds the header block of a memo file, either fresh for the given field
	 * type or from the header of an existing memo file.
	 */
	protected static final byte[] createBlock(DbfMemoFile memo,
			String currMemoName, short tableFieldType, int memoBlockSize, String charset)
			throws SQLException {
		byte head[];
		if (memo == null) {
			// With no existing memo, the header length and the block size come from the field
			// type. For most codes a size that is zero or not a multiple of 512 falls back to 512;
			// code 229 defaults to 128 and code 131 is fixed at 512.
			int initSize;
			switch (tableFieldType) {
			case 48:
			case 49:
			case 50:
			case 245:
				initSize = 512;
				break;
			case 131:
				memoBlockSize = 512;
				initSize = memoBlockSize;
				break;
			case 139:
			case 140:
			case 203:
				if (memoBlockSize == 0 || memoBlockSize % 512 != 0) {
					memoBlockSize = 512;
				}
				initSize = memoBlockSize;
				break;
			case 229:
				initSize = 512;
				if (memoBlockSize == 0) {
					memoBlockSize = 128;
				}
				break;
			default:
				initSize = 512;
				if (memoBlockSize == 0 || memoBlockSize % 512 != 0) {
					memoBlockSize = 512;
				}
				break;
			}
			head = new byte[initSize];
		} else {
			// From an existing memo, its whole header and block size are copied, so the new header
			// keeps every byte except the fields rewritten below.
			head = new byte[memo.headerSize];
			memo.memoFile.read(0L, head);
			memoBlockSize = memo.blockSize;
		}

		switch (tableFieldType) {
		case 48:
		case 49:
		case 50:
		case 245: {
			// The 512-byte header divided by the block size, rounded up, becomes the block count:
			// 64-byte blocks give 8, and 100-byte blocks give 5 rounded up to 6. The count and the
			// size are both written big-endian.
			int blockCount = 512 / memoBlockSize;
			if (512 % memoBlockSize != 0) {
				blockCount++;
			}
			ByteCodec.writeIntBE(blockCount, head, 0, 4);
			ByteCodec.writeIntBE(memoBlockSize, head, 4, 4);
			break;
		}
		case 229:
			// Code 229 always records a count of one block.
			ByteCodec.writeInt(1, head, 0, 4);
			break;
		default:
			// Other codes store the header length divided by the block size, so a 1024-byte header
			// with 512-byte blocks stores 2.
			ByteCodec.writeInt(head.length / memoBlockSize,
					head, 0, 4);
			break;
		}

		switch (tableFieldType) {
		case 139:
		case 140:
			// Codes 139 and 140 write the name, encoded in charset, through ArrayOps.copyKey at
			// offset 8 for 8 bytes. They then write 512 at offset 17, 1 at offset 19 and the block
			// size at offset 20, where the constructor reads it back.
			ArrayOps.copyKey(
					StringCodec.encode(currMemoName, charset),
					head, 8, 8);

			ByteCodec.writeInt(512, head, 17, 2);

			head[19] = 1;

			ByteCodec.writeInt(memoBlockSize, head, 20, 2);
			break;
		case 229:
			// Code 229 writes a seven-character signature into bytes 8 to 14.
			head[8] = 0x53;
			head[9] = 0x49;
			head[10] = 0x78;
			head[11] = 0x4D;
			head[12] = 0x65;
			head[13] = 0x6D;
			head[14] = 0x6F;
			break;
		default:
			break;
		}
		return head;
	}

	private long blockOffset(int gotoBlock) {
		// Widens to long before multiplying, so large block numbers do not overflow: block
		// 4,194,304 times 512 is 2^31.
		return (long)gotoBlock * blockSize;
	}

	/**
	 * Follows a chain of memo block references starting at the given block and
	 * returns the first block that is not a reference, or 0 when the chain
	 * loops back on itself.
	 */
	private int resolveReference(int fromBlock, int gotoBlock) throws SQLException {
		// visited starts with the referring block, so a reference straight back to it ends the
		// loop. add returns false on any repeat, which ends the walk with 0.
		Set<Integer> visited = new HashSet<Integer>();
		visited.add(Integer.valueOf(fromBlock));
		byte[] head = new byte[8];
		int block = gotoBlock;
		while (visited.add(Integer.valueOf(block))) {
			long pos = blockOffset(block);
			// A block below 1 or a negative offset is returned as is; readValue then yields null
			// for it.
			if (block < 1 || pos < 0L) {
				return block;
			}
			memoFile.read(pos, head, 0, 8);
			int type = table.getMemoType() == 6 ? ByteCodec.readIntBE(head, 0, 2)
					: ByteCodec.readIntBE(head, 0, 4);
			int size = ByteCodec.readIntBE(head, 4, 4);
			// Only a reference header, type 1010 or 1011 with size 1, continues the walk; any
			// other block is the target.
			if ((type != 1010 && type != 1011) || size != 1) {
				return block;
			}
			memoFile.read(pos + 8L, head, 0, 4);
			// The next block number sits in the four bytes after the header and is read with
			// readInt, not the big-endian reader used for the header words.
			block = ByteCodec.readInt(head, 0, 4);
		}
		return 0;
	}

	protected Object readValue(DbfField field, int gotoBlock, int len,
			String charset) throws SQLException {
		// Returns null for any block number below 1. Memo types 1, 3, 5, 6 and 7 start each value
		// with a type word (two bytes for type 6, four otherwise) and a big-endian size at offset
		// 4. Memo type 4 reads len raw bytes, and other memo types branch on fileType.
		long pos = blockOffset(gotoBlock);
		if (gotoBlock >= 1 && pos >= 0L) {
			switch (table.getMemoType()) {
			case 1:
			case 3:
			case 5:
			case 6:
			case 7: {
				byte[] head = new byte[8];
				memoFile.read(pos, head, 0, 8);

				int type;
				switch (table.getMemoType()) {
				case 6:
					type = ByteCodec.readIntBE(head, 0, 2);
					break;
				default:
					type = ByteCodec.readIntBE(head, 0, 4);
					break;
				}
				int size = ByteCodec.readIntBE(head, 4, 4);
				// A size up to 64 KiB is accepted as is. A larger size is accepted only when the
				// file is long enough to hold it, so a bad header cannot force a huge allocation.
				if (size > 0 && (size <= 65536 || memoFile.length() >= pos + 8L + size)) {
					switch (type) {
					case 0:
						if (table.getMemoType() == 6) {
							return null;
						}
						break;
					case 1:
						break;
					case 2:
						if (table.getMemoType() == 6) {
							// In memo type 6 this integer is the 4-byte value at pos+6, just after
							// the 2-byte type and 4-byte size.
							memoFile.read(pos + 6L, head, 0, 4);
							return Coerce.toInteger(ByteCodec.readInt(head, 0, 4));
						}
						break;
					case 8: {
						ByteCodec.readInt(head, 2, 2);
						ByteCodec.readInt(head, 4, 2);
						memoFile.read(pos + 8L, head, 0, 8);
						return Coerce.fromDoubleBits(ByteCodec.readLong(head, 0, 8));
					}
					case 32: {
						memoFile.read(pos + 6L, head, 0, 4);
						// The four bytes at pos+6 are passed to Dates.fromLong.
						return Dates.fromLong(ByteCodec.readLong(head, 0, 4));
					}
					case 128:
						return ByteCodec.readInt(head, 6, 2) != 0 ? Boolean.TRUE
								: Boolean.FALSE;
					case 1002: {
						// The payload goes to decodeValue with isArray true, so its first two
						// bytes are read as the element count with no tag before them.
						byte a[] = new byte[size];
						memoFile.read(pos + 8L, a);
						return decodeValue(a, new int[1], true, charset);
					}
					case 1006:
						return null;
					case 1007:
						return Boolean.TRUE;
					case 1008:
						return Boolean.FALSE;
					case 1009: {
						memoFile.read(pos + 8L, head, 0, 4);
						return Dates.fromLong(ByteCodec.readLong(head, 0, 4));
					}
					case 1010:
					case 1011:
						// a reference to another memo block
						if (size == 1) {
							memoFile.read(pos + 8L, head, 0, 4);
							int target = resolveReference(gotoBlock, ByteCodec.readInt(head, 0, 4));
							return readValue(field, target, len, charset);
						}
						break;
					case 1012: {
						memoFile.read(pos + 8L, head, 0, 2);
						int firstByte = ByteCodec.readInt(head, 0, 2);
						return new Short((short)firstByte);
					}
					case 1013: {
						memoFile.read(pos + 8L, head, 0, 2);
						return Coerce.toInteger(ByteCodec.readInt(head, 0, 2));
					}
					case 1014: {
						memoFile.read(pos + 8L, head, 0, 4);
						return Coerce.toInteger(ByteCodec.readInt(head, 0, 4));
					}
					case 1015: {
						memoFile.read(pos + 8L, head, 0, 4);
						return Coerce.fromFloatBits(ByteCodec.readLong(head, 0, 4));
					}
					case 1016:
					case 1017: {
						memoFile.read(pos + 8L, head, 0, 8);
						return Coerce.fromDoubleBits(ByteCodec.readLong(head, 0, 8));
					}
					case 1024:
						// Takes the size from the 2-byte field at offset 2, then falls through to
						// the raw-bytes read below.
						size = ByteCodec.readInt(head, 2, 2);
						break;
					case 32768: {
						int count = ByteCodec.readInt(head, 2, 2);
						Object[] result = new Object[count];
						if (1 <= count) {
							throw ExceptionFactory.create("An unknown SIxMemo array type in memory file", 40960);
						}
						return result;
					}
					default:
						// Unknown type words give null. Type 1, type 1024, and the unmatched cases
						// of 0, 2, 1010 and 1011 fall through to read size raw bytes.
						return null;
					}
					// Payloads over 256 bytes come back as a FileBlob over the region at pos+8,
					// unless the field's lob mode is -1; smaller payloads, or mode -1, are copied
					// into a byte array.
					if (size > 256 && field.getLobMode() != -1) {
						// large values are read lazily
						RegionList regions = new RegionList();
						regions.add(pos + 8L, size);
						return new FileBlob(memoFile, regions);
					}
					byte[] decode = new byte[size];
					memoFile.read(pos + 8L, decode);
					return decode;
				}
				return null;
			}
			case 4: {
				// Memo type 4 blocks have no header, so the caller's len decides how many bytes
				// are read.
				byte[] head = new byte[len];
				memoFile.read(pos, head);
				return head;
			}
			default: {
				int offset = 0;
				switch (fileType) {
				case 123:
				case 139:
				case 140:
				case 203: {
					byte[] head2 = new byte[8];
					memoFile.read(pos, head2, 0, 8);
					// These file types must start with a fixed 4-byte marker. The size at offset 4
					// counts the 8-byte header, so 8 is subtracted from it, and a size of 8 or
					// less gives null.
					if (ByteCodec.readInt(head2, 0, 4) != 589823) {
						return null;
					}
					int size = ByteCodec.readInt(head2, 4, 4);
					if (size > 8 && (size <= 65536 || memoFile.length() >= pos + size)) {
						size -= 8;
						byte v1[] = new byte[size];
						memoFile.read(pos + 8L, v1, 0, size);
						return v1;
					}
					return null;
				}
				case 131: {
					byte datas[] = new byte[blockSize];
					// before starts as a byte other than 0x1A, so a 0x1A at index 0 is counted as
					// a lone byte rather than the second of a pair.
					byte before = 0x5A;
					boolean ctrlZGet = false;
					int clasterStartPosition = -1;
					int ctrlZCount = 0;
					int result;
					// scan for the end marker: two consecutive 0x1A bytes
					while ((result = memoFile.read(pos + offset, datas)) >= 0) {
						int i = 0;
						for (; i < result; i++) {
							if (datas[i] != 26) {
								before = datas[i];
								continue;
							}
							if (before != 26) {
								if (clasterStartPosition < 0) {
									clasterStartPosition = offset + i;
								}
								ctrlZCount++;
								before = datas[i];
								continue;
							}
							ctrlZGet = true;
							break;
						}
						if (ctrlZGet) {
							// offset pointing to the first byte of the 2 ctrl chars
							offset += (i - 1);
							break;
						}
						offset += i;
						// Scanning stops once more than two lone 0x1A bytes have been seen without
						// a pair. A read result below zero also ends the loop.
						if (ctrlZCount > 2) {
							break;
						}
					}
					// When no pair was found, a 0x1A as the very last byte read ends the memo one
					// byte earlier. Otherwise the first lone 0x1A ends it, and with neither,
					// offset stays at the number of bytes scanned.
					if (!ctrlZGet) {
						if (before == 26) {
							offset--;
						} else if (clasterStartPosition >= 0) {
							offset = clasterStartPosition;
						}
					}
					// A memo that begins with the pair has length 0 and reads as null.
					if (offset <= 0) {
						return null;
					}

					// A pair found in a later block leaves datas holding that block, so the
					// memo is read again from the file.
					if (offset < blockSize - 1 && ctrlZGet) {
						// Example: bytes A, B followed by a pair at indexes 2 and 3 give offset 2,
						// and the result is {A, B}.
						return ArrayOps.subArray(datas, 0, offset);
					}
					byte v1[] = new byte[offset];
					memoFile.read(pos, v1);
					return v1;
				}
				default: {
					byte[] head2 = new byte[8];
					memoFile.read(pos, head2, 0, 8);
					// Other file types keep a size at offset 4 that excludes the 8-byte header,
					// with the data starting at pos+8.
					int size = ByteCodec.readInt(head2, 4, 4);
					if (size > 0 && (size <= 65536 || memoFile.length() >= pos + 8L + size)) {
						byte v1[] = new byte[size];
						memoFile.read(pos + 8L, v1, 0, size);
						return v1;
					}
					return null;
				}
				}
			}
			}
		}
		return null;
	}

	private static Object decodeValue(byte[] head, int[] remains, boolean isArray,
			String charset) {
		// Decodes one tagged value starting at remains[0] and leaves remains[0] just past it, so
		// array decoding can call it repeatedly on one buffer. When a value runs past the end of
		// head, null is returned while remains[0] still advances, which stops the enclosing array
		// loop.
		int offset = remains[0];
		int type;
		if (isArray) {
			type = 12;
		} else {
			if (head.length <= offset) {
				return null;
			}
			type = head[offset++] & 0xFF;
			remains[0] = offset;
		}

		switch (type) {
		case 0:
			return null;
		case 1:
		case 2:
			remains[0] = offset + 1;
			if (offset < head.length) {
				// One byte becomes a one-character string.
				return (char)head[offset] + "";
			}
			return null;
		case 3:
			remains[0] = offset + 2;
			if (offset + 2 <= head.length) {
				int i = ByteCodec.readInt(head, offset, 2);
				return new Short((short)i);
			}
			return null;
		case 4:
			remains[0] = offset + 2;
			if (offset + 2 <= head.length) {
				int i = ByteCodec.readInt(head, offset, 2);
				return new Integer(i);
			}
			return null;
		case 5:
			remains[0] = offset + 4;
			if (offset + 4 <= head.length) {
				int i = ByteCodec.readInt(head, offset, 4);
				return new Integer(i);
			}
			return null;
		case 7:
			// string value
			remains[0] = offset + 2;
			if (offset + 2 <= head.length) {
				int len = ByteCodec.readInt(head, offset, 2);
				offset += 2;
				remains[0] = offset + len;
				if (offset + len <= head.length) {
					return StringCodec.decode(head, offset, len, charset);
				}
				return null;
			}
			return null;
		case 9:
			remains[0] = offset + 8;
			if (offset + 8 <= head.length) {
				return Coerce.fromDoubleBits(ByteCodec.readLong(head, offset, 8));
			}
			return null;
		case 10:
		case 14:
			remains[0] = offset + 4;
			if (offset + 4 <= head.length) {
				return Dates.fromLong(ByteCodec.readLong(head, offset, 4));
			}
			return null;
		case 11:
			remains[0] = offset + 1;
			if (offset < head.length) {
				return head[offset] != 0 ? Boolean.TRUE
						: Boolean.FALSE;
			}
			return null;
		case 12:
			remains[0] = offset + 2;
			if (offset + 2 <= head.length) {
				// count elements follow, each with its own tag, and they share remains with the
				// caller, so the outer decoding resumes after the last element.
				int count = ByteCodec.readInt(head, offset, 2);

				offset += 2;
				Object[] result = new Object[count];
				for (int i = 0; i < count; i++) {
					result[i] = decodeValue(head, remains, false, charset);
					if (remains[0] >= head.length) {
						break;
					}
				}
				return result;
			}
			return null;
		case 15:
			// Ten bytes are consumed: a scale byte, a flag byte and an 8-byte double. Only the
			// double is returned.
			remains[0] = offset + 10;
			if (offset + 10 <= head.length) {
				byte scale = head[offset];
				byte flag = head[offset + 1];
				if (flag != 0) {
					int i3 = scale - (flag + 1);
				}
				return Coerce.fromDoubleBits(ByteCodec.readLong(head, offset + 2, 8));
			}
			return null;
		case 17:
		case 18:
			remains[0] = offset + 2;
			if (offset + 2 <= head.length) {
				// A 2-byte big-endian character code becomes a one-character string.
				int c = ByteCodec.readIntBE(head, offset, 2);
				return (char)c + "";
			}
			return null;
		case 19:
			// Three bytes are consumed but only the first two are read.
			remains[0] = offset + 3;
			if (offset + 3 <= head.length) {
				int i = ByteCodec.readInt(head, offset, 2);
				return new Short((short)i);
			}
			return null;
		case 20:
			remains[0] = offset + 3;
			if (offset + 3 <= head.length) {
				int i = ByteCodec.readInt(head, offset, 2);
				return new Integer(i);
			}
			return null;
		case 21:
			// Five bytes are consumed and the first four are read as an int.
			remains[0] = offset + 5;
			if (offset + 5 <= head.length) {
				int i = ByteCodec.readInt(head, offset, 4);
				return new Integer(i);
			}
			return null;
		case 24:
			// Tags 24 to 26 carry no payload, so remains[0] stays right after the tag.
			return null;
		case 25:
			return Boolean.TRUE;
		case 26:
			return Boolean.FALSE;
		case 27:
			remains[0] = offset + 10;
			if (offset + 10 <= head.length) {
				byte scale = head[offset];
				byte flag = head[offset + 1];
				if (flag != 0) {
					int i3 = scale - (flag + 1);
				}
				return Coerce.fromDoubleBits(ByteCodec.readLong(head, offset + 2, 8));
			}
			return null;
		case 28:
		case 29:
			remains[0] = offset + 3;
			if (offset + 3 <= head.length) {
				byte scale = head[offset + 1];
				byte flag = head[offset + 2];
				if (flag != 0) {
					int i3 = scale - (flag + 1);
					return Coerce.fromDoubleBits(ByteCodec.readLong(head, offset, 1));
				}
				return Coerce.fromDoubleBits(ByteCodec.readLong(head, offset, 1));
			}
			return null;
		case 30:
			remains[0] = offset + 4;
			if (offset + 3 <= head.length) {
				byte scale = head[offset + 2];
				byte flag = head[offset + 3];
				if (flag != 0) {
					int i3 = scale - (flag + 1);
					int i = ByteCodec.readInt(head, offset, 2);
					return new Short((short)i);
				}
				int i = ByteCodec.readInt(head, offset, 2);
				return new Short((short)i);
			}
			return null;
		case 31:
			remains[0] = offset + 4;
			if (offset + 3 <= head.length) {
				byte scale = head[offset + 2];
				byte flag = head[offset + 3];
				if (flag != 0) {
					int i3 = scale - (flag + 1);
					int i = ByteCodec.readInt(head, offset, 2);
					return new Integer(i);
				}
				int i = ByteCodec.readInt(head, offset, 2);
				return new Integer(i);
			}
			return null;
		case 32:
			// Six bytes are consumed: a 4-byte int, then scale and flag bytes. Tag 32 returns an
			// Integer and tag 33 a Long.
			remains[0] = offset + 6;
			if (offset + 6 <= head.length) {
				int i = ByteCodec.readInt(head, offset, 4);

				byte scale = head[offset + 4];
				byte flag = head[offset + 5];
				if (flag != 0) {
					int i3 = scale - (flag + 1);
					return new Integer(i);
				}
				return new Integer(i);
			}
			return null;
		case 33:
			remains[0] = offset + 6;
			if (offset + 6 <= head.length) {
				int i = ByteCodec.readInt(head, offset, 4);

				byte scale = head[offset + 4];
				byte flag = head[offset + 5];
				if (flag != 0) {
					int i3 = scale - (flag + 1);
					return new Long(i);
				}
				return new Long(i);
			}
			return null;
		default:
			return null;
		}
	}

	private static void encodeValue(SerialBuffer result, DbfField field,
			Object value, boolean inArray, String charset)
			throws SQLException {
		// Appends one tagged value in the layout decodeValue reads. The order of checks matters:
		// Short and Integer come before the general Number branch, which stores any other number
		// as an 8-byte double under tag 9. inArray true leaves out the array tag, as a 1002 block
		// needs. Elements are encoded with inArray false, so nested arrays carry tag 12.
		if (value == null) {
			result.writeRawByte((byte)TAG_NULL);
		} else if (value instanceof Boolean) {
			if (((Boolean)value).booleanValue()) {
				result.writeRawByte((byte)TAG_TRUE);
			} else {
				result.writeRawByte((byte)TAG_FALSE);
			}
		} else if (value instanceof Date) {
			// A Date writes its tag and its Julian day in four bytes, as decodeValue reads it.
			result.writeRawByte((byte)TAG_DATE);
			result.writeIntLE((int)Dates.toJulian((Date)value));
		} else if (value instanceof Short) {
			result.writeRawByte((byte)TAG_SHORT);
			result.writeShortLE(((Number)value).shortValue());

		} else if (value instanceof Integer) {
			result.writeRawByte((byte)TAG_INT);
			result.writeIntLE(((Number)value).intValue());

		} else if (value instanceof Number) {
			result.writeRawByte((byte)TAG_DOUBLE);
			result.writeLongLE(Coerce.toDoubleBits(((Number)value).doubleValue()));

		} else if (value instanceof Object[]) {
			if (!inArray) {
				result.writeRawByte((byte)TAG_ARRAY);
			}
			Object[] elements = (Object[])value;
			result.writeShortLE(elements.length);
			for (int j = 0; j < elements.length; j++) {
				encodeValue(result, field, elements[j], false, charset);
			}

		} else {
			// Anything else goes through DbfFile.convertToBytes and is stored under tag 7 with a
			// 2-byte length; a null conversion records length 0.
			result.writeRawByte((byte)TAG_BYTES);
			byte[] v = DbfFile.convertToBytes(field, value, charset);
			result.writeShortLE(v == null ? 0 : v.length);
			result.write(v);
		}
	}

	protected synchronized int writeLocked(DbfField field, Object value,
			String charset, int timeout) throws SQLException {
		// Passing false makes the lock exclusive. The lock is handed to LockToken.release in
		// finally, even when writeValue throws, and synchronized also serializes threads of this
		// process on the instance.
		LockToken lock = lock(false, timeout);
		try {
			return writeValue(field, value, charset);
		} finally {
			LockToken.release(lock);
		}
	}

	/**
	 * Returns the block number at which the value was written, or 0 for a null
	 * value.
	 */
	private int writeValue(DbfField field, Object value, String charset) throws SQLException {
		if (value == null) {
			return 0;
		}
		int blockNumber;
		switch (table.getMemoType()) {
		case 1:
		case 3:
		case 5:
		case 6:
		case 7: {
			SerialBuffer result = new SerialBuffer();
			int type;
			// field.flags picks the default type word: 74, 77 and 88 give 1, 80 gives 0, and any
			// other value gives 2.
			switch (field.flags) {
			case 74:
			case 77:
			case 88:
				type = 1;
				break;
			case 80:
				type = 0;
				break;
			default:
				type = 2;
				break;
			}

			boolean encoded = false;
			switch (table.getMemoType()) {
			case 5:
			case 7:
				// Memo types 5 and 7 give arrays, booleans, shorts, integers and doubles their own
				// type words. A boolean has no payload, so encoded marks it as done while the
				// buffer stays empty.
				if (value instanceof Object[]) {
					type = 1002;
					encodeValue(result, field, value, true, charset);
				} else if (value instanceof Boolean) {
					encoded = true;
					type = ((Boolean)value).booleanValue() ? 1007 : 1008;
				} else if (value instanceof Date) {
				} else if (value instanceof Short) {
					type = 1012;
					result.writeShortLE(((Number)value).shortValue());
				} else if (value instanceof Integer) {
					type = 1014;
					result.writeIntLE(((Number)value).intValue());
				} else if (value instanceof Double) {
					type = 1016;
					result.writeLongLE(Coerce.toDoubleBits(((Number)value).doubleValue()));
				}
				break;

			case 6:
				if (value instanceof Number && !(value instanceof Double)
						&& !(value instanceof Float) && !(value instanceof BigDecimal)) {
					if (value instanceof Integer) {
						// Integers in memo type 6 are stored as type 2, the word that readValue
						// reads back from pos+6.
						type = 2;
						result.write(ByteCodec.toBytes(((Number)value).intValue()));
					} else if (value instanceof Date) {
					} else if (value instanceof Boolean) {
						type = 128;
						byte[] v = new byte[2];
						if ((Boolean)value) {
							v[0] = 1;
						}
						result.write(v);
					} else if (value instanceof Object[] || !(value instanceof byte[])) {
					}
				}
				break;
			default:
				break;
			}
			// A value not encoded above is converted with DbfFile.convertToBytes; a null
			// conversion writes nothing and returns block 0.
			if (result.size() == 0 && !encoded) {
				byte[] v = DbfFile.convertToBytes(field, value, charset);
				if (v == null) {
					return 0;
				}
				result.write(v);
			}
			// allocateBlocks reserves room for the payload and its header, and updates the count
			// at offset 0 before anything is written at the block.
			blockNumber = allocateBlocks(result.size());
			long pos = blockOffset(blockNumber);
			// Memo type 6 writes a 2-byte type, the size at pos+2 and the data at pos+6. The other
			// types write a 4-byte type and size, with the data at pos+8 where readValue looks for
			// it.
			if (table.getMemoType() == 6) {
				memoFile.write(pos, ByteCodec.shortToBytes((short)type));
				memoFile.writeInt(pos + 2L, result.size());
				memoFile.write(pos + 6L, result.getBuffer(), 0, result.size());
				return blockNumber;
			} else {
				memoFile.writeInt(pos, type);
				memoFile.writeInt(pos + 4L, result.size());
				memoFile.write(pos + 8L, result
						.getBuffer(), 0, result.size());
				return blockNumber;
			}
		}
		case 4: {
			// Memo type 4 stores the raw bytes with no header; the reader must supply their
			// length.
			byte[] v = DbfFile.convertToBytes(field, value, charset);
			if (v == null) {
				return 0;
			}
			blockNumber = allocateBlocks(v.length);
			long pos = blockOffset(blockNumber);
			memoFile.write(pos, v);
			break;
		}
		default: {
			byte[] v = DbfFile.convertToBytes(field, value, charset);
			if (v == null) {
				return 0;
			}
			blockNumber = allocateBlocks(v.length);
			long pos = blockOffset(blockNumber);
			switch (fileType) {
			case 131:
				// Passes 0x1A to writeTerminated, matching the 0x1A scan in readValue.
				memoFile.writeTerminated(pos, v, (byte)0x1A);
				return blockNumber;
			case 139:
			case 140:
			case 203: {
				// The first four bytes stay constant, and the total size, data plus these 8 header
				// bytes, goes to offsets 4 to 7: 100 data bytes store 108.
				byte fields[] = new byte[] {
					-1, -1, // type 2 bytes
					8, 0, 0, 0, // size 4 bytes
					0, 0
				};
				ByteCodec.writeInt(v.length + 8,
						fields, 4, 4);
				memoFile.write(pos, fields, v);
				return blockNumber;
			}
			default:
				throw ExceptionFactory.create(
						"Now can't support Memo field type: " + fileType,
						139264);
			}
		}
		}

		return blockNumber;
	}

	protected int writeHeader() throws SQLException {
		// Resets the count to the number of blocks the header occupies and truncates the file to
		// headerSize, dropping every stored value; it returns 1. Example: a 512-byte header with
		// 64-byte blocks gives 8, and with 1024-byte blocks gives 1 after rounding up.
		switch (table.getMemoType()) {
		case 1:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			blockCount = headerSize / blockSize;
			if (headerSize % blockSize != 0) {
				blockCount++;
			}
			memoFile.writeInt(0L, blockCount);
			break;
		default:
			switch (fileType) {
			case 131:
				blockCount = 1;
				// These file types record a count of 1, written little-endian.
				memoFile.writeIntLE(0L, blockCount);

				memoFile.setLength(headerSize);
				return 1;
			default:
				blockCount = 1;
				memoFile.writeIntLE(0L, blockCount);

				memoFile.setLength(headerSize);
				return 1;
			}
		}
		memoFile.setLength(headerSize);
		return 1;
	}

	protected FileEntry createTempTable(int openMode, ConnectionSpec ctx)
			throws SQLException {
		// Creates a memo file with a TMPM-prefixed temporary name, the same extension and the same
		// memo type. createBlock copies this file's header and block size into it, passing
		// fileType as the field type. Only the entry is returned; no DbfMemoFile is opened on it.
		FileEntry tmpMemo = table
				.createTempFile("TMPM",
						table.getExtension());
		tmpMemo.setMemoType(table.getMemoType());
		ConcurrentFile.create(
				tmpMemo,
				createBlock(this,
						table
								.getName(),
						(short)fileType,
						blockSize,
						ctx.charset), openMode, ctx);
		return tmpMemo;
	}

	private int allocateBlocks(int len) throws SQLException {
		// Returns the start block for a value of len bytes, at or past the end of the file, and
		// moves the count at offset 0 past the value so the next call starts after it.
		long length = memoFile.length();

		// The end of the file is rounded up to a whole block: 1000 bytes with 512-byte blocks
		// gives block 2.
		int blockNumber = (int)(length / blockSize);
		if (length % blockSize != 0L) {
			blockNumber++;
		}
		// If the stored count is ahead of the file end by less than 64 KiB worth of blocks, the
		// count is used, so counted but unwritten blocks are not handed out twice: length 1024,
		// count 5 and size 512 give block 5.
		if (blockNumber < blockCount && (blockCount - blockNumber) < 65536 / blockSize) {
			blockNumber = blockCount;
		}
		// Throws when the start block lies beyond (2^31 - 1 - length) / blockSize blocks.
		if (blockNumber > (2147483647L - length) / blockSize) {
			throw ExceptionFactory.create("Memo file " + memoFile + " can't beyond a maximum file size of 2GB.",
					786950);
		}
		// The stored count is first set to the start block, in the byte order of the memo type.
		if (blockNumber != blockCount) {
			blockCount = blockNumber;
			switch (table.getMemoType()) {
			case 1:
			case 3:
			case 5:
			case 6:
			case 7:
				memoFile.writeInt(0L, blockCount);
				break;
			case 2:
			case 4:
				memoFile.writeIntLE(0L, blockCount);
				break;
			default:
				break;
			}
		}

		switch (table.getMemoType()) {
		case 1:
		case 3:
		case 5:
		case 6:
		case 7:
			// The count moves past the value and its 8-byte header: block 5, 100 bytes and 64-byte
			// blocks give 5 + 108/64 = 6, rounded up to 7.
			blockCount = blockNumber + (len + 8) / blockSize;
			if ((len + 8) % blockSize != 0) {
				blockCount++;
			}
			memoFile.writeInt(0L, blockCount);
			break;
		case 4:
			// Memo type 4 has no header, so only len is added to blockCount.
			blockCount += len / blockSize;
			if (len % blockSize != 0) {
				blockCount++;
			}
			memoFile.writeIntLE(0L, blockCount);
			break;
		default:
			switch (fileType) {
			case 131:
				if (blockCount > 1) {
					// make sure the previous memo ends with two 0x1A bytes
					long position = blockOffset(blockNumber);
					byte v[] = new byte[blockSize];
					// Reads the block just before the new start, where the previous memo ends.
					int rl = memoFile.read(position - blockSize, v);
					for (int j = 0; j < rl; j++) {
						if (v[j] == (byte)0x1A) {
							if (j < blockSize - 1) {
								if (v[j + 1] != (byte)0x1A) {
									memoFile.writeByte(position - blockSize
											+ j + 1L, 26);
								}
								break;
							}
							// The lone 0x1A sat in the last byte of the block, so its partner goes
							// into a new block, the count grows by one and the new memo starts
							// one block later.
							blockCount++;
							blockNumber++;
							memoFile.writeByte(position, 26);
							position += blockSize;
							break;
						}
					}
				}
				// Room is counted for the value plus one terminator byte: 511 bytes in 512-byte
				// blocks fill exactly one block.
				blockCount += (len + 1) / blockSize;
				if ((len + 1) % blockSize != 0) {
					blockCount++;
				}
				memoFile.writeIntLE(0L, blockCount);
				return blockNumber;
			case 139:
			case 140:
			case 203:
				// Same arithmetic as above, with the count written little-endian.
				blockCount = blockNumber + (len + 8) / blockSize;
				if ((len + 8) % blockSize != 0) {
					blockCount++;
				}
				memoFile.writeIntLE(0L, blockCount);
				return blockNumber;
			default:
				throw ExceptionFactory.create(
						"Now can't support Memo field type: " + fileType,
						139264);
			}
		}
		return blockNumber;
	}

	/**
	 * Holds the table's format code, or 140 when the file was opened with forDB3. It chooses the
	 * layout whenever the memo type falls to a default branch, and createTempTable passes it to
	 * createBlock as the field type.
	 */
	private int fileType;
	
	
}
