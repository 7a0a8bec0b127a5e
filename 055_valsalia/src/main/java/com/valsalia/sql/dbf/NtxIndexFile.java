package com.valsalia.sql.dbf;

import com.valsalia.bytes.BinaryCodec;
import com.valsalia.bytes.ByteArrayList;
import com.valsalia.bytes.DateCodec;
import com.valsalia.cache.ExprOperators;
import com.valsalia.cache.RecordSpillBuffer;
import com.valsalia.concurrent.AbstractStorage;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtils;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringCodec;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.common.Money;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

/**
 * .ntx index file.
 */
class NtxIndexFile extends DbfIndexBase {
	static final int NONE = 0;

	/**
	 * Size of one page of the index file.
	 */
	protected static final int BLOCK_SIZE = 1024;

	/**
	 * Length of one page entry (8 bytes followed by the key).
	 */
	protected int recordLength = 0;

	/**
	 * Maximum number of keys in one page.
	 */
	protected int order = 0;

	/**
	 * Scale used when numeric keys are formatted.
	 */
	protected int keyLength2 = 0;

	/**
	 * sql type
	 */
	private int cachedLength = -80298029;

	/**
	 * Header has unsaved changes.
	 */
	private boolean dirty = false;

	/**
	 * First page of the list of free pages.
	 */
	private int rootPage = 0;

	/**
	 * Returns the sql type of the key column, looked up only once; -80298029 marks it as not yet
	 * computed.
	 */
	protected int flushChanges() {
		if (cachedLength == -80298029) {
			cachedLength = ExprOperators.sqlTypeOf(valueExpr);
		}
		return cachedLength;
	}

	/**
	 * Returns a free page, reusing a released one when possible.
	 */
	protected synchronized int allocatePage() throws SQLException {
		int ptr;
		// Released pages are reused only when access is not synchronized; otherwise every call
		// grows the file by one 1024-byte aligned page.
		if (rootPage != 0 && !synchronizedAccess) {
			ptr = rootPage;
			// The first word of a released page links to the next one. Loading it into header
			// bytes 8..11, which hold the free list head, unlinks the page in the header itself.
			getFile().readRangeAt(rootPage, keyBytes, 8, 4);

			rootPage = BinaryCodec.readIntLE(keyBytes, 8, 4);
			if (rootPage != 0) {

				// A link is kept only if it is a multiple of 1024, not below 1024 and inside the file:
				// 1024 and 3072 pass, but 1500 does not.
				if (rootPage % 1024 != 0 || rootPage < 1024
						|| rootPage >= (getFile().getLength())) {
					// invalid link: drop the rest of the free list
					rootPage = 0;
					BinaryCodec.writeIntLE(rootPage, keyBytes, 8, 4);
				}
			}

			dirty = true;
		} else {
			ptr = allocateAligned(BLOCK_SIZE);
		}

		return ptr;
	}

	/**
	 * Puts a released page at the head of the free list.
	 */
	protected synchronized void seekRecord(int position) throws SQLException {
		// The current head must be copied into the released page before header bytes 8..11 are
		// overwritten, or the rest of the list is no longer reachable.
		getFile().writeRangeAt(position, keyBytes, 8, 4);

		this.rootPage = position;
		BinaryCodec.writeIntLE(this.rootPage, keyBytes, 8, 4);
		dirty = true;
	}

	/**
	 * Writes the header back when it has changed.
	 */
	protected synchronized boolean seekNext() throws SQLException {
		// In synchronized mode the header is written on every call, with byte 2 incremented first
		// and wrapping after 255. The dirty flag is neither read nor cleared there.
		if (synchronizedAccess) {
			keyBytes[2]++;
			getFile().writeAt(headerSize, keyBytes);
			return true;
		} else if (dirty) {
			getFile().writeAt(headerSize, keyBytes);
			dirty = false;
			return true;
		}
		return false;
	}

	protected void readRecord(RecordSpillBuffer recordBuffer)
			throws SQLException {
		buildIndex(this, recordBuffer, keyLength);
	}

	/**
	 * Adds a branch entry to the given level; a full level is written as a
	 * page and its own entry is passed to the next level.
	 * 
	 * @return address of the last written page
	 */
	private static final int writeNodes(ByteArrayList[] nodes, int level,
			NtxIndexFile file, int address, byte[] section, byte[] pointer,
			int numberOfKeys) throws SQLException {
		// A level is flushed when it holds numberOfKeys entries. Entry i goes to the offset stored
		// at bytes 2+2i of the page, so entry 3 goes to the offset in bytes 8..9.
		if (nodes[level].getSize() == numberOfKeys) {
			for (int i = 0; i < numberOfKeys; i++) {
				int pos = BinaryCodec.readIntLE(section, 2 + (i << 1), 2);
				ArrayUtil.copyBytes(nodes[level].get(i), 0, section,
						pos, file.recordLength);
			}

			int saved = address;
			// Pages are written back to back, each 1024 bytes after the previous one, so the new
			// page's address is known before it is written.
			int next = address + section.length;

			IndexNode2.writeCount(section, numberOfKeys);
			// the last entry points to the previously written page
			int tmp = BinaryCodec.readIntLE(section, 2
					+ (numberOfKeys << 1), 2);
			BinaryCodec.writeIntLE(saved, section,
					tmp, 4);
			file.getFile().writeAt(next, section);

			// The written entries are dropped so the level starts empty. The right-most pointer
			// slot is zeroed because the caller reuses the page buffer.
			nodes[level].removeRange(0, numberOfKeys);

			ArrayUtil.clearRange(section, tmp, 4);

			BinaryCodec.writeIntLE(next, pointer, 0, 4);

			// The new page becomes a pending entry of the next level. The key held in pointer is
			// reused, with its first four bytes set to the page address.
			address = writeNodes(nodes, level + 1, file, next, section,
					pointer, numberOfKeys);
		} else {
			BinaryCodec.writeIntLE(address, pointer, 0, 4);
			// A copy is queued because pointer is overwritten for every key.
			nodes[level].add(ArrayUtil.copyOf(pointer));
		}
		return address;
	}

	/**
	 * Writes the whole index from the sorted keys of the buffer.
	 */
	private static final void buildIndex(NtxIndexFile file,
			RecordSpillBuffer recordBuffer, int keyLength)
			throws SQLException {
		int order = file.order;

		// number of levels needed for all keys
		int dd = 1;
		// dd is the smallest level count for which order^dd reaches the key count. With order 10
		// and 250 keys, dc runs 10, 100, 1000, so dd is 3 and two branch levels are kept. With no
		// more keys than order, no branch level exists.
		for (int dc = order; dc < recordBuffer.getPosition(); dd++) {
			dc *= order;
		}

		// pending entries of each branch level
		ByteArrayList[] nodes = new ByteArrayList[dd - 1];

		for (int j = 0; j < nodes.length; j++) {
			nodes[j] = new ByteArrayList(200);
		}
		// An entry is recordLength bytes long, with a four-byte child pointer first and the key
		// from byte 8.
		byte[] section = new byte[file.recordLength];
		byte[] pointer = new byte[file.recordLength];

		int numberOfKeys = 0;
		byte[] buff = new byte[BLOCK_SIZE];

		// empty page with its table of entry offsets
		IndexNode2.copyPointers(buff, order,
				section.length);

		// A copy of the empty page is kept to reset the buffer for each branch level.
		byte[] saved = new byte[BLOCK_SIZE];
		System.arraycopy(buff, 0, saved, 0, buff.length);

		// address of the last written page
		int address = 0;

		for (int i = 0; i < recordBuffer.getPosition(); i++) {
			int keycount = order;

			// With more than two branch levels, a leaf takes one key fewer while the lowest branch
			// level is more than half full but not over order entries.
			if (nodes.length > 2 && nodes[0].getSize() > order / 2 + 1
					&& nodes[0].getSize() <= order) {
				keycount = order - 1;
			}

			// For unique indexes, keys are taken from the last buffer position backwards.
			if (file.unique) {
				recordBuffer.readKeysAt(recordBuffer.getPosition() - 1 - i,
						section, 8);
				recordBuffer.readValuesAt(recordBuffer.getPosition() - 1
						- i, section, 4);
			} else {
				recordBuffer.readKeysAt(i, section, 8);
				recordBuffer.readValuesAt(i, section, 4);
			}

			ArrayUtil.clearRange(section, 0, 4);

			if (keycount > numberOfKeys) {
				ArrayUtil.copyBytes(section, 0, buff,
						BinaryCodec.readIntLE(buff, 2
								+ (numberOfKeys << 1), 2), section.length);

				numberOfKeys++;
			} else {
				// leaf page is full: write it and pass the entry up
				int next = address + buff.length;

				IndexNode2.writeCount(buff, numberOfKeys);
				file.getFile().writeAt(next, buff);

				address = writeNodes(nodes, 0, file, next,
						buff, section, order);
				// writeNodes may have built a branch page in buff; the next leaf starts empty.
				System.arraycopy(saved, 0, buff, 0, saved.length);

				numberOfKeys = 0;

				// The child pointer is cleared so that the following leaf entries carry none.
				ArrayUtil.clearRange(section, 0, 4);

			}
		}
		// last leaf page
		address += buff.length;
		// The last leaf is written even when it has no keys. Since address starts at 0, the first
		// page is written at 1024.
		IndexNode2.writeCount(buff, numberOfKeys);
		file.getFile().writeAt(address, buff);

		// pending branch entries of every level
		for (int i = 0; i < nodes.length; i++) {
			// tmp is the last page written before this level; it becomes the right-most pointer of
			// the level's final page.
			int tmp = address;

			System.arraycopy(saved, 0, buff, 0, saved.length);

			numberOfKeys = 0;

			for (int ix = 0; ix < nodes[i].getSize(); ix++) {
				if (order > numberOfKeys) {
					int pos = BinaryCodec.readIntLE(buff, 2
							+ (numberOfKeys << 1), 2);
					ArrayUtil.copyBytes(nodes[i].get(ix), 0, buff,
							pos, section.length);

					numberOfKeys++;
				} else {
					// A full branch page gets, as its right-most pointer, the address of the page
					// written right after it. ix is stepped back so that the entry that did not
					// fit starts the next page.
					int pos = BinaryCodec.readIntLE(buff, 2
							+ (numberOfKeys << 1), 2);

					address += buff.length;

					BinaryCodec.writeIntLE(address + buff.length,
							buff, pos, 4);
					IndexNode2.writeCount(buff,
							numberOfKeys);
					file.getFile().writeAt(address, buff);

					numberOfKeys = 0;

					// the current entry goes to the next page
					ix--;
				}

			}

			BinaryCodec.writeIntLE(tmp, buff, BinaryCodec
					.readIntLE(buff, 2 + (numberOfKeys << 1), 2), 4);

			address += buff.length;
			IndexNode2.writeCount(buff, numberOfKeys);
			file.getFile().writeAt(address, buff);

			nodes[i].clear();
		}
		// root page and empty free list
		BinaryCodec.writeIntLE(address, file.keyBytes, 4, 4);

		BinaryCodec.writeIntLE(0, file.keyBytes, 8, 4);

		// Bytes 4..7 now hold the last page written, which saveNode reads back into keyCount. The
		// header is written directly here, without the dirty flag.
		file.getFile().writeAt(file.headerSize, file.keyBytes);
	}

	protected NtxIndexFile(AbstractStorage[] datas, int flag,
			String tagName, short openType) throws SQLException {
		super(datas, flag, 0, null, 1, tagName, openType);

		saveNode();
	}

	/**
	 * Reads the file header.
	 */
	protected void saveNode() throws SQLException {
		// The header is one 1024-byte page: root at 4, free list head at 8, key length at 14,
		// scale at 16, order at 18, name at 22, flags at 278 and 280, expression at 282 and key
		// info at 538.
		keyBytes = new byte[BLOCK_SIZE];

		getFile().readAt(headerSize, keyBytes);
		keyCount = BinaryCodec.readIntLE(keyBytes, 4, 4);
		rootPage = BinaryCodec.readIntLE(keyBytes, 8, 4);

		keyLength = BinaryCodec.readIntLE(keyBytes, 14, 2);
		// A 10-byte key gives 18-byte entries.
		recordLength = 8 + keyLength;

		keyLength2 = BinaryCodec.readIntLE(keyBytes, 16, 2);
		order = BinaryCodec.readIntLE(keyBytes, 18, 2);

		int strLen = 22;
		// The name is read up to its first zero byte within 256 bytes; an empty name leaves
		// indexName unchanged.
		for (; strLen < 22 + 256; strLen++) {
			if (keyBytes[strLen] == 0) {
				break;
			}
		}
		if (strLen > 22) {
			indexName = StringCodec.decode(keyBytes,
					22, strLen - 22, indexName2);
		}

		if ((keyBytes[22 + 256] & 1) != 0) {
			keyMode = 2;
		} else {
			keyMode = 1;
		}

		unique = (keyBytes[22 + 256 + 2] & 1) != 0;

		// The expression is read the same way from bytes 282..537.
		for (strLen = 22 + 256 + 4; strLen < 22 + 256 + 4 + 256; strLen++) {
			if (keyBytes[strLen] == 0) {
				break;
			}
		}
		if (strLen > 22 + 256 + 4) {
			expression = StringCodec.decode(keyBytes,
					22 + 256 + 4, strLen - (22 + 256 + 4),
					indexName2);
		}

		setIndexName(ArrayUtil.copyTrimmed(keyBytes,
				22 + 256 + 256 + 4, 12, (byte) 0));

		compileIndexExpressions(indexName2, false);
		rootNode = new IndexNode2(this);
	}

	protected byte[] evaluateExpression(int valueSize, Object value,
			String encodingName) throws SQLException {
		return toFieldBytes(flushChanges(), value, valueSize,
				keyLength2, encodingName);
	}

	/**
	 * Converts a value to the key bytes of the given sql type.
	 * 
	 * @param columnType
	 *            sql type
	 * @param value
	 *            value, may be null
	 * @param nullFillSize
	 *            key size
	 * @param length
	 *            scale of numeric keys
	 * @return key bytes
	 * @throws SQLException
	 *             if the value can't be converted
	 */
	private static final byte[] toFieldBytes(int columnType,
			Object value, int nullFillSize, int length, String encodingName)
			throws SQLException {
		// A null value gives a key of nullFillSize bytes: spaces for character and binary types,
		// '0' digits for dates, and zero bytes otherwise.
		if (value == null) {
			byte[] ret = new byte[nullFillSize];
			switch (columnType) {
			case Types.LONGVARBINARY:
			case Types.VARBINARY:
			case Types.BINARY:
			case Types.LONGVARCHAR:
			case Types.CHAR:
			case Types.VARCHAR:
				for (int ii = 0; ii < nullFillSize; ii++) {
					ret[ii] = ' ';
				}
				break;
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				for (int ii = 0; ii < nullFillSize; ii++) {
					ret[ii] = '0';
				}
				break;
			default:
				break;
			}
			return ret;
		}
		switch (columnType) {
		case Types.BIT: {
			byte[] ret = new byte[1];
			if (ValueConverter.toBoolean(value)) {
				ret[0] = 'T';
			} else {
				ret[0] = 'F';
			}
			return ret;
		}
		case Types.TINYINT:
		case Types.INTEGER:
		case Types.SMALLINT: {
			int v_i = ValueConverter.toInt(value, encodingName);
			// Flipping the sign bit makes the unsigned order of the bits match the signed order:
			// -1 becomes 0x7FFFFFFF and 5 becomes 0x80000005.
			if (v_i >= 0) {
				v_i |= (1 << 31);
			} else {
				v_i &= (0x7FFFFFFF);
			}
			return ByteUtils.toBytes(v_i);
		}
		case Types.BIGINT:
		case 1112: {
			long v_l;
			if (value instanceof Money) {
				Money m = (Money) value;
				v_l = m.getValue();
			} else {
				// Values other than Money are scaled by 10000 in decimal and truncated, so 1.23456
				// becomes 12345 and 0.57 5700. Values outside the long range are clamped by the cast.
				v_l = (long) BigDecimal.valueOf(ValueConverter.toDoubleValue(value,
						encodingName)).movePointRight(4).doubleValue();
			}
			if (v_l >= 0) {
				v_l = v_l | ((long) (1) << 63);
			} else {
				v_l = v_l & (0x7FFFFFFFFFFFFFFFl);
			}
			return ByteUtils.toBytes(v_l);
		}
		case Types.LONGVARBINARY:
		case Types.VARBINARY:
		case Types.BINARY:
		case Types.LONGVARCHAR:
		case Types.CHAR:
		case Types.VARCHAR: {
			byte[] str = ValueConverter
					.toBytes(value, encodingName);
			if (str.length == nullFillSize) {
				return str;
			}
			byte[] tmp = new byte[nullFillSize];
			// Character keys are cut or space-padded to exactly nullFillSize bytes.
			int count = str.length <= nullFillSize ? str.length
					: nullFillSize;
			for (int i = 0; i < count; i++) {
				tmp[i] = str[i];
			}
			for (int i = count; i < nullFillSize; i++) {
				tmp[i] = ' ';
			}
			return tmp;
		}
		case Types.NUMERIC:
		case Types.DECIMAL: {
			byte[] num__ = StringCodec.encode(ValueConverter
					.toScaledBigDecimal(value, length, encodingName)
					.toString(), encodingName);
			boolean neg = false;
			// The minus sign is removed, so a negative key uses all of its bytes for digits.
			if (num__[0] == '-') {
				neg = true;
				num__ = ArrayUtil.copyRange(num__, 1, num__.length - 1);
				// negative digits are stored so that they sort in reverse
				for (int i = 0; i < num__.length; i++) {
					switch (num__[i]) {
					case '0':
						num__[i] = ',';
						break;
					case '1':
						num__[i] = '+';
						break;
					case '2':
						num__[i] = '*';
						break;
					case '3':
						num__[i] = ')';
						break;
					case '4':
						num__[i] = '(';
						break;
					case '5':
						num__[i] = '\'';
						break;
					case '6':
						num__[i] = '&';
						break;
					case '7':
						num__[i] = '%';
						break;
					case '8':
						num__[i] = '$';
						break;
					case '9':
						num__[i] = '#';
						break;
					default:
						break;
					}
				}

			}
			byte[] res;
			if (num__.length == nullFillSize) {
				res = num__;
			} else if (num__.length < nullFillSize) {
				res = new byte[nullFillSize];
				// Numbers are right-aligned, and negative ones are padded with ',', the mapped
				// form of '0'. For example, 42.00 in 7 bytes gives 0042.00.
				int pospos = res.length - num__.length;

				int fillWith = '0';
				if (neg) {
					fillWith = ',';
				}
				for (int i = 0; i < pospos; i++) {
					res[i] = (byte) fillWith;
				}
				for (int i = 0; i < num__.length; i++) {
					res[pospos + i] = num__[i];
				}
			} else {
				throw SQLState.SQLException(
						"Overflow Error: Can't set a numeric value in NTX index file!",
						139264);
			}
			return res;
		}
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE: {
			double v_toDouble = ValueConverter.toDoubleValue(value,
					encodingName);
			byte[] bb = BinaryCodec.encodeDouble(v_toDouble);
			// Positives get the sign bit of byte 0 set, and negatives have every byte inverted.
			// With byte 0 holding the sign, all negatives then sort below all positives.
			if ((bb[0] & 0x80) == 0) {
				bb[0] |= 0x80;
			} else {
				for (int i = 0; i < bb.length; i++) {
					bb[i] ^= 0xff;
				}
			}
			return bb;
		}
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			return DateCodec.toDateBytes(ValueConverter.toDate(value,
					encodingName));
		}

		// Reached for any other type code, including the initial one.
		throw SQLState.SQLException("Failed to transfer class "
				+ value.getClass().getName() + ": " + value
				+ " to byte[] because data type is " + columnType + ".",
				139264);
	}
}
