/*
 * Maintains a disk index over a table whose header is a 512-byte block stored at headerSize.
 * saveNode loads that block into keyBytes, decodes the key length, entry layout, flags and
 * comments, compiles the index expression and creates the root node. encodeValue turns key values
 * into fixed-length byte arrays whose byte order follows value order. Block allocation and release
 * edit the free and tail offsets inside keyBytes and set dirty. Nothing reaches the file until
 * seekNext writes the header back.
 */
package com.valsalia.sql.dbf;

import com.valsalia.bytes.BinaryCodec;
import com.valsalia.bytes.DateCodec;
import com.valsalia.cache.ExprOperators;
import com.valsalia.cache.RecordSpillBuffer;
import com.valsalia.concurrent.AbstractStorage;
import com.valsalia.global.ByteUtils;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringCodec;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.common.Money;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

class IdxIndex extends DbfIndexBase {
	static final int NO_BLOCK = -1;

	protected static final int BLOCK_SIZE = 512; // size of the header and of each block

	protected int itemSize = 0; // entry size: recordLength plus 4 bytes

	protected int itemsPerBlock = 0; // entries that fit in one block

	protected int flags = 0; // option flags from the header

	protected int codePage = 0; // code page

	/**
	 * Key length in bytes, read as two bytes from header offset 12; each entry adds 4 bytes to it.
	 */
	private int recordLength;
	/**
	 * Set to 3 when flag bit 4 is set, otherwise 2 when bit 1 is set, otherwise 1, so bit 4 wins
	 * when both are set.
	 */
	private int indexKind;
	private String comment;
	private String longComment;
	private int key = -80298029; // cached SQL type of the key column, -80298029 until computed

	private boolean dirty = false; // header buffer changed; seekNext writes it and resets this

	private int freeBlock = 0; // offset of a released block to reuse, NO_BLOCK when none
	private int tailBlock = 0; // offset of the next block past the end

	/**
	 * Computes the SQL type of the key expression once and reuses it afterwards; the marker value
	 * means it has not been computed yet.
	 */
	protected int flushChanges() {
		if(key == -80298029)key = ExprOperators.sqlTypeOf(valueExpr);
		return key;
	}

	/**
	 * Hands out a block offset. The one remembered free block is reused when there is one and
	 * synchronizedAccess is off; otherwise a new aligned block is appended and the tail moves 512
	 * bytes on. Either way the header copy in keyBytes changes (offset 4 or 8), and dirty is set
	 * for seekNext.
	 */
	protected synchronized int allocatePage() throws SQLException {
		int result;
		if(freeBlock != NO_BLOCK && !synchronizedAccess) { // reuse space
			result = freeBlock;
			freeBlock = NO_BLOCK;
			BinaryCodec.writeIntLE(freeBlock, keyBytes, 4, 4);
			dirty = true;
		} else {
			result = allocateAligned(BLOCK_SIZE);
			tailBlock = result + BLOCK_SIZE;
			BinaryCodec.writeIntLE(tailBlock, keyBytes, 8, 4);
			dirty = true;
		}
		return result;
	}

	/**
	 * Records a released block as the free block to reuse. Only one offset is held, so a second
	 * release replaces the first; header offset 4 is rewritten only when the value changes.
	 */
	protected synchronized void seekRecord(int pageNumber) {
		if(freeBlock != pageNumber) {
			freeBlock = pageNumber;
			BinaryCodec.writeIntLE(freeBlock, keyBytes, 4, 4);
			dirty = true;
		}
	}

    /**
     * Returns true only when it actually wrote the header.
     */
    protected synchronized boolean seekNext() throws SQLException {
    	if(dirty) {
    		getFile().writeAt(headerSize,keyBytes);
    		dirty = false;
    		return true;
    	}
    	return false;
    }

    protected void readRecord(RecordSpillBuffer dataBuf) throws SQLException {
    	((IdxIndexNode)loadRoot()).buildFromTable(dataBuf);
    }

	/**
	 * The caller's tableType argument reaches encodeValue as its length parameter, while the SQL
	 * type comes from the cached key type.
	 */
	protected byte[] evaluateExpression(int tableType,Object value,String encoding) throws SQLException {
		return encodeValue(flushChanges(),value,tableType,encoding);
	}

	protected IdxIndex(AbstractStorage[] files, int offset, int kk,DbfIndexBase ci,byte[] pp,int index,String name,short pageSize) throws SQLException {
		super(files, offset, kk,pp, index,name, pageSize);
		// Loads the header and builds the root node, so the index can be used once the constructor
		// returns.
		saveNode();
	}

	protected void saveNode() throws SQLException {
 	  keyBytes = new byte[BLOCK_SIZE];
 	  getFile().readAt(headerSize,keyBytes);
 	  keyCount = BinaryCodec.readIntLE(keyBytes, 0, 4);
 	  freeBlock = BinaryCodec.readIntLE(keyBytes, 4, 4);
 	  tailBlock = BinaryCodec.readIntLE(keyBytes, 8, 4);
 	  recordLength = BinaryCodec.readIntLE(keyBytes, 12, 2);
 	  itemSize = recordLength+4;
 	  // Example: recordLength 10 gives itemSize 14 and (512-12)/14 = 35 entries per block.
 	  itemsPerBlock = (BLOCK_SIZE-12)/itemSize;
 	  flags = keyBytes[14];
 	  if((flags & 4) != 0)indexKind = 3;
 	  else if((flags & 1) != 0)indexKind = 2;
 	  else indexKind = 1;
 	  if(freeBlock == 0)freeBlock = NO_BLOCK; // 0 in the header means no free block
 	  int length = (int)getFile().getLength();
 	  // A tail offset of 0, or one more than a block away from the file length, is replaced by the
 	  // length rounded down to a whole block, e.g. 1300 becomes 1024.
 	  if(tailBlock == 0 || tailBlock > length+BLOCK_SIZE || tailBlock < length-BLOCK_SIZE)
 	    tailBlock = length/BLOCK_SIZE*BLOCK_SIZE;
 	  codePage = keyBytes[15];
	  int i = 16;
	  while(i<236 && keyBytes[i] != 0)i++;
	  if(i>16)comment = StringCodec.decode(keyBytes,16,i-16,indexName2);
	  if((flags & 8) != 0) { // header also holds a long comment
	    i = 236;
	    while(i<456 && keyBytes[i] != 0)i++;
	    if(i>236)longComment = StringCodec.decode(keyBytes,236,i-236,indexName2);
	  }
	  compileIndexExpressions(indexName2,true);
	  rootNode = new IdxIndexNode(this);
	}

	/**
	 * Encodes a value as a key of the given length whose bytes sort in value order.
	 */
	private static final byte[] encodeValue(int tableType,Object obj,int keyType,String encoding) throws SQLException {
		// A null value gives an all-zero key of the requested length, except DATE keys, whose
		// first byte is 0x80.
		if(obj == null) {
			byte[] result = new byte[keyType];
			switch(tableType) {
				case Types.DATE: result[0] = -0x80;
				default:
			}
			return result;
		}
		switch(tableType) {
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
				byte[] ss = ValueConverter.toBytes(obj,encoding);
				// Strings and binaries are cut to the key length or padded with spaces; for
				// example "AB" with length 4 becomes 'A','B',' ',' '.
				if(ss.length == keyType)return ss;
				byte[] bb = new byte[keyType];
				int len = (ss.length > keyType ? keyType : ss.length);
				for(int i=0;i < len;i++)bb[i] = ss[i];
				for(int i=ss.length;i < keyType;i++)bb[i] = (byte)' ';
				return bb;
			case Types.INTEGER:
			case Types.BIGINT:
			case Types.SMALLINT:
			case Types.TINYINT:
				int i = ValueConverter.toInt(obj,encoding);
				int sorted;
				// Flipping the sign bit makes unsigned order match signed order: 5 becomes
				// 0x80000005, and -1 becomes 0x7FFFFFFF, which sorts below it.
				if(i >= 0)sorted = i | 0x80000000;
				else sorted = i & 0x7FFFFFFF;
				return ByteUtils.toBytes(sorted);
			case Types.NUMERIC:
			case Types.FLOAT:
			case Types.DECIMAL:
			case Types.DOUBLE:
			case Types.REAL:
				double d = ValueConverter.toDoubleValue(obj,encoding);
				byte[] data = BinaryCodec.encodeDouble(d);
				// Positive doubles get the sign bit set and negative ones have every bit inverted,
				// so more negative values sort lower.
				if((data[0] & 0x80) == 0)data[0] |= 0x80;
				else
					for(int i2=0;i2<data.length;i2++)data[i2] ^= (byte)0xFF;
				return data;
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				long l;
				if(obj instanceof java.util.Date)l = DateCodec.toMillis((java.util.Date)obj);
				else l = DateCodec.toMillis((java.util.Date)ValueConverter.toDate(obj,encoding));
				long t = l;
				if(obj instanceof Timestamp) {
					// seconds of the day, scaled into the low bits
					long seconds = l % 86400000L / 1000L;
					long scaled = seconds * 116480L / 86399L;
					long rounded;
					if (scaled % 10L > 7L) {
						rounded = scaled / 10L + 1L;
					} else {
						rounded = scaled / 10L;
					}
					// The day count taken from the millisecond value is shifted into the high bits
					// and the seconds-based part is added below it; plain dates get no time part.
					l = ((t / 86400000L) << 31) + (4702495534168932352L + (seconds * 24855L + rounded));
				} else {
					l = ((t / 86400000L) << 31) + 4702495534168932352L;
				}
				// Non-negative results get the top bit set; negative ones are bit-inverted.
				if(l >= 0)l |= 0x8000000000000000L;
				else l = ~l;
				return ByteUtils.toBytes(l);
			case 1112: // Money
				long money;
				if(obj instanceof Money)money = ((Money)obj).getValue();
				else money = BigDecimal.valueOf(ValueConverter.toDoubleValue(obj,encoding)).movePointRight(4).longValue(); // 转成一万倍
				if(money >= 0)money |= 0x8000000000000000L;
				else money &= 0x7FFFFFFFFFFFFFFFL;
				return ByteUtils.toBytes(money);
			case Types.BIT:
				// Boolean keys are a single 'T' or 'F' byte, whatever length was requested.
				byte[] b = new byte[1];
				if(ValueConverter.toBoolean(obj))b[0] = 'T';
				else b[0] = 'F';
				return b;
			default:
				// Any other SQL type is rejected.
				throw SQLState.SQLException("Failed to transfer class "+obj.getClass().getName()+": "+obj+" to byte[] because data type is "+tableType+".",139264);
		}
	}
}
