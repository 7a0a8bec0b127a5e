/*
 * Reads and writes variable-length values in a block-structured side file that sits beside a
 * table, and addresses each value by its starting block number. The constructor opens the file
 * through DataFiles and may change the FileEntry's file type after probing signature bytes. It
 * then reads the header to set blockCount, blockLength and bufferSize. Every later read or write
 * branches first on that file type and, when no typed layout matches, on blockType. readValue
 * turns a block number back into an object, following block references and unpacking tagged arrays
 * through decodeValue. writeValue holds a file lock while storeValue encodes the value,
 * allocateBlocks reserves space and the value header and data are written; blockCount is the
 * shared state that allocateBlocks advances and mirrors into the first four header bytes.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.AFPBlazing4;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.Buffer;
import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.SqlExceptions;
import com.dorlafen.global.StringCodec;
import com.valsalia.base.Dates;
import com.valsalia.sql.FileBlob;
import com.valsalia.storage.ConnectionInfo;
import com.valsalia.storage.DataFile;
import com.valsalia.storage.DataFiles;
import com.valsalia.storage.FileEntry;
import com.valsalia.storage.FileLock;
import com.valsalia.storage.Segments;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

class DbfMemoFile {
	/**
	 * Memo type given to the constructor, replaced by 140 when smartBind is set; it selects the
	 * layout whenever the file type has no case of its own.
	 */
	private int blockType;
	/**
	 * Open handle to the file contents; close releases it and sets it to null.
	 */
	protected DataFile memoFile = null; // 内容
	/**
	 * Entry whose getFileType value drives every format switch below; the constructor may
	 * overwrite that value after probing the file.
	 */
	protected FileEntry dataFile = null; // 文件信息

	/**
	 * Size in bytes of the header area (512, 1024 or blockLength); initHeader sets the file length
	 * to it and createMemoHeader copies this many bytes when cloning a header.
	 */
	protected int bufferSize;
	/**
	 * Number of the next free block, kept equal to the value stored in the first four bytes of the
	 * file.
	 */
	protected int blockCount;
	/**
	 * Allocation unit in bytes; block n starts at byte n * blockLength.
	 */
	protected int blockLength; // for dbf3, it's same to bufferSize
	/**
	 * Mode passed to the constructor; the value 16384 overrides the lock mask and multiplier
	 * chosen by file type.
	 */
	private int fileType;

	private static final int FORMAT_NONE = 0;
	private static final int FORMAT_DBT = 1;
	private static final int FORMAT_FPT = 2;

	private static final int TYPE_UNKNOWN = 0;
	private static final int TYPE_FPT = 2;

	private static final int FLAG_8 = 8;
	private static final int FLAG_32 = 32;
	private static final int FLAG_128 = 128;
	private static final int FLAG_1024 = 1024;
	private static final int FLAG_32768 = 32768;

	private static final int FLEX_1002 = 1002;
	private static final int FLEX_1003 = 1003;
	private static final int FLEX_1004 = 1004;
	private static final int FLEX_1005 = 1005;
	private static final int FLEX_1006 = 1006;
	private static final int FLEX_1007 = 1007;
	private static final int FLEX_1008 = 1008;
	private static final int FLEX_1009 = 1009;
	private static final int FLEX_1010 = 1010;
	private static final int FLEX_1011 = 1011;
	private static final int FLEX_1012 = 1012;
	private static final int FLEX_1013 = 1013;
	private static final int FLEX_1014 = 1014;
	private static final int FLEX_1015 = 1015;
	private static final int FLEX_1016 = 1016;
	private static final int FLEX_1017 = 1017;
	private static final int FLEX_1018 = 1018;

	/**
	 * One-byte type tags for the packed array encoding; decodeValue reads all of them, while
	 * encodeValue writes only NULL, TRUE, FALSE, DATE, SHORT, INT, NUMBER, ARRAY and STRING.
	 */
	private static final byte TAG_NULL = (byte) 0x00;
	private static final byte TAG_CHAR = (byte) 0x01;
	private static final byte TAG_CHAR_ALT = (byte) 0x02;
	private static final byte TAG_SHORT = (byte) 0x03;
	private static final byte TAG_INT_SHORT = (byte) 0x04;
	private static final byte TAG_INT = (byte) 0x05;
	private static final byte TAG_STRING = (byte) 0x07;
	private static final byte TAG_NUMBER = (byte) 0x09;
	private static final byte TAG_DATE_ALT = (byte) 0x0A;
	private static final byte TAG_BOOLEAN = (byte) 0x0B;
	private static final byte TAG_ARRAY = (byte) 0x0C;
	private static final byte TAG_DATE = (byte) 0x0E;
	private static final byte TAG_DECIMAL_ALT = (byte) 0x0F;
	private static final byte TAG_CHAR_WIDE = (byte) 0x11;
	private static final byte TAG_CHAR_WIDE_ALT = (byte) 0x12;
	private static final byte TAG_SHORT_3 = (byte) 0x13;
	private static final byte TAG_INT_3 = (byte) 0x14;
	private static final byte TAG_INT_5 = (byte) 0x15;
	private static final byte TAG_NULL_ALT = (byte) 0x18;
	private static final byte TAG_TRUE = (byte) 0x19;
	private static final byte TAG_FALSE = (byte) 0x1A;
	private static final byte TAG_BIGNUM_10 = (byte) 0x1B;
	private static final byte TAG_DOUBLE_2 = (byte) 0x1C;
	private static final byte TAG_DOUBLE_3 = (byte) 0x1D;
	private static final byte TAG_SHORT_4 = (byte) 0x1E;
	private static final byte TAG_INT_4 = (byte) 0x1F;
	private static final byte TAG_INT_6 = (byte) 0x20;
	private static final byte TAG_LONG_6 = (byte) 0x21;
	private boolean flag;

	public FileEntry getFile() {
		return dataFile;
	}

	/**
	 * Closes the handle when the collector finalizes an instance that was never closed explicitly.
	 */
	@Override
	protected void finalize() throws SQLException {
		close();
	}

	/**
	 * Setting memoFile to null makes a second call do nothing.
	 */
	protected synchronized void close() throws SQLException {
		Throwable throwedException = null;
		if (memoFile != null) {
			memoFile.close();
			memoFile = null;
		}

		if (throwedException != null)
			throw sneakyThrow(throwedException);
	}

	/**
	 * Mask handed to DataFile.lock: mode 16384 gets a fixed mask whatever the file type, file type
	 * 2 gets its own mask, and every other type gets 0.
	 */
	protected long getFlagMask() {
		if (fileType == 16384)
			return 4611686015206162432L;

		switch (dataFile.getFileType()) {
		case 2:
			return 4026531838L;
		default:
			return 0L;
		}
	}

	/**
	 * Companion to getFlagMask for the same lock call: 2 for file type 2 unless mode is 16384,
	 * otherwise 1.
	 */
	protected int getBlockMultiplier() {
		if (fileType == 16384)
			return 1;

		switch (dataFile.getFileType()) {
		case 2:
			return 2;
		default:
			return 1;
		}
	}

	/**
	 * Any SQLException from the lock is replaced by a new one with code 721152 that reports the
	 * file as locked by another process; the original exception is not attached.
	 */
	protected FileLock openBlock(boolean creatable, int mode) throws SQLException {
		try {
			return memoFile.lock(null, getFlagMask(), getBlockMultiplier(),
					creatable, mode);
		} catch (SQLException e) {
			throw SqlExceptions.create("Memo file " + memoFile
					+ " has been locked by another process", 721152);
		}
	}

	/**
	 * Chooses the memo file for a table and stores the detected type on the returned entry so the
	 * constructor's switches can see it. Extensions map as 2 to dbt, 3 to dct, 4 to smt and
	 * anything else to fpt. Example: autoType 0 with no fpt file but an existing dbt file returns
	 * the dbt entry with type 2; with neither file present, the fpt entry comes back with type 0.
	 */
	protected static final FileEntry openMemoFile(DBFTable dbt, int autoType)
			throws SQLException {
		// A table memo type of 2 forces the dct extension whatever the caller asked for.
		if (dbt.getMemoType() == 2)
			autoType = 3;

		String ext;
		switch (autoType) {
		case 2:
			ext = "dbt";
			break;
		case 3:
			ext = "dct";
			break;
		case 4:
			ext = "smt";
			break;
		default:
			ext = "fpt";
			break;
		}
		FileEntry memoFile = dbt.getSession().getIndexAt(ext);
		// An existing file with no requested type is treated as type 1.
		if (memoFile.exists()) {
			if (autoType == 0)
				autoType = 1;
		} else {
			if (autoType != 2) {
				FileEntry dbtFile = dbt.getSession().getIndexAt("dbt");
				if (dbtFile.exists()) {
					autoType = 2;
					memoFile = dbtFile;
				} else {
					autoType = 0;
				}
			}
		}
		memoFile.setFileType(autoType);
		return memoFile;
	}

	/**
	 * Opens the file and derives the block geometry from its header; any SQLException or
	 * RuntimeException raised after the open closes the handle before it is rethrown.
	 */
	protected DbfMemoFile(int memoType, boolean smartBind, FileEntry file,
			int accessFlags, int mode, ConnectionInfo conn) throws SQLException {
		this.blockType = memoType;
		// Only blockType takes the override; the default header branch below still switches on the
		// original memoType.
		if (smartBind)
			this.blockType = 140;

		this.dataFile = file;
		this.fileType = mode;
		memoFile = DataFiles.open(file, accessFlags, mode, conn);
		try {

		// 22 bytes cover every header field read below, the last being the two-byte block size at
		// offset 20.
		byte[] data2 = new byte[22];
		// Only type 1 files of at least 512 bytes are probed: a seven-byte signature match makes
		// them type 6, otherwise an eight-byte signature at file offset 512 makes them type 5 or 7
		// when the file holds at least 1024 bytes.
		if (file.getFileType() == 1 && memoFile.length() >= 512) {
			memoFile.read(0, data2, 8, 7);
			if (data2[0] == 'S' && data2[1] == 'I' && data2[2] == 'x'
					&& data2[3] == 'M' && data2[4] == 'e' && data2[5] == 'm'
					&& data2[6] == 'o') {
				file.setFileType(6);
			} else if (memoFile.length() >= 1024) {
				memoFile.read(512, data2, 0, 10);
				if (data2[0] == 'F' && data2[1] == 'l' && data2[2] == 'e'
						&& data2[3] == 'x' && data2[4] == 'F' && data2[5] == 'i'
						&& data2[6] == 'l' && data2[7] == 'e') {
					// The ninth byte after the signature must be 0x33 or construction fails with
					// code 786689; the tenth byte equal to 0x2 selects type 7, any other value
					// type 5.
					if (data2[8] != 0x33) {
						throw SqlExceptions
								.create("DBF driver doesn't support FlexFile"
										+ data2[8]
										+ ". Please email support@memo-driver.example a dbf sample file with your memo file.",
										786689);
					}
					if (data2[9] == 0x2)
						file.setFileType(7);
					else
						file.setFileType(5);
				}
			}
		}

		// The header is re-read from offset 0 after any reclassification, so the switches below
		// see the final file type.
		memoFile.read(0, data2, 0, 22);
		switch (file.getFileType()) {
		case 1:
		case 3:
		case 5:
		case 6:
		case 7:
			// The next free block is big-endian for types 1, 3, 5, 6 and 7 and little-endian for 2
			// and 4; other types leave blockCount at 0.
			blockCount = ByteUtil.readBigEndian(data2, 0, 4);
			break;
		case 2:
		case 4:
			blockCount = ByteUtil.readLittleEndian(data2, 0, 4);
			break;
		default:
			break;
		}

		// Block size comes from bytes 6-7 big-endian for types 1, 3 and 6, bytes 4-7 little-endian
		// for type 4, and bytes 4-7 big-endian for 5 and 7; when type 7 stores zero there, a
		// two-byte little-endian value at file offset 540 is used instead.
		switch (file.getFileType()) {
		case 1:
		case 3:
		case 6:
			bufferSize = 512;
			blockLength = ByteUtil.readBigEndian(data2, 6, 2);
			break;
		case 4:
			bufferSize = 512;
			blockLength = ByteUtil.readLittleEndian(data2, 4, 4);
			break;
		case 5:
			bufferSize = 1024;
			blockLength = ByteUtil.readBigEndian(data2, 4, 4);
			break;
		case 7:
			bufferSize = 1024;
			blockLength = ByteUtil.readBigEndian(data2, 4, 4);
			if (blockLength == 0) {
				memoFile.read(540, data2, 0, 2);
				blockLength = ByteUtil.readLittleEndian(data2, 0, 2);
			}
			break;
		// Types without a case of their own: memo type 131 is fixed at 512, 139, 140 and 203 read
		// the little-endian field at offset 20 that createMemoHeader writes, and others read bytes
		// 4-7 big-endian. Zero means 512, and bufferSize is the larger of blockLength and 512; for
		// example a stored 64 gives blockLength 64 with bufferSize 512, while 1024 gives 1024 for
		// both.
		default: {
			switch (memoType) {
			case 131:
				blockLength = 512;
				bufferSize = blockLength;
				break;
			case 139:
			case 140:
			case 203:
				blockLength = ByteUtil.readLittleEndian(data2, 20, 2);
				if (blockLength == 0)
					blockLength = 512;
				if (blockLength > 512)
					bufferSize = blockLength;
				else
					bufferSize = 512;
				break;
			default:
				blockLength = ByteUtil.readBigEndian(data2, 4, 4);
				if (blockLength == 0)
					blockLength = 512;
				if (blockLength > 512)
					bufferSize = blockLength;
				else
					bufferSize = 512;
				break;
			}
		}

			break;
		}

		} catch (SQLException | RuntimeException e) {
			close();
			throw e;
		}
	}

	protected synchronized void setCurrentPosition(int blockNo)
			throws SQLException {
		memoFile.setPosition(blockNo);
	}

	/**
	 * Builds the header block for a new memo file, or for a copy of memo when memo is non-null.
	 * With a source memo, its current header bytes and blockLength are reused so the copy keeps
	 * the same geometry. Without one, the header size and block size follow nextFieldType.
	 */
	protected static final byte[] createMemoHeader(DbfMemoFile memo,
			String tableName, short nextFieldType, int nMemoEachBlockSize,
			String charset) throws SQLException {
		byte[] data = null;
		int blockSize;
		if (memo == null) {
			switch (nextFieldType) {
			case 48:
			case 49:
			case 50:
			case 245:
				blockSize = 512;
				break;
			case 131:
				// For 131 any block size from the caller is ignored and forced to 512.
				blockSize = nMemoEachBlockSize = 512;
				break;
			case 139:
			case 140:
			case 203:
				// A block size is kept only when it is a positive multiple of 512, and the header
				// then takes one whole block; for example 1024 gives a 1024-byte header.
				if (nMemoEachBlockSize == 0 || nMemoEachBlockSize % 512 != 0)
					nMemoEachBlockSize = 512;
				blockSize = nMemoEachBlockSize;
				break;
			// For 229 the header stays 512 bytes and the block size defaults to 128.
			case 229:
				blockSize = 512;
				if (nMemoEachBlockSize == 0)
					nMemoEachBlockSize = 128;
				break;
			default:
				blockSize = 512;
				if (nMemoEachBlockSize == 0 || nMemoEachBlockSize % 512 != 0)
					nMemoEachBlockSize = 512;
				break;
			}

			data = new byte[blockSize];
		} else {
			data = new byte[memo.bufferSize];
			memo.memoFile.read(0, data);
			nMemoEachBlockSize = memo.blockLength;
		}

		// The first field holds the next free block. For 48, 49, 50 and 245 it is 512 divided by
		// the block size, rounded up, so a block size of 100 gives 5 remainder 12, stored as 6.
		// The block size follows at bytes 4-7. Type 229 always stores 1, and other types store
		// header length divided by block size, for example 1024 / 1024 = 1.
		switch (nextFieldType) {
		case 48:
		case 49:
		case 50:
		case 245: {
			int blockCount = 512 / nMemoEachBlockSize;
			int tail = 512 % nMemoEachBlockSize;
			if (tail != 0)
				blockCount++;
			ByteUtil.writeBigEndian(blockCount, data, 0, 4);
			ByteUtil.writeBigEndian(nMemoEachBlockSize, data, 4, 4);
			break;
		}
		case 229:
			ByteUtil.writeLittleEndian(1, data, 0, 4);
			break;
		default:
			ByteUtil.writeLittleEndian(data.length / nMemoEachBlockSize, data, 0, 4);
			break;
		}
		switch (nextFieldType) {
		case 139:
		case 140:
			// 139 and 140 also get the table name at offset 8, 0x200 at offset 17, 1 at byte 19
			// and the block size little-endian at offset 20, which the constructor's 139/140/203
			// branch reads back.
			ArrayUtil.copyInto(StringCodec.encode(tableName, charset), data, 8, 8);
			ByteUtil.writeLittleEndian(0x200, data, 17, 2);
			data[19] = 0x1;
			ByteUtil.writeLittleEndian(nMemoEachBlockSize, data, 20, 2);
			break;
		case 229:
			// SIxMemo signature
			data[8] = 'S';
			data[9] = 'I';
			data[10] = 'x';
			data[11] = 'M';
			data[12] = 'e';
			data[13] = 'm';
			data[14] = 'o';
			break;
		default:
			break;
		}

		return data;
	}

	/**
	 * Casting before the multiply keeps large block numbers from overflowing int; block 5,000,000
	 * at 512 bytes is byte 2,560,000,000, beyond the int maximum.
	 */
	private long blockOffset(int blockNumber) {
		return ((long) blockNumber) * blockLength;
	}

	/**
	 * Each top-level read starts with its own empty set, so reference chains are tracked per call.
	 */
	protected Object readValue(DbfField field, int startBlock, int size,
			String encoding) throws SQLException {
		return readValue(field, startBlock, size, encoding,
				new HashSet<Integer>());
	}

	/**
	 * Returns a byte array, a FileBlob or a decoded object, and returns null for block numbers
	 * below 1, revisited blocks, non-positive sizes, unknown tags and declared sizes that run past
	 * the end of the file.
	 */
	private Object readValue(DbfField field, int startBlock, int size,
			String encoding, Set<Integer> visitedBlocks) throws SQLException {
		long offset = blockOffset(startBlock);
		// Block 0 holds the header written at offset 0, so values start at block 1.
		if (startBlock < 1 || offset < 0)
			return null;
		// a chain of block references must not lead back to a visited block
		if (!visitedBlocks.add(Integer.valueOf(startBlock)))
			return null;

		// Typed layouts 1, 3, 5, 6 and 7 start each value with a tag and a byte count.
		switch (dataFile.getFileType()) {
		case 1:
		case 3:
		case 5:
		case 6:
		case 7: {
			// check and read value tag and data size
			final byte[] data3 = new byte[8];
			memoFile.read(offset, data3, 0, 8);
			int tag;
			switch (dataFile.getFileType()) {
			case 6:
				// Type 6 keeps a 2-byte tag; the other types keep a 4-byte big-endian tag. The
				// 4-byte data size follows the tag.
				tag = ByteUtil.readBigEndian(data3, 0, 2);
				break;
			default:
				tag = ByteUtil.readBigEndian(data3, 0, 4);
				break;
			}

			// For type 6 the size follows a 2-byte tag and the payload starts at byte 6; for the
			// others it follows a 4-byte tag and the payload starts at byte 8.
			int dataSize = dataFile.getFileType() == 6 ? ByteUtil.readBigEndian(data3, 2, 4)
					: ByteUtil.readBigEndian(data3, 4, 4);
			final int dataStart = dataFile.getFileType() == 6 ? 6 : 8;
			if (dataSize <= 0)
				return null;
			// Sizes above 64 KiB are checked against the file length before an array of that size
			// is allocated.
			if (dataSize <= 65536) {
				// it's OK
			} else {
				// check if file large enough
				final long length = memoFile.length();
				if (length < offset + 8 + dataSize)
					return null;
			}

			// Tags 0, 1, 1024, tag 2 outside type 6, and 1010/1011 with a size other than 1 fall
			// through to the raw-payload read below; the remaining tags return a decoded value
			// directly, and unknown tags return null.
			switch (tag) {
			case 0:
				if (dataFile.getFileType() == 6)
					return null;
				break;
			case 1:
				break;
			case 2:
				if (dataFile.getFileType() == 6) {
					memoFile.read(offset + 6, data3, 0, 4);
					return AFPBlazing4.toInteger(ByteUtil.readLittleEndian(data3, 0, 4));
				}
				break;
			// The eight bytes after the header are converted as a double bit pattern.
			case 8: {
				int arraySize = ByteUtil.readLittleEndian(data3, 2, 2);
				int arrayValueSize = ByteUtil.readLittleEndian(data3, 4, 2);
				memoFile.read(offset + 8, data3, 0, 8);
				return AFPBlazing4.toDouble(ByteUtil.readLong(data3, 0, 8));
			}
			case 32:
				memoFile.read(offset + 6, data3, 0, 4);
				return Dates.toDate(ByteUtil.readLong(data3, 0, 4));
			// Matches storeValue's type 6 boolean, which writes two bytes at offset 6 with the
			// first byte set to 1 for true.
			case 128:
				return ByteUtil.readLittleEndian(data3, 6, 2) != 0 ? Boolean.TRUE
						: Boolean.FALSE;
			// The payload is an array whose leading tag is omitted, as encodeValue writes it when
			// withoutTag is true, so decoding starts at index 0 with an implied array tag.
			case 1002: {
				byte[] arrayData = new byte[dataSize];
				memoFile.read(offset + 8, arrayData);
				return decodeValue(arrayData, new int[1], true, encoding);
			}
			case 1006:
				return null;
			case 1007:
				return Boolean.TRUE;
			case 1008:
				return Boolean.FALSE;
			case 1009:
				memoFile.read(offset + 8, data3, 0, 4);
				return Dates.toDate(ByteUtil.readLong(data3, 0, 4));
			// When the size is exactly 1, four little-endian bytes after the header name another
			// block, and the shared visited set makes a chain such as A to B to A end with null
			// instead of looping.
			case 1010:
			case 1011:
				// a reference to another block
				if (dataSize == 1) {
					memoFile.read(offset + 8, data3, 0, 4);
					return readValue(field, ByteUtil.readLittleEndian(data3, 0, 4),
							size, encoding, visitedBlocks);
				}
				break;
			case 1012: {
				memoFile.read(offset + 8, data3, 0, 2);
				short shortVar = (short) ByteUtil.readLittleEndian(data3, 0, 2);
				return new Short(shortVar);
			}
			case 1013:
				memoFile.read(offset + 8, data3, 0, 2);
				return AFPBlazing4.toInteger(ByteUtil.readLittleEndian(data3, 0, 2));
			case 1014:
				memoFile.read(offset + 8, data3, 0, 4);
				return AFPBlazing4.toInteger(ByteUtil.readLittleEndian(data3, 0, 4));
			case 1015:
				memoFile.read(offset + 8, data3, 0, 4);
				return AFPBlazing4.toNumber(ByteUtil.readLong(data3, 0, 4));
			case 1016:
			case 1017:
				memoFile.read(offset + 8, data3, 0, 8);
				return AFPBlazing4.toDouble(ByteUtil.readLong(data3, 0, 8));
			// The real payload length comes from header bytes 2-3 and replaces the four-byte size.
			case 1024:
				dataSize = ByteUtil.readLittleEndian(data3, 2, 2);
				break;
			case 32768: {
				int arraySize = ByteUtil.readLittleEndian(data3, 2, 2);
				Object[] array = new Object[arraySize];
				if (1 <= arraySize)
					throw SqlExceptions.create(
							"An unknown SIxMemo array type in memory file",
							40960);
				return array;
			}
			default:
				return null;
			}

			// Payloads above 256 bytes come back as a FileBlob segment over their byte range
			// instead of a copied array, unless the field's lob mode is -1.
			if (dataSize > 256 && field.getLobMode() != -1) {
				final Segments blob = new Segments();
				blob.add(offset + dataStart, dataSize);
				final FileBlob cb = new FileBlob(memoFile, blob);
				return cb;
			} else {
				final byte[] stringData = new byte[dataSize];
				memoFile.read(offset + dataStart, stringData);
				return stringData;
			}
		}
		// Type 4 values have no header of their own: the caller's size gives the length and the
		// bytes start at the block offset, so a size of 0 returns an empty array.
		case 4: {
			if (size < 0)
				return null;
			if (size > 65536) {
				// check if file large enough
				final long length = memoFile.length();
				if (length < offset + size)
					return null;
			}
			byte[] data4 = new byte[size];
			memoFile.read(offset, data4);
			return data4;
		}
		default:
			break;
		}

		// File types without a typed layout, such as 2 and 0, are decoded by memo type.
		switch (blockType) {
		case 123:
		case 139:
		case 140:
		case 203: {
			// first check is it ole memo object
			final byte[] data2 = new byte[8];
			// The first four bytes read as little-endian must equal 0x8FFFF, which is the FF FF 08
			// 00 marker storeValue writes. The stored size includes the 8-byte marker, so it must
			// exceed 8 and is reduced by 8; a 100-byte value is stored as 108.
			memoFile.read(offset, data2, 0, 8);
			int tag = ByteUtil.readLittleEndian(data2, 0, 4);
			if (tag != 0x8FFFF)
				return null;
			int dataSize = ByteUtil.readLittleEndian(data2, 4, 4);
			if (dataSize <= 8)
				return null;
			if (dataSize <= 65536) {
				// it's OK
			} else {
				// check if file large enough
				final long length = memoFile.length();
				if (length < offset + dataSize)
					return null;
			}
			dataSize -= 8;
			byte[] data4 = new byte[dataSize];
			memoFile.read(offset + 8, data4, 0, dataSize);
			return data4;
		}
		// Values carry no length and end at two consecutive 0x1A bytes, so the file is scanned one
		// buffer at a time.
		case 131: {
			byte[] data = new byte[blockLength];
			int total = 0;
			int counter;
			byte last = (byte) 'A';
			boolean eof = false;
			int zeroPosition = -1;
			int zeroCount = 0;
			// the value ends with two 0x1A bytes
			while ((counter = memoFile.read(offset + total, data)) >= 0) {
				// The position of the first lone 0x1A is remembered as a fallback end, and
				// scanning stops early once more than two have been seen without a pair.
				int index = 0;
				for (; index < counter; index++) {
					if (data[index] == 0x1A) {
						if (last == 0x1A) {
							eof = true;
							break;
						} else {
							if (zeroPosition < 0)
								zeroPosition = total + index;
							zeroCount++;
						}
					}
					last = data[index];
				}
				if (eof) {
					// Subtracting one drops the first byte of the pair; for the bytes 'A' 'B' 0x1A
					// 0x1A the loop stops at index 3, giving a total of 2.
					total += index - 1;
					break;
				}
				total += index;
				if (zeroCount > 2) // fast return
					break;
			}
			// Without a pair, a trailing single 0x1A is cut off or the value ends at the first
			// lone 0x1A; if there is none, everything scanned is kept.
			if (!eof) // auto fix
			{
				if (last == 0x1A)
					total--;
				else if (zeroPosition >= 0)
					total = zeroPosition;
			}
			if (total <= 0) // means no data
			{
				return null;
			}
			// When the terminator was found inside the first buffer, the bytes already read are
			// reused; otherwise the whole value is read again from its start.
			if (total < blockLength - 1 && eof) {
				data = ArrayUtil.subArray(data, 0, total);
			} else {
				data = new byte[total];
				memoFile.read(offset, data);
			}
			return data;
		}
		// Any other memo type uses an 8-byte header with a little-endian payload size at bytes
		// 4-7; unlike the 0x8FFFF layout, that size excludes the header.
		default: {
			final byte[] data2 = new byte[8];
			memoFile.read(offset, data2, 0, 8);
			int dataSize = ByteUtil.readLittleEndian(data2, 4, 4);
			if (dataSize <= 0)
				return null;
			if (dataSize <= 65536) {
				// it's OK
			} else {
				// check if file large enough
				final long length = memoFile.length();
				if (length < offset + 8 + dataSize)
					return null;
			}

			final byte[] stringData = new byte[dataSize];
			memoFile.read(offset + 8, stringData, 0, dataSize);
			return stringData;
		}
		}
	}

	/**
	 * pointer[0] is a shared cursor that each item moves past its bytes, so array elements and
	 * nested arrays continue where the previous item stopped. Truncated items return null but
	 * still move the cursor. Example: 0C 02 00 05 2A 00 00 00 0B 01 decodes to an array holding
	 * Integer 42 and Boolean.TRUE.
	 */
	private static Object decodeValue(byte[] buffer, int[] pointer,
			boolean withoutTag, String encoding) {
		int offset = pointer[0];
		int tag;

		// check and read value tag
		if (withoutTag)
			tag = TAG_ARRAY;
		else if (buffer.length <= offset)
			return null;
		else
			tag = buffer[offset++] & 0xFF;
		pointer[0] = offset;

		switch (tag) {
		case TAG_NULL:
		case TAG_NULL_ALT:
			return null;
		case TAG_CHAR:
		case TAG_CHAR_ALT:
			pointer[0] = offset + 1;
			if (offset < buffer.length)
				return (char) (buffer[offset]) + "";
			else
				return null;
		// Wide characters are two big-endian bytes, while the integer tags below read
		// little-endian.
		case TAG_CHAR_WIDE:
		case TAG_CHAR_WIDE_ALT:
			pointer[0] = offset + 2;
			if (offset + 2 <= buffer.length) {
				final int value = ByteUtil.readBigEndian(buffer, offset, 2);
				return (char) (value) + "";
			} else {
				return null;
			}
		case TAG_SHORT:
			pointer[0] = offset + 2;
			if (offset + 2 <= buffer.length) {
				final int value = ByteUtil.readLittleEndian(buffer, offset, 2);
				return new Short((short) value);
			} else {
				return null;
			}
		// These widths consume three bytes but take the value from the first two.
		case TAG_SHORT_3:
			pointer[0] = offset + 3;
			if (offset + 3 <= buffer.length) {
				final int value = ByteUtil.readLittleEndian(buffer, offset, 2);
				return new Short((short) value);
			} else {
				return null;
			}
		case TAG_SHORT_4:
			pointer[0] = offset + 4;
			if (offset + 4 <= buffer.length) {
				final byte b3 = buffer[offset + 2];
				final byte b4 = buffer[offset + 3];
				if (b4 != 0) {
					final int value = b3 - (b4 + 1);
					final int value2 = ByteUtil.readLittleEndian(buffer, offset, 2);
					return new Short((short) value2);
				} else {
					final int value = ByteUtil.readLittleEndian(buffer, offset, 2);
					return new Short((short) value);
				}
			} else {
				return null;
			}
		case TAG_INT_SHORT:
			pointer[0] = offset + 2;
			if (offset + 2 <= buffer.length) {
				final int value = ByteUtil.readLittleEndian(buffer, offset, 2);
				return new Integer(value);
			} else {
				return null;
			}
		case TAG_INT:
			pointer[0] = offset + 4;
			if (offset + 4 <= buffer.length) {
				final int value = ByteUtil.readLittleEndian(buffer, offset, 4);
				return new Integer(value);
			} else {
				return null;
			}
		case TAG_INT_3:
			pointer[0] = offset + 3;
			if (offset + 3 <= buffer.length) {
				final int value = ByteUtil.readLittleEndian(buffer, offset, 2);
				return new Integer(value);
			} else {
				return null;
			}
		case TAG_INT_4:
			pointer[0] = offset + 4;
			if (offset + 4 <= buffer.length) {
				final byte b3 = buffer[offset + 2];
				final byte b4 = buffer[offset + 3];
				if (b4 != 0) {
					final int value = b3 - (b4 + 1);
					final int value2 = ByteUtil.readLittleEndian(buffer, offset, 2);
					return new Integer(value2);
				} else {
					final int value = ByteUtil.readLittleEndian(buffer, offset, 2);
					return new Integer(value);
				}
			} else {
				return null;
			}
		// Five bytes are consumed and the first four give the value.
		case TAG_INT_5:
			pointer[0] = offset + 5;
			if (offset + 5 <= buffer.length) {
				final int value = ByteUtil.readLittleEndian(buffer, offset, 4);
				return new Integer(value);
			} else {
				return null;
			}
		// Six bytes are consumed and the first four give the value; TAG_LONG_6 returns it as a
		// Long.
		case TAG_INT_6:
			pointer[0] = offset + 6;
			if (offset + 6 <= buffer.length) {
				final int value = ByteUtil.readLittleEndian(buffer, offset, 4);
				final byte b5 = buffer[offset + 4];
				final byte b6 = buffer[offset + 5];
				if (b6 != 0) {
					final int value2 = b5 - (b6 + 1);
					return new Integer(value);
				} else {
					return new Integer(value);
				}
			} else {
				return null;
			}
		case TAG_NUMBER:
			pointer[0] = offset + 8;
			if (offset + 8 <= buffer.length) {
				final long value = ByteUtil.readLong(buffer, offset, 8);
				return AFPBlazing4.toDouble(value);
			} else {
				return null;
			}
		case TAG_DOUBLE_2:
		case TAG_DOUBLE_3:
			pointer[0] = offset + 3;
			if (offset + 3 <= buffer.length) {
				final byte b2 = buffer[offset + 1];
				final byte b3 = buffer[offset + 2];
				if (b3 != 0) {
					final int value2 = b2 - (b3 + 1);
					return AFPBlazing4.toDouble(ByteUtil.readLong(buffer, offset, 1));
				}
				return AFPBlazing4.toDouble(ByteUtil.readLong(buffer, offset, 1));
			} else {
				return null;
			}
		// Both ten-byte forms take their value from the last eight bytes.
		case TAG_BIGNUM_10:
			pointer[0] = offset + 10;
			if (offset + 10 <= buffer.length) {
				final byte b2 = buffer[offset];
				final byte b3 = buffer[offset + 1];
				if (b3 != 0) {
					final int value2 = b2 - (b3 + 1);
				}
				final long value = ByteUtil.readLong(buffer, offset + 2, 8);
				return AFPBlazing4.toDouble(value);
			} else {
				return null;
			}
		case TAG_DECIMAL_ALT:
			pointer[0] = offset + 10;
			if (offset + 10 <= buffer.length) {
				final byte b2 = buffer[offset];
				final byte b3 = buffer[offset + 1];
				if (b3 != 0) {
					final int value2 = b2 - (b3 + 1);
				}
				final long value = ByteUtil.readLong(buffer, offset + 2, 8);
				return AFPBlazing4.toDouble(value);
			} else {
				return null;
			}
		// These tags carry no payload, so the cursor stays just after the tag.
		case TAG_TRUE:
			return Boolean.TRUE;
		case TAG_FALSE:
			return Boolean.FALSE;
		case TAG_DATE_ALT:
		case TAG_DATE:
			pointer[0] = offset + 4;
			if (offset + 4 <= buffer.length) {
				return Dates.toDate(ByteUtil.readLong(buffer, offset, 4));
			} else {
				return null;
			}
		case TAG_LONG_6:
			pointer[0] = offset + 6;
			if (offset + 6 <= buffer.length) {
				final int value = ByteUtil.readLittleEndian(buffer, offset, 4);
				final byte b5 = buffer[offset + 4];
				final byte b6 = buffer[offset + 5];
				if (b6 != 0) {
					final int value2 = b5 - (b6 + 1);
					return new Long(value);
				} else {
					return new Long(value);
				}
			} else {
				return null;
			}
		// A two-byte little-endian length precedes the text; the cursor moves past the declared
		// length even when that overruns the buffer and null is returned.
		case TAG_STRING:
			pointer[0] = offset + 2;
			if (offset + 2 <= buffer.length) {
				final int length = ByteUtil.readLittleEndian(buffer, offset, 2);
				offset += 2;
				pointer[0] = offset + length;
				if (offset + length <= buffer.length) {
					return StringCodec.decode(buffer, offset, length, encoding);
				} else {
					return null;
				}
			} else {
				return null;
			}
		case TAG_BOOLEAN:
			pointer[0] = offset + 1;
			if (offset < buffer.length)
				return buffer[offset] != 0 ? Boolean.TRUE : Boolean.FALSE;
			else
				return null;
		// The count is little-endian; when the cursor reaches the end of the buffer the loop stops
		// and the remaining slots stay null.
		case TAG_ARRAY:
			pointer[0] = offset + 2;
			if (offset + 2 <= buffer.length) {
				final int count = ByteUtil.readLittleEndian(buffer, offset, 2);
				offset += 2;
				Object[] array = new Object[count];
				for (int i = 0; i < count; i++) {
					array[i] = decodeValue(buffer, pointer, false, encoding);
					if (pointer[0] >= buffer.length)
						break;
				}
				return array;
			} else {
				return null;
			}
		default:
			return null;
		}
	}

	/**
	 * The order of the checks matters: Short and Integer are tested before Number so they get
	 * their compact tags, while other numbers are written as 8-byte doubles. withoutTag drops only
	 * the outermost array tag, since nested elements are always written tagged. Anything
	 * unrecognized is stored as the field's byte form under TAG_STRING.
	 */
	private static void encodeValue(Buffer obuffer, DbfField field,
			Object value, boolean withoutTag, String encoding)
			throws SQLException {
		if (value == null) {
			obuffer.writeByte(TAG_NULL);
		} else if (value instanceof Boolean) {
			obuffer.writeByte(((Boolean) value).booleanValue() ? TAG_TRUE : TAG_FALSE);
		} else if (value instanceof Date) {
			obuffer.writeByte(TAG_DATE);
			obuffer.writeInt((int) Dates.toJulian((Date) value));
		} else if (value instanceof Short) {
			obuffer.writeByte(TAG_SHORT);
			obuffer.writeShort(((Number) value).shortValue());
		} else if (value instanceof Integer) {
			obuffer.writeByte(TAG_INT);
			obuffer.writeInt(((Number) value).intValue());
		} else if (value instanceof Number) {
			obuffer.writeByte(TAG_NUMBER);
			obuffer.writeLong(AFPBlazing4
					.toBits(((Number) value).doubleValue()));
		} else if (value instanceof Object[]) {
			if (!withoutTag)
				obuffer.writeByte(TAG_ARRAY);
			final Object[] array = (Object[]) value;
			obuffer.writeShort(array.length);
			for (int i = 0; i < array.length; i++)
				encodeValue(obuffer, field, array[i], false, encoding);
		} else {
			obuffer.writeByte(TAG_STRING);
			final byte[] data = DBFTable.toFieldBytes(field, value,
					encoding);
			obuffer.writeShort(data == null ? 0 : data.length);
			obuffer.write(data);
		}
	}

	/**
	 * The file lock is held across allocation and writing so blockCount changes are not
	 * interleaved, and it is released in finally even when the write fails. Returns the first
	 * block of the stored value, or 0 for null.
	 */
	protected synchronized int writeValue(DbfField field, Object value,
			String encoding, int lockingMode) throws SQLException {
		FileLock lock = openBlock(false, lockingMode);
		try {
			return storeValue(field, value, encoding);
		} finally {
			FileLock.release(lock);
		}
	}

	/**
	 * Returning 0 for null or for empty field bytes means "no value"; readValue rejects block 0.
	 */
	private int storeValue(DbfField field, Object value, String encoding)
			throws SQLException {
		final int startBlock;
		if (value == null)
			return 0;
		switch (dataFile.getFileType()) {
		case 1:
		case 3:
		case 5:
		case 6:
		case 7: {
			Buffer obuffer = new Buffer();
			int tag;
			// Base tag by column type: J, M and X get 1, P gets 0 and all others 2; the
			// type-specific cases below may replace it.
			switch (field.dbfType) {
			case 'J':
			case 'M':
			case 'X':
				tag = 1;
				break;
			case 'P':
				tag = 0;
				break;
			default:
				tag = 2;
				break;
			}
			// the value is kept in the tag only
			boolean tagOnly = false;

			// Types 5 and 7 pack arrays under 1002 and store booleans as tag-only 1007 or 1008
			// with an empty payload. Short, Integer and Double get 1012, 1014 and 1016, the
			// numbers readValue decodes; dates and any other type fall through to field bytes.
			switch (dataFile.getFileType()) {
			case 5:
			case 7:
				if (value instanceof Object[]) {
					tag = 1002;
					encodeValue(obuffer, field, value, true, encoding);
				} else if (value instanceof Boolean) {
					tagOnly = true;
					tag = ((Boolean) value).booleanValue() ? 1007 : 1008;
				} else if (value instanceof Date) {
					// stored as field bytes
				} else if (value instanceof Short) {
					tag = 1012;
					obuffer.writeShort(((Number) value).shortValue());
				} else if (value instanceof Integer) {
					tag = 1014;
					obuffer.writeInt(((Number) value).intValue());
				} else if (value instanceof Double) {
					tag = 1016;
					obuffer.writeLong(AFPBlazing4
							.toBits(((Number) value).doubleValue()));
				}
				break;
			// In type 6, Integer values become tag 2 with four little-endian bytes, and Boolean
			// values become tag 128 with two bytes whose first byte is 1 for true.
			case 6:
				if (!(value instanceof Double)
						&& !(value instanceof Float)
						&& !(value instanceof BigDecimal)) {
					if (value instanceof Integer) {
						tag = 2;
						byte[] data = ByteUtil.toLittleEndianBytes(((Number) value)
								.intValue());
						obuffer.write(data);
					} else if (value instanceof Date) {
						// stored as field bytes
					} else if (value instanceof Boolean) {
						tag = 128;
						byte[] data = new byte[2];
						if ((Boolean) value) {
							data[0] = 1;
						}
						obuffer.write(data);
					} else if (value instanceof Object[] || !(value instanceof byte[])) {
					}
				}
				break;
			default:
				break;
			}

			// Without a specific encoding the field's own byte form is stored, and a null form
			// stores nothing and allocates no block.
			if (obuffer.size() == 0 && !tagOnly) {
				final byte[] data = DBFTable.toFieldBytes(field, value,
						encoding);
				if (data == null)
					return 0;
				obuffer.write(data);
			}

			// Space is reserved only after encoding, when the payload size is known.
			startBlock = allocateBlocks(obuffer.size());

			// write the value header and its data
			final long offset = blockOffset(startBlock);
			// The header layout mirrors readValue: for type 6 a 2-byte tag, a 4-byte size and data
			// at 6; for the others a 4-byte tag, a 4-byte size and data at 8.
			switch (dataFile.getFileType()) {
			case 6:
				memoFile.write(offset, ByteUtil.toBigEndianBytes((short) tag));
				memoFile.writeIntBigEndian(offset + 2, obuffer.size());
				memoFile.write(offset + 6, obuffer.getBuffer(), 0, obuffer
						.size());
				return startBlock;
			default:
				memoFile.writeIntBigEndian(offset, tag);
				memoFile.writeIntBigEndian(offset + 4, obuffer.size());
				memoFile.write(offset + 8, obuffer.getBuffer(), 0, obuffer
						.size());
				return startBlock;
			}
		}
		// Type 4 writes the bytes with no header, so the length must be supplied again as size
		// when the value is read.
		case 4: {
			final byte[] data = DBFTable.toFieldBytes(field, value,
					encoding);
			if (data == null)
				return 0;

			startBlock = allocateBlocks(data.length);
			final long offset = blockOffset(startBlock);
			memoFile.write(offset, data);
			break;
		}
		default: {
			final byte[] data = DBFTable.toFieldBytes(field, value,
					encoding);
			if (data == null)
				return 0;

			startBlock = allocateBlocks(data.length);
			final long offset = blockOffset(startBlock);
			// 131 values end with the 0x1A terminator that readValue scans for.
			switch (blockType) {
			case 131:
				memoFile.writeWithTerminator(offset, data, (byte) 0x1A);
				return startBlock;
			case 139:
			case 140:
			case 203: {
				// An 8-byte marker whose last four bytes hold the payload length plus 8, matching
				// the 0x8FFFF check in readValue.
				final byte[] marker = { (byte) 0xFF, (byte) 0xFF, (byte) 0x08,
						(byte) 0x00, 0, 0, 0, 0 };
				ByteUtil.writeLittleEndian(data.length + 8, marker, 4, 4);
				memoFile.writePair(offset, marker, data);
				return startBlock;
			}
			default:
				throw SqlExceptions.create(
						"Now can't support Memo field type: " + blockType,
						139264);
			}
		}
		}
		return startBlock;
	}

	/**
	 * Resets the header of a freshly created file so the first value lands right after the header
	 * area; the file length is set to bufferSize and 1 is returned.
	 */
	protected int initHeader() throws SQLException {
		switch (dataFile.getFileType()) {
		case 1:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			// Typed layouts store the number of blocks covered by the header, rounded up; a
			// bufferSize of 1024 with blockLength 64 gives 16. Type 4 writes it little-endian and
			// the others big-endian.
			blockCount = bufferSize / blockLength;
			if (bufferSize % blockLength != 0)
				blockCount++;
			if (dataFile.getFileType() == 4)
				memoFile.writeIntLittleEndian(0, blockCount);
			else
				memoFile.writeIntBigEndian(0, blockCount);
			break;
		default:
			switch (blockType) {
			case 131:
				blockCount = 1;
				memoFile.writeIntLittleEndian(0, blockCount);
				memoFile.setLength(bufferSize);
				return 1;
			default:
				blockCount = 1;
				memoFile.writeIntLittleEndian(0, blockCount);
				memoFile.setLength(bufferSize);
				return 1;
			}
		}
		memoFile.setLength(bufferSize);
		return 1;
	}

	/**
	 * Creates an empty sibling file in the same directory with the same file type and a header
	 * cloned from this file, so the block size carries over; no values are copied.
	 */
	protected FileEntry createTempCopy(int type, ConnectionInfo conn)
			throws SQLException {
		FileEntry file = dataFile.createTemp("TMPM",
				dataFile.getDirectory());
		int ft = dataFile.getFileType();
		file.setFileType(ft);
		byte[] header = createMemoHeader(this, dataFile.getName(),
				(short) blockType, blockLength, conn.charset);
		DataFiles.create(file, header, type, conn);
		return file;
	}

	/**
	 * Returns the first block for a value of size bytes and moves blockCount past it, writing the
	 * new count back into the header. The start is the end of the file rounded up to a whole
	 * block, or the recorded blockCount when that lies ahead by fewer than 64 KiB worth of blocks.
	 * Example with 512-byte blocks and a 10,240-byte file: the end is block 20, a recorded 25 is
	 * used, but a recorded 200 is replaced by 20.
	 */
	private int allocateBlocks(int size) throws SQLException {
		int startBlock;

		final long fileSize = memoFile.length();
		// ensure block alignment
		int lastBlock = (int) (fileSize / blockLength);
		if (fileSize % blockLength != 0)
			lastBlock++;
		// reuse the recorded next free block when it lies shortly before the end
		if (lastBlock < blockCount
				&& (blockCount - lastBlock) < (65536 / blockLength))
			lastBlock = blockCount;
		// check max size
		if (lastBlock > (2147483647L - size) / blockLength)
			throw SqlExceptions.create("Memo file " + memoFile
					+ " can't beyond a maximum file size of 2GB.",
					786950);
		// store the corrected next free block
		if (lastBlock != blockCount) {
			// The corrected start is written to the header before the new blocks are added.
			blockCount = lastBlock;
			switch (dataFile.getFileType()) {
			case 1:
			case 3:
			case 5:
			case 6:
			case 7:
				memoFile.writeIntBigEndian(0, blockCount);
				break;
			case 2:
			case 4:
				memoFile.writeIntLittleEndian(0, blockCount);
				break;
			default:
				break;
			}
		}

		// allocate new blocks
		startBlock = lastBlock;
		switch (dataFile.getFileType()) {
		case 1:
		case 3:
		case 5:
		case 6:
		case 7: {
			// Typed layouts reserve 8 header bytes on top of the payload, rounded up to whole
			// blocks; 100 bytes with 64-byte blocks need 108 bytes, so start block 20 moves
			// blockCount to 22.
			blockCount = lastBlock + (size + 8) / blockLength;
			if ((size + 8) % blockLength != 0)
				blockCount++;
			memoFile.writeIntBigEndian(0, blockCount);
			break;
		}
		case 4:
			// blockCount already equals lastBlock here, and type 4 reserves only the payload with
			// no header.
			blockCount += size / blockLength;
			if (size % blockLength != 0)
				blockCount++;
			memoFile.writeIntLittleEndian(0, blockCount);
			break;
		default:
			switch (blockType) {
			case 131: {
				// Before appending, the block before the start is checked for the previous value's
				// terminator. A single 0x1A gets a second one written after it, and when the 0x1A
				// is the last byte of that block, the second is written at the start block and the
				// new value moves one block later.
				if (blockCount > 1) // correct eof
				{
					long oldOffset = blockOffset(lastBlock);
					byte[] data = new byte[blockLength];
					int counter = memoFile.read(oldOffset - blockLength, data);
					int zeroPosition = 0;
					for (int index = 0; index < counter; index++) {
						if (data[index] == 0x1A) {
							if (index < blockLength - 1) {
								if (data[index + 1] != 0x1A)
									memoFile.writeByte(oldOffset - blockLength
											+ index + 1, 0x1A);
							} else {
								blockCount++;
								startBlock++;
								memoFile.writeByte(oldOffset, 0x1A);
								oldOffset += blockLength;
							}
							break;
						}
					}
				}

				// One extra byte is reserved for the terminator; 511 bytes in 512-byte blocks take
				// exactly one block.
				blockCount += (size + 1) / blockLength;
				if ((size + 1) % blockLength != 0)
					blockCount++;
				memoFile.writeIntLittleEndian(0, blockCount);
				return startBlock;
			}
			case 139:
			case 140:
			case 203:
				// The 8-byte marker is reserved together with the payload, rounded up to whole
				// blocks.
				blockCount = lastBlock + (size + 8) / blockLength;
				if ((size + 8) % blockLength != 0)
					blockCount++;
				memoFile.writeIntLittleEndian(0, blockCount);
				return startBlock;
			default:
				throw SqlExceptions.create(
						"Now can't support Memo field type: " + blockType,
						139264);
			}
		}
		return startBlock;
	}

	/**
	 * Rethrows any Throwable without a checked declaration by casting to a type variable, which
	 * erasure removes; the RuntimeException return type lets callers write throw sneakyThrow(e).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		throw (T) thrown;
	}
}
