/*
 * Manages a file-based index whose 512-byte header page holds the root page, free-list head, end
 * of file, key length, flags, version, two expression texts and block size. readHeader loads that
 * page into bufferAt and derives the record size and the records per block. getNextValue and
 * setNextValue edit the free-list head and end of file inside that buffer and mark it dirty, and
 * flushPending writes the buffer back only when it is dirty. createHeader lays out the header and
 * first block of a new file, and encodeValue turns key values into fixed-width bytes.
 */
package com.valsalia.sql;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Date;

import com.dorlafen.io.AbstractLobStream;
import com.dorlafen.io.ArchiveNode;
import com.dorlafen.io.ConnectionSettings;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.ByteFormatter;
import com.dorlafen.global.DateTimeUtil;
import com.dorlafen.global.FixedDecimal;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.sql.SqlTypeUtil;
import com.valsalia.data.NumberCodec;
import com.valsalia.charset.CharsetInfo;

public class FileTable extends BaseNode {
	/**
	 * Stands for "no free block"; readHeader turns a stored 0 into this value.
	 */
	final static int NONE = -1;
	protected static final int PAGE_SIZE = 512;
	protected int blockSize ;

	protected int recordSize = 0;
	protected int recordCount = 0;
	protected int flags = 0;
	protected int version = 0;
	/**
	 * Acts as a "not yet computed" marker, which getDataType replaces on its first call.
	 */
	private int sqlType = -80298029;
	private int[] fieldIndexes = null;
	private boolean dirty = false;
	private long freeListHead = 0;
	private long endOfFile = 0;
	protected short fileType;

	@Override
	public long getMaxValue(int dataType) {
		// 1024L*1024L*1024L is 1073741824, two above the limit for code 512; codes not listed
		// return 0.
		switch(dataType){
		case 1:
		case 2:
	   case 32:
	   case 128:
		case 2048:
		   return Integer.MAX_VALUE-1;
		case 4:
		case 64:
		case 1024:
			return 1024L * 1024L * 1024L;
		case 8:
		case 16:
	   case 256:
			return 999999999;
		case 512:
			return 1073741822L;
		}
		return 0;
	}

	@Override
	public int getPrecision(int jdbcType) {
		// Codes 4, 64 and 1024 give 1024*1024*1024-1 = 1073741823, and codes not listed fall back
		// to 1024.
		switch(jdbcType){
		case 1:
	   case 2:
	   case 32:
	   case 128:
	   case 512:
		case 2048:
			return 1;
		case 4:
		case 64:
		case 1024:
			return 1024*1024*1024-1;
		case 8:
	   case 16:
		case 256:
			return 2;
		}
		return 1024;
	}

	@Override
	public final int getPageSize() {
		return blockSize;
	}

	@Override
	public int getDataType() {
		// The type is taken from getValue once and cached, so a later change of value does not
		// change the type.
		if(sqlType == -80298029) sqlType = SqlTypeUtil.getSqlType(getValue());
		return sqlType;
	}

	protected int[] getFieldIndexes() {
		// Built once from this table and cached for later calls.
		if (fieldIndexes == null) fieldIndexes = fieldMapOf(this);
		return fieldIndexes;
	}

	@Override
	public synchronized long getNextValue() throws SQLException {
		long block;
		// With no free block (NONE) or in append-only mode, the new block goes at the end of the
		// file. The new end is stored at header offset 8 and the header is marked dirty so
		// flushPending writes it.
		if (freeListHead == NONE||hasCounter) {
			block = allocatePage(blockSize);
			// Example: with blockSize 1024 and allocatePage returning 4096, endOfFile becomes
			// 5120.
			endOfFile = block + blockSize;
			ByteCodec.writeLong(endOfFile, bufferAt, 8, 4);
			dirty = true;
		} else {
			// Uses the single free block and resets the head to NONE, so the next call appends
			// unless setNextValue supplies another free block first.
			block = freeListHead;
			freeListHead = NONE;
			ByteCodec.writeLong(freeListHead, bufferAt, 4, 4);
			dirty = true;
		}
		return block;
	}

	@Override
	public synchronized void setNextValue(int freeListHead) {
		// Writes only when the head changes, so a repeated call with the same value leaves the
		// buffer clean and flushPending does no I/O.
		if (this.freeListHead != freeListHead) {
			this.freeListHead = freeListHead;
			ByteCodec.writeLong(this.freeListHead, bufferAt, 4, 4);
			dirty = true;
		}
	}

	@Override
	public synchronized boolean flushPending(boolean force) throws SQLException {
		// Writes the whole header buffer back at offset and reports whether a write happened; the
		// force argument is not consulted.
		if (dirty) {
			stream().writeBytesAt(offset, bufferAt);
			dirty = false;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void setCharset(CharsetInfo rec) throws SQLException {
		accessor.updateRecord(rec);
	}

	protected FileTable(AbstractLobStream[] lob, int recordCount, int pageSize,
			byte[] header, int flags, short fileType, ConnectionSettings set,
			String message) throws SQLException {
		super(lob, recordCount, pageSize, header, flags, set, message);
		// fileType has to be set before readHeader, because readHeader uses it to choose the index
		// kind.
		this.fileType = fileType;
		readHeader();
		// When no header bytes were passed in, the expression that readHeader decoded also becomes
		// the index name.
		if(header == null) {
			setIndexName((Object) expression);
		}
	}

	@Override
	public void readHeader() throws SQLException {
		// Header layout: 0 root page (4 bytes), 4 free-list head (4), 8 end of file (4), 12 key
		// length (2), 14 flags, 15 version, 16..235 name, 236..455 second expression, 457 block
		// size (2).
		bufferAt = new byte[PAGE_SIZE];
		stream().readAt(offset, bufferAt);
		rootPointer	= ByteCodec.readInt(bufferAt, 0, 4);
		freeListHead = ByteCodec.readInt(bufferAt, 4, 4);
		endOfFile = ByteCodec.readInt(bufferAt, 8, 4);
		length = ByteCodec.readInt(bufferAt, 12, 2);
		blockSize	= ByteCodec.readInt(bufferAt, 457, 2);
		// A block size of 0, which createHeader leaves for dbf files, or one that is not a
		// multiple of 512 falls back to 512. For example, 2048 is kept and marked custom, while
		// 1000 becomes 512.
		if (blockSize == 0||blockSize%PAGE_SIZE!=0) blockSize = PAGE_SIZE;
		else setCustomBlockSize(true);
		recordSize	= length + getRecordOverhead();
		// This per-page count is provisional; it is recomputed further down with the 12-byte block
		// header taken off.
		recordCount = getPageSize() / recordSize;
		flags = bufferAt[14];
		// Header bit 4 selects kind 4 only for file types 48 to 50 or an indexed format. Failing
		// that, bit 1 selects kind 2, and anything else gives kind 1. createHeader sets bit 1 for
		// unique or mdb files and bit 4 for indexed ones.
		if ((flags & 4) != 0
				&& (fileType == 48 || fileType == 49
						|| fileType == 50 ||isIndexedFormat())) {
			setFlags(4);
		} else if ((flags & 1) != 0) {
			setFlags(2);
		} else {
			setFlags(1);
		}
		// A stored 0 means there is no free block; createHeader stores -1, which already equals
		// NONE.
		if (freeListHead == 0) this.freeListHead = NONE;
		version = bufferAt[15];
		descending = new boolean[] {false};
		columnPositions = new int[] {
				length
		};
		// The scan stops at a zero byte or at offset 236, so a name that fills all 220 bytes is
		// read without a terminator.
		int nameEnd = 16;
		while (nameEnd < 236 && bufferAt[nameEnd] != 0) {
			++nameEnd;
		}
		if (nameEnd > 16) {
			expression = ByteFormatter.decode(bufferAt, 16, nameEnd - 16, encoding);
		}
		// Bit 8, which createHeader sets when an extra value exists, marks that the second text
		// area is in use.
		if ((flags & 8) != 0) {
			 nameEnd = 236;
			while (nameEnd < 456 && bufferAt[nameEnd] != 0) {
				++nameEnd;
			}
			if (nameEnd > 236) {
				checkExpression = ByteFormatter.decode(bufferAt, 236, nameEnd - 236, encoding);
			}
		}
		// Example: with blockSize 512, length 10 and a record overhead of 8, (512-12)/18 = 27
		// records fit in a block.
		recordCount = (blockSize - 12) / recordSize;
			
		// Example of the recomputation below: with blockSize 1024 and a file length of 3000,
		// (3000-512)/1024*1024+512 = 2560.
		int mlen = (int)stream().getLength();
		// recompute the end of file when the stored value is missing or implausible
		if(endOfFile ==0||endOfFile >blockSize+mlen||endOfFile<mlen-blockSize)
			endOfFile = (mlen-PAGE_SIZE)/blockSize*blockSize+PAGE_SIZE;
			
		applyEncoding(encoding, true);
		accessor = new UnpackedRootPage(this);
	}

	@Override
	public void writeHeaderExpression() throws SQLException {
		// The name area is zero-filled before the copy so that a shorter name leaves no old bytes
		// behind. The second area is rewritten only when extraValue is set, and the page is
		// written at once.
		byte[] newName = ByteFormatter.toBytes(getValue().
				   toString(),
				encoding);
		byte[] alias = getExtraValue()!=null?ByteFormatter.toBytes(getExtraValue().toString(), 
				   encoding):null;
		Arrays.fill(this.bufferAt, 16, 236, (byte) 0);
		ArrayUtil.copyBytesIntoLimited(newName, this.bufferAt, 16, newName.length);
		if (alias!=null) {
			Arrays.fill(this.bufferAt, 236, 456, (byte) 0);
			ArrayUtil.copyBytesIntoLimited(alias, this.bufferAt, 236, alias.length);
		}
		this.dirty=true;
		this.flushPending(false);
	}

	protected static int getBufferSize(int maxLength) {
		// Chooses the non-dbf block size from the key length: 10 gives 1024, 50 gives 2048 and 100
		// gives 4096.
		if (maxLength <= 32) { // 0-32
			return 1 * 1024;
		} else if (maxLength <= 64) { // 33-64
			return 2 * 1024;
		} else {
			return 4 * 1024;
		}
	}

	/**
	 * Writes the header page and the first block of a new file.
	 */
	public static final void createHeader(boolean dbf, AbstractLobStream stream,
			boolean mdb, ColumnDef unCommitData, String file) throws SQLException {
		// dbf files always use 512-byte blocks.
		int bytesPerBuffer = dbf ? PAGE_SIZE : getBufferSize(unCommitData.length);
		int gap = PAGE_SIZE;
		// 512 is a multiple of 512 but not of 1024, 2048 or 4096, so a block of 1024 gives
		// 512/1024 + 1024 = 1024, and 2048 gives 2048.
		if(gap%bytesPerBuffer!=0)gap = gap/bytesPerBuffer + bytesPerBuffer;
		byte[] buff = new byte[gap];
		// Puts the root block right after the header, leaves the free list empty as -1, and sets
		// the end of file one block past the root.
		ByteCodec.writeLong(gap, buff, 0, 4);
		ByteCodec.writeLong(-1, buff, 4, 4);
		ByteCodec.writeLong(gap+bytesPerBuffer, buff, 8, 4);
		ByteCodec.writeLong(unCommitData.length, buff, 12, 2);
		// Unique or mdb takes precedence, so such a file gets bit 1 and never the indexed bit 4.
		if (mdb || (unCommitData.getFlags() & ColumnDef.FLAG_UNIQUE) != 0) {
			buff[14] |= 1;
		}else if ( (unCommitData.getFlags() & ColumnDef.FLAG_INDEXED) != 0){
			buff[14] |=4;
		}
		// Bit 8 depends on extraValue being non-null; readHeader reads the second text area only
		// when this bit is set.
		if (unCommitData.getExtraValue() != null) {
			buff[14] |= 0x08;
		}
		buff[15] = 1; // ver
		byte[] text = ByteFormatter.toBytes(unCommitData.expression, file);
		// 220 bytes is the space between offsets 16 and 236, and an over-long text is rejected
		// before anything is written.
		if (text.length > 220) {
			throw SqlErrors.create("the length of " + unCommitData.expression
					+ " expression is over 220 bytes limitation.",
					139264);
		}
		ArrayUtil.copyBytesIntoAt(
				text, buff, 16);

		if (unCommitData.getExtraValue() != null) {
			 text = ByteFormatter.toBytes(
					unCommitData.checkExpression,file);
			if (text.length > 220) {
				throw SqlErrors.create("the length of " + unCommitData.checkExpression
						+ " expression is over 220 bytes limitation.",
						139264);
			}
			ArrayUtil.copyBytesIntoAt(
					text,  buff, 236);
		}

		// Non-dbf files store their block size so readHeader can restore it; dbf files leave 0
		// there, which readHeader reads as 512.
		if (!dbf) {
			// 457 数据块大小
			ByteCodec.writeLong(bytesPerBuffer, buff, 457, 2);
		}
		byte[] block = new byte[PAGE_SIZE];//512
		// The first data block is a 512-byte buffer set up by HeaderWriter, and writePair writes
		// it together with the header, starting at position 0.
		HeaderWriter.writeBlockHeader(block, 3, 0, NONE, NONE);
		stream.writePair(0, buff, block);
	}

	@Override
	protected byte[] encodeValue(int size2, Object e, String psd)
			throws SQLException {
		final int dataType = getDataType();
		// A null key becomes size2 zero bytes, except for DATE, whose first byte is set to
		// Byte.MIN_VALUE.
		if (e == null) {
			byte[] aBuf = new byte[size2];
			switch (dataType) {
			case Types.DATE:
				aBuf[0] = Byte.MIN_VALUE;
				break;
			default:
				break;
			}
			return aBuf;
		} else {
			switch (dataType) {
				case Types.BIT:
				case Types.BOOLEAN: {
					byte[] bt = new byte[1];
					// Booleans always encode to a single byte, 84 or 70, whatever size2 is.
					if (ValueConverter.toBoolean(e, psd))
						bt[0] = 84;
					else bt[0] = 70;
					return bt;
				}
				case Types.TINYINT:
				case Types.BIGINT:
				case Types.INTEGER:
				case Types.SMALLINT: {
					int lg = ValueConverter.toInt(e, psd);
					// Flips the sign bit: 5 becomes 0x80000005 and -1 becomes 0x7FFFFFFF, so when
					// compared unsigned, every negative ranks below every non-negative.
					lg = lg >= 0 ? lg | Integer.MIN_VALUE : lg & Integer.MAX_VALUE;
					return ByteCodec.toBytes(lg);
				}
				case Types.LONGVARBINARY:
				case Types.VARBINARY:
				case Types.BINARY:
				case Types.LONGVARCHAR:
			  case Types.CHAR:
				case Types.VARCHAR: {
					byte[] bs = ValueConverter.toBytes(e, psd);
					// Bytes of exactly size2 are returned as they are. Otherwise right-aligned
					// values are padded on the left with spaces, and all other values go through
					// IndexTag.padBytes.
					if (bs.length == size2)return bs;
					if (BaseNode.isRightAligned(getValue())){
						return padLeft(bs, size2, (byte) 32);
					} else{
						return IndexTag.padBytes(bs, size2, (byte) 32, (byte) 32);
					}
				}
				case Types.NUMERIC:
				case Types.DECIMAL:
				case Types.FLOAT:
				case Types.REAL:
				case Types.DOUBLE: {
					byte[] bt = NumberCodec.toBytes(ValueConverter.toDoubleWithFormats(e, psd,null));
					// A clear top bit is set; a set top bit causes every byte to be inverted,
					// which clears it. This mirrors the integer sign flip.
					if ((bt[0] & (byte) 0x80) == 0) { // MAKE IT POSITIVE
						bt[0] |= 0x80;
					} else {
						for (int i = 0; i < bt.length; ++i) {
							bt[i] ^= (byte) 0xFF;
						}
					}
					return bt;
				}
				case Types.DATE:
				case Types.TIME:
				case Types.TIMESTAMP:
				{
					// A time value of 0 skips the day conversion and only goes through the sign
					// step below.
					long lg = DateTimeUtil.toUtcMillis(ValueConverter.toUtilDate(e, psd));
					if (lg != 0){
						if (dataType == Types.TIMESTAMP){
							// Example: 12:00:00 gives seconds = 43200, ticks = 43200*116480/86399
							// = 58240, and rounded = 5824 because 58240 % 10 = 0.
							long seconds = (lg % 86400000L) / 1000L;
							long ticks = seconds * 116480L / 86399L;
							long rounded = ticks % 10L > 7L ? ticks / 10L + 1L : ticks / 10L;
							// day number in the upper bits, scaled time of day in the lower bits
							lg = (lg / 86400000L << 31) + (4702495534168932352L + (seconds * 24855L + rounded));
						}
						else{
							// DATE and TIME keep only the whole days, shifted left by 31 before
							// the constant is added. For example, 86400000 ms is day 1, which
							// gives 2147483648.
							lg = lg/86400000L;
							lg = lg<<31;
							lg +=4702495534168932352L;
						}
					}
					// Non-negative values get the top bit set and negative ones are bit-inverted,
					// so negatives end up with a clear top bit.
					lg = lg >= 0 ? lg | Long.MIN_VALUE : ~lg;
					return ByteCodec.toBytes(lg);
				}
				case 1112:
				{
					// A FixedDecimal supplies its raw long directly, while other values are scaled
					// by ValueConverter; the sign bit is then flipped as for integers.
					long lg = e instanceof FixedDecimal ? ((FixedDecimal) e).getRaw()
							: ValueConverter.toScaledLong(e, psd);
					lg = lg >= 0 ? lg | Long.MIN_VALUE : lg & Long.MAX_VALUE;
					return ByteCodec.toBytes(lg);
				}
				default : throw SqlErrors.create("Failed to transfer class "
						+ e.getClass().getName() + ": " + e.toString()
						+ " to byte[] because data type is " + dataType + ".",
						139264);
			}
		}
	}

	@Override
	protected void buildIndex(ArchiveNode node, AbstractLobStream
									  stream, BaseNode[] selectData, String colData, AbstractTable meta) throws SQLException {
		// Empties the stream and writes only a new header and first block in dbf layout, built
		// from the first node's definition.
		stream.truncate(0);
		createHeader(true, stream, false, selectData[0], meta.getDbName());
	}
}
