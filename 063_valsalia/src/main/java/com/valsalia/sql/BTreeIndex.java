/*
 * Manages one index stored in 512-byte blocks of a file. The header block at blockOffset holds the
 * entry count, a free-block pointer, the file end, the key length and flags, and the block after
 * it holds the key expression text. Keys become fixed-length byte arrays through encodeValue and
 * the padding helpers, arranged so their byte order follows value order, and the IndexNode tree
 * does the inserting and removing. When the file holds a directory of indexes, openIndexes builds
 * one object per entry with the directory header as parent, and allocation, freeing and flushing
 * go up to that parent so the file-wide counters live in one header. Header changes only mark it
 * dirty and reach disk through flush.
 */
package com.valsalia.sql;

import com.valsalia.util.ByteStrings;
import com.valsalia.global.DateConverter;
import com.valsalia.concurrent.DataRegion;
import com.valsalia.concurrent.LargeObjectAccess;
import com.valsalia.expr.ExpressionUtil;
import com.valsalia.expr.SqlPredicate;
import com.valsalia.expr.Wrapper;
import com.valsalia.global.AbstractCursorList;
import com.valsalia.global.ArrayUtils;
import com.valsalia.global.IntArrayList;
import com.valsalia.global.LruCache;
import com.valsalia.global.NumberCodec;
import com.valsalia.global.ObjectUtils;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringCodec;
import com.valsalia.sql.common.Money;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

public class BTreeIndex extends ByteCodec {
	/**
	 * Copy of the header block: bytes 0-3 entry count, 4-7 free pointer, 8-11 file end, 12-13 key
	 * length, 14 flags, 15 root type; byte 502 holds the descending bit and 506 and 510 the two
	 * expression lengths.
	 */
	public byte[] pageBuffer;
	public int blockOffset = 0;
	public int entryCount = 0;
	/**
	 * 0 for a directory header and the temporary index, 1 for a file with a single index, and i +
	 * 1 for directory entry i.
	 */
	public int position = 0;
	private static final int MAX_CACHE = 400;
	private LruCache cache;
	protected LargeObjectAccess[] files = null;
	private int fileIndex;
	/**
	 * Directory header this index belongs to; null for a root header, which then owns freePointer
	 * and fileEnd.
	 */
	private BTreeIndex parent = null;
	protected IndexNode tree = null;
	/** Whether collectRecordIds sorts the record numbers it collects; a directory pairs them with its keys by position. */
	protected boolean sortRecordIds;
	static final int NONE = -1;
	protected static final int BLOCK_SIZE = 512;
	private static final short FLAG_HIGH = 0x80, FLAG_MID = 0x40, FLAG_LOW = 0x20;
	private short keyType;
	protected int flags = 0;
	protected int rootType = 0;
	/**
	 * -19720829 marks getKeyType's result as not yet computed.
	 */
	private int cachedHash = -19720829;
	/**
	 * Returns the cached node for the block at position, or null when it is not cached or there is
	 * no cache.
	 */
	protected IndexNode getPageNode(int position) {
		if (cache != null)
			return (IndexNode)cache.get(new Integer(position));
		return null;
	}
	/**
	 * Evicts the oldest node once MAX_CACHE are held, so the cache stays at MAX_CACHE even though
	 * the LruCache is created with a larger capacity.
	 */
	protected void cacheNode(IndexNode node) {
		if (cache != null) {
			if (cache.size() >= MAX_CACHE)
				cache.evictOldest();
			cache.add(node);
		}
	}
	protected void removeNode(IndexNode node) {
		if (cache != null)
			cache.remove(node);
	}
	protected void removeNodeAt(int position) {
		if (cache != null)
			cache.remove(new Integer(position));
	}
	public void flushCache() {		
		if (cache != null)
			cache.clear();
	}
	/** Forgets the cached nodes of a tree that is about to be rebuilt in place (bulkLoad). */
	public void clear() {
		flushCache();
	}
	public LargeObjectAccess currentFile() {
		return files[fileIndex];
	}
	public BTreeIndex root() {
		return parent == null ? this : parent;
	}
	public IndexNode getTree() {
		return tree;
	}
	/**
	 * Locks the first BLOCK_SIZE bytes of the current file, shared or exclusive, and turns any
	 * lock failure into error 270338 naming the file; the original exception is not chained.
	 */
	public DataRegion getLockedIndex(boolean shared, int timeOut) throws SQLException {
		try {
			return currentFile().lockRegion(null, 0, BLOCK_SIZE, shared, timeOut);
		} catch (SQLException e) {
			throw SQLState.SQLException(
				"Index file " + currentFile() + " has been locked by another process",
				270338);
		}
	}
	protected void parseExpressions(String converter) throws SQLException {
		try {
			if (expression != null)
				keyValue = SqlEvaluator.evaluate(0, expression, converter);
			if (secondExpression != null)
				filter = SqlEvaluator.evaluate(0, secondExpression, converter);
		} catch (SQLException e) {
			// If keyValue is still null, the first expression failed. Otherwise the second one
			// did.
			SQLException e1 = SQLState.SQLException(
				"Can't parse index expression " + (keyValue == null ? expression : secondExpression), 
				270336);
			e1.setNextException(e);
			throw e1;
		}		
	}
	// Right-aligns b in a buffer of totalLength, filling the left side with zeroDigit.
	protected final static byte[] padLeft(byte []b, int totalLength, byte zeroDigit) {
		byte t[] = new byte[totalLength];
		// If b is longer than totalLength only its first totalLength bytes are kept; e.g. "42"
		// with totalLength 5 and zeroDigit '0' gives "00042".
		int count = b.length <= totalLength ? b.length : totalLength;
		int blank = totalLength - count;
		System.arraycopy(b, 0, t, blank, count);
		for (int i = 0; i < blank; i++)
			t[i] = zeroDigit;
		return t;		
	}
	// Left-aligns b, pads with padChar and replaces trailing trimChar bytes by padChar.
	protected final static byte[] padAndTrim(byte[] b, int totalLength,
		byte trimChar, byte padChar) {
		byte[] t = new byte[totalLength];
		int count = b.length <= totalLength ? b.length : totalLength;
		System.arraycopy(b, 0, t, 0, count);
		for (int i = count; i < totalLength; i++) {
			t[i] = padChar;
		}
		// Walks back from the last copied byte, turning trimChar into padChar and stepping over
		// bytes already equal to padChar, and stops at the first other byte; e.g. "AB  " with
		// totalLength 6, trimChar ' ' and padChar 0 gives A, B and four zero bytes.
		for (int i = count - 1; i >= 0; i--) {
			if (t[i] == trimChar) 
				t[i] = padChar;
			else if (t[i] != padChar) 
				break;
		}		
		return t;
	}
	/**
	 * Returns two forms of the key, [0] as serialize builds it and [1] re-padded by
	 * encodeKeyPadding, which IndexNode receives together; any failure is wrapped in error 393216
	 * naming the expression.
	 */
	public byte[][] computeIndexKeys(Object key, String converter) throws SQLException {
		try {
			byte[][] v = new byte[2][];
			v[0] = serialize(key, converter);
			v[1] = encodeKeyPadding(v[0]);
			return v;
		} catch (SQLException e) {
			SQLException se = SQLState.SQLException(
				"Failed to calculate index value for index expression " + expression,
				393216);
			se.setNextException(e);
			throw se;
		}
	}
	/**
	 * Hands both key forms and the record position to tree.remove and returns its result.
	 */
	protected boolean tryInsertKey(Object key, int position, String converter) throws SQLException {
		return tree.remove(computeIndexKeys(key, converter), position);
	}
	protected boolean insertKey(Object key, int position, String converter) throws SQLException {
		return tree.insert(computeIndexKeys(key, converter), position);
	}
	/**
	 * Computes ExpressionUtil.hashKeyOf(keyValue) once and caches it; serialize and the padding
	 * methods compare the result with java.sql.Types codes and 1112. If hashKeyOf ever returns the
	 * marker value itself, it is recomputed on every call.
	 */
	protected int getKeyType() {
		if (cachedHash == -19720829)
			cachedHash = ExpressionUtil.hashKeyOf(keyValue);
		return cachedHash;
	}
	private boolean dirty = false;
	private int freePointer = 0;
	private int fileEnd = 0;
	/**
	 * Writes fileEnd into header bytes 8-11 only when it changes, so an unchanged value leaves the
	 * header clean.
	 */
	protected synchronized void setFileEnd(int n) {
		if (fileEnd != n) {
			fileEnd = n;
			ByteStrings.writeInt(fileEnd, pageBuffer, 8, 4);
			dirty = true;
		}
	}
	/**
	 * Only a root header hands out blocks; a child passes the call to its parent. The root reuses
	 * the one remembered free block and resets the pointer to NONE, or else returns fileEnd and
	 * grows the file by one block, e.g. fileEnd 1536 returns 1536 and becomes 2048.
	 */
	protected synchronized int allocateNode() throws SQLException {
		if (parent == null) {
			int t = freePointer;
			if (freePointer == NONE) {
				t = fileEnd;
				setFileEnd(fileEnd + BLOCK_SIZE);
			} else {
				freePointer = NONE;
				ByteStrings.writeInt(freePointer, pageBuffer, 4, 4);				
				dirty = true;
			}
			return t;
		}
		return parent.allocateNode();
	}
	/**
	 * Freeing the last block shrinks fileEnd by BLOCK_SIZE; any other block becomes the single
	 * remembered free block, replacing the previous one, and freeing the block already remembered
	 * does nothing.
	 */
	protected synchronized void freeNode(int position) throws SQLException {
		if (parent == null) {
			if (freePointer != position) {
				if (fileEnd - BLOCK_SIZE == position) {
					setFileEnd(fileEnd - BLOCK_SIZE);
				} else {
					freePointer = position;
					ByteStrings.writeInt(freePointer, pageBuffer, 4, 4);
					dirty = true;
				}		
			}
		} else {
			parent.freeNode(position);
		}
	}
	/**
	 * Flushes the parent first, then writes this header block if dirty; returns true when either
	 * write happened.
	 */
	protected synchronized boolean flush() throws SQLException {
		boolean r = false;
		if (parent != null)
			r = parent.flush();
		if (dirty) {
			currentFile().writeAt(blockOffset, this.pageBuffer);  	
			dirty = false;
			return true;
		} else
			return r;
	}
	/**
	 * Builds a temporary index without reading any file: files has one null slot, and fileEnd
	 * starts at three blocks so the first allocateNode returns 1536.
	 */
	protected BTreeIndex(String expression, Object parsedExpr, int length) throws SQLException {
		files = new LargeObjectAccess[1];
		fileIndex = 0;
		blockOffset = 0;
		parent = null;		
		setIndexName("temporary index");
		position = 0;
		cache = new LruCache(MAX_CACHE + 153);
		pageBuffer = new byte[BLOCK_SIZE];
		entryCount = BLOCK_SIZE * 2;
		freePointer = NONE;
		fileEnd = BLOCK_SIZE * 3;
		keyLength = length;
		kind = 1;
		keyType = FLAG_LOW;
		descending = false;
		this.expression = expression;
		this.keyValue = parsedExpr;		
	}
	/**
	 * Reads the header block at blockOffset and, unless it is a directory header (FLAG_HIGH), the
	 * expression text in the next block, then parses the expressions.
	 */
	public BTreeIndex(LargeObjectAccess[] file, int index, int blockOffset, BTreeIndex parent,
		byte[] lowerBound, int position, String converter) throws SQLException {
		files = file;
		fileIndex = index;
		this.blockOffset = blockOffset;
		this.parent = parent;		
		setIndexName(lowerBound);
		this.position = position;
		cache = new LruCache(MAX_CACHE + 153);
		pageBuffer = new byte[BLOCK_SIZE];
		currentFile().readAt(blockOffset, pageBuffer);		
		entryCount = ByteStrings.readInt(pageBuffer, 0, 4);
		freePointer = ByteStrings.readInt(pageBuffer, 4, 4);
		fileEnd = ByteStrings.readInt(pageBuffer, 8, 4);
		keyLength = ByteStrings.readInt(pageBuffer, 12, 2);
		flags = pageBuffer[14];
		// Bit 0x4 wins over 0x1 when choosing kind; with neither set kind is 1, which rootType 5
		// turns into 4 below.
		if ((flags & 0x4) != 0)
			kind = 3;
		else if ((flags & 0x1) != 0)
			kind = 2;
		else 
			kind = 1;
		// The key-type bits are checked from FLAG_HIGH down, so only the highest set bit counts;
		// with none set keyType stays 0.
		if ((flags & FLAG_HIGH) != 0)
			keyType = FLAG_HIGH;
		else if ((flags & FLAG_MID) != 0)
			keyType = FLAG_MID;
		else if ((flags & FLAG_LOW) != 0)
			keyType = FLAG_LOW;
		//Root block only
		if (parent == null) {
			// A stored free pointer of 0 means no free block, and a file end of 0 or more than one
			// block past the real file length is replaced by that length.
			if (freePointer == 0)
				freePointer = NONE;
			int length = (int)currentFile().length();
			if (fileEnd == 0 || fileEnd > length + BLOCK_SIZE) 			
				fileEnd = length;
		}
		rootType = (int)pageBuffer[15];
		if (rootType == 5 && kind == 1)
			kind = 4;
		if (keyType != FLAG_HIGH) {
			// Bit 0 of byte 502 sets descending. Each stored expression length counts one trailing
			// byte that is not decoded, and the second expression starts right after the first's
			// full length; it is read only when the first length exceeds 1.
			descending = (pageBuffer[502] & 1) != 0;
			int secondLength = ByteStrings.readInt(pageBuffer, 506, 2);
			int firstLength = ByteStrings.readInt(pageBuffer, 510, 2);
			byte[] b = new byte[BLOCK_SIZE];
			currentFile().readAt(blockOffset + BLOCK_SIZE, b);
			if (firstLength > 1) {
				expression = StringCodec.decode(b, 0, firstLength - 1, converter);
				if (secondLength > 1)
					secondExpression = StringCodec.decode(b, firstLength, secondLength - 1, converter);
			}
			parseExpressions(converter);
		}
	}
	/**
	 * Byte 14 of the file decides the layout. With FLAG_HIGH set and a non-empty directory, each
	 * entry gives an index's header offset and its name, cut at the first zero byte. Otherwise the
	 * result has one slot, left null unless FLAG_MID or FLAG_LOW is set.
	 */
	public static BTreeIndex []openIndexes(LargeObjectAccess []access, int index, String converter) throws SQLException {
		int flags = access[index].readByteAt(14);
		if ((flags & FLAG_HIGH) != 0) {
			IndexNode rootIndex = 
				new IndexNode(new BTreeIndex(access, index, 0, null, null, 0, converter));
			IntArrayList indexs = rootIndex.collectRecordIds();
			if (indexs != null && indexs.size() > 0) {				
				BTreeIndex []list = new BTreeIndex[indexs.size()];
				AbstractCursorList keys = rootIndex.collectKeys();
				for (int i = 0; i < list.length; i++) {
					byte []t = (byte[])keys.get(i);
					t = ArrayUtils.copyBytesUntil(t, 0, t.length, (byte)0);
					list[i] = new BTreeIndex(access, index, indexs.get(i), rootIndex.tree, t, i + 1, converter);					
					list[i].tree = new IndexNode(list[i]);
				}
				return list;
			}
		} 
		BTreeIndex []i = new BTreeIndex[1];
		if ((flags & FLAG_MID) != 0 || (flags & FLAG_LOW) != 0) {
			i[0] = new BTreeIndex(access, index, 0, null, null, 1, converter);
			i[0].tree = new IndexNode(i[0]);
		}
		return i;
	}
	/**
	 * Character and binary keys are fitted to keyLength: right-aligned in spaces when keyValue is
	 * an SqlPredicate with operator 61, otherwise left-aligned with trailing spaces turned into
	 * zero bytes.
	 */
	public byte[] serialize(Object o, String converter) throws SQLException {
		byte[] value = encodeValue(getKeyType(), o, keyLength, converter);
		switch (getKeyType()) {
			case Types.LONGVARBINARY :
			case Types.VARBINARY :
			case Types.BINARY :
			case Types.LONGVARCHAR :
			case Types.CHAR :
			case Types.VARCHAR :
				boolean isSimple = false;
				if (keyValue instanceof SqlPredicate) 					
					isSimple = ((SqlPredicate)keyValue).operator == 61;
				if (isSimple) {
					value = padLeft(value, keyLength, (byte)' ');					
				} else {
					value = padAndTrim(value, keyLength, (byte)' ', (byte)0);
				}
				break;				
		}
		return value;
	}
	private static final byte[] encodeValue(int keyType, Object o, int keyLength, String converter)
		throws SQLException {
		// A null value becomes keyLength zero bytes, with the first byte 0x80 for date and time
		// types.
		if (o == null) {
			 byte []i = new byte[keyLength];
			 switch (keyType) {
				case Types.DATE :
				case Types.TIME :
				case Types.TIMESTAMP :
					i[0] = -128;					
					break;
			 }
			return i;
		}
		long i;
		switch (keyType) {
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.TINYINT:
			case Types.BIGINT:
				// Flip the sign bit so that the byte order follows the numeric order
				i = ObjectUtils.asInt(o, converter);
				// For example 5 becomes 0x80000005, -1 becomes 0x7FFFFFFF and -2 becomes
				// 0x7FFFFFFE; only the low 32 bits are encoded, BIGINT included.
				if (i >= 0) {
					int a= (1 << 31) | (int)i;
					i = a;		
				} else
					i &= 0x7FFFFFFF;				
				return NumberCodec.encodeInt((int)i);
			case Types.REAL:			
			case Types.FLOAT: 
			case Types.DOUBLE:
			case Types.DECIMAL:
			case Types.NUMERIC:
				// A value with the top bit clear gets it set; one with it set has every byte
				// inverted, so a more negative number gets smaller bytes.
				byte[] b = ByteStrings.toBytes(ObjectUtils.asDouble(o, converter));
				if ((b[0] & (byte)0x80) == 0)
					b[0] |= (byte)0x80;
				else {
					for (int j = 0; j < b.length; j++)
						b[j] ^= (byte)0xff;
				}
				return b;			
			case Types.DATE :
			case Types.TIME :
			case Types.TIMESTAMP :			
				long millisecond;
				if (o instanceof Date)
					millisecond = DateConverter.toMillis((Date)o);
				else
					millisecond = DateConverter.toMillis(ObjectUtils.asDate(o, converter));
				long l;
				if (o instanceof Timestamp) {
					// The time of day in whole seconds is scaled by 24855 plus a rounded fraction;
					// e.g. 86399 gives fraction 116480, rounded to 11648, and 86399 * 24855 +
					// 11648 = 2147458793 stays below 2^31, clear of the day number shifted in at
					// bit 31.
					long seconds = millisecond % 86400000L / 1000L;
					long fraction = seconds * 116480L / 86399L;
					// Drops the last digit, rounding up only when it is 8 or 9.
					if (fraction % 10 > 7)
						fraction = fraction / 10 + 1;
					else 
						fraction /= 10;
					l = seconds * 24855;
					l += fraction;
					
					l += (millisecond / 86400000L) << 31;
					l += 4702495534168932352L;
				} else {
					l = (millisecond / 86400000L) << 31;
					l += 4702495534168932352L;
				}				
				// Non-negative results get the top bit set and negative ones are inverted.
				if (l >= 0)
					l |= (long)1 << 63;
				else
					l = ~l;
				return NumberCodec.encodeLong(l);				
			// For code 1112 the value comes from Money.getValue or from a double scaled by 10^4,
			// e.g. 12.5 gives 125000, then its sign bit is flipped as for integers but over 64
			// bits.
			case 1112 :
				if (o instanceof Money)
					i = ((Money)o).getValue();
				else {
					double dd = ObjectUtils.asDouble(o, converter);
					i = BigDecimal.valueOf(dd).movePointRight(4).longValue();					
				}
				if (i >= 0)
					i |= (long)1 << 63;
				else
					i &= 0x7FFFFFFFFFFFFFFFl;		
				return NumberCodec.encodeLong(i);
			case Types.BIT :
				boolean flag = ObjectUtils.asBoolean(o);
				byte t[] = new byte[1];
				if (flag) 
					t[0] = (byte)'T';
				else
					t[0] = (byte)'F';
				return t;
			case Types.VARCHAR :
			case Types.LONGVARCHAR :
			case Types.CHAR :
			case Types.VARBINARY :			
			case Types.LONGVARBINARY :
			case Types.BINARY :
				// A null byte conversion falls through to the error below, as does any type code
				// not listed.
				b = ObjectUtils.asBytes(o, converter);				
				if (b != null)
					return b;
		}
		throw SQLState.SQLException(
			"Failed to transfer class " + o.getClass().getName() + ": " + o + 
			" to byte[] because data type is " + keyType + ".",
			139264);		
	}
	/**
	 * For character and binary keys, a Wrapper keyValue gives left alignment with trailing zero
	 * bytes turned into spaces, anything else right alignment in spaces; other types return
	 * unchanged.
	 */
	protected byte[] encodeKeyPadding(byte[] value) throws SQLException {
		switch (getKeyType()) {
			case Types.LONGVARBINARY :
			case Types.VARBINARY :
			case Types.BINARY :
			case Types.LONGVARCHAR :
			case Types.CHAR :
			case Types.VARCHAR :
				if (keyValue instanceof Wrapper) {
					value = padAndTrim(value, keyLength, (byte)0, (byte)' ');
				} else {
					value = padLeft(value, keyLength, (byte)' ');					
				}
				break;				
		}
		return value;
	}
	/**
	 * Gives the zero-padded and space-padded forms for a Wrapper key, two equal right-aligned
	 * copies for other character keys, and the same array twice for every other type.
	 */
	protected byte[][] splitKeyPadding(byte[] value) throws SQLException {
		byte[] b[] = new byte[2][];
		switch (getKeyType()) {
			case Types.LONGVARBINARY :
			case Types.VARBINARY :
			case Types.BINARY :
			case Types.LONGVARCHAR :
			case Types.CHAR :
			case Types.VARCHAR :
				if (keyValue instanceof Wrapper) {
					b[0] = padAndTrim(value, keyLength, (byte)' ', (byte)0);
					b[1] = padAndTrim(value, keyLength, (byte)0, (byte)' ');
				} else {
					b[0] = padLeft(value, keyLength, (byte)' ');	
					b[1] = padLeft(value, keyLength, (byte)' ');	
				}
				break;		
			default :
				b[0] = value;
				b[1] = b[0];
		}
		return b;
	}
}
