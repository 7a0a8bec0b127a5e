/*
 * Reads, creates and updates the header of a single-key index file in one of two layouts, and
 * turns key values into byte arrays for that index. The two layouts are told apart by a version
 * byte that must appear at both byte 0 and byte 512. The constructor calls loadHeader, which fills
 * the header buffer and the key type, lengths and block offsets, and then builds a DbfIndexNode2
 * tree. allocateBlock and setFreeBlock edit the in-memory header and mark it dirty; flush writes
 * it back. initFile maps the key expression's SQL type to a one-letter key type and length and
 * passes them to the static writeHeader, which lays out a new file.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.Equality;
import com.dorlafen.global.DateUtil;
import com.dorlafen.global.SqlExceptions;
import com.valsalia.b.NumberCodec;
import com.valsalia.c.TableOptions;
import com.valsalia.c.FileAccess;
import com.valsalia.aggregate.Visitor;
import com.valsalia.sql.IndexColumn;
import com.valsalia.sql.AbstractTable;
import com.valsalia.sql.IndexDef;
import com.valsalia.sql.common.Money;
import com.valsalia.sql.common.TypeResolver;
import com.valsalia.sql.IndexImpl;
import com.valsalia.sql.SqlTypes;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;

class DbfIndexFile extends IndexImpl {

	/**
	 * Layout selector: with VERSION_DBASE the header stores block numbers scaled by itemSize and
	 * puts the expression at byte 82; with the other version the expression is at byte 32.
	 */
	static final byte VERSION_DBASE = (byte) 0x52;
	static final byte VERSION_FOXPRO = (byte) 0x81;
	protected byte version;
	/**
	 * Value of freeListHead when no freed block is waiting, so allocateBlock must append.
	 */
	static final int NO_BLOCK = -1;

	/**
	 * Block size in bytes; 0x400 applies until loadHeader reads the size from the header.
	 */
	protected int itemSize = 0x400;
	/**
	 * Digits after the point, read from header byte 3 only for NUMERIC keys.
	 */
	private int decimals;
	
	protected int entryCount = 0;
	protected int rootPointer = 0;

	/**
	 * The 256-byte table at header offset 768, copied only for VARCHAR keys.
	 */
	private byte[] filterTable;
	private int keyType = -80298029; // sentinel: type not resolved yet
	/**
	 * Set whenever header bytes change; flush rewrites the whole header only while this is true.
	 */
	private boolean dirty = false;
	
	/**
	 * Byte offset of the single reusable block, or NO_BLOCK; setFreeBlock replaces it, so only the
	 * most recently freed block is remembered.
	 */
	private int freeListHead = 0;
	/**
	 * Byte offset just past the last block.
	 */
	private int lastBlock = 0;

	/**
	 * loadHeader runs right after the superclass constructor, so the header, key type and tree
	 * exist before any other call.
	 */
	protected DbfIndexFile(FileAccess[] columns, int keys, int offset, byte[] data,
			int count, TableOptions flag,
			String fileName) throws SQLException {
		super(columns, keys, offset, data, count, flag, fileName);
		loadHeader();
	}	

	
	/**
	 * Returns a fixed limit for each listed index value, e.g. 4 gives 0x40000000 and 8 gives
	 * 999999999; any value not listed gives 0.
	 */
	@Override
	public long getMaxKeyValue(int index) {
		switch (index) {
			case 1 :
			case 2 :
			case 32 :
			case 128 :
			case 2048 :
				return Integer.MAX_VALUE - 1;
			case 4 :
			case 64 :
			case 512 :
			case 1024 :
				return (int)0x40000000;
			case 8 :
			case 16 :
			case 256 :
				return 999999999;
		}
		return 0;
	}

	/**
	 * Same grouping as getMaxKeyValue: the first group gives 1, the second 0x3FFFFFFF, the third
	 * 2, and any unlisted value 1024.
	 */
	@Override
	public int getMaxLength(int index) {
		switch (index) {
			case 1 :
			case 2 :
			case 32 :
			case 128 :
			case 2048 :
				return 1;
			case 4 :
			case 64 :
			case 512 :
			case 1024 :
				return 0x3FFFFFFF;
			case 8 :
			case 16 :
			case 256 :
				return 2;
		}
		return 1024;
	}
	
	@Override
	public int getRecordSize() {
		return itemSize;
	}

	/**
	 * loadHeader normally sets keyType from the header letter, so the expression is resolved here
	 * only when that letter was none of N, I, C, L or D; the result is cached.
	 */
	@Override
	public int getFieldType() {
		if (keyType == -80298029) {
			keyType = TypeResolver.toSqlType(getExpression());
		}
		return keyType;
	}

	/**
	 * Reuses the remembered free block when there is one and the file is not shared, writing
	 * NO_BLOCK into header bytes 4 to 7. Otherwise it appends a block and writes the new end into
	 * bytes 8 to 11; e.g. appendBlock returning 4096 with itemSize 512 gives lastBlock 4608.
	 */
	@Override
	public synchronized long allocateBlock() throws SQLException {
		int offset;
		if (freeListHead != NO_BLOCK && !shared) {
			offset = freeListHead;
			freeListHead = NO_BLOCK;
			ByteCodec.writeInt(freeListHead, header, 4, 4);
			dirty = true;
		} else {
			// allocate a new block
			offset = appendBlock(itemSize);
			lastBlock = offset + itemSize;
			ByteCodec.writeInt(lastBlock, header, 8, 4);
			dirty = true;
		}
		return offset;
	}

	/**
	 * Writes and marks dirty only when the offset differs, so freeing the same block twice costs
	 * nothing.
	 */
	@Override
	public synchronized void setFreeBlock(int offset) {
		if (freeListHead != offset) {
			freeListHead = offset;
			ByteCodec.writeInt(freeListHead, header, 4, 4);
			dirty = true;
		}
	}


	/**
	 * Returns true only when the whole header was written.
	 */
	@Override
	public synchronized boolean flush(boolean countChanged) throws SQLException {
		
		// In shared dBase mode a count change bumps the 2-byte counter at header offset 10, e.g. 7
		// becomes 8, and writes just those two bytes at once, whether or not the header is dirty.
		if(shared && countChanged && version == VERSION_DBASE){
			int n = 1+ByteCodec.readInt(header, 10, 2);
			ByteCodec.writeInt(n, header, 10, 2);
			getFile().writeRange(headerOffset+10L, header, 10, 2);
		}
		if (dirty) {			
			getFile().write(headerOffset, header);
			dirty = false;
			return true;
		}
		return false;
	}

	/**
	 * Rebuilds the tree from the visitor; the cast holds because loadHeader always builds a
	 * DbfIndexNode2.
	 */
	@Override
	public void setVisitor(Visitor vis) throws SQLException {
		((DbfIndexNode2) tree).rebuildFrom(vis);
	}

	/**
	 * Reads 1024 bytes and rejects the file unless byte 512 repeats the version in byte 0. Bit 0
	 * of byte 1 selects unique mode 2 (otherwise 1), and bit 1 marks the single key as descending.
	 */
	@Override
	public void loadHeader() throws SQLException {
		header = new byte[1024];
		getFile().read(headerOffset, header);		
		version = header[0];
		if(header[512]!=version){
			throw SqlExceptions.create("Unknown index file version", 786691);
		}
		switch (version) {
			case VERSION_DBASE :
			case VERSION_FOXPRO :
				// unique flag
				if ((header[1] & 1) != 0)
					setUniqueMode(2);
				else
					setUniqueMode(1);
				// descending flag
				descending = new boolean[]{(header[1] & 2) != 0};
				// The key type letter is at byte 4 for dBase and byte 20 otherwise; an unlisted
				// letter leaves keyType unchanged, so getFieldType later resolves it from the
				// expression.
				int index;
				if(version== VERSION_DBASE)
					index =4;
				else 
					index = 20;	
				switch (header[index]) {
					case 'N' :	//10进字符串
						keyType = Types.NUMERIC;
						break;
					case 'I' :	//整数
						keyType = Types.INTEGER;
						break;
					case 'C' :	//字符串
						keyType = Types.VARCHAR;
						break;
					case 'L' :	//布尔
						keyType = Types.BIT;
						break;
					case 'D' :	//日期
						keyType = Types.DATE;
						break;
				}
				// One-byte key length; the FoxPro branch replaces it with the 4-byte value at
				// offset 24.
				keyLength = ByteCodec.readInt(header, 2, 1);
				if (keyType == Types.NUMERIC) {
					decimals = ByteCodec.readInt(header, 3, 1);
				}
				// dBase stores block numbers, so each is multiplied by itemSize, e.g. root block 2
				// with 512-byte blocks gives rootOffset 1024; a stored free-list value of 0 means
				// none.
				if(version==VERSION_DBASE){
					// block size
					itemSize = ByteCodec.readInt(header, 8, 2);					
					rootOffset = ByteCodec.readInt(header, 16, 4)*itemSize;
					freeListHead = ByteCodec.readInt(header, 4, 4)*itemSize;
					if(freeListHead==0)freeListHead=NO_BLOCK; 
					rootPointer = ByteCodec.readInt(header, 24, 4);					
					lastBlock = ByteCodec.readInt(header, 28, 4)*itemSize;
					int fileSize = (int)getFile().length();
					// A last-block value that is zero or more than one block away from the file
					// length is replaced by the length rounded down to whole blocks, e.g. a
					// 5000-byte file with 512-byte blocks gives 4608.
					if(lastBlock==0 || lastBlock>fileSize+itemSize 
					|| lastBlock <fileSize-itemSize)lastBlock= fileSize/itemSize*itemSize;
					
					// The expression is NUL-terminated from byte 82 and scanned up to byte 512; an
					// empty field leaves expressionText unset.
					for (index = 82; index < 512;
							 index++) {
						if (header[index] == 0x00)
							break;
					}		
					if (index > 82)
						expressionText = com.dorlafen.global.StringCodec
								.decode(header, 82, index - 82, encoding);
						
					// The filter condition is NUL-terminated from byte 538, scanned up to byte
					// 738.
					for (index = 538; index < 738;index++) {
						if (header[index] == 0x00)
							break;
					}
					if (index > 538)
						conditionText =  				
							com.dorlafen.global.StringCodec.decode(header, 538, index - 538, encoding);									

				} else {
					//FoxPro
					
					lastBlock = ByteCodec.readInt(header, 16, 4)*itemSize;
					int fileSize = (int)getFile().length();
					if(lastBlock==0|| lastBlock>fileSize+itemSize 
					|| lastBlock <fileSize-itemSize)lastBlock= fileSize/itemSize*itemSize;					
					itemSize = ByteCodec.readInt(header, 22, 2);	
					keyLength = ByteCodec.readInt(header,24,4);
					rootPointer = ByteCodec.readInt(header, 28, 4);					
						
					// In this layout the expression starts at byte 32 (scanned up to 452) and the
					// condition at byte 538 (up to 768).
					for (index = 32;
							 index < 452; index++) {
						if (header[index] == 0x00)
							break;
					}		
					if (index > 32)
						expressionText = com.dorlafen.global.StringCodec
								.decode(header, 32, index - 32, encoding);
					for (index = 538; index < 768;index++) {
						if (header[index] == 0x00)
							break;
					}
					if (index > 538)
						conditionText =  				
							com.dorlafen.global.StringCodec.decode(header, 538, index - 538, encoding);																		
				}
				
				// character keys keep a 256 byte table at offset 768
				if (keyType == Types.VARCHAR) {
					filterTable = ArrayUtil.slice(header, 768, 0x100);
				}
				// The key list and expression are set up before the tree is created, once every
				// header field has been read.
				keyLengths = new int[] { keyLength };
				compileExpression(encoding,true);
				tree = new DbfIndexNode2(this);
				break;
			// Any version byte other than the two constants is rejected.
			default :
				throw SqlExceptions.create("Unknown index file version",
						786691);

		}
	}

	/**
	 * Builds a 1024-byte header made of two 512-byte entries. The version comes from indexDef when
	 * it is a DbfIndexFile and is otherwise dBase. The version is written at both byte 0 and byte
	 * 512, which is the pair loadHeader checks.
	 */
	public static final void writeHeader(FileAccess access,boolean forceUnique,
			IndexDef indexDef, byte keyType, int len, int flag,
			String encoding) throws SQLException {
			final int sizeOfIndexEntry = 512;
			int sizeOfIndexHeader = 1024;	
			if(sizeOfIndexHeader%sizeOfIndexEntry != 0){
				sizeOfIndexHeader = sizeOfIndexHeader/sizeOfIndexEntry+sizeOfIndexEntry;
			}
			byte[] buf = new byte[sizeOfIndexHeader];
			byte version = indexDef instanceof DbfIndexFile 
				? ((DbfIndexFile)indexDef).version
				: VERSION_DBASE;
			buf[sizeOfIndexEntry] = version;
			buf[0] = version;
			// flag 2: unique, flag 4: primary key
			if (forceUnique 
					|| (indexDef.getFlags() & 2) != 0
					|| (indexDef.getFlags() & 4) != 0) {
				buf[1] = (byte) (buf[1] | 0x01);
			}
			
			if (indexDef.descending[0]) {
				buf[1] = (byte) (buf[1] | 0x02); // descending
			}
			int index;
			if(version== VERSION_DBASE)
				index =4;
			else 
				index = 20;
			buf[index] = keyType;			
			ByteCodec.writeInt(len, buf, 2, 1);
			ByteCodec.writeInt(flag, buf, 3, 1);

			if (version == VERSION_DBASE) {

				// Block size 512 at offset 8, root block 1024/512 = 2 at 16, keys per block
				// (512-8)/(len+4) at 24 (e.g. len 8 gives 42), and next block (1024+512)/512 = 3
				// at 28.
				ByteCodec.writeInt(sizeOfIndexEntry, buf, 8, 2);

				ByteCodec.writeInt(sizeOfIndexHeader/sizeOfIndexEntry, buf, 16, 4);
				ByteCodec.writeInt((sizeOfIndexEntry - 4 - 4) / (len + 4), buf, 24, 4);
				ByteCodec.writeInt((sizeOfIndexHeader+sizeOfIndexEntry)/sizeOfIndexEntry, buf, 28, 4);
				byte[] expression = com.dorlafen.global.StringCodec
						.encode(indexDef.expressionText,
								encoding);
				// The expression may take at most 429 encoded bytes and the condition at most 199,
				// copied to offsets 82 and 538.
				if (expression.length > 489 - 60) {
					throw SqlExceptions.create("the length of "
							+ indexDef.expressionText
							+ " expression is over "
							+ (489 - 60) + " bytes limitation.",
							139264);
				}
				ArrayUtil.copy(expression, buf, 82);
				if (indexDef.getCondition() != null) {
					expression = com.dorlafen.global.StringCodec
							.encode(indexDef.conditionText,
									encoding);
					if (expression.length > 539 - 340) {
						throw SqlExceptions.create("the length of "
								+ indexDef.conditionText
								+ " expression is over "
								+ (539 - 340) + " bytes limitation.",
								139264);
					}
					ArrayUtil.copy(expression, buf, 538);
				}
			} else {				
				ByteCodec.writeInt(sizeOfIndexHeader/sizeOfIndexEntry, buf, 8, 4);
				ByteCodec.writeInt((sizeOfIndexHeader+sizeOfIndexEntry)/sizeOfIndexEntry, buf, 28, 4);
				ByteCodec.writeInt(sizeOfIndexEntry, buf, 22, 2);
				ByteCodec.writeInt(len,buf,24,4);
				// Keys per block here reserve 12 bytes per block, e.g. len 8 gives (512-12)/12 =
				// 41.
				ByteCodec.writeInt((sizeOfIndexEntry-4*3)/(len+4), buf, 28, 4);
				byte[] expression = com.dorlafen.global.StringCodec
						.encode(indexDef.expressionText,
								encoding);
				// The expression may take at most 419 encoded bytes and the condition at most 229,
				// copied to offsets 32 and 538.
				if (expression.length > 579 - 160) {
					throw SqlExceptions.create("the length of "
							+ indexDef.expressionText
							+ " expression is over "
							+ (579 - 160) + " bytes limitation.",
							139264);
				}
				ArrayUtil.copy(expression, buf, 32);
				if (indexDef.getCondition() != null) {
					expression = com.dorlafen.global.StringCodec
							.encode(indexDef.conditionText,
									encoding);
					if (expression.length > 539 - 310) {
						throw SqlExceptions.create("the length of "
								+ indexDef.conditionText
								+ " expression is over "
								+ (539 - 310) + " bytes limitation.",
								139264);
					}
					ArrayUtil.copy(expression, buf, 538);
				}				
			}	
			// Writes the header followed by one zeroed 512-byte block, the empty node at block 2.
			access.writeBlocks(0L, buf,new byte[sizeOfIndexEntry]); //空闲的节点				
	}

	/**
	 * Truncates the file and writes a fresh header for the first column. Numeric types become 'N'
	 * with length 8 and the column scale as the flag byte (0 when no SQL type is found). BIT
	 * becomes 'L' with length 1, small integers 'I' with length 4, and dates and times 'D' with
	 * length 8. Character, binary and unlisted types stay 'C' with the column's key length.
	 */
	@Override
	protected void initFile(com.valsalia.c.StorageStrategy strategy, FileAccess file,
			IndexColumn[] columns, String table, AbstractTable owner)
			throws SQLException {
		file.setLength(0L);
		IndexImpl index = (IndexImpl) columns[0];
		byte type = 'C';
		int flag=0;
		int len = index.keyLength;
		switch (TypeResolver.toSqlType(index.getExpression())) {
			case Types.BIGINT :
			case Types.DECIMAL :
			case Types.DOUBLE :
			case Types.FLOAT :
			case Types.NUMERIC :
			case Types.REAL :
			case 1112 :
				type = 'N';
				SqlTypes dt = IndexDef.getSqlType(index);
				if(dt !=null)
					flag = dt.getScale();
				len = 8;
				break;
			case Types.BIT :
				type = 'L';
				len = 1;
				break;
			case Types.CHAR :
			case Types.VARCHAR :
			case Types.LONGVARCHAR :
				type = 'C';
				break;
			case Types.TINYINT :
			case Types.INTEGER :
			case Types.SMALLINT :
				type = 'I';
				len = 4;
				break;
			case Types.DATE :
			case Types.TIME :
			case Types.TIMESTAMP :
				type = 'D';
				len = 8;
				break;
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
				type = 'C';
				break;
		}
		writeHeader(file,false, index, type, len, flag, encoding);
	}

	/**
	 * Copies the encoded expression to offset 82 or 32, and any condition to 538, then flushes at
	 * once so the file matches.
	 */
	@Override
	public void updateExpression() throws SQLException {
		byte[] expression = com.dorlafen.global.StringCodec
				.encode(getExpression().toString(), encoding);
		byte[] where = (getCondition()!=null)?
				com.dorlafen.global.StringCodec
				.encode(getCondition().toString(), encoding):null;
		if(version== VERSION_DBASE){
			ArrayUtil.copyRange(expression, header, 82, expression.length);
		} else {
			ArrayUtil.copyRange(expression, header, 32, expression.length);		
		}
		if(where!=null)
			ArrayUtil.copyRange(where, header, 538, where.length);
		dirty = true;
		flush(false);
	}

	/**
	 * index is the required key length. A null key becomes that many zero bytes, except that DATE
	 * keys start with 0x80.
	 */
	@Override
	protected byte[] toBytes(int index, Object key, int mode, String charset)
			throws SQLException {
		int type = getFieldType();
		if (key == null) {
			byte[] ret = new byte[index];
			switch (type) {
				case Types.DATE :
					ret[0] = ((byte) 0x80);
					break;
				default :
					break;
			}
			return ret;
		} else {
			switch (type) {
				case Types.BIT :
				case Types.BOOLEAN : {
					byte[] ret = new byte[1];
					if (Equality.toBoolean(key, charset)) {
						ret[0] = ((byte) 1);
					} else {
						ret[0] = ((byte) 0);
					}
					return ret;
				}

				// Flipping the sign bit makes unsigned byte order follow numeric order: 5 becomes
				// 0x80000005 and -1 becomes 0x7FFFFFFF, so -1 sorts first.
				case Types.INTEGER :
				case Types.SMALLINT :
				case Types.TINYINT :
				case Types.BIGINT : {
					int part;
					int v = Equality.toInt(key, charset);
					if (v >= 0) {
						part = v | 0x80000000;
					} else {
						part = v & 0x7FFFFFFF;
					}
					return ByteCodec.intToBytes(part);
				}
			
				case Types.CHAR :
				case Types.VARCHAR :
				case Types.LONGVARCHAR :
				case Types.BINARY :
				case Types.VARBINARY :
				case Types.LONGVARBINARY : {
					// A value shorter or longer than the key length is space-padded by padRight or
					// padLeft, chosen by isRightPadded on the expression.
					byte[] data = Equality.toBytes(key, charset);
					if (data.length == index)
						return data;
					if (isRightPadded(getExpression())) {
						return 	padRight(data, index, (byte)0x20);
					} else {
						return padLeft(data, index, (byte)0x20);
					}
				}
				case Types.DOUBLE :
				case Types.FLOAT :
				case Types.DECIMAL :
				case Types.NUMERIC :
				case Types.REAL : {
					double v = Equality.toDouble(key,
							charset, null);
					byte[] data = NumberCodec.encode(v);
					// When the top bit of the first byte is clear it is set; otherwise every byte
					// is inverted, so those encodings sort below and in reverse order.
					if ((data[0] & 0x80) == 0) {
						data[0] = (byte) (data[0] | 0x80);

					} else {
						for (int i = 0; i < data.length; i++) {
							data[i] = (byte) (data[i] ^ 0xff);
						}
					}
					return data;
				}

				case Types.DATE :
				case Types.TIME :
				case Types.TIMESTAMP : {
					long part;
				
					Date date = ((Date) Equality.toDate(
							key, charset));
					long v = DateUtil.toMillis(date);
					// Zero milliseconds stays 0 and ends as 0x8000000000000000. Otherwise the day
					// count moves into the upper bits and the constant is added.
					if (v == 0) {
						part = v;
					} else {
						part = v / 86400000;
						part = part << 31;
						if (type == Types.TIMESTAMP) {
							// seconds of the day
							long ii = v % 86400000 / 1000;
							long ff = ii*116480/86399;
							if(ff %10 > 7)
							{
								ff = ff/10+1;
							}
							else
							{
								ff = ff/10;
							}
							part += ii*24855+ff;
						}
						part += 4702495534168932352L;
					}
					// Same sign flip as the integer case, but negative values are complemented in
					// full.
					if (part >= 0) {
						part = part | 0x8000000000000000l;
					} else {
						part = ~part;
					}
					return ByteCodec.longToBytes(part);
				}
				// Takes a Money value directly or converts the key to a long, then flips the
				// 64-bit sign bit.
				case 1112: {
					long amount; 
					if(key instanceof Money) 
						amount = ((Money)key).getValue();
					else 
						amount = Equality.toLong(key, charset); 
					long temp;
					if (amount>= 0)
						temp= amount| 0x8000000000000000l;
					else
						temp = amount& 0x7FFFFFFFFFFFFFFFl;
					return ByteCodec.longToBytes(temp);
					
				}
				default :
					throw SqlExceptions.create(
							"Failed to transfer class "
									+ key.getClass().getName()
									+ ": "
									+ key
									+ " to byte[] because data type is "
									+ type + ".",
							139264);
			}

		}
	}

}
