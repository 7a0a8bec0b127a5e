/*
 * Reads and writes a multi-tag index file made of 512-byte blocks: a root object parses the file
 * header and tag table, and each tag gets a child object that reads its own two-block header and
 * builds a BTreeNode. open builds the root first and then one child per tag, because a child
 * copies nodeSize and nodeEntries from its parent before loading. Children send block allocation,
 * block release and flushes to the root, which owns the free-block state in its header.
 * writeHeader and writeIndexHeader lay out a new file, and toBytes with encodeDouble turns column
 * values into key bytes that compare orders.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.Clock;
import com.dorlafen.global.Equality;
import com.dorlafen.global.SqlExceptions;
import com.valsalia.b.BinaryOps;
import com.valsalia.b.DateParts;
import com.valsalia.c.DataFile;
import com.valsalia.c.Session;
import com.valsalia.c.TableFile;
import com.valsalia.aggregate.Handle;
import com.valsalia.aggregate.Wrapper;
import com.valsalia.sql.AbstractTable;
import com.valsalia.sql.IndexDef;
import com.valsalia.sql.IndexImpl;
import com.valsalia.sql.IndexTag;
import com.valsalia.sql.common.TypeMapping;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.util.Date;

class DbfTable extends IndexImpl {

	/**
	 * firstPos and lastPos mirror header bytes 248 and 252, which setFirstPos and setLastPos keep
	 * in step and mark dirty.
	 */
	protected long firstPos, lastPos;
	protected int nodeSize, fileType;
	protected int nodeIndex = 0, childCount = 0;
	protected DbfTable parentTable = null;
	protected short collationType;// 排序规则

	/**
	 * Splits the codes into the same two groups that getFieldWidth uses, with 0 for any other
	 * code.
	 */
	@Override
	public long getNullMask(int columnType) {
		switch (columnType) {
		case 1:
		case 2:
		case 8:
		case 16:
		case 32:
		case 64:
		case 128:
		case 256:
		case 512:
		case 2048:
			return 4026531838L;
		case 4:
		case 1024:
			return 0x40000000L;
		default:
			return 0;
		}
	}

	/**
	 * Uses the same grouping as getNullMask; any unlisted code gets the default width.
	 */
	@Override
	public int getFieldWidth(int columnType) {
		switch (columnType) {
		case 1:
		case 2:
		case 8:
		case 16:
		case 32:
		case 64:
		case 128:
		case 256:
		case 512:
		case 2048:
			return 1;
		case 4:
		case 1024:
			return 1073741823;
		default:
			return 256 * 4;
		}
	}

	/**
	 * columnType keeps its initial value unless loadHeader finds a known type letter in header
	 * byte 9.
	 */
	private int recordCount, columnType = -80298029;
	private byte[][] nodeData;
	private int[] nodeOffsets;
	private int nodeEntries;
	private boolean dirty = false;
	/**
	 * freeHead and recordNo exist only on the root and sit at header bytes 32 and 36; recordNo is
	 * a single slot that holds one released block, with 0 meaning empty.
	 */
	private int freeHead;
	static final int FLAG_NONE = 0;
	private int recordNo = 0;

	/**
	 * Children change the count by nodeEntries each time a block is allocated or released and
	 * write it to header bytes 4 to 7.
	 */
	private void adjustRecordCount(int count) {
		recordCount += count;
		ByteCodec.putInt(recordCount, header, 4, 4);
		dirty = true;
	}

	protected void setFirstPos(long firstPos) {
		this.firstPos = firstPos;
		ByteCodec.putLong(this.firstPos, header, 248, 4);
		dirty = true;
	}

	protected void setLastPos(long lastPos) {
		this.lastPos = lastPos;
		ByteCodec.putLong(this.lastPos, header, 252, 4);
		dirty = true;
	}

	protected void setNodeOffset(long nodeOffset) {
		this.nodeOffset = nodeOffset;
		// the header keeps the offset in node units
		ByteCodec.putLong(this.nodeOffset / this.nodeSize, header, 0, 4);
		dirty = true;
	}

	/**
	 * Bytes per block, for example 512 × 2 = 1024 when the file header sets the multiplier to 2.
	 */
	@Override
	public int getDataSize() {
		return nodeSize * nodeEntries;
	}

	/**
	 * A child must copy nodeSize and nodeEntries from the parent before loadHeader, because its
	 * branch sizes the header buffer and the BTreeNode from them.
	 */
	protected DbfTable(DataFile[] columns,int field,int row, DbfTable parent, byte[] header, int fileNo,
			Session handle, String alias, short collationType) throws SQLException {
		super(columns,field, row, header, fileNo, handle, alias);
		if (collationType == 0 && encoding != null) {
			collationType = DBFTable.codePageIdOf(encoding);
		}
		this.collationType = collationType;
		if (parent != null) {
			this.parentTable = parent;
			nodeSize = parent.nodeSize;
			nodeEntries = parent.nodeEntries;
		}
		loadHeader();
	}

	@Override
	public int compare(byte[] key0, int off0, int len0, byte[] key1) {
		switch (getType()) {
		case 91:
			return BinaryOps.compare(key0, off0, len0, key1, 0, key1.length);
		case 2:
			return compareChinese(key0, off0, key1, 0);
		}
		return Collation.compare(collationType, key0, off0, len0, key1, 0, key1.length);
	}

	// the high bit of the second byte marks a negative number: those sort first and in reverse order
	private static final int compareChinese(byte[] key0, int off0, byte[] key1, int off1) {
		if ((key0[off0 + 1] & 128) == 0 && (key1[off1 + 1] & 128) == 0) {
			return key0[off0] == key1[off1] ? ArrayUtil.compareRange(key0, off0 + 2, 10, key1, off1 + 2, 10) : (key0[off0] < key1[off1] ? -1
					: 1);
		}
		if ((key0[off0 + 1] & 128) == (key1[off1 + 1] & 128)) {
			return key0[off0] == key1[off1] ? -ArrayUtil.compareRange(key0, off0 + 2, 10, key1, off1 + 2, 10) : (key0[off0] < key1[off1] ? 1
					: -1);
		}
		return (key0[off0 + 1] & 128) != 0 ? -1 : 1;
	}

	/**
	 * The root branch reads the file header and tag table; the child branch reads the tag's own
	 * header at baseOffset.
	 */
	@Override
	public void loadHeader() throws SQLException {
		if (parentTable == null) {
			byte[] buff = new byte[512];
			file().read(baseOffset, buff);
			header = ArrayUtil.subArray(buff, 0, 512);
			fileType = buff[0];
			nodeSize = 512;
			nodeEntries = ByteCodec.getInt(buff, 20, 2);
			int BS = ByteCodec.getInt(buff, 22, 2);

			// Bytes 20-21 hold the block multiplier and bytes 22-23 the block size, so the file is
			// rejected unless size = multiplier × 512, for example 2 and 1024.
			if (nodeEntries * 512 != BS) {
				throw SqlExceptions.create("Invalid node size: " + BS, 139264);
			}
			// Byte 26 gives the size of a tag entry and byte 28 the number of tags, and the buffer
			// grows if one block can't hold them all.
			int nodeHeaderSize = ByteCodec.getUnsigned(buff, 26, 1);
			int initFree = ByteCodec.getUnsigned(buff, 28, 1);
			freeHead = ByteCodec.getInt(buff, 32, 4);
			recordNo = ByteCodec.getInt(header, 36, 4);
			if (buff.length < nodeHeaderSize * initFree)
				buff = new byte[nodeHeaderSize * initFree];
			// the tag table follows the file header
			file().read(baseOffset + (fileType == 3 ? 555 : 544), buff);
			int jump = 0;
			nodeData = new byte[initFree][];
			nodeOffsets = new int[initFree];
			// Each entry starts with a 4-byte block number, which is turned into a byte offset,
			// followed by the name, trimmed of zero padding.
			for (int i = 0; i < nodeData.length; i++) {
				int position = ByteCodec.getInt(buff, jump, 4);
				nodeOffsets[i] = position * nodeSize;
				nodeData[i] = ArrayUtil.trimmedCopy(buff, jump + 4, fileType == 3 ? 33 : 11, (byte) 0);
				jump += nodeHeaderSize;
			}
		} else {
			// Two blocks hold the tag header, with the expression at byte 24 and the filter at
			// byte 762; the stored offset is in blocks and is turned back into bytes.
			header = new byte[nodeSize * 2];
			file().read(baseOffset, header);
			nodeOffset = ByteCodec.getInt(header, 0, 4) * nodeSize;
			recordCount = ByteCodec.getInt(header, 4, 4);
			// Bit 0x40 of byte 8, or a nonzero byte 23, selects key type 2; writeIndexHeader sets
			// both for binary indexes or flag 2.
			if ((header[8] & 64) != 0)
				 {
				setKeyType(2);
			} else {
				setKeyType(1);
			}
			// Turns the ASCII type letter that writeIndexHeader stores (+, I, @, C, D, N) into a
			// type code; 'N' keys then compare with compareChinese.
			switch (header[9]) {
			case 43:
			case 73:
				columnType = 4;
				break;
			case 64:
				columnType = 93;
				break;
			case 67:
				columnType = 12;
				break;
			case 68:
				columnType = 91;
				break;
			case 78:
				columnType = 2;
				break;
			}
			// Bytes 12-13 give the key width, bytes 14-15 the count written as keys per block and
			// bytes 18-19 the value written as the key size.
			this.recordLength = ByteCodec.getInt(header, 12, 2);
			childCount = ByteCodec.getInt(header, 14, 2);
			nodeIndex = ByteCodec.getInt(header, 18, 2);
			if (getKeyType() != 2 && header[23] != 0) {
				setKeyType(2);
			}
			// The expression is read up to the first zero byte before byte 244, and the filter is
			// read only when byte 245 is 1.
			int i = 24;
			for (; i < 244; i++)
				if (header[i] == 0)
					break;
			if (i > 24)
				this.expression = com.dorlafen.global.CharsetCodec.decode(header, 24, i - 24, encoding);
			if (header[245] == 1) {
				i = 762;
				for (; i < 1024; i++)
					if (header[i] == 0)
						break;
				if (i > 762)
					this.filterExpression = com.dorlafen.global.CharsetCodec.decode(header, 762, i - 762, encoding);
			}
			firstPos = ByteCodec.getInt(header, 248, 4);
			lastPos = ByteCodec.getInt(header, 252, 4);
			descending = new boolean[] { (header[8] & 8) != 0 };
			fieldLengths = new int[] { recordLength };
			setCharset(encoding, false);
			rootNode = new BTreeNode(this, nodeEntries, nodeSize);
		}
	}

	/**
	 * Writes the file header in block 0 and the tag table in block 1 and, for each index, calls
	 * writeIndexHeader to write a two-block header and an empty key block.
	 */
	protected static final void writeHeader(final boolean isDatabase,
			final DataFile file, final String name, final boolean isBinary,
			final IndexDef[] indexes, short characterset, boolean success,
			String charset) throws SQLException {
		byte[] head = new byte[512];
		head[0] = (byte) 002;
		Date v = new Date(Clock.currentTimeMillis());
		ByteCodec.writeNumber(DateParts.getYear(v) % 100 + 100, head, 1, 1);
		ByteCodec.writeNumber(DateParts.getMonth(v), head, 2, 1);
		ByteCodec.writeNumber(DateParts.getDay(v), head, 3, 1);
		ArrayUtil.copy(com.dorlafen.global.CharsetCodec.encode(name, charset), head, 4, 8);
		final int BS = 512;
		int BS8 = 0;
		for (int i = 0; i < indexes.length; i++) {
			if (BS8 < indexes[i].recordLength)
				BS8 = indexes[i].recordLength;
		}
		// Picks the block multiplier from the longest key: up to 32 gives 1, up to 64 gives 2, up
		// to 100 gives 4, anything longer gives 8.
		int BS1 = BS8 > 32 ? (BS8 > 64 ? (BS8 > 100 ? 8 : 4) : 2) : 1;
		ByteCodec.putInt(BS1, head, 20, 2);
		ByteCodec.putInt(BS * BS1, head, 22, 2);
		head[24] = isDatabase ? (byte) 1 : (byte) 0;
		head[25] = (byte) 0x30;
		final int indexCount = indexes.length;
		ByteCodec.writeNumber(32, head, 26, 1);
		ByteCodec.writeNumber(indexCount, head, 28, 1);
		head[30] = (byte) (indexCount + 1);
		head[31] = (byte) characterset;
		// The first free block comes after the four header blocks and, for each index, two header
		// blocks plus one key block; for example, 3 indexes with multiplier 1 give 4 + 3 × 3 = 13.
		ByteCodec.putInt(4 + indexCount * (2 + BS1), head, 32, 4);
		head[44] = head[1];
		head[45] = head[2];
		head[46] = head[3];
		int headSize = 0;
		file.write(headSize, head);
		ArrayUtil.clear(head);
		head[17] = 1;
		// Tag entries start 32 bytes into the second block, which is byte 544, the place where
		// loadHeader reads them; a new block is written when 512 bytes fill up.
		int coffset = 32;
		int LO = 4;
		int koffset = LO + indexes.length * 2;
		// one 32 byte tag entry per index
		for (int i = 0; i < indexes.length; i++) {
			if (coffset >= head.length) {
				headSize += head.length;
				file.write(headSize, head);
				ArrayUtil.clear(head);
				coffset = 0;
			}

			ByteCodec.putInt(LO, head, coffset, 4);
			ArrayUtil.copy(Equality.toBytes(indexes[i].getName(charset), charset), head, coffset + 4, 11);
			
			// A column that unwraps to an IndexCursor sets flag 0x10 in the entry, and only such a
			// column can become '+' or '@'.
			int type=TypeMapping.sqlTypeOf(indexes[i].getColumn());
			IndexCursor sf=null;
			if(indexes[i].getColumn() instanceof Wrapper 
					&& ( (Wrapper) indexes[i].getColumn() ).unwrap() instanceof IndexCursor){
				sf = (IndexCursor)((Wrapper) indexes[i].getColumn()).unwrap();
				head[coffset + 15] = 0x10;
			}
			
			
			head[coffset + 19] = 0x02;
			int width = 10;
			byte datatype = 'C';
			switch (type) {
			case -6:
			case 4:
			case 5:
				if (success) {
					datatype = 'I';
					if (sf != null && sf.isAutoIncrement()) {
						datatype = '+';
					}
					width = 4;
					break;
				}
				// without the extended header integers are stored as numbers
			case -5:
			case 2:
			case 3:
			case 6:
			case 7:
			case 8:
			case 1112:
				datatype = 'N';
				width = 12;
				break;
			case -4:
			case -3:
			case -2:
			case -1:
			case 1:
			case 12:
				datatype = 'C';
				width = indexes[i].recordLength;
				break;
			case 92:
			case 93:
				if (success && sf != null) {
					datatype = '@';
					width = 8;
					break;
				}
				// otherwise stored as a date
			case 91:
				datatype = 'D';
				width = 8;
				break;
			default:
				break;
			}
			
			head[coffset + 20] = datatype;
			coffset += 32;

			writeIndexHeader(file, LO, koffset, BS1, BS, isBinary, indexes, i, datatype,
					width, characterset, charset);
			// Index headers sit at blocks 4, 6, 8 and so on, and key blocks follow them, one block
			// multiplier apart.
			LO += 2;
			koffset += BS1;
		}
		headSize += head.length;
		file.write(headSize, head);
		ArrayUtil.clear(head);
		// When the tags fit in one block, this writes zero blocks at bytes 1024 and 1536, which
		// fills the file up to block 4, where the first index header goes.
		while (headSize <= BS * 2) {
			headSize += BS;
			file.write(headSize, head);
		}
	}

	/**
	 * Keys never exceed 100 bytes, and the expression must fit in 220 bytes and the filter in 262,
	 * or an exception is thrown before anything is written.
	 */
	private static final void writeIndexHeader(final DataFile file,
			int entrance, final int keyPOS, final int BS1, final int BS,
			final boolean isBinary, IndexDef[] indexNames, final int idx,
			final byte dataType,  int width, final short characterset,
			final String charset) throws SQLException {
		IndexDef primaryKey = indexNames[idx];
		byte[] head = new byte[BS * 2];
		ByteCodec.putInt(keyPOS, head, 0, 4);
		ByteCodec.putInt(2, head, 4, 4);
		head[8] |= 0x10;
		if (isBinary || (primaryKey.flags() & 2) != 0)
			head[8] |= 0x40;
		else if ((primaryKey.flags() & 4) != 0)
			throw SqlExceptions.create("MDX index files can't support PRIMARY KEY",
					270337);
		if (primaryKey.descending[0])
			head[8] |= 0x08;
		head[9] |= dataType;
		head[11] = (byte) characterset;
		if (width > 100)
			width = 100;
		ByteCodec.putInt(width, head, 12, 2);
		// key size rounded up to a multiple of 4, plus 4 bytes
		int keySize = width / 4 * 4;
		if (keySize != width)
			keySize += 4;
		keySize += 4;
		ByteCodec.putInt((BS * BS1 - 8 - 4) / keySize, head, 14, 2);
		ByteCodec.putInt(keySize, head, 18, 2);
		head[20] = 0x04;
		if (isBinary || (primaryKey.flags() & 2) != 0) {
			head[23] |= 0x40;
		} else if ((primaryKey.flags() & 4) != 0)
			throw SqlExceptions.create("MDX and NDX index files can't support PRIMARY KEY",
					270337);
		byte[] exprBytes = com.dorlafen.global.CharsetCodec.encode(primaryKey.expression, charset);
		if (exprBytes.length > 220)
			throw SqlExceptions.create("the length of " + primaryKey.expression
					+ " expression is over 220 bytes limitation.", 139264);
		ArrayUtil.copyAt(exprBytes, head, 24);
		if (primaryKey.hasFilter() != null) {
			exprBytes = com.dorlafen.global.CharsetCodec.encode(primaryKey.filterExpression, charset);
			if (exprBytes.length > 262)
				throw SqlExceptions.create("the length of " + primaryKey.expression + " for "
						+ primaryKey.filterExpression
						+ " expression is over 262 bytes limitation.", 139264);
			head[245] = 1;
			ArrayUtil.copyAt(exprBytes, head, 762);
		}
		head[246] = 1;
		head[480] = 1;
		// The first and last key positions both start at the one empty key block.
		ByteCodec.putInt(keyPOS, head, 248, 4);
		ByteCodec.putInt(keyPOS, head, 252, 4);
		Date v = new Date(Clock.currentTimeMillis());
		ByteCodec.writeNumber(DateParts.getYear(v) % 100 + 100, head, 257, 1);
		ByteCodec.writeNumber(DateParts.getMonth(v), head, 258, 1);
		ByteCodec.writeNumber(DateParts.getDay(v), head, 259, 1);
		file.write(entrance * BS, head);
		// The key block is BS × BS1 bytes, so the cleared two-block buffer can be reused only when
		// the multiplier is 2.
		if (BS1 == 2) {
			ArrayUtil.clear(head);
		} else {
			head = new byte[BS * BS1];
		}
		file.write(keyPOS * BS, head);
	}

	/**
	 * Empties the file first, and marks it as the table's own index when the name matches the
	 * table name, ignoring case.
	 */
	@Override
	protected void writeTableHeader(TableFile table, DataFile file, IndexTag[] fieldset, String name, AbstractTable src) throws SQLException {
		file.setLength(0L);
		writeHeader(table.getName().equalsIgnoreCase(name), file, name, false, fieldset, ((DBFTable) src).codePageId, ((DBFTable)src).extendedHeader,encoding);
	}

	/**
	 * Replaces the expression bytes, and the filter bytes only when there is a filter, then
	 * flushes so that the dirty header reaches the file at once.
	 */
	@Override
	public void writeExpressions() throws SQLException {
		byte[] expr = com.dorlafen.global.CharsetCodec.encode(getExpression().toString(), encoding);
		byte[] cond = getFilter() == null ? null : com.dorlafen.global.CharsetCodec.encode(getFilter().toString(), encoding);
		java.util.Arrays.fill(header, 24, 244, (byte) 0);
		ArrayUtil.copy(expr, header, 24, expr.length);
		if (cond != null) {
			java.util.Arrays.fill(header, 762, 1024, (byte) 0);
			ArrayUtil.copy(cond, header, 762, cond.length);
		}
		dirty = true;
		flush(false);
	}

	@Override
	public int getType() {
		return columnType;
	}

	/**
	 * Each child gets the block offset and name bytes of its tag and the file number i + 1, and
	 * the root is not part of the result.
	 */
	protected static IndexImpl[] open(DataFile[] columns,int field, Session handle, String alias,
			short collationType) throws SQLException {
		DbfTable root = new DbfTable(columns,field, 0, null, null, 0, handle, alias,
				collationType);
		IndexImpl[] result = new IndexImpl[root.nodeOffsets.length];
		for (int i = 0; i < root.nodeOffsets.length; i++) {
			result[i] = new DbfTable(columns, field,root.nodeOffsets[i], root, root.nodeData[i], i + 1,
					handle, alias, collationType);
		}
		return result;
	}

	/**
	 * The root takes the released block in recordNo when there is one and the table isn't locked;
	 * otherwise it calls allocateBlock and moves freeHead past the new block.
	 */
	@Override
	public synchronized long allocateRecord() throws SQLException {
		if (parentTable == null) {
			int pos;
			if (recordNo == 0 || locked) {
				pos = allocateBlock(nodeSize);
				freeHead = pos / nodeSize + nodeEntries;
				ByteCodec.putInt(freeHead, header, 32, 4);
				dirty = true;
				return pos;
			} else {
				// reuse the released block
				pos = recordNo;
				recordNo = 0;
				ByteCodec.putInt(recordNo, header, 36, 4);
				dirty = true;
				return pos;
			}
		} else {
			adjustRecordCount(nodeEntries);
			return parentTable.allocateRecord();
		}
	}

	/**
	 * On the root this fills the single release slot; a child first lowers its count and then
	 * passes the block to the root.
	 */
	@Override
	public synchronized void setRecordNo(int recordNo) throws SQLException {
		if (parentTable == null) {
			if (this.recordNo != recordNo) {
				this.recordNo = recordNo;
				ByteCodec.putInt(this.recordNo, header, 36, 4);
				dirty = true;
			}
		} else {
			adjustRecordCount(-nodeEntries);
			parentTable.setRecordNo(recordNo);
		}
	}

	/**
	 * A child flushes its root first; a locked, synchronous flush then raises header byte 20 and
	 * writes only that byte, which checkModified compares.
	 */
	@Override
	public synchronized boolean flush(boolean synchron) throws SQLException {
		boolean increasedCommitCount = false;
		if (parentTable != null) {
			increasedCommitCount = parentTable.flush(synchron);
			if (locked && synchron) {
				header[20]++;
				file().writeBytes(baseOffset + 20L, header, 20,1);
			}
		}
		if (dirty) {
			file().write(baseOffset, header);
			dirty = false;
			return true;
		} else
			return increasedCommitCount;
	}

	/**
	 * Reads the first 24 bytes again and reports a change when byte 20, the counter that flush
	 * raises, differs from the copy in memory.
	 */
	@Override
	protected boolean checkModified() throws SQLException {
		IndexImpl table = this;
		byte count2 = table.header[20];
		file().readBytes(baseOffset, table.header, 0, 24);// refresh the new header
		return count2 != table.header[20];
	}

	@Override
	public void bindHandle(Handle handle) throws SQLException {
	}
	
	@Override
	protected byte[] toBytes(int len, Object value, int flags, String encoding)
			throws SQLException {
		int type = getType();
		// A null value gives a blank of len bytes; numeric blanks begin with '4' and 1, the same
		// first two bytes that encodeDouble(0) gives (0 + 0x34, then k = 0 so 1).
		if (value == null) {
			byte[] blank = new byte[len];
			switch (type) {
			default:
				break;
			case -4:
			case -3:
			case -2:
			case -1:
			case 1:
			case 12:
				for (int i = 0; i < len; i++)
					blank[i] = ' ';
				break;
			case -7:
			case 16:
				blank[0] = 'F';
				break;
			case 2:
			case 3:
			case 6:
			case 7:
			case 8:
			case 1112:
				blank[0] = '4';
				blank[1] = (byte) 1;
			}
			return blank;
		}
		switch (type) {
		default:
			throw SqlExceptions.create("Failed to transfer class "
					+ value.getClass().getName() + ": " + value
					+ " to byte[] because data type is " + type + ".",
					139264);
		case 91:
		case 92:
			byte[] buff = BinaryOps.toBytes(DateParts.toDayNumber(Equality.toDate(value, encoding,
					null)));
			// stored with the byte order reversed
			byte[] destinationBuff=new byte[buff.length];
			for(int i=0;i<buff.length;i++){
				destinationBuff[i]=buff[buff.length-1-i];
			}
			
			return destinationBuff;
			
		case -6:
		case -5:
		case 4:
		case 5:
			buff = new byte[len];
			// For example, 5 becomes 0x80000005 and −1 becomes 0x7FFFFFFF, so negatives come first
			// when compared as unsigned bytes.
			int number = Equality.toInt(value, encoding);
			// flip the sign bit so that the bytes sort in numeric order
			number = number >= 0 ? number | 0x80000000
					: number & 0x7fffffff;
			ByteCodec.writeNumber(number, buff, 0, len);
			return buff;
			
		case 2:
		case 3:
		case 6:
		case 7:
		case 8:
		case 1112:
			return encodeDouble(Equality.toDouble(value, encoding, null));
			
		case -7:
		case 16:
			buff=new byte[1];
			buff[0]=Equality.toBoolean(value, encoding)?(byte)'T':(byte)'F';
			return buff;

		case -4:
		case -3:
		case -2:
		case -1:
		case 1:
		case 12:
			// Values of the exact length are kept; others are padded with spaces, or padded or cut
			// to len when the expression isn't a char type.
			buff = Equality.toBytes(value, encoding);
			if (buff.length == len) {
				return buff;
			} else if (IndexImpl.isCharType(getExpression())) {
				return padRight(buff,len, (byte)32);
			} else {
				return padOrTruncate(buff,len, (byte)32);
			}
		case 93:
			return DBFTable.encodeDate(Equality.toTimestamp(value, encoding, null));
			
		}
	}
	/**
	 * Gives 12 bytes, which compareChinese reads as exponent byte 0, sign bit in byte 1 and 10
	 * bytes of packed digits; for example 12.5 gives digits 1,2,5, power 2, byte 0 = 0x36 and byte
	 * 1 = 41.
	 */
	private static byte[] encodeDouble(double doubleValue) {
		boolean negative = doubleValue < 0;
		if (negative)
			doubleValue = -doubleValue;
		double fraction = doubleValue % 1;
					
		// integer digits end at index 1023, fraction digits start at index 1024
		byte[] digits = new byte[2112];
		int i = 0, PI = 1024 - 1;
		// Exact digits past the long range; NaN and infinity (doubleValue - fraction is NaN) still give none.
		for (BigInteger n = Double.isNaN(doubleValue - fraction) ? BigInteger.ZERO : new BigDecimal(doubleValue - fraction).toBigInteger(); n.signum() != 0 && PI >= 0; n = n.divide(BigInteger.TEN), PI--)
				digits[PI] = (byte) n.mod(BigInteger.TEN).intValue();
		// Fraction digits come from repeated times-ten steps, so 0.5 gives 5 at index 1024 and
		// stops when nothing is left.
		for (i = 1024; fraction > 0 && i < digits.length; i++) {
			fraction = fraction * 10;
			digits[i] = (byte) fraction;
			if (digits[i] >= 1) {
				fraction -= digits[i];
			}
		}
		// i becomes the first nonzero digit, and power counts the digits before index 1024; zero
		// gives i = 0 and power = 0.
		for (i = 0; i < digits.length && digits[i] == 0; i++);
		
		int power=0;
		if (i == digits.length) {
			i = power = 0;
		}else{
			power=1024-i;
		}
		// Rounds on the 21st significant digit; a carry out of the first digit moves the start one
		// place left and raises the power.
		if (digits[i + 10 * 2 + 0] >= 5) {
			int j = 19;
			while (true) {
				digits[i + j] = (byte) (digits[i + j] + 1);
				if (digits[i + j] >= 10) {
					digits[i + j] = 0;
					if (j-- >= 0) {
						continue;
					}
				}
				if (j < 0) {
					i--;
					power++;
				}
				break;
			}
		}
		// 20 digits packed two per byte after the exponent and length bytes
		byte[] data = new byte[12];
		for (int j = 0; j < 10 * 2; j += 2)
			data[2 + j / 2] = (byte) ((digits[i + j] << 4) + digits[i + j + 1]);
		data[0] = (byte) (power + 0x34);
		// k counts the significant digits in the packed bytes, leaving out a trailing zero nibble:
		// for 12.5 the bytes 0x12 0x50 give k = 3.
		int k=0;
		byte LS=0;
		for(int j=9;j>=0;j--){
			if(data[2+j]==0)continue;
			k=(j+1)*2;
			if((data[2+j]&0x0f)==0){
				k--;
			}
			break;
		}
		// Values with up to 5 significant digits whose digits read as a number below 32768 get
		// length byte 41; others get k × 4 + 1.
		if(k>0 && k<6){
			int N=0;
			for(int j=0;j<k;j++){
				N=N*10+digits[i+j];
			}
			LS=N<32768?(byte)1:0;
		}
		if(LS!=0)
			data[1] = 41;
		else
			data[1] = (byte) ((k) * 4 + 1);
		// Negative values set the high bit of byte 1, the bit compareChinese tests to put them
		// first.
		if (negative)
			data[1] |= 0xffffff80;
		return data;
	}

}
