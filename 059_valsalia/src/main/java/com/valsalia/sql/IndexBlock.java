/*
 * Reads and encodes index-file headers. Each index has a 512-byte header block holding entry
 * count, free page, end offset, key size, flags and key type, and the key expression text sits in
 * the next 512 bytes. open reads the flag byte at offset 14. For the 0x80 flag it builds one
 * IndexBlock per child offset listed by the root's IndexWriter; for the other flags it builds a
 * single block. Free-page and end-offset bookkeeping lives on the parentless block, and children
 * pass those calls up. computeKey turns a value into two byte forms: convertValue flips sign bits
 * so unsigned order follows value order, then padding is applied to character types.
 */
package com.valsalia.sql;

import com.valsalia.archive.FileBlock;
import com.valsalia.archive.FileHandle;
import com.valsalia.buffer.ByteUtil;
import com.valsalia.buffer.DateCodec;
import com.valsalia.expr.AliasExpr;
import com.valsalia.expr.ExpressionUtil;
import com.valsalia.expr.OperatorExpr;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.BlockCache;
import com.valsalia.global.ByteConverter;
import com.valsalia.global.ExpressionCodec;
import com.valsalia.global.AppendingIntArray;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.common.Money;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

public class IndexBlock extends BlockBase
{
	/**
	 * In-memory copy of this block's 512-byte header; getFreePage and setFreePage patch it and
	 * flushIfDirty writes it back.
	 */
	public byte[] block;

	public int blockOffset = 0;

	public int entryCount = 0;

	/**
	 * Set to 0 by both constructors' callers for the root and the temporary index, 1 for a single
	 * opened index, and i+1 for the i-th child of a 0x80 index.
	 */
	public int level = 0;

	private static final int MAX_ENTRIES = 400;

	/**
	 * Holds IndexWriter nodes keyed by their Integer offset, capped at MAX_ENTRIES by addNode.
	 */
	private BlockCache cache;

	protected FileHandle[] files = null;

	private int fileIndex;

	private IndexBlock parent = null;

	protected IndexWriter children = null;

	static final int NONE = -1;

	protected static final int BLOCK_SIZE = 512;

	private static final short FLAG_MASK_128 = 0x80;

	private static final short FLAG_MASK_64 = 0x40;

	private static final short FLAG_MASK_32 = 0x20;

	private short keyFlag; // 0x20:普通索引, 0x40:VQT索引, 0x80:超级索引

	protected int flags = 0;

	protected int keyType = 0;

	private int typeId = -80298029; // sentinel: type not computed yet

	private boolean dirty = false; // valid for root block only

	private int freePage = 0; // valid for root block only

	private int endOffset = 0; // valid for root block only

	/**
	 * Returns null when there is no cache or the offset is not cached, so callers must then read
	 * the node themselves.
	 */
	protected IndexWriter loadNode(int offset)
	{
		if (cache != null)
			return (IndexWriter) cache.get(new Integer(offset));
		return (null);
	}

	protected void addNode(IndexWriter block)
	{
		if (this.cache != null) {
			// Evicts before inserting, so the cache never grows past MAX_ENTRIES.
			if (cache.size() >= MAX_ENTRIES)
				cache.evict();
			cache.put(block);
		}
	}

	protected void removeNode(IndexWriter block)
	{
		if (cache != null)
			cache.remove(block);
	}

	protected void removeKey(int offset)
	{
		if (cache != null) {
			cache.remove(new Integer(offset));
		}
	}

	public void flush()
	{
		if (cache != null)
			cache.flush();
	}

	public FileHandle getFile()
	{
		return (files[fileIndex]);
	}

	/**
	 * open gives every child the 0x80 root as parent, so one step up reaches the root.
	 */
	public IndexBlock getRoot()
	{
		return parent == null ? this : parent;
	}

	public IndexWriter getChildren()
	{
		return children;
	}

	public FileBlock readBlock(boolean shared, int id) throws SQLException
	{
		try {
			// Locks only the first 512 bytes, the header region, and rewraps any lock failure as
			// code 721152.
			return getFile().lock(null, 0, 512, shared, id);
		} catch (SQLException ex) {
			throw SQLState.SQLException("Index file " + getFile()
					+ " has been locked by another process", 721152);
		}
	}

	protected void parseExpression(String charset) throws SQLException
	{
		try {
			if (expression != null)
				keyExpr = ExpressionParser.parse(0, expression, charset);
			if (tailExpression != null)
				tailExpr = ExpressionParser.parse(0, tailExpression, charset);
		} catch (SQLException ex) {
			SQLException se;
			// keyExpr is still null only when the head expression failed, so the message names
			// whichever text did not parse.
			se = SQLState.SQLException("Can't parse index expression "
					+ (keyExpr == null ? expression : tailExpression), 270336);
			se.setNextException(ex);
			throw se;
		}
	}

	/**
	 * Right-aligns str in width bytes and fills the left with c, keeping only the first width
	 * bytes of longer input; "ab" at width 4 with ' ' gives "  ab".
	 */
	protected static final byte[] padLeft(byte[] str, int width, byte c)
	{
		byte[] ret = new byte[width];
		byte[] v = str;
		int len = v.length > width ? width : v.length;
		int n = width - len;

		System.arraycopy(v, 0, ret, n, len);

		for (int i = 0; i < n; i++)
			ret[i] = c;

		return (ret);
	}

	/**
	 * Left-aligns str and fills the tail with pad, then turns trailing c bytes into pad up to the
	 * first other byte. "ab  " at width 6 with c=' ' and pad=0 gives "ab" followed by four zero
	 * bytes.
	 */
	protected static final byte[] trimAndPad(byte[] str, int width, byte c, byte pad)
	{
		byte[] ret = new byte[width];
		byte[] v = str;
		int len = v.length > width ? width : v.length;

		System.arraycopy(v, 0, ret, 0, len);
		for (int i = len; i < width; i++)
			ret[i] = pad;

		for (int i = len - 1; i >= 0; i--) {
			if (ret[i] == c)
				ret[i] = pad;
			else if (ret[i] != pad)
				break;
		}

		return (ret);
	}

	/**
	 * Element 0 is the search form from toKeyBytes and element 1 is its tail-encoded form; both go
	 * to IndexWriter.matches and find.
	 */
	public byte[][] computeKey(Object key, String charset) throws SQLException
	{
		try {
			byte[][] v = new byte[2][];
			v[0] = toKeyBytes(key, charset);
			v[1] = encodeTail(v[0]);
			return (v);

		} catch (SQLException ex) {
			SQLException se;
			se = SQLState.SQLException("Failed to calculate index value for index expression "
					+ expression, 393216);
			se.setNextException(ex);
			throw se;
		}
	}

	protected boolean matchKey(Object key, int n, String charset) throws SQLException
	{
		return (children.matches(computeKey(key, charset), n));
	}

	protected boolean findKey(Object key, int n, String charset) throws SQLException
	{
		return (children.find(computeKey(key, charset), n));
	}

	protected int getTypeId()
	{
		// Computed once from keyExpr on first use; the sentinel marks "not yet computed".
		if (typeId == -80298029)
			typeId = ExpressionUtil.typeOf(keyExpr);
		return (typeId);
	}

	protected synchronized int allocate(int size) throws SQLException
	{
		// Rounds the file length up to a multiple of size and writes a zero in the new block's
		// last byte to extend the file. With length 1000 and size 512, it writes at 1535 and
		// returns 1024.
		int n = (int) getFile().length();
		if (n % size != 0)
			n += size - n % size;
		getFile().writeByte(n + size - 1, (byte) 0);
		return (n);
	}

	protected synchronized int getFreePage() throws SQLException
	{
		// Only the root tracks a single free page. Otherwise a new block is appended and
		// endOffset, at header bytes 8..11, moves past it. A reused page is cleared to NONE at
		// bytes 4..7. Either way the header is marked dirty.
		if (parent == null) {
			int n = freePage;
			if (freePage == NONE) {
				n = allocate(BLOCK_SIZE);
				endOffset = n + BLOCK_SIZE;
				ByteUtil.writeInt(endOffset, block, 8, 4);
				dirty = true;
			} else {
				freePage = NONE;
				ByteUtil.writeInt(freePage, block, 4, 4);
				dirty = true;
			}
			return (n);
		} else
			return (parent.getFreePage());
	}

	protected synchronized void setFreePage(int n) throws SQLException
	{
		if (parent == null) {
			// Writes only on a change, so a repeated call does not mark the header dirty.
			if (freePage != n) {
				freePage = n;
				ByteUtil.writeInt(freePage, block, 4, 4);
				dirty = true;
			}
		} else
			parent.setFreePage(n);
	}

	protected synchronized boolean flushIfDirty() throws SQLException
	{
		boolean tag = false;

		// The parent header is written first. The result is true if either this block or any
		// ancestor was written.
		if (parent != null)
			tag = parent.flushIfDirty();

		if (dirty) {
			getFile().write(blockOffset, block);
			dirty = false;
			return (true);
		} else
			return (tag);
	}

	protected IndexBlock(String expr, Object keyExpr, int keySize) throws SQLException
	{
		files = new FileHandle[1];
		fileIndex = 0;
		blockOffset = 0;
		parent = null;
		setName("temporary index");
		level = 0;
		cache = new BlockCache(553);
		block = new byte[512];
		// A temporary index is not read from disk. Its header fields are set directly, with the
		// end offset three blocks in and no free page.
		entryCount = 1024;
		freePage = NONE;
		this.endOffset = 512 * 3;
		this.keySize = keySize;
		indexType = 1;
		this.keyFlag = (short) 0x20;
		unique = false;
		expression = expr;
		this.keyExpr = keyExpr;
	}

	public IndexBlock(FileHandle[] files, int n, int offset, IndexBlock parent, byte[] key, int level,
			String charset) throws SQLException
	{
		this.files = files;
		fileIndex = n;
		blockOffset = offset;
		this.parent = parent;
		setName(key);
		this.level = level;

		cache = new BlockCache(553);
		block = new byte[512];

		// Header layout: count at 0..3, free page at 4..7, end offset at 8..11, key size at
		// 12..13, flags at 14, key type at 15.
		getFile().read(blockOffset, block);

		entryCount = ByteUtil.readInt(block, 0, 4);
		freePage = ByteUtil.readInt(block, 4, 4); // valid for root
		// block only [4..7]
		endOffset = ByteUtil.readInt(block, 8, 4); // valid for root
		// block only [8..11]
		keySize = ByteUtil.readInt(block, 12, 2);
		flags = block[14];

		// Flag bit 4 wins over bit 1 when choosing indexType.
		if ((flags & 4) != 0)
			indexType = 3;
		else if ((flags & 1) != 0)
			indexType = 2;
		else
			indexType = 1;

		// Takes the highest of the three flag bits present, so 0xC0 yields 0x80.
		if ((flags & FLAG_MASK_128) != 0)
			keyFlag = FLAG_MASK_128;
		else if ((flags & FLAG_MASK_64) != 0)
			keyFlag = FLAG_MASK_64;
		else if ((flags & FLAG_MASK_32) != 0)
			keyFlag = FLAG_MASK_32;

		if (parent == null) {
			// On disk, 0 means no free page. An end offset that is missing or more than one block
			// past the file length falls back to the file length.
			if (freePage == 0)
				freePage = NONE;
			int len = (int) getFile().length();
			if (endOffset == 0 || endOffset > len + BLOCK_SIZE)
				endOffset = len;
		}

		keyType = block[15];
		if ((keyType == 5) && (indexType == 1))
			indexType = 4;

		// A 0x80 root carries no key expression, so it stops before reading the second block.
		if (keyFlag == FLAG_MASK_128)
			return;

		unique = (block[502] & 1) != 0;
		// Both lengths count one extra byte that is not decoded. The tail text starts right after
		// the full head length.
		int tailLength = ByteUtil.readInt(block, 506, 2);
		int headLength = ByteUtil.readInt(block, 510, 2);
		byte[] buf = new byte[512];
		getFile().read(blockOffset + 512, buf);

		if (headLength > 1) {
			expression = ExpressionCodec.decode(buf, 0, headLength - 1, charset);
			if (tailLength > 1)
				tailExpression = ExpressionCodec.decode(buf, headLength, tailLength - 1, charset);
		}

		parseExpression(charset);
	}

	public static IndexBlock[] open(FileHandle[] files, int fileId, String charset)
			throws SQLException
	{
		int flags = files[fileId].readByte(14);

		if ((flags & FLAG_MASK_128) != 0) { // 超级索引
			IndexWriter node = new IndexWriter(new IndexBlock(files, fileId, 0, null, null, 0,
					charset));
			AppendingIntArray coffsets = node.getOffsets();
			// A 0x80 file without child offsets falls through and is handled like the single-index
			// case below.
			if ((coffsets != null) && (coffsets.getSize() > 0)) {
				IndexBlock[] block = new IndexBlock[coffsets.getSize()];
				ObjectList keys = node.getKeys();
				for (int i = 0; i < block.length; i++) {
					byte[] s = (byte[]) keys.get(i);
					// Each child gets its own copy of its key as its name.
					byte[] buf = ArrayUtil.copyRange(s, 0, s.length, (byte) 0);
					block[i] = new IndexBlock(files, fileId, coffsets.get(i), node.owner, buf,
							i + 1, charset);
					block[i].children = new IndexWriter(block[i]);
				}

				return (block);
			}
		}

		IndexBlock[] block = new IndexBlock[1];
		// When neither 0x40 nor 0x20 is set, the array is returned with a null element.
		if (((flags & FLAG_MASK_64) != 0) || ((flags & FLAG_MASK_32) != 0)) { // VQT索引||普通索引
			block[0] = new IndexBlock(files, fileId, 0, null, null, 1, charset);
			block[0].children = new IndexWriter(block[0]);
		}
		return (block);
	}

	public byte[] toKeyBytes(Object key, String charset) throws SQLException
	{
		byte[] buf = convertValue(getTypeId(), key, keySize, charset);

		// case labels are java.sql.Types codes
		switch (getTypeId()) {
		case -4:
		case -3:
		case -2:
		case -1:
		case 1:
		case 12:
			boolean isEqual = false;
			// Character keys compared with operator code 61 are right-aligned with spaces; any
			// other expression has trailing spaces turned into zero fill.
			if (keyExpr instanceof OperatorExpr) {
				isEqual = ((OperatorExpr) keyExpr).getOperator() == 61;
			}
			if (isEqual) {
				buf = padLeft(buf, keySize, (byte) ' ');
			} else {
				buf = trimAndPad(buf, keySize, (byte) ' ', (byte) 0);
			}
			break;
		}
		return (buf);
	}

	private static final byte[] convertValue(int typeId, Object key, int length, String charset)
			throws SQLException
	{
		if (key == null) {
			// A null key encodes as key-size zero bytes, except that date and time types set the
			// first byte to 0x80.
			byte[] buf = new byte[length];
			// null date/time keys get a leading 0x80 byte
			switch (typeId) {
			case 91:
			case 92:
			case 93:
				buf[0] = (byte) 0x80;
				break;
			}
			return (buf);
		}
		long n;
		byte[] buf;

		// case labels are java.sql.Types codes; 1112 is money
		switch (typeId) {
		case -7:
			buf = new byte[1];
			if (ValueConverter.toBoolean(key))
				buf[0] = (byte) 'T';
			else
				buf[0] = (byte) 'F';
			return (buf);

		case 1112:
			// Non-Money values are scaled by 10000 and rounded; for example 1.5 becomes 15000.
			n = (key instanceof Money) ? ((Money) key).getValue() : Math.round(toDouble(key,
					charset) * 10000.0);

			// Setting the sign bit on non-negatives and clearing it on negatives puts negatives
			// below non-negatives in unsigned order, and -1 above -2.
			if (n >= 0)
				n |= 0x8000000000000000L;
			else
				n &= 0x7FFFFFFFFFFFFFFFL;

			return (ByteConverter.toBytes(n));

		case 91:
		case 92:
		case 93:
			if (key instanceof Date) {
				n = DateCodec.encode((Date) key);
			} else {
				Date date = (Date) ValueConverter.toDate(key, charset);
				n = DateCodec.encode(date);
			}

			// day number in the high bits, scaled seconds of the day added below
			long hms = 0;
			if ((key instanceof Timestamp)) {
				// Treats n as milliseconds and keeps the seconds within the day. The last second,
				// 86399, scales to 11648 + 86399 × 24855 = 2147458793. That is below 2^31, so the
				// time part stays below the day number shifted left by 31.
				long seconds = (n % (24L * 60L * 60L * 1000L)) / 1000;
				hms = (seconds * 116480) / 86399;
				hms = (hms % 10) > 7 ? hms / 10 + 1 : hms / 10;
				hms = hms + seconds * 24855;
			}
			n = (4702495534168932352L + hms) + ((n / (24L * 60L * 60L * 1000L)) << 31);

			// Non-negative values get the sign bit set, and negative ones are fully inverted, so
			// that unsigned order follows signed order.
			if (n >= 0)
				n |= 0x8000000000000000L;
			else
				n = ~n;

			return (ByteConverter.toBytes(n));

		case -6:
		case -5:
		case 4:
		case 5:
			int v = ValueConverter.toInt(key, charset);
			if (v >= 0)
				v |= 0x80000000;
			else
				v &= 0x7FFFFFFF;
			return (ByteConverter.toBytes(v));

		case 2:
		case 3:
		case 6:
		case 7:
		case 8:
			buf = ByteUtil.toBytes(Double.doubleToLongBits(toDouble(key, charset) + 0.0));
			// Positive doubles get the sign bit set, and negatives have every byte inverted, so
			// larger magnitudes sort lower; adding 0.0 first turns -0.0 into 0.0.
			if ((buf[0] & 0x80) == 0)
				buf[0] = (byte) (buf[0] | 0x80);
			else
				for (int i = 0; i < buf.length; i++)
					buf[i] = (byte) (buf[i] ^ 0xFF);
			return (buf);

		case -4:
		case -3:
		case -2:
		case -1:
		case 1:
		case 12:
			buf = ValueConverter.toBytes(key, charset);
			if (buf != null)
				return (buf);
			break;
		}

		// Reached for unknown type codes and for character types whose conversion returned null.
		throw SQLState.SQLException("Failed to transfer class " + key.getClass().getName() + ": "
				+ key + " to byte[] because data type is " + typeId + ".", 139264);
	}

	private static double toDouble(Object key, String charset) throws SQLException
	{
		if (key instanceof Number)
			return (((Number) key).doubleValue());
		// Non-Number values go through a long, so any fraction in them is lost.
		return (ValueConverter.toLong(key, charset));
	}

	protected byte[] encodeTail(byte[] buf) throws SQLException
	{
		switch (getTypeId()) {
		case -4:
		case -3:
		case -2:
		case -1:
		case 1:
		case 12:
			// For an alias expression, trailing zero bytes become spaces; otherwise the key is
			// right-aligned in spaces.
			if (keyExpr instanceof AliasExpr)
				buf = trimAndPad(buf, keySize, (byte) 0, (byte) ' ');
			else
				buf = padLeft(buf, keySize, (byte) ' ');
			break;
		}
		return (buf);
	}

	protected byte[][] splitKey(byte[] keyBytes) throws SQLException
	{
		byte[][] entry = new byte[2][];
		// Character types get search and tail forms built like toKeyBytes and encodeTail. Every
		// other type uses the same array for both.
		switch (getTypeId()) {
		case -4:
		case -3:
		case -2:
		case -1:
		case 1:
		case 12:
			if (keyExpr instanceof AliasExpr) {
				entry[0] = trimAndPad(keyBytes, keySize, (byte) ' ', (byte) 0);
				entry[1] = trimAndPad(keyBytes, keySize, (byte) 0, (byte) ' ');
			} else {
				entry[0] = padLeft(keyBytes, keySize, (byte) ' ');
				entry[1] = padLeft(keyBytes, keySize, (byte) ' ');
			}
			break;
		default:
			entry[0] = keyBytes;
			entry[1] = entry[0];
		}

		return (entry);
	}
}
