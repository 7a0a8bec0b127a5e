/*
 * Reads and writes the index blocks of a table file. Each block starts with a 512-byte header that
 * holds sizes, a free-page offset, an end-of-allocation offset, the key length, flag and version
 * bytes, the page size and the key and filter expressions. In a compact file, the root block at
 * offset 0 indexes child blocks, and openTables builds one TableBlock with an IndexNode reader per
 * entry. Children forward page allocation to their parent, and header changes are written only
 * when flushHeader finds them dirty. createIndex lays out a new compact file with one child block
 * per column.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.Equality;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectArrayList;
import com.valsalia.concurrent.AbstractStore;
import com.valsalia.data.ByteWriter;
import com.valsalia.data.RowSource;

/**
 * A block of a table file, described by a 512-byte header.
 */
public class TableBlock extends BaseTable {

	/**
	 * Header bytes read by parseHeader; the offset setters write into this array and mark it
	 * dirty, so flushHeader writes it back at blockOffset.
	 */
	public byte[] header;
    public int blockOffset = 0;
    public int dataSize = 0;
    public int ordinal = 0;
    /**
     * Root block for the children built by openTables and null on the root itself; root() and the
     * allocation methods look only one level up.
     */
    private TableBlock parent = null;
    /**
     * Stays null unless openTables assigns it, so the value, flush, match and lookup methods need
     * a block obtained there.
     */
    protected IndexNode reader = null;
    
    public TableBlock root() {
    	return parent == null ? this : parent;
    }
    
    public boolean removeValue(Object value, int bytePos, int fieldPos, String encoding) throws SQLException {
        // Returns the reader's containsRecord answer for the value encoded at fieldPos together
        // with bytePos.
        return reader.containsRecord(encode(value, fieldPos, encoding), bytePos);
    }

    public boolean writeValue(Object value, int recordPos, int fieldPos, String encoding) throws SQLException {
        return reader.insert(encode(value, fieldPos, encoding), recordPos);
    }

    // grows the store to the next multiple of len and reserves len bytes there
    protected synchronized int allocate(int len) throws SQLException {
        // Rounds the store length up to a multiple of len, then writes a zero byte at the last
        // reserved position to extend the store. With length 1500 and len 1024, offset becomes
        // 2048 and the byte goes at 3071.
        int offset = (int) store.getLength();
        if (offset % len != 0) {
            offset += (len - offset % len);
        }
        store.writeByteAt(offset + len - 1, 0);
        return offset;
    }
    
    // reuses the free page if one is recorded, else appends a new page
    protected synchronized int allocateOffset() throws SQLException {
    	// Only the root tracks a free page, and it tracks at most one. A recorded page is reused
    	// and the field is reset to -1. Otherwise a new aligned page is allocated and rootOffset
    	// moves to its end. Either change is written into header bytes 4 or 8 and marks the header
    	// dirty.
    	if (parent == null) {
    		int newPos = freeOffset;
    		if (freeOffset == -1) {
        		newPos = allocate(pageSize);
        		rootOffset = newPos + pageSize;
        		ByteUtils.writeInt(rootOffset, header, 8, 4);
        		dirty = true;
        	} else {
        		freeOffset = -1;
        		ByteUtils.writeInt(freeOffset, header, 4, 4);
        		dirty = true;
        	}
        	return newPos;
    	}
    	return parent.allocateOffset();
    }
    
    protected synchronized void setFreeOffset(int offset) throws SQLException {
    	if (parent == null) {
    		if (freeOffset != offset) {
    			freeOffset = offset;
    	        ByteUtils.writeInt(freeOffset, header, 4, 4);
    	        dirty = true;
    		}
    	} else {
    		parent.setFreeOffset(offset);
    	}
    }
    
    protected int flags = 0;
    protected int version = 0;
    private boolean dirty = false;
    private int freeOffset = 0;
    private int rootOffset = 0;
    
    protected synchronized boolean flushHeader() throws SQLException {
    	// The parent header is flushed before this one; the result is true when either header was
    	// written.
    	boolean ok = false; 
    	if (parent != null)
    		ok = parent.flushHeader();
    	if (dirty) {
    		store.writeAt(blockOffset, header);
    		dirty = false;
    		ok = true;
    	}
    	return ok;
    }

    public void flush(ByteWriter src) throws SQLException {
        // Builds the leaves from src with this block's key length, then writes any dirty headers
        // of this block and its parent.
        IndexNode.buildLeaves(reader, src, this.keyLength);
        flushHeader();
    }

    public IntList matchRows(RowSource src, byte[][] encodedKeys) throws SQLException {
        IntList blockPositions = new IntList(5);
        reader.scan(blockPositions, src, encodedKeys);
        return blockPositions;
    }

    public int lookupIndex(byte[] record) throws SQLException {
        return reader.lookupPointer(record);
    }

    public TableBlock(AbstractStore store, int blockOffset, TableBlock parent, byte[] name, int ordinal, String encoding) throws SQLException {
        super(store, true);
        // blockOffset and parent must be set before parseHeader, because it reads at blockOffset
        // and treats root blocks differently. A null name is replaced by the expression that
        // parseHeader decoded.
        this.blockOffset = blockOffset;
        this.parent = parent;
        setName(name);
        this.ordinal = ordinal;
        parseHeader(encoding);
        if (name == null) {
            setName(expression);
        }
    }

    static final int NONE = -1;
	protected int payloadLimit, keyLimit;
	/**
	 * Bits of header byte 14. When several are set, parseHeader picks compact first, then indexed,
	 * then sorted.
	 */
	private static final short FLAG_COMPACT = 128, FLAG_INDEXED = 64, FLAG_SORTED = 32;
	private short flagType;
	
    protected void parseHeader(String encoding) throws SQLException {
        header = new byte[512];
        store.readAt(blockOffset, header);
        // Bytes 0, 4 and 8 hold four-byte integers, 12 a two-byte key length, 14 the flags and 15
        // the version.
        dataSize = ByteUtils.getIntSwapped(header, 0, 4);
        freeOffset = ByteUtils.getIntSwapped(header, 4, 4);
        rootOffset = ByteUtils.getIntSwapped(header, 8, 4);
        keyLength = ByteUtils.getIntSwapped(header, 12, 2);
        flags = header[14];
        // Bit 4 wins over bit 1 for tableType. With neither bit set the type is 1, and version 5
        // turns that into 9.
        if ((flags & 4) != 0) tableType = 4;
        else if ((flags & 1) != 0) tableType = 2;
        else tableType = 1;
        if ((flags & FLAG_COMPACT) != 0) flagType = FLAG_COMPACT;
        else if ((flags & FLAG_INDEXED) != 0) flagType = FLAG_INDEXED;
        else if ((flags & FLAG_SORTED) != 0) flagType = FLAG_SORTED;
        if (parent == null) {
        	// For the root, a stored 0 means no free page and becomes -1. A rootOffset of 0, or
        	// one far past the store length, is reset to the store length.
        	if (freeOffset == 0) freeOffset = -1;
        	int len = (int) store.getLength();
        	if (rootOffset == 0 || rootOffset > len + pageSize) rootOffset = len;
        }
        version = header[15];
        if (version == 5 && tableType == 1) {
        	tableType |= 8;
        }
        pageSize = ByteUtils.getIntSwapped(header, 36, 2);
        if (pageSize == 0) {
        		pageSize = 512;
        }
        // A 1024-byte page gives 1012 payload bytes and 1000 key bytes; the 512 fallback gives 500
        // and 488.
        payloadLimit = pageSize - 12;
        keyLimit = pageSize - 24;
        if (flagType != FLAG_COMPACT) {
        	// index part in header
	        unique = new boolean[] { (header[502] & 0x01) != 0 };
	        keyLengths = new int[] { keyLength };
            // writeIndexBlock stores the filter length at 506 and the expression length at 510,
            // each counting one terminating byte. So expCount 1 means an empty expression, and the
            // filter text starts at index expCount of the buffer.
            int expLen = ByteUtils.getIntSwapped(header, 506, 2), 
        		expCount = ByteUtils.getIntSwapped(header, 510, 2), offset = 512;
            byte[] expBuf = new byte[512];
            store.readAt(blockOffset + offset, expBuf);
            if (expCount > 1) {
            	expression = Equality.decode(ByteArrayUtil.copyRange(expBuf, 0, expCount - 1), encoding);
            	if (expLen > 1)
            		filter = Equality.decode(ByteArrayUtil.copyRange(expBuf, expCount, expLen - 1), encoding);
            }
            SelectParser.parseExpressions(this, encoding);
        } else {
            initExpression("");
            unique = new boolean[] { false };
            keyLengths = new int[] { keyLength };
    	}
    }
    
    public static TableBlock[] openTables(AbstractStore store, String encoding) throws SQLException {
    	// A header written by writeIndexBlock in compact form also carries the indexed and sorted
    	// bits. So a compact file with no entries falls through and gets a single root table.
    	int flags = store.readByteAt(14L);
    	if ((flags & FLAG_COMPACT) != 0) {
    		IndexNode node = new IndexNode(new TableBlock(store, 0, null, null, 1, encoding));
    		IntList offsets = node.collectEntries();
    		if (offsets != null && offsets.size() > 0) {
    			TableBlock[] tables = new TableBlock[offsets.size()];
    			ObjectArrayList entries = node.getEntries();
    			for (int i = 0; i < tables.length; i++) {
    				byte[] key = (byte[]) entries.get(i);
    				key = ByteArrayUtil.wrap(key, (byte) 0);
    				// Children take the node's root block as parent, so their allocations go
    				// through it; ordinals count from 1 in entry order.
    				tables[i] = new TableBlock(store, offsets.get(i), (TableBlock) node.block, key, i + 1, encoding);
    				tables[i].reader = new IndexNode(tables[i]);
    			}
    			return tables;
    		}
    	}
    	TableBlock[] tables = new TableBlock[1];
    	if ((flags & FLAG_INDEXED) != 0 || (flags & FLAG_SORTED) != 0) {
    		tables[0] = new TableBlock(store, 0, null, null, 1, encoding); 
    		tables[0].reader = new IndexNode(tables[0]);
    	}
    	return tables;
    }
    
    public static final void createIndex(AbstractStore store, boolean isUniqueIndex, ColumnSpec[] columns, String encoding) throws SQLException {
    	// The key length is at least 10, and the largest column length chooses the page size.
    	// keySpec.keyLength itself remains 10.
    	ColumnSpec keySpec = new ColumnSpec(); keySpec.keyLength = 10;
    	// This local only picks the page size. A largest column key of 100 gives 2048-byte pages,
    	// while root keys stay 10 bytes.
    	int keyLength = keySpec.keyLength;
    	for (int i = 0; i < columns.length; i++) {
    		if (keyLength < columns[i].keyLength) {
    			keyLength = columns[i].keyLength;
    		}
    	}
    	int pageSize = blockSizeFor(keyLength);
    	int headerSize = 1024;
    	// For 1024-byte pages the size stays 1024; for 2048 it becomes 1024/2048 + 2048 = 2048.
    	if (headerSize % pageSize != 0)
    		headerSize = headerSize / pageSize + pageSize;
    	writeIndexBlock(0, store, isUniqueIndex, keySpec, true, headerSize, pageSize, encoding);
    	IndexNode root = new IndexNode(new TableBlock(store, 0, null, null, 1, encoding));
    	byte[][] keys = new byte[columns.length][keySpec.keyLength];
    	int[] blockPositions = new int[columns.length];
    	for (int i = 0; i < columns.length; i++) {
            byte[] fold = com.dorlafen.global.Equality.toBytes(columns[i].getDefaultText(encoding), encoding);
            // The default text is truncated to keySpec.keyLength bytes and padded with zeros.
            int len = fold.length <= keySpec.keyLength ? fold.length : keySpec.keyLength;
            for (int j = 0; j < len; j++) {
            	keys[i][j] =  fold[j];
            }
            for (int j = len; j < keySpec.keyLength; j++) {
            	keys[i][j]= 0;
            }
            // With headerSize and pageSize both 1024, column blocks sit at 2048, 4096 and so on,
            // and each header records offset + 1024 in its first field.
            int offset = (headerSize + pageSize) * (i + 1);
            writeIndexBlock(offset, store, isUniqueIndex, columns[i], false, offset + headerSize, pageSize, encoding);
            blockPositions[i] = offset;
    	}
    	for (int i = 0; i < columns.length; i++) {
    		// Keys go into the root only after every child block has been written to the store;
    		// flush then writes the root's index.
    		root.insert(keys[i], blockPositions[i]);
    	}
    	root.flush();
    }
    
    protected static final void writeIndexBlock(int offset, AbstractStore store, boolean isUnique, 
    		ColumnSpec spec, boolean isCompactHeader, int headerSize, int pageSize, String encoding) throws SQLException {
    	int size = 1024;
    	if (size % pageSize != 0) size = size / pageSize + pageSize;
    	byte[] blockHeader = new byte[size];
    	ByteUtils.writeInt(headerSize, blockHeader, 0, 4);
    	ByteUtils.writeInt(0, blockHeader, 4, 4);
    	ByteUtils.writeInt(0, blockHeader, 8, 4);
    	ByteUtils.writeInt(spec.keyLength, blockHeader, 12, 2);
    	if (isCompactHeader) {
    		// -32 as a byte sets the compact, indexed and sorted bits together. The 1s at 504, 506
    		// and 510 mark empty expression and filter texts.
    		blockHeader[14] = -32;
    		blockHeader[15] = 1;
            ByteUtils.writeInt(pageSize, blockHeader, 36, 2);
            blockHeader[504] = 1;
            blockHeader[506] = 1;
            blockHeader[510] = 1;
    	} else {
    		blockHeader[14] = FLAG_SORTED;
    		// Only blocks away from offset 0 get the indexed bit. Unique columns, or columns with
    		// flag 0x02, get bit 1; otherwise column flag 4 copies to bit 4.
    		if (offset != 0) {
    			blockHeader[14] |= FLAG_INDEXED;
    		}
        	if (!isUnique && (spec.flags & 0x02) == 0) {
            	if ((spec.flags & 4) != 0) blockHeader[14] |= 4;
        	} else {
        		blockHeader[14] |= 1;
        	}
        	if (spec.filter != null) blockHeader[14] |= 0x08;
            blockHeader[15] = 2;
            if ((spec.flags & 8) != 0) {
            	blockHeader[15] = 5;
            }
            ByteUtils.writeInt(pageSize, blockHeader, 36, 2);
            if (spec.unique[0]) blockHeader[502] |= 1;
            byte[] expBuf = Equality.toBytes(spec.expression, encoding);
            if (expBuf.length > 511) {
                throw ErrorFactory.create(
                    "the length of " + spec.expression
                    + " expression is over 511 bytes limitation.",
                        139264
                );
            }
            // A 100-byte expression is stored as 101, which leaves at most 410 bytes for a filter.
            int expTotalLength = expBuf.length + 1;
            ByteUtils.writeInt(expTotalLength, blockHeader, 510, 2);
            ByteUtils.writeInt(expTotalLength, blockHeader, 504, 2);
            int offset2 = 512;
            ByteArrayUtil.copyInto(expBuf, blockHeader, offset2);
            offset2 += expTotalLength;
            if (spec.filter != null) {
                byte[] filterBuf = Equality.toBytes(spec.filterExpression, encoding);
                if (filterBuf.length > 511 - expTotalLength) {
                    throw ErrorFactory.create(
                        "the length of " + spec.expression
                        + " for " + spec.filterExpression + " expression is over 510 bytes limitation.",
                            139264
                    );
                }
                ByteArrayUtil.copyInto(filterBuf, blockHeader, offset2);
                ByteUtils.writeInt(filterBuf.length + 1, blockHeader, 506, 2);
            } else {
            	ByteUtils.writeInt(1, blockHeader, 506, 2);
            }
    	}
        byte[] leaf = new byte[pageSize];
        // Pairs the header with one empty leaf page whose key space is pageSize - 24, matching
        // keyLimit in parseHeader.
        IndexNode.initHeader(leaf, 0x03, 0, pageSize - 24, 
        		-1, -1, 
        		IndexNode.bitLength(spec.keyLength), 3);
        store.writePair(offset, blockHeader, leaf);
    }
    
    protected static int blockSizeFor(int len) {
    	if (len <= 64) return 1024;
    	if (len <= 128) return 2048;
    	return 4096;
    }
}
