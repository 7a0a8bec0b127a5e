/*
 * Reads, writes and bulk-builds a single-key index file made of 1024-byte pages, with the header
 * page at offset 0. readHeader parses the header into key length, record length, branch factor,
 * expression texts, flags and tag; writeHeader lays out a fresh header plus an empty root page.
 * Freed pages form a chain whose head lives in header bytes 8..11: freePage pushes onto it,
 * allocatePage pops or appends, and headerDirty holds unsaved header changes until flushHeader
 * writes them. buildIndex loads sorted keys bottom-up into new pages. toKeyBytes encodes values so
 * that comparing the bytes follows value order; header byte 2 serves as a change counter for
 * shared files.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteConverter;
import com.dorlafen.global.CharsetUtil;
import com.dorlafen.global.Equality;
import com.dorlafen.global.SqlExceptions;
import com.valsalia.b.ByteArrayList;
import com.valsalia.b.DateBytes;
import com.valsalia.b.DoubleBytes;
import com.valsalia.c.BlockFile;
import com.valsalia.c.SessionContext;
import com.valsalia.c.StorageContext;
import com.valsalia.aggregate.KeyBuffer;
import com.valsalia.sql.AbstractTable;
import com.valsalia.sql.IndexBase;
import com.valsalia.sql.IndexDef;
import com.valsalia.sql.IndexImpl;
import com.valsalia.sql.common.ExpressionTypes;
import com.valsalia.sql.common.Money;

import java.sql.SQLException;
import java.sql.Types;

/**
 * The class to act as NTX index file.
 *
 */
class NtxIndex extends IndexImpl
{
	//Header position offset.
	static final int headerOffset = 0;

	/**
	 * NTX index page size 1KB.
	 */
	protected static final int blockSize = 1024;

	/**
	 * Each entry is a 4-byte child page pointer, a 4-byte record number and the key, so this is
	 * keyLength + 8.
	 */
	protected int recordLength = 0;
	protected int branchFactor = 0;
	/**
	 * Read from header offset 16; toKeyBytes uses it as the digit count for decimal keys, and
	 * createIndexFile writes it back.
	 */
	protected int valueCount = 0;
	/**
	 * The data type the NTX index file points to, the constants of Types.
	 */
	private int typeCode = -80298029;

	/**
	 * Set whenever the in-memory header diverges from the file; cleared only by a full write in
	 * flushHeader.
	 */
	private boolean headerDirty = false;

	/**
	 * Head of the free-page chain, copied from header bytes 8..11; 0 means the chain is empty.
	 */
	private int rootPage = 0;

	/**
	 * Used only by compareKey for character keys.
	 */
	private short collation;

	@Override
	public boolean isDescending()
	{
		// The file holds a single key, so only the first direction counts.
		return descendings[0];
	}

	@Override
	public int getBlockSize()
	{
		return NtxIndex.blockSize;
	}

	@Override
	public int getKeyType()
	{
		// Resolved from the expression on first use and cached; the sentinel marks "not resolved
		// yet".
		if (this.typeCode == -80298029)
			this.typeCode = ExpressionTypes.sqlTypeOf(getExpression());
		return this.typeCode;
	}

	/**
	 * Takes a page from the chain recorded in the header, or appends a new one.
	 */
	@Override
	public synchronized long allocatePage() throws SQLException
	{
		// Shared files always append, so the chain is never popped while other handles may be
		// using it.
		long res;
		if ((this.rootPage == 0) || (shared))
		{
			res = appendBlock(NtxIndex.blockSize);
		}
		else
		{
			res = this.rootPage;
			// A free page's first 4 bytes link to the next free page; they are read straight into
			// the header slot that stores the chain head.
			file().readRange(this.rootPage, this.header, 8, 4);
			this.rootPage = ByteConverter.readInt(this.header, 8, 4);
			// A link is kept only if it is page-aligned, lies past the first data page and lies
			// inside the file; e.g. 3072 in an 8192-byte file passes, 1500 fails and empties the
			// chain.
			if ((this.rootPage != 0) && (((this.rootPage % NtxIndex.blockSize != 0) || (this.rootPage <= NtxIndex.blockSize) || (this.rootPage >= file().length()))))
			{
				this.rootPage = 0;
				ByteConverter.writeInt(this.rootPage, this.header, 8, 4);
			}
			this.headerDirty = true;
		}
		return res;
	}

	@Override
	public synchronized void freePage(int pageNum) throws SQLException
	{
		// The current head goes into the freed page's link bytes before that page becomes the new
		// head, so the chain stays intact; the header reaches disk only at the next flushHeader.
		file().writeRange(pageNum, this.header, 8, 4);
		this.rootPage = pageNum;
		ByteConverter.writeInt(this.rootPage, this.header, 8, 4);
		this.headerDirty = true;
	}

	@Override
	public synchronized boolean flushHeader(boolean needBuild) throws SQLException
	{
		// For a shared file about to be rebuilt, the counter byte is bumped and that single byte
		// is written at once, whether or not the header is dirty, so other handles see the change
		// through isHeaderChanged.
		if ((this.shared) && (needBuild))
		{
			this.header[2] = (byte) (this.header[2] + 1);
			file().writeRange(this.headerPosition + 2, this.header, 2, 1);
		}
		if (this.headerDirty)
		{
			file().write(this.headerPosition, this.header);
			this.headerDirty = false;
			// True only when the full header was written.
			return true;
		}
		return false;
	}

	@Override
	protected boolean isHeaderChanged() throws SQLException
	{
		// The old counter is read before the reload; as a side effect, the first 16 header bytes
		// are refreshed from disk.
		int flag = this.header[2];
		file().readRange(0, this.header, 0, 16);
		return (flag != this.header[2]);
	}

	@Override
	public void build(KeyBuffer values) throws SQLException
	{
		buildIndex(this, values, this.keyLength);
	}

	/**
	 * Adds a separator entry at the given internal level, its first 4 bytes pointing at the page
	 * at ntxPos. When the level already holds maxKeys entries, those entries are written out as a
	 * new page. The pointer to that page is then passed up one level by recursion, and the
	 * incoming entry becomes that separator. Returns the position of the last page written.
	 */
	private static final int flushNode(ByteArrayList[] nodes, int level, NtxIndex table, int ntxPos, byte[] nodePage, byte[] valueBytes, int maxKeys) throws SQLException
	{
		if (nodes[level].size() == maxKeys)
		{
			for (int i = 0; i < maxKeys; i++)
			{
				// A page starts with a slot table at byte 2, two bytes per slot; each slot gives
				// the byte offset of its entry.
				int valuePos = ByteConverter.readInt(nodePage, 2 + (i << 1), 2);
				ArrayUtil.copy(nodes[level].get(i), 0, nodePage, valuePos, table.recordLength);
			}
			int lastID = ntxPos;
			ntxPos = ntxPos + nodePage.length;
			NtxPage.setKeyCount(nodePage, maxKeys);
			// The slot after the last key holds only a pointer to the rightmost child, the page
			// written just before this one.
			int pos = ByteConverter.readInt(nodePage, 2 + (maxKeys << 1), 2);
			ByteConverter.writeInt(lastID, nodePage, pos, 4);
			table.file().write(ntxPos, nodePage);
			nodes[level].removeRange(0, maxKeys);
			// The pointer bytes are cleared so that nodePage can be reused for later pages.
			ArrayUtil.clear(nodePage, pos, 4);
			ByteConverter.writeInt(ntxPos, valueBytes, 0, 4);
			ntxPos = flushNode(nodes, level + 1, table, ntxPos, nodePage, valueBytes, maxKeys);
		}
		else
		{
			ByteConverter.writeInt(ntxPos, valueBytes, 0, 4);
			nodes[level].add(ArrayUtil.copyOf(valueBytes));
		}
		return ntxPos;
	}

	/**
	 * Writes pages one after another from offset 1024 onward, ignoring the free chain, and resets
	 * the chain at the end. Leaves are filled in order; when a leaf is full, the key that does not
	 * fit becomes a separator via flushNode. Afterwards, the partly filled internal levels are
	 * written bottom-up and the last page written becomes the root.
	 */
	private static final void buildIndex(NtxIndex table, KeyBuffer source, int keyLength) throws SQLException
	{
		int maxKeys = table.branchFactor;
		int levels = 1;
		int capacity = maxKeys;
		// Example: maxKeys 10 and 250 keys gives capacity 10, 100, 1000 and three levels, so two
		// internal levels are buffered.
		while (capacity < source.size())
		{
			capacity *= maxKeys;
			levels++;
		}
		ByteArrayList[] nodes = new ByteArrayList[levels - 1];
		for (int i = 0; i < nodes.length; i++)
			nodes[i] = new ByteArrayList(200L);
		byte[] value = new byte[table.recordLength];
		byte[] record = new byte[table.recordLength];
		int recordCount = 0;
		byte[] leafPage = new byte[NtxIndex.blockSize];
		NtxPage.initPage(leafPage, maxKeys, value.length);
		byte[] root = new byte[NtxIndex.blockSize];
		System.arraycopy(leafPage, 0, root, 0, leafPage.length);
		int ntxPos = 0;
		for (int r = 0; r < source.size(); r++)
		{
			int pageKeys = maxKeys;
			// With more than two internal levels, a leaf takes one key fewer while the lowest
			// internal level holds between half plus two and a full page of entries.
			if ((nodes.length > 2) && (nodes[0].size() > (table.branchFactor / 2) + 1) && (nodes[0].size() <= table.branchFactor))
				pageKeys--;
			// For a descending index the source is read from its last key to its first.
			if (table.descendings[0])
			{
				source.readKey(source.size() - 1 - (long) r, value, 8);
				source.readRecordNumber(source.size() - 1 - (long) r, value, 4);
			}
			else
			{
				source.readKey(r, value, 8);
				source.readRecordNumber(r, value, 4);
			}
			// Reverses the byte order of the record number within the entry.
			ArrayUtil.swapBytes(value, 4, 4);
			if (pageKeys > recordCount)
			{
				int pos = ByteConverter.readInt(root, 2 + (recordCount << 1), 2);
				ArrayUtil.copy(value, 0, root, pos, value.length);
				recordCount++;
			}
			else
			{
				// ntxPos is advanced before each write, so the first page lands at 1024, directly
				// after the header.
				ntxPos = ntxPos + root.length;
				NtxPage.setKeyCount(root, recordCount);
				table.file().write(ntxPos, root);
				ntxPos = flushNode(nodes, 0, table, ntxPos, root, value, maxKeys);
				System.arraycopy(leafPage, 0, root, 0, leafPage.length);
				recordCount = 0;
				// The pointer bytes are cleared so the next leaf entry starts without a child
				// link.
				ArrayUtil.clear(value, 0, 4);
			}
		}
		ntxPos = ntxPos + root.length;
		NtxPage.setKeyCount(root, recordCount);
		table.file().write(ntxPos, root);
		for (int i = 0; i < nodes.length; i++)
		{
			// Position of the last page written at the level below; it becomes the rightmost child
			// pointer of this level's final page.
			int hierPos = ntxPos;
			System.arraycopy(leafPage, 0, root, 0, leafPage.length);
			recordCount = 0;
			for (int r = 0; r < nodes[i].size(); r++)
			{
				if (maxKeys > recordCount)
				{
					int pos = ByteConverter.readInt(root, 2 + (recordCount << 1), 2);
					ArrayUtil.copy(nodes[i].get(r), 0, root, pos, value.length);
					recordCount++;
				}
				else
				{
					int pos = ByteConverter.readInt(root, 2 + (recordCount << 1), 2);
					ntxPos += root.length;
					// When a page fills, its rightmost pointer is set to the page that follows it;
					// r-- retries the current entry on the next page.
					ByteConverter.writeInt(ntxPos + root.length, root, pos, 4);
					NtxPage.setKeyCount(root, recordCount);
					table.file().write(ntxPos, root);
					recordCount = 0;
					r--;
				}
			}
			ByteConverter.writeInt(hierPos, root, ByteConverter.readInt(root, 2 + (recordCount << 1), 2), 4);
			ntxPos += root.length;
			NtxPage.setKeyCount(root, recordCount);
			table.file().write(ntxPos, root);
			nodes[i].clear();
		}
		// The last page written is recorded as root at header offset 4, and the free chain is
		// emptied.
		ByteConverter.writeInt(ntxPos, table.header, 4, 4);
		ByteConverter.writeInt(0, table.header, 8, 4);
		table.file().write(table.headerPosition, table.header);
	}

	/**
	 * The collation is stored before readHeader, which fills in every header-derived field, so the
	 * index is usable once constructed.
	 */
	protected NtxIndex(BlockFile[] originalNames, int position, StorageContext context, String charset, short collation) throws SQLException
	{
		super(originalNames, position, 0L, null, 1, context, charset);
		this.collation = collation;
		readHeader();
	}

	@Override
	public int compareKey(byte[] u, int u_start, int u_len, byte[] m_buf)
	{
		switch (getKeyType())
		{
			// These are LONGVARCHAR, CHAR and VARCHAR. They are compared over the whole of m_buf
			// using the file's collation, and every other key is compared bytewise, which relies
			// on the encoding done by toKeyBytes.
			case -1:
			case 1:
			case 12:
				return CollationCompare.compare(collation, u, u_start, u_len, m_buf, 0, m_buf.length);
			default:
				return ArrayUtil.compareBytes(u, u_start, m_buf);
		}
	}

	@Override
	public void readHeader() throws SQLException
	{
		this.header = new byte[NtxIndex.blockSize];
		file().read(this.headerPosition, this.header);
		this.rootPosition = ByteConverter.readInt(this.header, 4, 4);
		this.rootPage = ByteConverter.readInt(this.header, 8, 4);
		// Example: key length 10 gives a record length of 18.
		this.keyLength = ByteConverter.readInt(this.header, 14, 2);
		this.recordLength = 4 + this.keyLength + 4;
		this.valueCount = ByteConverter.readInt(this.header, 16, 2);
		this.branchFactor = ByteConverter.readInt(this.header, 18, 2);
		int exprEnd;
		// The expression is zero-terminated within 256 bytes; if it is empty, expressionText keeps
		// its previous value.
		for (exprEnd = 22; exprEnd < 278; exprEnd++)
			if (this.header[exprEnd] == 0)
				break;
		if (exprEnd > 22)
			this.expressionText = CharsetUtil.decodeRange(this.header, 22, exprEnd - 22, this.charsetName);
		// Bit 0 of byte 278 selects key kind 2, otherwise 1; bit 0 of byte 280 marks the key
		// descending.
		if ((this.header[278] & 1) != 0)
			this.setKeyKind(2);
		else
			this.setKeyKind(1);

		this.descendings = new boolean[]{(this.header[280] & 1) != 0};
		this.keyLengths = new int[]{this.keyLength};

		for (exprEnd = 282; exprEnd < 538; exprEnd++)
			if (this.header[exprEnd] == 0)
				break;
		if (exprEnd > 282)
			this.forExpressionText = CharsetUtil.decodeRange(this.header, 282, exprEnd - 282, this.charsetName);
		// The tag is at most 12 bytes and ends at the first zero byte.
		this.tagName(ArrayUtil.toStringUntil(this.header, 538, 12, (byte) 0));
		this.prepare(this.charsetName, false);
		// The page manager is created last, after every header field is set.
		this.pageManager = new NtxPage(this);
	}

	protected static final void writeHeader(BlockFile tableName, boolean autoIncrement, IndexDef indexDef, int valueCount, String charset) throws SQLException
	{
		byte[] headerBuf = new byte[NtxIndex.blockSize];
		headerBuf[0] = 6;
		headerBuf[2] = 1;
		ByteConverter.writeInt(NtxIndex.blockSize, headerBuf, 4, 4);
		ByteConverter.writeInt(8 + indexDef.keyLength, headerBuf, 12, 2);
		ByteConverter.writeInt(indexDef.keyLength, headerBuf, 14, 2);
		ByteConverter.writeInt(valueCount, headerBuf, 16, 2);
		// Example: key length 10 gives (1022 / 20 - 1) >> 1 = 25 keys, so a branch factor of 50.
		// Lengths above 194 drop below 2 keys and are rejected.
		int maxKeys = ((((NtxIndex.blockSize - 2) / (2 + indexDef.keyLength + 8)) - 1) >> 1);
		if (maxKeys < 2)
			throw SqlExceptions.create("Key length " + indexDef.keyLength + "is too long", 270337);
		int branchFactor = maxKeys << 1;
		ByteConverter.writeInt(branchFactor, headerBuf, 18, 2);
		ByteConverter.writeInt(maxKeys, headerBuf, 20, 2);
		byte[] cond = CharsetUtil.encode(indexDef.expressionText, charset);
		if (cond.length > 256)
			throw SqlExceptions.create("the length of " + indexDef.expressionText + " expression is over 256 bytes limitation.", 139264);
		ArrayUtil.put(cond, headerBuf, 22);

		// Byte 278 is set for auto-increment or when flag 2 is present; otherwise flag 4 is
		// refused with the PRIMARY KEY error.
		if (!autoIncrement && ((indexDef.getFlags() & 2) == 0))
		{
			if ((indexDef.getFlags() & 4) != 0)
				throw SqlExceptions.create("NTX index files can't support PRIMARY KEY", 270337);
		}
		else
		{
			headerBuf[278] = 1;
		}
		if (indexDef.descendings[0])
			headerBuf[280] = 1;
		if (indexDef.getForExpression() != null)
		{
			byte[] forCond = CharsetUtil.encode(indexDef.forExpressionText, charset);
			if (forCond.length > 256)
				throw SqlExceptions.create("the length of " + indexDef.forExpressionText + " expression is over 256 bytes limitation.", 139264);
			ArrayUtil.put(forCond, headerBuf, 282);
		}
		ArrayUtil.putRange(Equality.toBytes(indexDef.tagName(charset), charset), headerBuf, 538, 12);

		// The root offset was set to 1024 above, matching the page written right after the header.
		tableName.write(headerOffset, headerBuf);

		// After clearing, only the buffer's length is used, as the root page's offset.
		ArrayUtil.clearAll(headerBuf);

		//以下写根节点：
		byte[] rootPage = new byte[NtxIndex.blockSize];
		NtxPage.initPage(rootPage, branchFactor, 8 + indexDef.keyLength);
		tableName.write(headerBuf.length, rootPage);
	}

	@Override
	protected void createIndexFile(SessionContext session, BlockFile tableName, IndexBase[] op, String charset, AbstractTable tbl) throws SQLException
	{
		// The file is truncated to nothing and rewritten from the first index's definition,
		// keeping its valueCount and using the table's charset.
		tableName.setLength(headerOffset);
		NtxIndex.writeHeader(tableName, false, op[0], ((NtxIndex)op[0]).valueCount, tbl.getCharset());
	}

	@Override
	public void updateExpressionHeader() throws SQLException
	{
		byte[] newCond = CharsetUtil.encode(getExpression().toString(), charsetName);
		byte[] newForCond = getForExpression() != null ? CharsetUtil.encode(getForExpression().toString(), charsetName) : null;
		// Both texts are checked before the header is touched, so a failure leaves it unchanged.
		if (newCond.length > 256)
			throw SqlExceptions.create("the length of " + getExpression().toString() + " expression is over 256 bytes limitation.", 139264);
		if ((newForCond != null) && (newForCond.length > 256))
			throw SqlExceptions.create("the length of " + getForExpression().toString() + " expression is over 256 bytes limitation.", 139264);
		// Whole 256-byte areas are cleared, so a shorter text leaves no old tail behind; the
		// header is then flushed at once.
		ArrayUtil.clear(this.header, 22, 256);
		ArrayUtil.putRange(newCond, this.header, 22, newCond.length);
		ArrayUtil.clear(this.header, 282, 256);
		if (newForCond != null)
			ArrayUtil.putRange(newForCond, this.header, 282, newForCond.length);
		this.headerDirty = true;
		this.flushHeader(false);
	}

	@Override
	protected byte[] toKeyBytes(int len, Object value, int decimalDigits, String charset) throws SQLException
	{
		int type = getKeyType();
		// A null value gives a full-width key: ASCII spaces for binary and character types, ASCII
		// '0' for date and time types, and zero bytes for any other type.
		if (value == null)
		{
			byte[] res = new byte[len];
			switch (type)
			{
				case Types.LONGVARBINARY:
				case Types.VARBINARY:
				case Types.BINARY:
				case Types.LONGVARCHAR:
				case Types.CHAR:
				case Types.VARCHAR:
					for (int i = 0; i < len; i++)
						res[i] = 32;
					break;
				case Types.DATE:
				case Types.TIME:
				case Types.TIMESTAMP:
					for (int i = 0; i < len; i++)
						res[i] = 48;
					break;
				default:
					break;
			}
			return res;
		}
		switch (type)
		{
			case Types.BIT:
			{
				byte[] buf = new byte[1];
				if (Equality.toBoolean(value, charset))
					buf[0] = 'T';
				else
					buf[0] = 'F';
				return buf;
			}
			case Types.TINYINT:
			case Types.INTEGER:
			case Types.SMALLINT:
			{
				// Example: 5 becomes 0x80000005 and -1 becomes 0x7FFFFFFF, so read as unsigned
				// ints the negative value is smaller.
				int iv = Equality.toInt(value, charset);
				// Flip the sign bit so that keys compare as unsigned bytes
				if (iv >= 0)
					iv = Integer.MIN_VALUE | iv;
				else
					iv = Integer.MAX_VALUE & iv;
				return ByteConverter.intToBytes(iv);
			}
			case Types.BIGINT:
			case 1112:
			{
				long lv;
				if (value instanceof Money)
					lv = ((Money)value).getValue();
				else
					lv = Equality.toLong(value, charset);
				// Same sign-bit flip as the int case, applied to 64 bits; Money values contribute
				// their raw long value.
				if (lv >= 0)
					lv = Long.MIN_VALUE | lv;
				else
					lv = Long.MAX_VALUE & lv;
				return ByteConverter.longToBytes(lv);
			}
			case Types.LONGVARBINARY:
			case Types.VARBINARY:
			case Types.BINARY:
			case Types.LONGVARCHAR:
			case Types.CHAR:
			case Types.VARCHAR:
			{
				byte[] sBytes = Equality.toBytes(value, charset);
				// A value of exactly the key width is used as is; otherwise it is padded with
				// spaces, aligned or plain depending on the expression.
				if (sBytes.length == len)
					return sBytes;
				else if (IndexImpl.needsAlignedPadding(this.getExpression()))
					return padAligned(sBytes, len, (byte) 32);
				else
					return padPlain(sBytes, len, (byte) 32);
			}
			case Types.NUMERIC:
			case Types.DECIMAL:
			{
				// Example: -12.5 with width 6 becomes "12.5", mirrored to "+*.'" and padded with
				// ',' to ",,+*.'"; 12.5 becomes "0012.5". A value longer than the width is an
				// overflow error.
				byte[] buf = CharsetUtil.encode(Equality.toDecimal(value, this.valueCount, charset).toString(), charset);
				boolean isNeg = buf[0] == 45;
				if (isNeg)
				{
					buf = ArrayUtil.slice(buf, 1, buf.length - 1);
					// Digits of a negative value are mirrored ('0' -> ',', '9' -> '#') so that they sort before non-negative values
					for (int x = 0; x < buf.length; x++)
						if ((buf[x] >= '0') && (buf[x] <= '9'))
							buf[x] = (byte) (92 - buf[x]);
				}
				byte[] paddedNumber;
				if (buf.length == len)
					paddedNumber = buf;
				else if (buf.length >= len)
					throw SqlExceptions.create("Overflow Error: Can't set a numeric value in NTX index file!", 139264);
				else
				{
					paddedNumber = new byte[len];
					int padding_space = paddedNumber.length - buf.length;
					int c = isNeg ? 44 : 48; //char '0' is used to pad when the number is non-negative, ',' otherwise.
					for (int x = 0; x < padding_space; x++)
						paddedNumber[x] = (byte) c;
					for (int x = 0; x < buf.length; x++)
						paddedNumber[padding_space + x] = buf[x];
				}
				return paddedNumber;
			}
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
			{
				byte[] raw = DoubleBytes.toBytes(Equality.toDouble(value, charset, null));
				// Positive values get the sign bit set, negative values are inverted, so that keys sort bytewise
				if ((raw[0] & 0x80) == 0)
					raw[0] = (byte) (raw[0] | 0x80);
				else
				{
					for (int i = 0; i < raw.length; i++)
						raw[i] = (byte) (raw[i] ^ 0XFF);
				}
				return raw;
			}
			case Types.DATE:
				return DateBytes.toBytes(Equality.toDateValue(value, charset, null));
			case Types.TIME:
			case Types.TIMESTAMP:
				// Time and timestamp go through the same date encoding as DATE.
				return DateBytes.toBytes(Equality.toDateValue(value, charset, null));
		}
		// Any type not handled above fails here, reporting the value's class and the type code.
		throw SqlExceptions.create("Failed to transfer class " + value.getClass().getName() + ": " + value + " to byte[] because data type is " + type + ".", 139264);
	}
}
