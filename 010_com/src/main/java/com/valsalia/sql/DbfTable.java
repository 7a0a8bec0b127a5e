/*
 * Reads, writes and encodes the header block and keys of index tags held in positioned storage.
 * prepareScan, run by the constructor, loads the header into `data` and parses flag byte 14,
 * header type 15, block size 36, code page 494, null flag 502 and the expression strings after
 * offset 512. It then picks a bitmap or B-tree engine. When byte 14 has flagHigh, the file holds a
 * tag directory: openTables reads its keys as tag names and its records as header positions, and
 * gives each tag the directory as `parent`, so row-count and flush calls go through the
 * directory's buffer. writeTable and writeHeader build new files in the same layout, and
 * encodeValue turns values into key bytes for the engine.
 */
package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.DateUtil;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.Constants;
import com.dorlafen.global.LongList;
import com.dorlafen.global.ObjectListBase;
import com.dorlafen.global.ObjectUtil;
import com.dorlafen.global.StringCodec;
import com.valsalia.context.IndexContext;
import com.valsalia.format.DecimalEncoder;
import com.valsalia.format.Paradox;
import com.valsalia.sql.common.Money;
import com.valsalia.sql.common.ValueConverter;
import com.valsalia.storage.PositionedStorage;
import com.valsalia.storage.StorageConfig;
import com.valsalia.storage.VfsEntry;

import java.sql.SQLException;
import java.util.Date;

public class DbfTable extends ExpressionIndex
{
	/**
	 * Read from header offset 36. prepareScan resets it to 512 when it is zero or not a multiple
	 * of 512. payloadSize is blockSize - 12 and usableSize is blockSize - 24, so 1024 gives 1012
	 * and 1000.
	 */
	protected int blockSize;

	protected int payloadSize;

	protected int usableSize;

  /**
   * Bit masks tested against header byte 14. prepareScan keeps only the highest one set, and
   * flagHigh marks the tag directory.
   */
  protected static final short flagHigh = 1 << 7;

  protected static final short flagMid = 1 << 6;

  protected static final short flagLow = 1 << 5;

	/**
	 * The directory table this tag was listed in, or null for a top-level table; when set, row
	 * counts and the counter at offset 8 are taken from it.
	 */
	public ExpressionIndex parent = null;

	protected short typeFlags;

	/**
	 * Read at offset 494 unless typeFlags is flagLow; code 2 sets defaultValue to Boolean.TRUE,
	 * any other code takes its value from valueFor.
	 */
	public short codePage = 0;

	/**
	 * Either a byte[] or byte[][] translation table, Boolean.TRUE, or whatever valueFor returns;
	 * translateBytes and encodeValue branch on its runtime class.
	 */
	protected Object defaultValue;

	/**
	 * Bit 0x02 of byte 14; when true, encoded keys get a leading -128 byte, and null keys are left
	 * all zero.
	 */
	private boolean hasMemo;

	/**
	 * Byte 14 widened to int, so it is sign-extended; the masks used only test its low eight bits.
	 */
	protected int indexFlags = 0;

	/**
	 * Byte 15 of the header; 5 turns a plain type 1 tag into type 9, whose 0x08 bit selects the
	 * bitmap engine.
	 */
	protected int headerType = 0;

	// sentinel: the type code has not been computed yet
	private int cachedType = -80298029;

	private int[] indexCache = null;

	/**
	 * Pad and null bytes returned by getPadChar and getNullChar; they are set only by
	 * normalizeValues.
	 */
	protected byte bTrue;

	private byte bFalse;

	/**
	 * Set whenever `data` changes in memory; flushRows writes the whole header block and clears
	 * it.
	 */
	private boolean dirty = false;

	/**
	 * Mirror of the little-endian int at header offset 4; -1 means no cached value is left to hand
	 * out.
	 */
	private int nextRowId = 0;

	static final int UNSET = -1;

	/**
	 * Maps each listed type code to a fixed value; any code not listed yields 0.
	 */
	@Override
	public long getDataOffset(int type)
	{
		switch (type)
		{
		case 1:
		case 2:
		case 32:
		case 64:
		case 128:
		case 2048:
			return Integer.MAX_VALUE - 1;
		case 4:
		case 1024:
			return 0x40000000;
		case 8:
		case 16:
		case 256:
			return 999999999;
		case 512:
			return 1073741822;
		}
		return 0;
	}

	/**
	 * Gives 1 or 2 for the short codes, a large fixed value for 4 and 1024, and 1024 for any code
	 * not listed.
	 */
	@Override
	public int getKeyLength(int type)
	{
		switch (type)
		{
		case 4:
		case 1024:
			return 1073741823;
		case 1:
		case 2:
		case 32:
		case 64:
		case 128:
		case 512:
		case 2048:
			return 1;
		case 8:
		case 16:
		case 256:
			return 2;
		}
		return 1024;
	}

	@Override
	public final int getBlockSize()
	{
		return blockSize;
	}

	/**
	 * The code is derived once from the user data and cached until the object is rebuilt; an
	 * indexed integer tag (code 4) whose expression is RECNO() is reported as code 8.
	 */
	@Override
	public int getKeyType()
	{
		if (cachedType == -80298029)
		{
			cachedType = ValueConverter.getTypeCode(getUserData());
			if (cachedType == 4)
				if (isIndexed() && "RECNO()".equalsIgnoreCase(description))
					cachedType = 8;
		}
		return cachedType;
	}

	/**
	 * Filled on first use from collectTypes and reused by every later unindexed computeIndexBytes
	 * call.
	 */
	protected int[] getIndexCache()
	{
		if (indexCache == null)
			indexCache = collectTypes(this);
		return indexCache;
	}

	@Override
	protected byte getPadChar()
	{
		return bTrue;
	}

	@Override
	protected byte getNullChar()
	{
		return bFalse;
	}

	/**
	 * Recomputes the pad and null bytes for the current code page and key type. For type 2048 both
	 * become zero, and entry 32 of the translation table is cleared when it holds 0x11. The
	 * byte[][] case builds a new outer array, so the array defaultValue first pointed to is not
	 * altered.
	 */
	public void normalizeValues(int type)
	{
		bTrue = Paradox.mask(codePage, getKeyType(), true);
		bFalse = Paradox.mask(codePage, getKeyType(), false);
		if (type == 2048)
		{
			bTrue = bFalse = 0;
			if (defaultValue instanceof byte[])
			{
				byte[] array = (byte[]) defaultValue;
				if (array[32] == (byte) 0x11)
				{
					array = ArrayUtil.cloneBytes(array);
					array[32] = 0;
					defaultValue = array;
				}
			}
			else if (defaultValue instanceof byte[][])
			{
				byte[][] array = (byte[][]) defaultValue;
				if (array[32][0] == (byte) 0x11)
				{
					byte[][] newArray = new byte[array.length][];
					for (int i = 0; i < newArray.length; i++)
						newArray[i] = array[i];
					newArray[32] = ArrayUtil.cloneBytes(newArray[32]);
					newArray[32][0] = 0;
					defaultValue = newArray;
				}
			}
		}
	}

	@Override
	public synchronized long getRowCount() throws SQLException
	{
		// Only a top-level table owns the counter at offset 4; a tag asks its directory.
		if (parent == null)
		{
			int ret;
			// The cached count from header offset 4 is handed out once, then set to -1 and written
			// back so the header is saved as dirty. Later calls, and any call while locked, take
			// a new block at the end of the file.
			if (nextRowId == -1 || locked)
			{
				// allocateSpace is given one block and its result is returned as the position of
				// the new block.
				ret = allocateSpace(blockSize);
			}
			else
			{
				ret = nextRowId;
				nextRowId = -1;
				ByteUtil.writeIntLE(nextRowId, data, 4, 4);
				dirty = true;
			}
			return ret;
		}
		else
			return parent.getRowCount();
	}

	@Override
	public synchronized void setRowCount(int rows) throws SQLException
	{
		if (parent == null)
		{
			if (nextRowId != rows)
			{
				nextRowId = rows;
				ByteUtil.writeIntLE(nextRowId, data, 4, 4);
				dirty = true;
			}
		}
		else
			parent.setRowCount(rows);
	}

	/**
	 * Returns true when this table or its parent wrote its header. A write-locked flush first
	 * bumps the big-endian counter at offset 8 and stores just those 4 bytes, which lets
	 * needsFlush in other readers see a change.
	 */
	@Override
	public synchronized boolean flushRows(boolean writelock) throws SQLException
	{
		boolean dirty2 = false;
		if (parent != null)
			dirty2 = parent.flushRows(writelock);
		else
		{
			if (locked && writelock)
			{
				// Counter example: 5 stored at offset 8 becomes 6 in the buffer and in storage at
				// rowId + 8.
				ByteUtil.writeIntBE(ByteUtil.readIntBE(data, 8, 4) + 1, data, 8, 4);
				currentSegment().writeAt(rowId + 8, data, 8, 4);
			}
		}
		// A tag's own dirty header is still written here even after the parent flushed.
		if (dirty)
		{
			currentSegment().writeFully(rowId, data);
			dirty = false;
			return true;
		}
		return dirty2; // with parent
	}

	/**
	 * Remembers the counter at offset 8 from the directory's buffer (or its own), rereads the
	 * first 16 bytes from storage into that buffer, and reports whether the counter moved. The
	 * buffer is left refreshed either way.
	 */
	@Override
	protected boolean needsFlush() throws SQLException
	{
		ExpressionIndex table = parent != null ? parent : this;
		int numberOfRecords = ByteUtil.readIntBE(table.data, 8, 4);
		currentSegment().readAt(table.rowId, table.data, 0, 16);
		return numberOfRecords != ByteUtil.readIntBE(table.data, 8, 4);
	}

	@Override
	public void applyContext(IndexContext context) throws SQLException
	{
		((BTreeIndexNode) engine).attachContext(context);
	}

	/**
	 * The header is parsed at once, so every later call can rely on data, engine and the key type
	 * fields. A null name means a directory or single-tag header, whose description then becomes
	 * the user data.
	 */
	protected DbfTable(PositionedStorage[] files, int storeId, long rowId, ExpressionIndex parent, byte[] name, int fieldNo, StorageConfig config, String cachProgram)
			throws SQLException
	{
		super(files, storeId, rowId, name, fieldNo, config, cachProgram);
		this.parent = parent;
		prepareScan();
		if (name == null)
			setUserData((Object) description);
	}

	@Override
	public void prepareScan() throws SQLException
	{
		// The first 512 bytes hold the fixed fields; the expression area is read separately below.
		data = new byte[512];
		currentSegment().readFully(rowId, data);
		length = ByteUtil.readIntLE(data, 0, 4);
		nextRowId = ByteUtil.readIntLE(data, 4, 4);
		size = ByteUtil.readIntLE(data, 12, 2);
		indexFlags = data[14];
		// Example: the directory byte written by writeHeader is 0xE0, so type stays 1 and
		// typeFlags becomes flagHigh.
		if ((indexFlags & 0x04) != 0)
			setType(4);
		else if ((indexFlags & 0x01) != 0)
			setType(2);
		else
			setType(1);

		hasMemo = ((indexFlags & 0x02) != 0);
		if ((indexFlags & 0x80) != 0)
			typeFlags = flagHigh;
		else if ((indexFlags & 0x40) != 0)
			typeFlags = flagMid;
		else if ((indexFlags & flagLow) != 0)
			typeFlags = flagLow;
		// Zero at offset 4 in a top-level header is treated as no cached value.
		if ((parent == null) && (nextRowId == 0))
			nextRowId = -1;
		headerType = data[15];
		if (headerType == 5)
		{
			if (getType() == 1)
				setType(getType() | 0x08);
		}
		blockSize = ByteUtil.readIntLE(data, 36, 2);
		// A corrected size marks the header dirty, so the next flush writes the valid value back.
		if (blockSize == 0 || blockSize % 512 != 0)
		{
			blockSize = 512;
			dirty = true;
		}
		else
			dirty = false;
		payloadSize = blockSize - 12;
		usableSize = blockSize - 24;
		// The directory has fixed keys of `size` bytes, reported as code 12, and no expression
		// area is read for it.
		if ((typeFlags & flagHigh) != 0)
		{
			cachedType = 12;
			nullable = new boolean[] { false };
			positions = new int[] { size };
		}
		else
		{
			// Because typeFlags holds at most one mask, this reads the code page in every case
			// except typeFlags == flagLow.
			if ((typeFlags & flagLow) == 0 || ((typeFlags & flagMid) != 0))
			{
				codePage = Paradox.readCodePage(data, 494, filter);
				switch (codePage)
				{
				case 2:
					defaultValue = Boolean.TRUE;
					break;
				default:
					defaultValue = Paradox.valueFor(codePage);
				}
			}
			nullable = new boolean[] { (data[502] & 1) != 0 };
			positions = new int[] { size };
			// Both lengths count one trailing byte. Example: total 6 gives a 5-byte expression at
			// 512..516, and the extra name starts at 518.
			int more = ByteUtil.readIntLE(data, 506, 2), total = ByteUtil.readIntLE(data, 510, 2);
			// Grows the buffer to 1024 so the expression area from rowId + 512 sits after the
			// fixed fields.
			data = ArrayUtil.resize(data, 0, 512, 1024);
			currentSegment().readAt(rowId + 512, data, 512, 512);
			if (total > 1)
			{
				description = StringCodec.decode(data, 512, total - 1, filter);
				if (more > 1)
					name = StringCodec.decode(data, 512 + total, more - 1, filter);
			}
			parseIndexExpressions(filter, true);
		}

		// Bit 0x08 comes only from headerType 5 on a type 1 tag.
		if ((getType() & 0x08) != 0)
			engine = new BitmapIndexNode(this);
		else
			engine = new BTreeIndexNode(this);

	}

	/**
	 * Checks and encodes the expression and any extra expression into the buffer, marks it dirty,
	 * and writes it without bumping the offset 8 counter.
	 */
	@Override
	public void flush() throws SQLException
	{
		ColumnChecker.checkExpr(getUserData(), filter);
		if (getExtraData() != null)
			ColumnChecker.checkExpr(getExtraData(), filter);
		byte[] exprDbf = StringCodec.encode(getUserData().toString(), filter);
		byte[] moreDbf = (getExtraData() != null ? StringCodec.encode(getExtraData().toString(), filter) : null);
		if (exprDbf.length > 511)
			throw ErrorFactory.create("the length of " + getUserData() + " expression is over 511 bytes limitation.", 139264);
		// Both offsets 504 and 510 hold the expression length plus one. Example: a 20-byte
		// expression stores 21, which leaves at most 490 bytes for the extra one.
		int length2 = exprDbf.length + 1;
		ByteUtil.writeIntLE(length2, data, 510, 2);
		ByteUtil.writeIntLE(length2, data, 504, 2);
		ArrayUtil.copyBytes(exprDbf, data, 512);
		if (moreDbf != null)
		{
			if (moreDbf.length > 511 - length2)
				throw ErrorFactory.create("the length of " + getUserData() + " for " + getExtraData() + " expression is over 510 bytes limitation.", 139264);
			ArrayUtil.copyBytes(moreDbf, data, 512 + length2);
			ByteUtil.writeIntLE(moreDbf.length + 1, data, 506, 2);
		}
		else
			ByteUtil.writeIntLE(1, data, 506, 2);
		dirty = true;
		flushRows(false);
	}

	/**
	 * Reads the index entries stored in the file at the given position.
	 */
	public static ExpressionIndex[] openTables(PositionedStorage[] files, int id, short charset, StorageConfig config, String cachProgram) throws SQLException
	{
		// Byte 14 of the file decides whether position 0 holds a directory or a single tag.
		int flags = files[id].readByteAt(14L);
		if ((flags & DbfTable.flagHigh) != 0)
		{
			DbfTable expressions = new DbfTable(files, id, 0, null, null, 0, config, cachProgram);
			// The directory engine's records give each tag's header position and its keys give the
			// names, both in the same order; tags are numbered from 1.
			LongList records = expressions.engine.buildPacket();
			if (records != null && records.size() > 0)
			{
				ExpressionIndex[] values = new ExpressionIndex[records.size()];
				ObjectListBase objs = ((BTreeIndexNode) expressions.engine).collectKeys();
				for (int i = 0; i < values.length; i++)
				{
					byte[] buff = (byte[]) objs.getElement(i);
					buff = ArrayUtil.copyPadded(buff, 0, buff.length, (byte) 0);
					values[i] = new DbfTable(files, id, records.get(i), expressions, buff, i + 1, config, cachProgram);
				}
				return values;
			}
		}
		// An empty directory, or no directory, yields one tag at position 0: a DbfTable when bit
		// 0x40 or 0x20 is set, otherwise a PageFile using the given charset.
		ExpressionIndex[] values = new ExpressionIndex[1];
		if ((flags & DbfTable.flagMid) != 0 || (flags & DbfTable.flagLow) != 0)
			values[0] = new DbfTable(files, id, 0, null, null, 1, config, cachProgram);
		else
			values[0] = new PageFile(files, id, 0, null, 1, charset, config, cachProgram);
		return values;
	}

	/**
	 * Example: a 100-byte record gets 2048; anything over 128 gets 4096.
	 */
	protected static int bufferSizeFor(int recSize)
	{
		if (recSize <= 64)
			return 1024;
		else if (recSize <= 128)
			return 2048;
		else
			return 4096;
	}

	/**
	 * Builds a new multi-tag file: a directory at 0 whose 10-byte keys are tag names, then one
	 * header per column. With accept the buffer is 512; otherwise it is sized from the largest
	 * column size, never below 10.
	 */
	public final static void writeTable(boolean accept, PositionedStorage file, boolean hasMemo, ColumnInfo[] colDefs, StorageConfig config, String cachProgram) throws SQLException
	{
		ColumnInfo column = new ColumnInfo();
		column.size = 10;
		int bufferSize, maxRecSize;
		if (accept)
			bufferSize = 512;
		else
		{
			maxRecSize = column.size;
			for (int i = 0; i < colDefs.length; i++)
				if (maxRecSize < colDefs[i].size)
					maxRecSize = colDefs[i].size;
			bufferSize = DbfTable.bufferSizeFor(maxRecSize);
		}
		int blockSize = 1024;
		// For a 2048 buffer this yields 0 + 2048, so the block matches buffers over 1024; 512 and
		// 1024 leave it at 1024.
		if (blockSize % bufferSize != 0)
			blockSize = blockSize / bufferSize + bufferSize;
		writeHeader(accept, 0, file, blockSize, hasMemo, column, true, bufferSize, cachProgram);
		DbfTable table = new DbfTable(new PositionedStorage[]
		{ file }, 0, 0, null, null, 0, config, cachProgram);
		byte[][] recs = new byte[colDefs.length][column.size];
		int[] rowids = new int[colDefs.length];
		for (int i = 0; i < colDefs.length; i++)
		{
			byte[] nameBytes;
			int nameLen;
			nameBytes = ObjectUtil.toBytes(colDefs[i].getIndexName(cachProgram), cachProgram);
			// Names longer than 10 bytes are cut; shorter ones are zero-padded.
			nameLen = nameBytes.length <= column.size ? nameBytes.length : column.size;
			for (int j = 0; j < nameLen; j++)
				recs[i][j] = nameBytes[j];
			for (int j = nameLen; j < column.size; j++)
				recs[i][j] = 0;
			// Example, accept with blockSize 1024: tag 0 at 1536, tag 1 at 3072, and the header
			// field 0 of tag 0 holds 2560.
			rowids[i] = (blockSize + bufferSize) * (i + 1);
			int rowId = rowids[i] + blockSize;
			writeHeader(accept, rowids[i], file, rowId, hasMemo, colDefs[i], false, bufferSize, cachProgram);
		}
		// Entries go into the directory only after every tag header exists; flushPending then
		// writes them out.
		for (int i = 0; i < colDefs.length; i++)
			table.engine.skipBytes(recs[i], rowids[i]);
		table.engine.flushPending();
	}

	private static boolean hasMemoData(ColumnInfo column)
	{
		Column memo = ColumnInfo.getBlobIndex(column);
		return memo != null ? memo.isOrdered() : false;
	}

	/**
	 * Fills one header block and an empty root node, then stores both at fixNumbers. Offset 0
	 * holds `header`, offsets 4 and 8 start at zero, and offset 12 holds the key size. The key
	 * size is one larger when memo data is present and the column is not a DbfTable.
	 */
	public final static void writeHeader(boolean accept, long fixNumbers, PositionedStorage file, long header, boolean hasMemo, ColumnInfo column, boolean is, int bufferSize, String cachProgram)
			throws SQLException
	{
		byte[] table;
		boolean hasMemo2;
		int blockSize = 1024;
		if (blockSize % bufferSize != 0)
			blockSize = blockSize / bufferSize + bufferSize;
		table = new byte[blockSize];
		hasMemo2 = accept ? hasMemoData(column) : false;
		ByteUtil.writeLongLE(header, table, 0, 4);
		ByteUtil.writeIntLE(0, table, 4, 4);
		ByteUtil.writeIntLE(0, table, 8, 4);
		if (hasMemo2 && !(column instanceof DbfTable))
			ByteUtil.writeIntLE(column.size + (hasMemo2 ? 1 : 0), table, 12, 2);
		else
			ByteUtil.writeIntLE(column.size, table, 12, 2);
		// The directory gets flags 0xE0, type 1 and expression lengths of 1, meaning empty
		// strings.
		if (is) // header of the index list itself
		{
			table[14] = -32;
			table[15] = 1;
			if (!accept)
				ByteUtil.writeIntLE(bufferSize, table, 36, 2);
			table[504] = 1;
			table[506] = 1;
			table[510] = 1;
		}
		else
		{
			// Tag flags start at 0x20, add 0x40 when stored away from position 0, then 1 or 4 for
			// the type, 2 for memo data and 8 for an extra expression.
			table[14] = 32;
			if (fixNumbers != 0)
				table[14] |= 0x40;
			if (hasMemo || (column.getType() & 2) != 0)
				table[14] |= 1;
			else if ((column.getType() & 4) != 0)
				table[14] |= 4;
			if (hasMemo2)
				table[14] |= 2;
			if (column.getExtraData() != null)
				table[14] |= 8;

			table[15] = 2;
			if ((column.getType() & 8) != 0)
			{
				table[15] = 5;
			}
			if (!accept)
			{
				ByteUtil.writeIntLE(bufferSize, table, 36, 2);
			}
			// The code page is written only when a flag beyond 0x20 is set.
			if (table[14] != 32)
				ArrayUtil.copyInto(Paradox.encodeCodePage(column instanceof DbfTable ? ((DbfTable) column).codePage : 0), table, 494, 7);
			if (column.nullable[0])
				table[502] |= 0x01;
			byte[] exprBytes = StringCodec.encode(column.description, cachProgram);
			if (exprBytes.length > 511)
				throw ErrorFactory.create("the length of " + column.description + " expression is over 511 bytes limitation.", 139264);
			int exprLen = exprBytes.length + 1;
			ByteUtil.writeIntLE(exprLen, table, 510, 2);
			ByteUtil.writeIntLE(exprLen, table, 504, 2);
			ArrayUtil.copyBytes(exprBytes, table, 512);
			if (column.getExtraData() != null)
			{
				byte[] moreBytes = StringCodec.encode(column.name, cachProgram);
				if (moreBytes.length > 511 - exprLen)
					throw ErrorFactory.create("the length of " + column.description + " for " + column.name + " expression is over 510 bytes limitation.",
							139264);
				ArrayUtil.copyBytes(moreBytes, table, 512 + exprLen);
				ByteUtil.writeIntLE(moreBytes.length + 1, table, 506, 2);
			}
			else
				ByteUtil.writeIntLE(1, table, 506, 2);
		}
		// The root node has size bufferSize and -1 links; a bitmap node is used for type bit 8,
		// otherwise a B-tree node is used.
		byte[] data2 = new byte[bufferSize];
		if ((column.getType() & 8) != 0)
			BitmapIndexNode.writeNode(data2, 3, null, 0L, -1L, -1L);
		else
			BTreeIndexNode.initHeader(data2, 3, 0, bufferSize - 24, -1L, -1L, BTreeIndexNode.bitLength(column.size),
					3);
		file.writePair(fixNumbers, table, data2);
	}

	/** Fills the tag's B-tree from the sorted keys of an index build. */
	@Override
	public void load(com.valsalia.aggregate.IndexKeyWriter source) throws SQLException
	{
		((BTreeIndexNode) engine).bulkLoad(source);
	}

	@Override
	protected void buildIndex(VfsEntry fileKind, PositionedStorage file, SegmentedIndex[] indices, String cachProgram, BaseTable dataTable) throws SQLException
	{
		// A named first index triggers a full multi-tag rebuild; otherwise only one header is
		// rewritten at the index's own position.
		ExpressionIndex info = (ExpressionIndex) indices[0];
		file.seek(0L);
		if (info.getIndexName(dataTable.getCharset()) != null)
			writeTable(info.isIndexed(), file, false, indices, fileKind.getSource(), dataTable.getCharset());
		else
			writeHeader(info.isIndexed(), info.rowId, file, info.length, false, info, false, info.getBlockSize(), dataTable.getCharset());
	}

	@Override
	protected byte[] computeIndexBytes(int shift, Object value, int objectSize, String cachProgram) throws SQLException
	{
		// Indexed tags go through encodeValue and padding; others use encodeKey with the cached
		// type list.
		if (isIndexed())
		{
			byte[] bb = encodeValue(getType(), getKeyType(), value, shift, cachProgram, hasMemo, defaultValue, getPadChar());
			switch (getKeyType())
			{
			case -4:
			case -3:
			case -2:
			case -1:
			case 1:
			case 12:
				// Trailing zeros are kept only for a memo key whose first byte is zero, the null
				// marker. Boolean expressions are padded with spaces, others with the pad byte.
				if (!hasMemo || bb[0] != 0)
					bb = ArrayUtil.trimTrailing(bb, (byte) 0);
				if (ExpressionIndex.isBooleanExpr(getUserData()))
				{
					bb = padRight(bb, shift, (byte) 32);
				}
				else
				{
					bb = padRight(bb, shift, getPadChar());
				}
				break;
			}
			return bb;
		}
		else
			return encodeKey(getKeyType(), getIndexCache(), value, cachProgram);
	}

	/**
	 * For nullable byte-string keys where the pad and null bytes differ, trailing pad bytes become
	 * null bytes.
	 */
	protected byte[] padValue(byte[] val, boolean nullable)
			throws SQLException
	{
		if (nullable && getPadChar() != getNullChar() && val != null)
		{
			switch (getKeyType())
			{
			case -4:
			case -3:
			case -2:
			case -1:
			case 1:
			case 12:
				if (ExpressionIndex.isBooleanExpr(getUserData()))
					val = padRight(val, val.length, (byte) 32);
				else
					val = padBytes(val, val.length, getPadChar(), getNullChar());
				break;
			}
		}
		return val;
	}

	/**
	 * Copies at most shift bytes, fills the rest with fill2 when it is nonzero, then turns
	 * trailing fill bytes of the copied part into fill2. Example: "AB  ", shift 6, fill space,
	 * fill2 0 gives 41 42 00 00 00 00.
	 */
	protected final static byte[] padBytes(byte[] obj, int shift, byte fill, byte fill2)
	{
		byte[] buff = new byte[shift];
		int fillFrom = obj.length <= shift ? obj.length : shift;
		System.arraycopy(obj, 0, buff, 0, fillFrom);
		if (fill2 != 0)
			if (shift > fillFrom)
				ArrayUtil.fillRange(buff, fillFrom, shift - fillFrom, fill2);
		for (int i = fillFrom - 1; i >= 0; i--)
			if (fill != fill2)
			{
				if (buff[i] == fill)
					buff[i] = fill2;
				else
					break;
			}
		return buff;
	}

	private final static byte[] encodeValue(int type, int type2, Object value, int shift, String cachProgram, boolean hasMemo, Object defaultValue, byte fill)
			throws SQLException
	{
		// A null value gives shift zero bytes under memo. Without memo, byte-string codes fill
		// with the fill byte, or get a fixed 6-byte sequence when defaultValue is TRUE, and date
		// codes start with -128.
		if (value == null)
		{
			byte[] data = new byte[shift];
			if (!hasMemo)
				switch (type2)
				{
				case -4:
				case -3:
				case -2:
				case -1:
				case 1:
				case 12:
					if (defaultValue == Boolean.TRUE)
						data = new byte[] { 7, 2, 1, 1, 1, 1 };
					else
						ArrayUtil.fill(data, fill);
					break;
				case 91:
				case 92:
				case 93:
					data[0] = -128;
					break;
				}
			return data;
		}
		else
		{
			long l;
			switch (type2)
			{
			case 2:
			case 3:
			case 6:
			case 7:
			case 8:
				byte[] tmp = DecimalEncoder.encode(ObjectUtil.toBigDecimal(value, cachProgram, null));
				// A clear top bit is set; otherwise every byte is inverted.
				if ((tmp[0] & 0x80) == 0)
					tmp[0] |= 0x80;
				else
					for (int i = 0; i < tmp.length; i++)
						tmp[i] ^= 0xFF;
				if (hasMemo)
				{
					byte[] data = new byte[9];
					data[0] = -128;
					ArrayUtil.copyBytes(tmp, data, 1);
					return data;
				}
				return tmp;

			case 1112:
				if (value instanceof Money)
					l = ((Money) value).getValue();
				else
					l = ObjectUtil.toLong(value, cachProgram);
				// Sets the top bit for non-negatives and clears it for negatives, so unsigned
				// big-endian order follows signed order: -1 gives 0x7FFF…FF, below 0x8000…01 for
				// 1.
				if (l >= 0)
					l |= 0x8000000000000000L;
				else
					l = l & 0x7FFFFFFFFFFFFFFFL;
				// The -128 prefix sets non-null memo keys apart from null ones, which start with
				// 0.
				if (hasMemo)
				{
					byte[] data = new byte[9];
					data[0] = -128;
					ByteUtil.writeLongBE(l, data, 1, 8);
					return data;
				}
				else
					return ByteUtil.longToBytesBE(l);
			case -6:
			case -5:
			case 4:
			case 5:
				l = ObjectUtil.toInt(value, cachProgram);
				// Example: 1 becomes 0x80000001 and -1 becomes 0x7FFFFFFF.
				if (l >= 0)
					l |= 0x80000000;
				else
					l = l & 0x7FFFFFFF;
				if (hasMemo)
				{
					byte[] data = new byte[5];
					data[0] = -128;
					ByteUtil.writeIntBE((int) l, data, 1, 4);
					return data;
				}
				else
					return ByteUtil.intToBytesBE((int) l);
			case -4:
			case -3:
			case -2:
			case -1:
			case 1:
			case 12:
				byte[] data = ObjectUtil.toBytes(value, cachProgram);
				if (data == null)
					if (hasMemo)
						return new byte[1];
					else
						data = Constants.DEFAULT_BYTES;
				// Memo keys leave one byte for the prefix, and the result is cut to shift
				// afterwards.
				data = translateBytes(data, defaultValue, hasMemo ? shift - 1 : shift);
				if (hasMemo)
				{
					byte[] data2 = new byte[data.length + 1];
					data2[0] = -128;
					ArrayUtil.copyBytes(data, data2, 1);
					data = data2;
				}
				if (data.length > shift)
					data = ArrayUtil.copyRange(data, 0, shift);
				return data;
			case -7:
			case 16:
				data = new byte[shift];
				int from = 0;
				if (hasMemo)
					data[from++] = -128;
				// Type 8 stores 1 or leaves 0; other types store ASCII 'T' or 'F'.
				switch (type)
				{
				case 8:
					if (ObjectUtil.toBoolean(value, cachProgram))
						data[from] = 1;
					break;
				default:
					if (ObjectUtil.toBoolean(value, cachProgram))
						data[from] = 84;
					else
						data[from] = 70;
				}
				return data;
			case 91:
			case 92:
			case 93:
				l = DateUtil.toMillis((Date) ObjectUtil.toDate(value, cachProgram));
				// A zero millisecond value skips the day arithmetic; the day count is shifted left
				// 31 and added to a fixed base.
				if (l != 0)
				{
					if (type2 == 93)
					{
						// Example: noon gives time 43200, fraction 58240, last digit 0, so 5824; a
						// last digit of 8 or 9 rounds up.
						long time = (l % 86400000) / 1000;
						long fraction = time * 116480 / 86399;
						if ((fraction % 10) > 7L)
							fraction = fraction / 10 + 1;
						else
							fraction = fraction / 10;

						l = (l / 86400000 << 31) + (4702495534168932352L + (time * 24855 + fraction));
					}
					else
						l = (l / 86400000 << 31) + 4702495534168932352L;
				}
				// Non-negatives get the top bit; negatives are bit-inverted.
				if (l >= 0)
					l |= 0x8000000000000000L;
				else
					l = ~l;
				if (hasMemo)
				{
					data = new byte[9];
					data[0] = -128;
					ByteUtil.writeLongBE(l, data, 1, 8);
					return data;
				}
				else
					return ByteUtil.longToBytesBE(l);
			}
			throw ErrorFactory.create("Failed to transfer class " + value.getClass().getName() + ": " + value + " to byte[] because data type is " + type2 + ".",
					139264);
		}
	}

	/**
	 * With a byte[] table, each byte up to the last non-space is replaced in place, and trailing
	 * spaces are kept. With byte[][], a new array twice as long holds the first table bytes of
	 * every input byte, then the second ones.
	 */
	private static byte[] translateBytes(byte[] ansii, Object trans, int blank)
	{
		if (trans == null)
			return ansii;
		int j = ansii.length - 1;
		for (; j >= 0; j--)
			if (ansii[j] == 0x20)
				continue;
			else
				break;
		if (trans instanceof byte[])
		{
			byte bTrans[] = (byte[]) trans;
			for (; j >= 0; j--)
				ansii[j] = bTrans[ansii[j] & 0xFF];
			return ansii;
		}
		else if (trans instanceof byte[][])
		{
			byte[][] bTrans = (byte[][]) trans;
			byte[] unicode = new byte[ansii.length << 1];
			int offset = 0;
			for (int i = 0; i < ansii.length; i++)
				unicode[offset++] = bTrans[ansii[i] & 0xFF][0];
			for (int i = 0; i < ansii.length; i++)
				unicode[offset++] = bTrans[ansii[i] & 0xFF][1];
			return unicode;
		}
		else
			return FallbackTranslator.translate(ansii, blank);
	}

	/**
	 * Reverses the mapping: for a byte[] table each byte becomes the first index whose entry
	 * matches, or 0 when none does, and trailing zeros are trimmed.
	 */
	protected static byte[] mapBytes(byte[] obj, Object trans)
	{
		if (trans == null)
			return ArrayUtil.trimTrailing(obj, (byte) 0);
		if (trans instanceof byte[])
		{
			byte bTrans[] = (byte[]) trans;
			byte[] ansii = new byte[obj.length];
			for (int i = 0; i < obj.length; i++)
				for (int j = 0; j < bTrans.length; j++)
					if (obj[i] == bTrans[j])
					{
						ansii[i] = (byte) j;
						break;
					}
			return ArrayUtil.trimTrailing(ansii, (byte) 0);
		}
		else if (trans instanceof byte[][])
		{
			byte[][] bTrans = (byte[][]) trans;
			byte[] unicode = new byte[obj.length << 1];
			int offset = 0;
			for (int i = 0; i < obj.length; i++)
				unicode[offset++] = bTrans[obj[i] & 0xFF][0];
			for (int i = 0; i < obj.length; i++)
				unicode[offset++] = bTrans[obj[i] & 0xFF][1];
			return ArrayUtil.trimTrailing(unicode, (byte) 0);
		}
		else
			return FallbackTranslator.untranslate(obj);
	}
}
