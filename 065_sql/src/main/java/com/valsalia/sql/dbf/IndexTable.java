/*
 * Maintains an on-disk index made of BLOCK_SIZE pages. Its header block at pageNumber stores the
 * root page offset at bytes 4–7, the head of a free-page chain at 8–11, key length, key width and
 * branch factor, and then the expression and filter text. reloadHeader parses that block and
 * creates rootNode once the root offset is loaded. allocatePage takes pages from the free chain
 * and setRecordCount pushes one back; both mark the header dirty so that seekIndex writes it.
 * applyFilter rebuilds the whole tree from a KeySource, writing leaf pages first and then one run
 * of pages per upper level, and formatValue turns SQL values into key bytes.
 */
package com.valsalia.sql.dbf;

import com.valsalia.data.DateCodec;
import com.valsalia.data.KeyArrayList;
import com.valsalia.data.NumberCodec;
import com.valsalia.expression.ExpressionTypes;
import com.valsalia.file.DataFile;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.NumberBytes;
import com.valsalia.global.SQLState;
import com.valsalia.global.TextCodec;
import com.valsalia.global.ValueConverter;
import com.valsalia.query.KeySource;
import com.valsalia.sql.common.Money;

import java.sql.SQLException;
import java.sql.Types;

class IndexTable extends IndexTag {
	static final int FLAG_NONE = 0x0;
	/**
	 * Size of the header block and of every page rebuildIndex writes; allocatePage discards
	 * free-chain links that are not multiples of it.
	 */
	protected static final int BLOCK_SIZE = 1024;
	/**
	 * Entry size set by reloadHeader: a 4-byte child page offset, a 4-byte record reference, then
	 * keyLength key bytes.
	 */
	protected int keyLength2 = 0;
	protected int branchFactor = 0;
	protected int keyWidth = 0;
	/**
	 * Holds this sentinel until countNodes first stores the expression type here.
	 */
	private int keyTypeCache = -80298029;
	private boolean headerDirty = false;
	/**
	 * Offset of the first free page, mirrored in headerBytes 8–11; 0 means the chain is empty.
	 */
	private int freeRecord = 0;

	/**
	 * Returns the SQL type of the index expression, computing it on the first call only;
	 * compareKey and evaluateKey choose their byte encoding from it.
	 */
	protected int countNodes() {
		if (this.keyTypeCache == -80298029) {
			this.keyTypeCache = ExpressionTypes.typeOf(this.expression);
		}
		return keyTypeCache;
	}

	protected synchronized int allocatePage() throws SQLException {
		int offset = 0;
		// With autoRefresh set, the free chain is ignored and a new aligned page is allocated
		// every time.
		if (freeRecord == 0 || autoRefresh) {
			offset = allocateAligned(BLOCK_SIZE);
		} else {
			// reuse the page linked at header offset 8
			offset = freeRecord;
			// The next link is read from the free page into headerBytes 8–11, so the header now
			// names the following free page.
			getFile().readRange(freeRecord, headerBytes, 8, 4);
			freeRecord = (NumberCodec.readInt(headerBytes, 8, 4));
			// A link that is unaligned, points into the first block, or lies at or past the file
			// end is dropped and the chain emptied; e.g. 1500 fails the alignment test and 1024
			// fails the lower bound.
			if (freeRecord != 0 && (freeRecord % BLOCK_SIZE != 0 || freeRecord <= BLOCK_SIZE || freeRecord >= getFile().length())) {
				freeRecord = 0;
				NumberCodec.writeInt(0, headerBytes, 8, 4);
			}
			// Marks the new chain head so the next seekIndex call writes the header.
			headerDirty = true;
		}
		return offset;
	}

	/**
	 * Pushes the page at offset count onto the free chain: the current head in headerBytes 8–11 is
	 * written into that page, then count becomes the head.
	 */
	protected synchronized void setRecordCount(int count) throws SQLException {
		getFile().writeRange(count, headerBytes, 8, 4);
		freeRecord = count;
		NumberCodec.writeInt(freeRecord, headerBytes, 8, 4);
		headerDirty = true;
	}

	protected synchronized boolean seekIndex(boolean dirty) throws SQLException {
		// With autoRefresh, each dirty flush increments header byte 2 and writes just that byte;
		// the byte wraps from 127 to -128.
		if (autoRefresh && dirty) {
			headerBytes[2]++;
			getFile().writeRange(pageNumber + 2, headerBytes, 2, 1);
		}
		// Returns true only when the whole header block was written.
		if (headerDirty) {
			getFile().write(pageNumber, headerBytes);
			headerDirty = false;
			return true;
		}
		return false;
	}

	protected void applyFilter(KeySource c) throws SQLException {
		rebuildIndex(this, c, keyLength);
	}

	/**
	 * Adds a promoted key to upper level index. If that level already holds branchFactor keys,
	 * they are first written as one page placed one block past offset, whose last slot points at
	 * the page at offset; the key then points at the new page and moves up a level. Otherwise the
	 * key is queued here. The buffer is rebuildIndex's pageBuffer, which the caller resets
	 * afterwards. Returns the offset of the last page written.
	 */
	private static final int writeChildren(KeyArrayList[] children, int index, IndexTable table, int offset, byte[] buffer, byte[] key, int branchFactor) throws SQLException {
		if (children[index].size() == branchFactor) {
			for (int i = 0; i < branchFactor; i++) {
				// Slot positions come from the 2-byte table at byte 2 that
				// NtxNode.initEntryOffsets placed in the page template.
				int fooStart = NumberCodec.readInt(buffer, 2 + (i << 1), 2);
				ByteUtil.copy(children[index].get(i), 0, buffer, fooStart, table.keyLength2);
			}
			int t = offset;
			offset += buffer.length;
			NtxNode.writeCount(buffer, branchFactor);
			// The slot after the last entry holds the rightmost child pointer, set to the page
			// written just before this one.
			int start = NumberCodec.readInt(buffer, 2 + (branchFactor << 1), 2);
			NumberCodec.writeInt(t, buffer, start, 4);
			table.getFile().write(offset, buffer);
			children[index].removeRange(0, branchFactor);
			ByteUtil.clear(buffer, start, 4);
			NumberCodec.writeInt(offset, key, 0, 4);
			offset = writeChildren(children, index + 1, table, offset, buffer, key, branchFactor);
		} else {
			// The queued key points at the page just written, which becomes its child.
			NumberCodec.writeInt(offset, key, 0, 4);
			children[index].add(ByteUtil.duplicate(key));
		}
		return offset;
	}

	// builds the index pages bottom-up from the sorted keys
	private static final void rebuildIndex(final IndexTable table, final KeySource c, int expressionLength) throws SQLException {
		// keyColumns becomes the smallest k with branchFactor^k >= c.size(); e.g. branchFactor 10
		// and 150 keys give products 10, 100, 1000 and keyColumns 3, so two upper levels get a
		// list. With at most branchFactor keys there is no upper level.
		int branchFactor = table.branchFactor, keyColumns = 1, products = branchFactor;
		while (products < c.size()) {
			products *= branchFactor;
			keyColumns++;
		}
		KeyArrayList[] children = new KeyArrayList[keyColumns - 1];
		for (int i = 0; i < children.length; i++) {
			children[i] = new KeyArrayList(200);
		}
		// Entry layout: bytes 0–3 child pointer, 4–7 record reference, 8 onward the key.
		byte[] key = new byte[table.keyLength2], ref = new byte[table.keyLength2];
		// offset tracks the last page written, so the first page goes one BLOCK_SIZE past 0, at
		// 1024.
		int offset = 0, pending = 0;
		byte[] currentBlock = new byte[BLOCK_SIZE];
		// currentBlock stays an empty page holding only the slot table; pageBuffer is reset from
		// it after each page is written.
		NtxNode.initEntryOffsets(currentBlock, branchFactor, key.length);
		byte[] pageBuffer = new byte[BLOCK_SIZE];
		System.arraycopy(currentBlock, 0, pageBuffer, 0, currentBlock.length);
		for (int idx = 0; idx < c.size(); idx++) {
			int keyItemCount = branchFactor;
			// With more than two upper levels, a leaf takes branchFactor - 1 keys while the first
			// upper list holds more than branchFactor/2 + 1 and at most branchFactor keys; e.g.
			// branchFactor 10 and 7 queued keys give 9.
			if (children.length > 2) {
				if (children[0].size() > (branchFactor / 2 + 1) && children[0].size() <= branchFactor) {
					keyItemCount = branchFactor - 1;
				}
			}
			// For descending tags the source is walked from its last key, so the reversed order is
			// stored in the pages themselves.
			if (table.descending) {
				c.readKey(c.size() - 1 - idx, key, 8);
				c.readReference(c.size() - 1 - idx, key, 4);
			} else {
				c.readKey(idx, key, 8); // key
				c.readReference(idx, key, 4); // record reference
			}
			// Reverses the byte order of the 4-byte record reference.
			ByteUtil.reverse(key, 4, 4);
			// Until the leaf holds keyItemCount keys, each key goes into the next free slot.
			if (keyItemCount > pending) {
				ByteUtil.copy(key, 0, pageBuffer, NumberCodec.readInt(pageBuffer, 2 + (pending << 1), 2), key.length);
				pending++;
			} else {
				// The key that finds the leaf full is not stored in it: the leaf is written, and
				// the key is promoted through writeChildren with that leaf as its child.
				int last = offset;
				offset += pageBuffer.length;
				NtxNode.writeCount(pageBuffer, pending);
				table.getFile().write(offset, pageBuffer);
				last = writeChildren(children, 0, table, offset, pageBuffer, key, branchFactor);
				System.arraycopy(currentBlock, 0, pageBuffer, 0, currentBlock.length);
				offset = last;
				pending = 0;
				// readKey and readReference refill only bytes 4 onward, so the child pointer left
				// by the promotion is zeroed before later leaf entries reuse this buffer.
				ByteUtil.clear(key, 0, 4);
			}
		}
		// The last leaf is written even when it is partial or, with an empty source, holds no
		// keys.
		int t = offset;
		offset += pageBuffer.length;
		NtxNode.writeCount(pageBuffer, pending);
		table.getFile().write(offset, pageBuffer);
		// Each queued level is written bottom-up as a run of pages; t keeps the page written just
		// before the level, which becomes the rightmost child of the level's last page.
		for (int j = 0; j < children.length; j++) {
			t = offset;
			System.arraycopy(currentBlock, 0, pageBuffer, 0, currentBlock.length);
			int count = 0;
			for (int i = 0; i < children[j].size(); i++) {
				if (branchFactor > count) {
					int start = NumberCodec.readInt(pageBuffer, 2 + (count << 1), 2);
					ByteUtil.copy(children[j].get(i), 0, pageBuffer, start, key.length);
					count++;
				} else {
					// A full page gets its rightmost pointer set to the page that follows it, and
					// i-- retries the current entry after count restarts at 0.
					int start = NumberCodec.readInt(pageBuffer, 2 + (count << 1), 2);
					offset += pageBuffer.length;
					int newpage = offset + pageBuffer.length;
					NumberCodec.writeInt(newpage, pageBuffer, start, 4);
					NtxNode.writeCount(pageBuffer, count);
					table.getFile().write(offset, pageBuffer);
					count = 0;
					i--;
				}
			}
			int start = NumberCodec.readInt(pageBuffer, 2 + (count << 1), 2);
			NumberCodec.writeInt(t, pageBuffer, start, 4);
			offset += pageBuffer.length;
			NtxNode.writeCount(pageBuffer, count);
			table.getFile().write(offset, pageBuffer);
			children[j].clear();
		}
		// The last page written becomes the root: its offset goes to header bytes 4–7, which
		// reloadHeader loads as pointerWidth, and the stored free chain is emptied before the
		// header is rewritten.
		NumberCodec.writeInt(offset, table.headerBytes, 4, 4);
		NumberCodec.writeInt(0, table.headerBytes, 8, 4);
		table.getFile().write(table.pageNumber, table.headerBytes);
	}

	protected IndexTable(DataFile[] files, int n, String key, short index) throws SQLException {
		super(files, n, FLAG_NONE, null, 1, key, index);
		reloadHeader();
	}

	protected void reloadHeader() throws SQLException {
		this.headerBytes = new byte[BLOCK_SIZE];
		getFile().read(pageNumber, headerBytes);
		this.pointerWidth = NumberCodec.readInt(headerBytes, 4, 4);
		this.freeRecord = NumberCodec.readInt(headerBytes, 8, 4);
		this.keyLength = NumberCodec.readInt(headerBytes, 14, 2);
		// The 8 extra bytes are the child pointer and record reference in front of each key.
		this.keyLength2 = 8 + keyLength;
		this.keyWidth = NumberCodec.readInt(headerBytes, 16, 2);
		this.branchFactor = NumberCodec.readInt(headerBytes, 18, 2);
		int end = 22;// keyExpression
		// The text fields are up to 256 bytes and end at the first zero byte; the bound stops the
		// scan when no zero byte is present.
		while (end < 22 + 256 && headerBytes[end] != 0) {
			end++;
		}
		if (end > 22) {
			this.expressionText = TextCodec.decodeRange(headerBytes, 22, end - 22, charset);
		}
		if ((headerBytes[278] & 1) != 0) {
			this.type = 2;
		} else {
			this.type = 1;
		}
		this.descending = (headerBytes[280] & 1) != 0; // descending
		end = 282;
		while (end < 282 + 256 && headerBytes[end] != 0) {
			end++;
		}
		if (end > 282) {
			this.filterText = TextCodec.decodeRange(headerBytes, 282, end - 282, charset);
		}
		initHeader(ByteUtil.sliceUntil(headerBytes, 538, 12, (byte) 0));
		parseIndexExpressions(charset, false);
		// rootNode is created last, after pointerWidth holds the root offset that KeyNode's root
		// constructor reads.
		this.rootNode = new NtxNode(this);
	}

	/**
	 * Encodes a value for this tag using the expression type from countNodes and the key width
	 * from the header.
	 */
	protected byte[] evaluateKey(int length, Object key, String charset) throws SQLException {
		return formatValue(countNodes(), key, length, keyWidth, charset);
	}

	private static final byte[] formatValue(int type, Object value, int length, int keyWidth2, String charset) throws SQLException {
		// A null becomes length spaces for character and binary types, length '0' characters for
		// date and time types, and length zero bytes otherwise.
		if (value == null) {
			byte padder[] = new byte[length];
			switch (type) {
			case Types.LONGVARBINARY:
			case Types.VARBINARY:
			case Types.BINARY:
			case Types.LONGVARCHAR:
			case Types.CHAR:
			case Types.VARCHAR:
				for (int i = 0; i < length; i++)
					padder[i] = (byte) ' ';
				break;
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				for (int i = 0; i < length; i++)
					padder[i] = (byte) '0';
				break;
			default:
				break;
			}
			return padder;
		}
		switch (type) {
		case Types.BIT: {
			byte[] utf = new byte[1];
			utf[0] = (byte) (ValueConverter.toBoolean(value) ? 'T' : 'F');
			return utf;
		}
		case Types.TINYINT:
		case Types.INTEGER:
		case Types.SMALLINT: {
			// Toggling the sign bit puts negatives below non-negatives when compared as unsigned:
			// 0 becomes 0x80000000 and -1 becomes 0x7FFFFFFF.
			int i = ValueConverter.toInt(value, charset);
			if (i >= 0) {
				i |= 0x80000000;
			} else {
				i &= 0x7fffffff;
			}
			return NumberBytes.fromInt(i);
		}
		case Types.BIGINT:
		case 1112: {
			// Values other than Money are scaled by 10000 and rounded, so 1.5 gives 15000.
			long lng = (value instanceof Money ? ((Money) value).getValue() : Math.round(ValueConverter.toDouble(value, charset) * 10000.0));
			// Same sign-bit toggle as the int case, on 64 bits.
			if (lng >= 0) {
				lng |= 0x8000000000000000L;
			} else {
				lng &= 0x7fffffffffffffffL;
			}
			return NumberBytes.fromLong(lng);
		}
			// character and binary values are cut or padded with spaces
		case Types.LONGVARBINARY:
		case Types.VARBINARY:
		case Types.BINARY:
		case Types.LONGVARCHAR:
		case Types.CHAR:
		case Types.VARCHAR: {
			byte[] fooBstr = ValueConverter.toBytes(value, charset);
			// A shorter value is padded with spaces, e.g. "AB" at length 4 gets two trailing
			// spaces; a longer one is truncated.
			if (fooBstr.length == length) {
				return fooBstr;
			} else {
				byte key[] = new byte[length];
				int n = fooBstr.length <= length ? fooBstr.length : length;
				for (int i = 0; i < n; i++)
					key[i] = fooBstr[i];
				for (int i = n; i < length; i++)
					key[i] = (byte) ' ';
				return key;
			}
		}
		case Types.NUMERIC:
		case Types.DECIMAL: {
			byte[] key = TextCodec.encode(ValueConverter.toDecimal(value, keyWidth2, charset).toString(), charset);
			// A negative number loses its '-', and each digit d becomes the character with code 44
			// - d (0 to ',', 9 to '#'). These are all below '0', so negatives sort first and
			// larger magnitudes sort lower.
			boolean negative = key[0] == '-';
			if (negative) {
				key = ByteUtil.subArray(key, 1, key.length - 1);
				for (int i = 0; i < key.length; i++) {

					switch (key[i]) {
					case '0':
						key[i] = ',';
						break;
					case '1':
						key[i] = '+';
						break;
					case '2':
						key[i] = '*';
						break;
					case '3':
						key[i] = ')';
						break;
					case '4':
						key[i] = '(';
						break;
					case '5':
						key[i] = '\'';
						break;
					case '6':
						key[i] = '&';
						break;
					case '7':
						key[i] = '%';
						break;
					case '8':
						key[i] = '$';
						break;
					case '9':
						key[i] = '#';
						break;
					}
				}
			}
			if (key.length == length) {
				return key;
			} else if (key.length < length) {
				byte[] fooBstr = new byte[length];
				// Left-pads to length with '0', or with ',' (the image of 0) for negatives; e.g.
				// -12 at length 4 gives ",,+*". A result longer than length raises an overflow
				// error.
				int prefix = fooBstr.length - key.length;
				byte padder = (byte) (negative ? ',' : '0');
				for (int i = 0; i < prefix; i++)
					fooBstr[i] = padder;
				for (int i = 0; i < key.length; i++) {
					fooBstr[prefix + i] = key[i];
				}
				return fooBstr;
			} else /* dbfKeyLen<bstr.length */{
				throw SQLState.SQLException("Overflow Error: Can't set a numeric value in NTX index file!", 139264);
			}
		}
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE: {
			double when = ValueConverter.toDouble(value, charset);
			byte[] key = NumberCodec.doubleToBytes(when);
			// Non-negative doubles get the sign bit set and negatives have every bit inverted, so
			// unsigned byte order follows numeric order; e.g. 1.0 (0x3FF0...) becomes 0xBFF0...
			// and -1.0 (0xBFF0...) becomes 0x400F....
			if ((key[0] & 0x80) == 0) {
				key[0] |= 0x80;
			} else {
				for (int i = 0; i < key.length; i++) {
					key[i] = (byte) (key[i] ^ 0xFF);
				}
			}
			return key;
		}
		case Types.DATE:
			return DateCodec.toBytes(ValueConverter.toDate(value, charset));
		case Types.TIME:
		case Types.TIMESTAMP:
			return DateCodec.toBytes(ValueConverter.toDate(value, charset));
		// Any other type code is rejected with an exception naming the value's class and the type.
		default:
			throw SQLState.SQLException("Failed to transfer class " + value.getClass().getName() + ": " + value + " to byte[] because data type is " + type + ".", 139264);
		}
	}
}
