package com.valsalia.sql.dbf;

import com.valsalia.bytes.BinaryCodec;
import com.valsalia.bytes.DateCodec;
import com.valsalia.cache.RecordSpillBuffer;
import com.valsalia.concurrent.AbstractStorage;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtils;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringCodec;
import com.valsalia.global.ValueConverter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Tag of a multiple index file. The instance without a parent reads the file
 * header and its tag table; the others read one tag header each.
 */
class NtxIndexTag extends DbfIndexBase {

	private int recordCount;

	protected int firstBlock;

	protected int lastBlock;

	/**
	 * Size of one block of the file.
	 */
	protected int recordSize;

	/**
	 * First byte of the file header; 3 selects the longer tag table entries.
	 */
	protected int fileType;

	protected int keyCount2 = 0;

	protected int keyWidth = 0;

	/**
	 * Header instance of the file; null for the header itself.
	 */
	protected DbfIndexBase parent = null;

	/**
	 * sql type
	 */
	private int typeCode = -80298029;

	private byte[][] fieldNames;

	private int[] fieldOffsets;

	private int headerStep = 2;

	/**
	 * Header has unsaved changes.
	 */
	private boolean dirty = false;

	private int usedRecords;

	static final int DEFAULT_FLAG = 0;

	/**
	 * Released block to be reused, 0 if none.
	 */
	private int freeRecord = 0;

	protected long getBaseOffset() {
		return 0l;
	}

	protected int pageSizeFor(int index) {
		switch (index) {
		case 2:
			return 0x0FFFFFFF;
		default:
			return 1024;
		}
	}

	/**
	 * The tag's record count lives in bytes 4..7 of its header, which seekNext saves later.
	 */
	private void addRecords(int deltaRecords) {
		recordCount += deltaRecords;
		BinaryCodec.writeIntLE(recordCount, keyBytes, 4, 4);
		dirty = true;
	}

	protected void setFirstBlock(int firstBlock) {
		this.firstBlock = firstBlock;
		BinaryCodec.writeIntLE(this.firstBlock, keyBytes, 248, 4);
		dirty = true;
	}

	protected void setLastBlock(int lastBlock) {
		this.lastBlock = lastBlock;
		BinaryCodec.writeIntLE(this.lastBlock, keyBytes, 252, 4);
		dirty = true;
	}

	protected void setRecordCount(int keyCount) {
		this.keyCount = keyCount;
		// keyCount is kept in bytes but stored in blocks: 2048 with 512-byte blocks writes 4, and
		// any remainder is dropped.
		BinaryCodec.writeIntLE(keyCount / recordSize,
				keyBytes, 0, 4);
		dirty = true;
	}

	/**
	 * Opens the file header (no parent) or one tag of the file.
	 * 
	 * @param headerOffset
	 *            offset of the tag header
	 * @param parent
	 *            header instance, null to read the file header
	 * @param recordSize
	 *            block size
	 * @param nameBytes
	 *            tag name
	 * @param tagNumeric
	 *            tag number
	 * @throws SQLException
	 *             if the file can't be read
	 */
	protected NtxIndexTag(AbstractStorage[] datas, int flag,
			int headerOffset, NtxIndexTag parent, int recordSize,
			byte[] nameBytes, int tagNumeric, String tagName, short openType)
			throws SQLException {
		super(datas, flag, headerOffset, nameBytes, tagNumeric, tagName,
				openType);
		this.parent = parent;
		this.recordSize = recordSize;
		saveNode();
	}

	/**
	 * Reads the file header and tag table, or the header of this tag.
	 */
	protected void saveNode() throws SQLException {
		if (parent == null) {
			// The file header is 512 bytes: type at 0, block size at 20, tag count at 28, used
			// blocks at 32 and the single free block at 36.
			byte[] descriptor = new byte[512];
			getFile().readAt(headerSize, descriptor);
			keyBytes = ArrayUtil.copyRange(descriptor, 0,
					512);
			fileType = descriptor[0];

			recordSize = ByteUtils.readIntAt(descriptor,
					20, 2);
			int fieldCount = BinaryCodec.readIntLE(
					descriptor, 28, 2);
			usedRecords = BinaryCodec.readIntLE(descriptor,
					32, 4);

			freeRecord = BinaryCodec.readIntLE(keyBytes,
					36, 4);

			// When fileType is 3, tag table entries are 43 bytes with a 33-byte name and the table
			// starts at 555. Otherwise they are 32 bytes with an 11-byte name, starting at 544.
			int recordSize2 = fileType == 3 ? 43 : 32;
			// The buffer grows only when the table exceeds 512 bytes; the read fills the whole
			// buffer either way.
			if (descriptor.length < recordSize2 * fieldCount) {
				descriptor = new byte[recordSize2 * fieldCount];
			}

			getFile().readAt(headerSize
					+ (fileType == 3 ? 555
							: 544), descriptor);

			int pos = 0;
			this.fieldNames = new byte[fieldCount][];
			this.fieldOffsets = new int[fieldCount];
			for (int ii = 0; ii < fieldCount; ii++) {
				int v_int = BinaryCodec.readIntLE(descriptor,
						pos + 0, 4);
				// Block numbers become byte offsets, so block 3 with 512-byte blocks is offset
				// 1536.
				this.fieldOffsets[ii] = v_int * recordSize;
				this.fieldNames[ii] = ArrayUtil.copyTrimmed(
						descriptor, pos + 4, fileType == 3 ? 33
								: 11, (byte) 0);
				pos += recordSize2;
			}

		} else {
			// A tag header spans two blocks: block count at 0, record count at 4, flags at 8, type
			// letter at 9, key length at 12, name at 24, and first and last block at 248 and 252.
			keyBytes = new byte[recordSize * 2];
			getFile().readAt(headerSize,
					keyBytes);
			keyCount = BinaryCodec.readIntLE(keyBytes, 0,
					4)
					* recordSize;
			recordCount = BinaryCodec.readIntLE(keyBytes, 0
					+ 4, 4);
			if ((keyBytes[8] & 0x40) != 0) {
				keyMode = 2;
			} else {
				keyMode = 1;
			}
			unique = (keyBytes[8] & 8) != 0;
			// key type
			switch (keyBytes[9]) {
			case 'C':
				typeCode = Types.VARCHAR;
				break;
			case 'N':
				typeCode = Types.NUMERIC;
				break;
			case 'D':
				typeCode = Types.DATE;
				break;
			}

			keyLength = BinaryCodec.readIntLE(keyBytes, 0 + 12,
					2);
			keyWidth = BinaryCodec.readIntLE(keyBytes, 0 + 14,
					2);
			keyCount2 = BinaryCodec.readIntLE(keyBytes, 0 + 18,
					2);

			if (this.keyMode != 2
					&& keyBytes[23] != 0) {
				keyMode = 2;
			}

			int strLen = 0 + 24;
			for (; strLen < 0 + 24 + 220; strLen++) {
				if (keyBytes[strLen] == 0) {
					break;
				}
			}
			if (strLen > 0 + 24) {
				indexName = StringCodec.decode(keyBytes,
						0 + 24, strLen - (0 + 24), indexName2);
			}

			// The expression is read only when byte 245 is 1, from offset 762 up to byte 1023,
			// which needs blocks of at least 512 bytes.
			if (keyBytes[0 + 24 + 220 + 1] == 1) {

				strLen = 0 + 512
						+ 250;
				for (; strLen < 0 + 1024; strLen++) {
					if (keyBytes[strLen] == 0) {
						break;
					}
				}
				if (strLen > 0 + 512 + 250) {
					expression = StringCodec.decode(keyBytes,
							0 + 512 + 250, strLen
									- (0 + 512 + 250), indexName2);
				}
			}

			firstBlock = BinaryCodec.readIntLE(keyBytes,
					248, 4);
			lastBlock = BinaryCodec.readIntLE(keyBytes,
					252,
					4);

			compileIndexExpressions(indexName2, false);
			rootNode = new NtxIndexNode(this, headerStep,
					recordSize);
		}
	}

	protected int flushChanges() {
		return typeCode;
	}

	/**
	 * Reads the file header and opens every tag listed in it.
	 * 
	 * @return one instance per tag
	 * @throws SQLException
	 *             if the file can't be read
	 */
	protected static DbfIndexBase[] createChildren(
			AbstractStorage[] datas, int flag, String tagName,
			short openType) throws SQLException {
		// The header instance reads its own block size from the file, so the DEFAULT_FLAG passed
		// here is replaced.
		NtxIndexTag master = new NtxIndexTag(datas, flag,
				0, null, DEFAULT_FLAG, null, 0, tagName, openType);

		DbfIndexBase[] tags = new DbfIndexBase[master.fieldOffsets.length];
		for (int i = 0; i < master.fieldOffsets.length; i++) {
			int headerOffset = master.fieldOffsets[i];
			// Tags are numbered from 1, in table order.
			tags[i] = new NtxIndexTag(datas, flag, headerOffset,
					master, master.recordSize,
					master.fieldNames[i], i + 1, tagName, openType);
		}
		return tags;
	}

	/**
	 * Returns a free block; tags delegate to the file header.
	 */
	protected synchronized int allocatePage() throws SQLException {
		// Only one released block is remembered; it is handed out once and the slot is then
		// cleared.
		if (this.parent == null) {
			int ptr;
			if (freeRecord != 0 && !synchronizedAccess) {
				ptr = freeRecord;
				freeRecord = 0;

				BinaryCodec.writeIntLE(freeRecord,
						keyBytes, 36, 4);
				dirty = true;
			} else {
				ptr = allocateAligned(recordSize);

				// The used block count is the new block's index plus headerStep: 4096 with
				// 512-byte blocks gives 10.
				usedRecords = ptr / recordSize + this.headerStep;
				BinaryCodec.writeIntLE(usedRecords,
						keyBytes, 32, 4);
				dirty = true;
			}

			return ptr;
		} else {
			// Each tag adds or removes headerStep for every block it takes or gives back, and the
			// file header does the allocation.
			addRecords(this.headerStep);

			return this.parent.allocatePage();
		}
	}

	/**
	 * Releases a block; tags delegate to the file header.
	 */
	protected synchronized void seekRecord(int position) throws SQLException {
		if (parent == null) {
			// Releasing another block replaces the remembered one.
			if (freeRecord != position) {
				freeRecord = position;
				BinaryCodec.writeIntLE(freeRecord,
						keyBytes, 36, 4);
				dirty = true;
			}
		} else {
			addRecords(-this.headerStep);

			this.parent.seekRecord(position);
		}
	}

	/**
	 * Writes the changed headers of this tag and of the file.
	 */
	protected synchronized boolean seekNext() throws SQLException {
		boolean saved__ = false;
		if (parent != null) {
			// The file header is saved before this tag's header. In synchronized mode the tag
			// header is always written with byte 20 incremented, and its dirty flag stays set.
			saved__ = parent.seekNext();

			if (synchronizedAccess) {
				keyBytes[20]++;
				getFile().writeAt(headerSize, keyBytes);
				return true;
			}

		}

		if (dirty) {
			getFile().writeAt(headerSize, keyBytes);
			dirty = false;
			return true;
		}
		return saved__;
	}

	/**
	 * Nothing is built from a buffer for this index type.
	 */
	protected void readRecord(RecordSpillBuffer recordBuffer)
			throws SQLException {
	}

	protected byte[] evaluateExpression(int valueSize, Object value,
			String encodingName) throws SQLException {
		return toFieldBytes(flushChanges(), value, valueSize,
				encodingName);
	}

	/**
	 * Converts a value to the key bytes of the given sql type.
	 * 
	 * @param columnType
	 *            type
	 * @param value
	 *            value, may be null
	 * @param padSize
	 *            key size
	 * @param encodingName
	 *            encoding of character values
	 * @return key bytes
	 * @throws SQLException
	 *             if the value can't be converted
	 */
	private static final byte[] toFieldBytes(int columnType,
			Object value, int padSize, String encodingName)
			throws SQLException {
		// For null numeric keys, the zero BCD form fills the first two bytes, which needs a
		// padSize of at least 2; BIT needs at least 1.
		if (value == null) {
			byte[] ret = new byte[padSize];
			switch (columnType) {
			case Types.BIT:
				ret[0] = 'F';
				break;
			case Types.TINYINT:
			case Types.BIGINT:
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
			case 1112:
				// zero in the BCD key form
				ret[0] = '4';
				ret[1] = '\001';
				break;
			case Types.LONGVARBINARY:
			case Types.VARBINARY:
			case Types.BINARY:
			case Types.LONGVARCHAR:
			case Types.CHAR:
			case Types.VARCHAR:
				for (int ii = 0; ii < padSize; ii++) {
					ret[ii] = ' ';
				}
				break;
			default:
				break;
			}
			return ret;
		}

		switch (columnType) {
		case Types.BIT:
			byte[] ret = new byte[1];
			if (ValueConverter.toBoolean(value)) {
				ret[0] = 'T';
			} else {
				ret[0] = 'F';
			}
			return ret;

		case Types.TINYINT:
		case Types.BIGINT:
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
		case 1112:
			// Every numeric type goes through double, so longs above 2^53 lose precision.
			return toBcd(ValueConverter.toDoubleValue(value,
					encodingName));

		case Types.LONGVARBINARY:
		case Types.VARBINARY:
		case Types.BINARY:
		case Types.LONGVARCHAR:
		case Types.CHAR:
		case Types.VARCHAR:
			byte[] str = ValueConverter
					.toBytes(value, encodingName);
			if (str.length == padSize) {
				return str;
			}
			byte[] tmp = new byte[padSize];
			final int count = str.length <= padSize ? str.length
					: padSize;
			for (int i = 0; i < count; i++) {
				tmp[i] = str[i];
			}
			for (int i = count; i < padSize; i++) {
				tmp[i] = ' ';
			}
			return tmp;

		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			// julian day as a double, bytes reversed
			byte[] retbb = BinaryCodec.encodeDouble((double) DateCodec
					.toJulianDay(ValueConverter.toDate(value, encodingName)));
			byte[] revbb = new byte[retbb.length];

			for (int i = 0; i < retbb.length; ++i) {
				revbb[i] = retbb[retbb.length - 1 - i];
			}
			return revbb;
		}

		throw SQLState.SQLException("Failed to transfer class "
				+ value.getClass().getName() + ": " + value
				+ " to byte[] because data type is " + columnType + ".",
				139264);
	}

	/**
	 * Packs a number into a 12-byte BCD key: exponent byte, sign and
	 * digit-count byte, then 20 packed digits.
	 */
	private static byte[] toBcd(double dd) {
		boolean neg = false;
		int ofs;
		// Only the magnitude is packed; the sign shows up only in byte 1.
		if (dd < 0) {
			neg = true;
			dd = -dd;
		}

		double fp;
		fp = dd % 1.0;
		byte[] work = new byte[2112];
		// Digits are kept one per byte: integer digits run leftward from 1023 and fraction digits
		// rightward from 1024.
		ofs = 1024;
		int ll = ofs - 1;

		// integer digits end just before ofs
		// Exact digits past the long range; NaN and infinity (dd - fp is NaN) still give none.
		BigInteger v_dd = Double.isNaN(dd - fp) ? BigInteger.ZERO : new BigDecimal(dd - fp).toBigInteger();
		for (; v_dd.signum() != 0 && ll >= 0; v_dd = v_dd.divide(BigInteger.TEN), ll--) {
			work[ll] = (byte) v_dd.mod(BigInteger.TEN).intValue();
		}

		// fraction digits start at ofs
		ll = ofs;

		// Fraction digits continue while any residue is left, up to the end of the array.
		for (; fp > 0.0 && ll < work.length; ll++) {
			fp *= 10.0;
			work[ll] = (byte) (fp);

			if (work[ll] >= 1) {
				fp -= work[ll];
			}
		}
		int exp;

		ll = 0;
		for (; ll < work.length; ll++) {
			if (work[ll] != 0)
				break;
		}
		if (ll == work.length) {
			exp = 0;
			ll = 0;
		} else {
			// exp is the number of integer digits, or minus the leading fraction zeros: 123.5
			// gives 3, 0.05 gives -1 and zero gives 0.
			exp = ofs - ll;
		}

		if (work[ll + 20] >= 5) {
			int ix = 19;
			while (true) {
				work[ll + ix]++;
				if (work[ll + ix] >= 10) {
					work[ll + ix] = 0;
					if (ix-- >= 0) {
						continue;
					}
				}
				if (ix < 0) {
					ll--;
					exp++;
				}
				break;
			}
		}
		byte[] retbyte = new byte[12];

		// Twenty digits, starting at the first non-zero one, are packed two per byte into bytes
		// 2..11, so 123.5 gives 0x12 and 0x35.
		for (int ix = 0; ix < 20; ix += 2) {
			retbyte[2 + ix / 2] = (byte) ((work[ll + ix] << 4) + work[ll
					+ ix + 1]);
		}

		// For 123.5 this byte is 0x37.
		retbyte[0] = (byte) (0x34 + exp);

		// Negatives only set byte 1 to 0xFD. Positives store 1 + 8n, with n counting bytes up to
		// the last non-zero digit byte: 123.5 gives 17 and zero gives 1, matching the null key.
		if (neg) {
			retbyte[1] = (byte) (0xFD);
		} else {
			for (ll = 9; ll >= 0; ll--) {
				if (retbyte[2 + ll] != 0) {
					break;
				}
			}
			ll++;
			retbyte[1] = (byte) (1 + 8 * ll);
		}

		return retbyte;
	}
}
