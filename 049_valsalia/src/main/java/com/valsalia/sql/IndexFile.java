/*
 * Reads an index header from a page of a data file, turns key values into fixed-width,
 * byte-sortable keys, and passes them to a BTreeNode for insertion and deletion. openIndexes is
 * the entry point: it checks a flag byte and either opens one index at offset 0, or opens a
 * directory index whose records give the header offsets of several sub-indexes that use it as
 * parent. Page allocation and the free-page pointer live only in the instance without a parent,
 * and flushHeader writes the parent's header before its own.
 */
package com.valsalia.sql;

import com.valsalia.codec.BytesCodec;
import com.valsalia.concurrent.AbstractDataFile;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.expression.FunctionCall;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.BatchResult;
import com.valsalia.global.CharUtil;
import com.valsalia.global.DateUtil;
import com.valsalia.global.IntObjectMap;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.common.HashUtil;
import com.valsalia.sql.common.Money;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;

public class IndexFile extends IndexDefinition {
	/**
	 * Header bytes loaded by loadHeader; allocateNodeId and setFreePage patch the free page at
	 * byte 4 and the file length at byte 8 in place, and flushHeader writes the whole array back.
	 */
	public byte[] buffer;
	/**
	 * Byte position of this index's header within the current page: zero for a single index, a
	 * directory record value for a sub-index.
	 */
	public int offset = 0;
	public int entryCount = 0;
	public int indexNumber = 0;
	private static final int cacheLimit = 400;
	private IntObjectMap cache;
	protected AbstractDataFile[] pages = null;
	private int pageIndex;
	/**
	 * Set for sub-indexes opened from a directory; allocation, free-page updates and header
	 * flushes are routed to it.
	 */
	private IndexFile parent = null;
	protected BTreeNode tree = null;
	/**
	 * No freed page is available, so the next allocation extends the file; loadHeader maps a
	 * stored zero to this value.
	 */
	static final int NO_PAGE = -1;
	protected static final int HEADER_SIZE = 0x800;
	protected static final int BODY_LIMIT = HEADER_SIZE - 0xC;
	protected static final int RECORD_LIMIT = HEADER_SIZE - 0x18;
	private static final short FLAG_HIGH = (short) 0x80;
	private static final short FLAG_MID = (short) 0x40;
	private static final short FLAG_LOW = (short) 0x20;

	private short keyFlag;
	protected int indexFlags = 0;
	protected int keyKind = 0;
	/**
	 * Sentinel meaning the type has not been derived yet; getDataType replaces it on first use.
	 */
	private int cachedDataType = -80298029;
	protected byte padByte;
	private boolean dirty = false;
	private int freePage = 0;
	private int fileLength = 0;

	protected BTreeNode getCachedNode(int id) {
		if (cache != null) return (BTreeNode) cache.get(id);
		else return null;
	}

	protected void cacheNode(BTreeNode node) {
		if (cache != null) {
			if (cache.size() >= cacheLimit) cache.shrink();
			cache.put(node.pageId, node);
		}
	}

	protected void removeCachedNode(BTreeNode node) {
		evictCachedNode(node.pageId);
	}

	protected void evictCachedNode(int id) {
		if (cache != null) cache.remove(id);
	}

	public void clearCache() {
		if (cache != null) cache.clear();
	}

	public AbstractDataFile currentPage() {
		return pages[pageIndex];
	}

	public IndexFile getRoot() {
		return parent == null ? this : parent;
	}

	public BTreeNode getTree() {
		return tree;
	}

	/**
	 * Locks the first HEADER_SIZE bytes of the current page; any SQLException is replaced by a
	 * lock-conflict error, code 721152, without chaining the cause.
	 */
	public LockHandle lockIndexFile(boolean exclusive, int timeout)
			throws SQLException {
		try {
			return currentPage().lockRange(null, 0L, HEADER_SIZE, exclusive,
					timeout);
		} catch (SQLException e) {
			throw SQLState.SQLException("Index file " + currentPage()
					+ " has been locked by another process", 721152);
		}
	}

	protected void parseExpressions(String encoding) throws SQLException {
		int option = 0;
		try {
			if (expression != null) keyData = SqlParser
					.parseSelectExpression(1, expression, option, encoding);
			if (filterExpression != null) indexFilter = SqlParser
					.parseSelectExpression(1, filterExpression,
							option, encoding);
		} catch (SQLException e) {
			// Names the key expression when keyData is still null after the failure, otherwise the
			// filter expression; the parser error is chained.
			SQLException e2 = SQLState
					.SQLException("Can't parse index expression "
							+ (keyData == null ? expression : filterExpression),
							270336);
			e2.setNextException(e);
			throw e2;
		}
	}

	/**
	 * Right-aligns src in exactly max bytes, so [a, b] with max 4 gives [p, p, a, b]; longer input
	 * keeps only its first max bytes, and empty input yields max padding bytes.
	 */
	protected static final byte[] padLeft(byte[] src, int max, byte paddingByte) {
		byte[] _Dest = new byte[max];
		int len = src.length <= max ? src.length : max;
		int avoid = max - len;
		System.arraycopy(src, 0, _Dest, avoid, len);
		for (int i = 0; i < avoid; i++) {
			_Dest[i] = paddingByte;
		}
		return _Dest;
	}

	/**
	 * Left-aligns src in exactly max bytes, so [a, b] with max 4 gives [a, b, p, p]; longer input
	 * is cut to its first max bytes.
	 */
	protected static final byte[] padRight(byte[] src, int max, byte paddingByte) {
		byte[] _Dest = new byte[max];
		int len = src.length <= max ? src.length : max;
		System.arraycopy(src, 0, _Dest, 0, len);
		for (int i = len; i < max; i++) {
			_Dest[i] = paddingByte;
		}
		return _Dest;
	}

	public byte[][] computeKeyPair(Object key, String encoding) throws SQLException {
		try {
			byte[][] keys = new byte[2][];
			keys[0] = encodeValue(key, encoding);
			// Both entries are the same array object, not two copies.
			keys[1] = keys[0];
			return keys;
		} catch (SQLException e) {
			SQLException e2 = SQLState.SQLException("Failed to calculate index value for "
					+ "index expression " + expression, 393216);
			e2.setNextException(e);
			throw e2;
		}
	}

	protected boolean containsKeyValue(Object key, int max, String encoding)
			throws SQLException {
		// Passes the encoded pair and max to the tree's deleteByKey and returns its result.
		return tree.deleteByKey(computeKeyPair(key,encoding), max);
	}

	protected boolean seekKey(Object key, int max, String encoding)
			throws SQLException {
		// Passes the encoded pair and max to the tree's insert and returns its result.
		return tree.insert(computeKeyPair(key,encoding), max);
	}

	protected int getDataType() {
		if (cachedDataType == -80298029)
			cachedDataType = HashUtil.sqlTypeOf(keyData);
		return cachedDataType;
	}

	protected void updatePadByte() {
		padByte = padByteForType(getDataType());
	}

	/**
	 * String and binary types pad with 0x11, the same byte convertToBytes uses for a null string
	 * key.
	 */
	private static final byte padByteForType(int type) {
		switch (type) {
		case Types.LONGVARBINARY:
		case Types.VARBINARY:
		case Types.BINARY:
		case Types.LONGVARCHAR:
		case Types.CHAR:
		case Types.VARCHAR:
			return 0x11;
		default:
			return 0x0;
		}
	}

	/**
	 * Rounds the page length up to a multiple of size and writes a zero byte at the block's last
	 * position, extending the file. Example: length 5000 with size 2048 gives 6144 and the byte
	 * written at 8191.
	 */
	protected synchronized int allocateSpace(int size) throws SQLException {
		int result = (int) currentPage().getLength();
		if (result % size != 0) result += size - result % size;
		currentPage().writeByteAt(result + size - 1, 0);
		return result;
	}

	protected synchronized int allocateNodeId() throws SQLException {
		// Only the parent-less instance allocates: it reuses the one remembered free page, or else
		// appends HEADER_SIZE bytes. The header change is only in buffer until flushHeader runs.
		if (parent == null) {
			int result = freePage;
			if (freePage == NO_PAGE) {
				result = allocateSpace(HEADER_SIZE);
				fileLength = result + HEADER_SIZE;
				CharUtil.putInt(fileLength, buffer, 8, 4);
				dirty = true;
			} else {
				// Only one free page is remembered, so taking it leaves none until setFreePage is
				// called again.
				freePage = NO_PAGE;
				CharUtil.putInt(freePage, buffer, 4, 4);
				dirty = true;
			}
			return result;
		} else {
			return parent.allocateNodeId();
		}
	}

	protected synchronized void setFreePage(int n) throws SQLException {
		if (parent == null) {
			if (freePage != n) {
				freePage = n;
				CharUtil.putInt(freePage, buffer, 4, 4);
				dirty = true;
			}
		} else {
			parent.setFreePage(n);
		}
	}

	/**
	 * Returns true when this header or any parent's header was written.
	 */
	protected synchronized boolean flushHeader() throws SQLException {
		boolean result = false;
		if (parent != null) result = parent.flushHeader();
		if (dirty) {
			currentPage().writeAt(this.offset, buffer);
			dirty = false;
			result = true;
		}
		return result;
	}

	public IndexFile(AbstractDataFile[] container, int pageIndex, int offset,
			IndexFile parent, byte[] key, int order, String encoding) throws SQLException {
		this.pages = container;
		this.pageIndex = pageIndex;
		this.offset = offset;
		this.parent = parent;
		setIndexName(key);
		this.indexNumber = order;
		cache = new IntObjectMap(553);
		// Runs last because it reads through currentPage at offset and checks parent.
		loadHeader(encoding);
	}

	protected void loadHeader(String encoding) throws SQLException {
		// 512 bytes holding the entry count at 0, free page at 4, file length at 8, key length at
		// 0xC, flags at 0xE and key kind at 0xF.
		buffer = new byte[HEADER_SIZE / 4];
		currentPage().readAt(this.offset, buffer);
		entryCount = CharUtil.getInt(buffer, 0, 4);
		freePage = CharUtil.getInt(buffer, 4, 4);
		fileLength = CharUtil.getInt(buffer, 8, 4);
		keyLength = CharUtil.getInt(buffer, 0xC, 2);
		indexFlags = (int)buffer[0xE];
		// Bit 4 takes precedence over bit 1; with neither set the type is 1.
		if ((indexFlags & 4) != 0) indexType = 3;
		else if ((indexFlags & 1) != 0) indexType = 2;
		else indexType = 1;
		// With none of these bits set, keyFlag stays 0.
		if ((indexFlags & 0x80) != 0) keyFlag = FLAG_HIGH;
		else if ((indexFlags & 0x40) != 0) keyFlag = FLAG_MID;
		else if ((indexFlags & 0x20) != 0) keyFlag = FLAG_LOW;
		if (parent == null) {
			if (freePage == 0) freePage = NO_PAGE;
			int length = (int) currentPage().getLength();
			// A stored length of zero, or one more than a header beyond the real file length, is
			// replaced by the real length.
			if (fileLength == 0 || fileLength > length + HEADER_SIZE)
				fileLength = length;
		}
		this.keyKind = buffer[0xF];
		if (this.keyKind == 5 && indexType == 1)
			indexType = 4;
		// The unique bit is at byte 502 and the expression lengths at 506 and 510; the text is in
		// the next 512 bytes, key expression first and filter from len1. Each length counts one
		// trailing byte that is not decoded, so 0 or 1 means no text.
		if (keyFlag != FLAG_HIGH) {
			unique = (buffer[502] & 1) != 0;
			int len2 = CharUtil.getInt(buffer, 506, 2);
			int len1 = CharUtil.getInt(buffer, 510, 2);
			byte[] arr = new byte[HEADER_SIZE / 4];
			currentPage().readAt(this.offset + HEADER_SIZE / 4, arr);
			if (len1 > 1) {
				expression = CharUtil.decode(arr, 0, len1 - 1, encoding);
				if (len2 > 1)
					filterExpression = CharUtil.decode(arr, len1, len2 - 1, encoding);
			}
			parseExpressions(encoding);
		} else {
			cachedDataType = Types.VARCHAR;
		}
	}

	public static IndexFile[] openIndexes(AbstractDataFile[] pages,
			int pageIndex, String encoding) throws SQLException {
		int flags = pages[pageIndex].readByteAt(0xE);
		// A directory index at offset 0 supplies the sub-index header offsets through its records
		// and the names through its keys.
		if ((flags & FLAG_HIGH) != 0) {
			BTreeNode rootTree = new BTreeNode(new IndexFile(pages, pageIndex, 0, null, null, 0, encoding));
			BatchResult records = rootTree.collectRecords();
			if (records != null && records.size() > 0) {
				IndexFile[] indexes = new IndexFile[records.size()];
				ObjectList keys = rootTree.collectKeys();
				for (int i = 0; i < indexes.length; i++) {
					byte[] content = (byte[]) keys.get(i);
					byte[] dest = ArrayUtil.cutAt(content, 0, content.length, (byte)0);
					indexes[i] = new IndexFile(pages, pageIndex, records
							.get(i), rootTree.tree, dest, i + 1, encoding);
					indexes[i].tree = new BTreeNode(indexes[i]);
				}
				return indexes;
			}
		}
		// Reached for a single index or an empty directory; the element stays null unless FLAG_MID
		// or FLAG_LOW is set.
		IndexFile[] indexes = new IndexFile[1];
		if ((flags & FLAG_MID) != 0 || (flags & FLAG_LOW) != 0) {
			indexes[0] = new IndexFile(pages, pageIndex, 0, null, null, 1, encoding);
			indexes[0].tree = new BTreeNode(indexes[0]);
		}
		return indexes;
	}

	public byte[] encodeValue(Object value,String encoding) throws SQLException {
		byte[] src = convertToBytes(getDataType(), value, keyLength, encoding);
		switch (getDataType()) {
		case Types.LONGVARBINARY:
		case Types.VARBINARY:
		case Types.BINARY:
		case Types.LONGVARCHAR:
		case Types.CHAR:
		case Types.VARCHAR: {
			boolean leftPadding = false;
			// Keys for function id 61 are right-aligned with spaces; all others are left-aligned
			// with padByte. Trailing zero bytes are dropped first, and the result is always
			// keyLength bytes.
			if (keyData instanceof FunctionCall) leftPadding = ((FunctionCall)keyData).getFunctionId() == 61;
			// Example with keyLength 5 and padByte 0x11: "ab" becomes a, b and three 0x11 bytes.
			byte[] dest = ArrayUtil.trimEnd(src, (byte)0);
			if (leftPadding) src = padLeft(dest, keyLength, (byte)' ');
			else src = padRight(dest, keyLength, padByte);
		}
		// The string case falls through into this empty default, which has no effect.
		default: {}
		}
		return src;
	}

	/**
	 * length is used only for null values; unsupported types, and string types whose conversion
	 * returns null, end in the thrown error.
	 */
	private static final byte[] convertToBytes(int type, Object value,
			int length, String encoding) throws SQLException {
		if (value == null) {
			byte[] dest = new byte[length];
			switch (type) {
			case Types.LONGVARBINARY:
			case Types.VARBINARY:
			case Types.BINARY:
			case Types.LONGVARCHAR:
			case Types.CHAR:
			case Types.VARCHAR:
				for (int i = 0; i < dest.length; i++) {
					dest[i] = 0x11;
				}
				break;
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				// In int arithmetic, shift counts are taken mod 32, so this is 0x80: a null date
				// is 0x80 followed by zeros.
				dest[0] = (byte) (1 << 63 >>> 56);
				break;
			default: {}
			}
			return dest;
		}
		switch (type) {
		case Types.BIT: {
			byte[] dest = new byte[1];
			if (ValueConverter.toBoolean(value)) dest[0] = 'T';
			else dest[0] = 'F';
			return dest;
		}
		case Types.TINYINT:
		case Types.BIGINT:
		case Types.INTEGER:
		case Types.SMALLINT: {
			// For example 5 becomes 0x80000005 and -1 becomes 0x7FFFFFFF; BIGINT also goes through
			// toInt and four bytes.
			int data = ValueConverter.toInt(value,encoding);
			// Sign bit is flipped so that the encoded bytes sort in value order
			if (data >= 0) data |= (1 << 31);
			else data &= (int) ((1L << 31) - 1L);
			return CharUtil.intToBytes(data);
		}
		case Types.LONGVARBINARY:
		case Types.VARBINARY:
		case Types.BINARY:
		case Types.LONGVARCHAR:
		case Types.CHAR:
		case Types.VARCHAR: {
			byte[] result = ValueConverter.toBytes(value,encoding);
			if (result != null) {
				return result;
			}
			break;
		}
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE: {
			byte[] result = BytesCodec.encodeDouble(ValueConverter.toDouble(value,encoding,null));
			// Negative doubles have every byte inverted, reversing their order so larger
			// magnitudes sort lower.
			if ((result[0] & 128) == 0) result[0] |= 128;
			else for (int i = 0; i < result.length; i++) {
				result[i] = (byte) ~result[i];
			}
			return result;
		}
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP: {
			long millis = DateUtil.toMillis((Date) ValueConverter.toDate(value,encoding));
			// A zero millisecond value skips the day-based form.
			if (millis != 0) {
				long day = millis / 86400000L;
				if (type == Types.TIMESTAMP) {
					long seconds = millis % 86400000L / 1000L;
					long scaled = seconds * 116480L / 86399L;
					long fraction;
					// The tenth digit of the scaled seconds rounds up only when it is above 7.
					if (scaled % 10L > 7L) fraction = scaled / 10L + 1L;
					else fraction = scaled / 10L;
					millis = (day << 31) + (4702495534168932352L + (seconds * 24855L + fraction));
				} else {
					millis = (day << 31) + 4702495534168932352L;
				}
			}
			// Non-negative values gain the top bit; negatives are fully inverted.
			if (millis >= 0) millis |= 0x8000000000000000L;
			else millis = ~millis;
			return CharUtil.longToBytes(millis);
		}
		case 1112: {
			long data = 0L;
			if (value instanceof Money) {
				data = ((Money) value).getValue();
			} else {
				double dValue = ValueConverter.toDouble(value,encoding,null);
				// Non-Money input is scaled by 10000 and truncated, so 1.5 becomes 15000.
				data = (long) (dValue * 10000d);
			}
			if (data >= 0) data |= 0x8000000000000000L;
			else data &= 0x7fffffffffffffffl;
			return CharUtil.longToBytes(data);
		}
		default: {}
		}
		throw SQLState.SQLException("Failed to transfer class "+ value.getClass().getName()+ ": "+ value + " to byte[] because "+ "data type is " + type + ".",139264);
	}

}
