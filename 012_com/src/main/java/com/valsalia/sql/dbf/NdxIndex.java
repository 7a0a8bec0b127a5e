/*
 * Manages an index file whose first 512 bytes hold node count, key length, entries per block, key
 * type, entry size, unique markers and the key expression. loadHeader reads these fields and
 * derives the block size as 8 plus entries times entry size, rounded up to a multiple of 512; it
 * then scales the root block number by that size and builds a DbfIndexNode tree. writeHeader lays
 * out a new file from an index definition, and initFile truncates the file and calls it.
 * allocateBlock either reuses the one pending freed block or appends a block and records the node
 * count, which flush writes back while dirty. toBytes encodes keys according to getFieldType,
 * which maps the header's key type byte to a java.sql.Types code.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.Equality;
import com.dorlafen.global.SqlExceptions;
import com.valsalia.b.JulianDay;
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

import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;

/**
 * NDX index file.
 */
class NdxIndex extends IndexImpl {
	
	/**
	 * Bytes per entry, read from header offset 18.
	 */
	protected int itemSize = 0;

	/**
	 * Entries per block, read from header offset 14.
	 */
	protected int itemsPerBlock = 0;

	/**
	 * True when header bytes 20 and 21 are nonzero; writeHeader copies it into new files.
	 */
	protected boolean unique;

	 private byte keyType;
	
	protected int blockSize;

	/**
	 * Set when the node count in the header changes; flush writes the header only while set.
	 */
	private boolean dirty = false;

	 private int nodeCount;

	static final int INITIAL_OFFSET = 0;

	 /**
	  * Offset of the one freed block waiting for reuse; 0 means none, since offset 0 holds the
	  * header.
	  */
	 private int pendingBlock = 0;
	
	
	protected long getBaseOffset() {
		return 0;
	}
	protected int getHeaderSize(){
		return 512;
	}	
	/**
	 * Passes offset 0, no data and a count of 1 to the superclass, then loads the header.
	 */
	protected NdxIndex(FileAccess[] columns, int keys,
			TableOptions flag, String fileName)
			throws SQLException {	
		super(columns,keys,0L,null,1,flag,fileName);
		loadHeader();
	}

	@Override
	public void loadHeader() throws SQLException {
		// The header is first read as one 512-byte block, before the real block size is known.
		blockSize = 512;
		header = new byte[blockSize];
		getFile().read(headerOffset, header);
		nodeCount = ByteCodec.readInt(header, 4, 4);
		keyLength = ByteCodec.readInt(header, 12, 2);
		itemsPerBlock = ByteCodec.readInt(header, 14, 2);
		keyType = header[16];
		itemSize = ByteCodec.readInt(header, 18, 2);
		unique = ByteCodec.readInt(header, 20, 2) != 0;
		// A byte 23 of 64 selects unique mode 2; anything else selects mode 1.
		if (header[23] == 64) setUniqueMode(2);
		else setUniqueMode(1);
		descending= new boolean[]{false};	
		keyLengths = new int[] { keyLength };		
		int i = 24;
		for (; i < 512; i++) {
			if (header[i] == 0)
				break;
		}
		if (i > 24)
			expressionText = new String(header, 24, i - 24);		
		compileExpression(encoding,false);
		// e.g. entry size 12 with 42 entries gives 512, which is kept; entry size 16 with 40
		// entries gives 648, rounded to (648+512)/512*512 = 1024.
		blockSize = 8 + itemSize * itemsPerBlock;
		
		if (blockSize % 512 != 0) {
			// align to 512
			blockSize = (blockSize + 512) / 512 * 512;
		}
		// The root block number is scaled by the block size.
		rootOffset = ByteCodec.readInt(header, 0, 4) * blockSize;
		// Grows the header array to a full block so that flush writes the whole first block.
		if (blockSize != 512) {
			// reallocate if block size changed
			header = Arrays.copyOf(header, blockSize);
		}
		
		tree = new DbfIndexNode(this, blockSize);
	}

	/**
	 * Block size and the unique word come from def only when it is a NdxIndex; otherwise 512 and
	 * not unique.
	 */
	final protected static void writeHeader(FileAccess access,
			boolean forceUnique, IndexDef def, String encoding)
			throws SQLException {
		// Numeric and date keys get length 8 and type byte 1; other keys use the definition's key
		// length and type byte 0.
		int blockSize = 512;
		boolean cret = false;
		int keyType = 0;
		if (def instanceof IndexImpl) {
			keyType = ((IndexImpl)def).getFieldType();
			if (def instanceof NdxIndex) {
				blockSize = ((NdxIndex)def).blockSize;
				cret = ((NdxIndex)def).unique;
			}
		} else {
			keyType = TypeResolver.toSqlType(def.getExpression());
		}

		int len = 0;
		int attrs = 0;
		switch (keyType) {
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				len = 8;
				attrs = 1;
				break;
			case Types.TINYINT:
			case Types.BIGINT:
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
			case 1112: 
				len = 8;
				attrs = 1;
				break;
				
			default:
				len = def.keyLength;
				attrs = 0;
				break;
		}

		byte[] buf = new byte[blockSize];
		// The root is block 1 and the node count is 2, matching the header block plus the empty
		// root written at the end.
		ByteCodec.writeInt(1, buf, 0, 4); //initialize root block
		ByteCodec.writeInt(2, buf, 4, 4);
		ByteCodec.writeInt(1, buf, 8, 4);
		if (len > 100)
			len = 100;
		ByteCodec.writeInt(len, buf, 12, 2);

		// The key length is rounded up to a multiple of 4 and 8 is added per entry; e.g. len 10
		// gives 20 and (512-8)/20 = 25 entries per block.
		int i = ((len / 4) * 4);
		if (i != len) {
			i = i + 4;
		}
		i = i + 8;
		i = (blockSize - 8) / i;
		ByteCodec.writeInt(i, buf, 14, 2);
		buf[16] = (byte) (buf[16] | attrs);
		i = ((len / 4) * 4);
		if (i != len) {
			i += 4;
		}
		i = i + 8;
		ByteCodec.writeInt(i, buf, 18, 4);
		// itemsize
		if (cret)
			ByteCodec.writeInt(0xdead, buf, 20, 2);
		// flag 2: unique, flag 4: primary key
		if ((forceUnique || (def.getFlags() & 2) != 0  )) {
			// Unique definitions set byte 23 to 0x40; a primary-key flag without uniqueness is
			// rejected.
			buf[23] = (byte) 0x40;
		} 
		 else if ((def.getFlags() & 4) != 0 ) {
				throw SqlExceptions.create(
						"NDX index files can't support PRIMARY KEY",
						270337);
		}
		byte[] expression = com.dorlafen.global.StringCodec.encode(
				def.expressionText, encoding);
		// The expression may take at most 488 encoded bytes, starting at offset 24.
		if (expression.length > 488) {
			throw SqlExceptions.create("the length of "
					+ def.expressionText + " expression is over 488 bytes limitation.",
					139264);
		}
		ArrayUtil.copy(expression, buf, 24);
		access.write(0L, buf);
		// Writes a zeroed block at offset blockSize, which is the empty root block 1.
		ArrayUtil.clear(buf);
		access.write(blockSize, buf);
	}

	@Override
	protected void initFile(com.valsalia.c.StorageStrategy strategy, FileAccess file,
			IndexColumn[] columns, String table, AbstractTable owner)
			throws SQLException {
		file.setLength(0L);
		writeHeader(file,false, columns[0],
				encoding);

	}

	@Override
	public void updateExpression() throws SQLException {
		// Clears bytes 24 to 511 first, so a shorter expression leaves no old bytes, then flushes
		// at once.
		byte[] expression = com.dorlafen.global.StringCodec.encode(
				getExpression().toString(), encoding);
		Arrays.fill(header, 24, 512, (byte) 0);
		ArrayUtil.copyRange(expression, header, 24, expression.length);
		dirty = true;
		flush(false);

	}

	@Override
	public int getFieldType() {
		// Type byte 0 takes the expression's type but turns anything other than NUMERIC (2) into
		// VARCHAR (12). Type byte 1 keeps DATE (91) and turns anything else into NUMERIC. Every
		// other byte gives VARCHAR.
		int dataType;
		switch (keyType) {
			case 0:// string
				dataType = TypeResolver.toSqlType(getExpression());
				if (dataType != 2)
					dataType = 12;
				break;
			case 1:// number
				dataType = TypeResolver.toSqlType(getExpression());
				if (dataType != 91)
					dataType = 2;
				break;
			case 3:
			case 4:
			case 2:
			default:
				dataType = 12;
				break;
		}
		return dataType;
	}


	@Override
	public int getRecordSize() {
		return blockSize;
	}

	/**
	 * Reusing the pending block touches no header bytes. Appending sets the node count to the
	 * block number plus 1, e.g. offset 1536 with 512-byte blocks gives 4.
	 */
	@Override
	public synchronized long allocateBlock() throws SQLException {
		int ret;
		if (pendingBlock != 0 && !shared) {
			ret = pendingBlock;
			pendingBlock = 0;
		} else {			
				ret = appendBlock(blockSize);
				nodeCount = ret / blockSize + 1;
				ByteCodec.writeInt(nodeCount, header, 4, 4);
				dirty = true;
		}
		return ret;
	}

	@Override
	public synchronized void setFreeBlock(int offset) throws SQLException {
		if (pendingBlock != offset) {
			pendingBlock = offset;
		}
	}
	@Override
	public synchronized boolean flush(boolean header) throws SQLException {
		boolean ret = false;
		if (dirty) {
			getFile().write(headerOffset, this.header);
			dirty = false;
			ret = true;
		}
		return ret;
	}


	@Override
	public void setVisitor(Visitor vis) throws SQLException {
		((DbfIndexNode) tree).bulkLoad(vis);
	}

	@Override
	protected byte[] toBytes(int index, Object key,int mode,String charset) throws SQLException {
		int type = getFieldType();
		if (key == null) {
			byte[] ret = new byte[index];
			switch (type) {
				case Types.DOUBLE :
				case Types.FLOAT :
				case Types.DECIMAL :
				case Types.NUMERIC :
				case Types.REAL :
					ret[0] = ((byte) '4');
					ret[1] = ((byte) 0x01);
					break;
				case Types.BIT :
				case Types.BOOLEAN :
					ret[0] = ((byte) 'F');
					break;
				case Types.CHAR :
				case Types.VARCHAR :
				case Types.LONGVARCHAR :
				case Types.BINARY :
				case Types.VARBINARY :
				case Types.LONGVARBINARY :
					for (int i = 0; i < index; i++) {
						ret[i] = 0x20;
					}
					break;
				case Types.INTEGER :
				case Types.SMALLINT :
				case Types.TINYINT :
				case Types.BIGINT :
				case 1112 :
					ret[0] = ((byte) 0x80);
					break;
			}
			return ret;
		} else {
			switch (type) {
				case Types.BIT :
				case Types.BOOLEAN : {
					byte[] ret = new byte[1];
					if (Equality.toBoolean(key, charset)) {
						ret[0] = ((byte) 'T');
						
					} else
						ret[0] = ((byte) 'F');
					return ret;
				}

				case Types.INTEGER :
				case Types.SMALLINT :
				case Types.TINYINT :
				case Types.BIGINT : {
					int part;
					int v = Equality.toInt(key, charset);
					// Flipping the sign bit makes unsigned byte order match signed order, e.g. -1
					// becomes 0x7FFFFFFF and sorts below 5 as 0x80000005.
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
					byte[] data = Equality.toBytes(key, charset);
					if (data.length == index)
						return data;
					if (isRightPadded(getExpression())) {						
						return padRight(data, index, ((byte)0x20));
					} else {			
						return padLeft(data, index, ((byte)0x20));
					}
				}
				case Types.DOUBLE :
				case Types.FLOAT :
				case Types.DECIMAL :
				case Types.NUMERIC :
				case Types.REAL :
				{
					// The key must already be a Number; any other object fails the cast.
					double v = ((Number) key).doubleValue();
					byte[] data = NumberCodec.encode(v);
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
					// The Julian day number is encoded and then stored with its byte order
					// reversed.
					byte[] data = NumberCodec.encode(JulianDay.toDays(Equality.toTemporal(key, charset, null)));
					// stored with reversed byte order
					byte[] ret = new byte[data.length];
					for (int i = 0; i < data.length; i++) {
						ret[i] = data[data.length - 1 - i];
					}
					return ret;
				}
				case 1112: {
					// Accepts a Money value or anything convertible to long, then flips the 64-bit
					// sign bit as in the integer case.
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
