/*
 * Reads and writes one table file or one of its index files, keeping a parent link from an index
 * to its table and a child link to the index beneath it. open reads the header, checks the file
 * against its parent and builds the maps between table column positions and key positions. Blocks
 * of fixed-size entries come through a per-object BlockCache and form chains linked both ways;
 * inserts go into a block and split it when full, and a file with a child hands keys to that
 * child, which keeps them in a tree rooted at its header.secondaryCount with header.auxByte
 * levels. Pointers are a key followed by a 2-byte block number and a 2-byte entry number, and
 * lookups, removals and replacements find entries from them. Static helpers convert column values
 * to and from their stored bytes, and mergeIndex rebuilds an index from this file's chain by
 * sorting entries with ExternalSorter.
 */
package com.valsalia.sql.paradox;

import com.valsalia.bytes.NumberCodec;
import com.valsalia.storage.ConnectionConfig;
import com.valsalia.storage.RecordBuffer;
import com.valsalia.storage.StorageFile;
import com.valsalia.storage.RandomFile;
import com.valsalia.storage.FileFactory;
import com.valsalia.global.SQLState;
import com.valsalia.global.Convert;
import com.valsalia.global.IntList;
import com.valsalia.global.TimeUtil;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.StringIntMap;
import com.valsalia.global.TextCodec;
import com.valsalia.global.BigEndian;
import com.valsalia.global.Defaults;
import com.valsalia.sql.IndexCondition;
import com.valsalia.sql.IndexExpression;
import com.valsalia.sql.RowCursor;
import com.valsalia.sql.ListCursor;
import com.valsalia.sql.IntListCursor;
import com.valsalia.util.Bytes;
import com.valsalia.util.DateUtil;
import com.valsalia.util.RecordList;
import com.valsalia.engine.ExternalSorter;
import com.valsalia.engine.Operators;
import com.valsalia.engine.ValueConverter;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * open treats an instance with a null parent as a table and checks any other instance as an index
 * of its parent. Header, stream and cache belong to this instance alone. The fieldToIndex and
 * indexToField arrays may be shared with the parent or child, so writing into them changes every
 * holder.
 */
class ParadoxIndex {
    protected StorageFile file;
    protected RandomFile stream;
    protected ParadoxHeader header;
    /**
     * getBlock returns the cached DataBlock object itself, so edits made to a block stay visible
     * to the next caller until the block is written or dropped.
     */
    private BlockCache blockCache;
    /**
     * Set by the child's own checkIndexType when the child's type is one or four/seven. close,
     * flush, removeRecord, read, readRecord and replaceRecord all pass on to it.
     */
    protected ParadoxIndex child;
    protected ParadoxIndex parent;
    /**
     * Number of leading key columns: keyFieldCount for a table, fieldCount for a type-one or
     * four/seven index, and fieldCount minus one minus the table's key count for a group-B index.
     */
    int keyCount;
    String indexName;
    /**
     * 1 or 2 for a group-B index, depending on bit 32 of indexFlags, and 3 for the other index
     * types. mergeIndex picks its sort mode by whether it is 1.
     */
    int indexKind;
    /**
     * Maps generated key-column names to key positions. Only createKeyIndex fills it, so findKey
     * needs that call first.
     */
    private transient StringIntMap keyLookup;
    /**
     * fieldToIndex maps a table column position to a position in this header's columns, and
     * indexToField maps back.
     */
    protected int[] fieldToIndex;
    protected int[] indexToField;
    /**
     * Built lazily by indexOfField. open resets it to null, so a reopened file rebuilds it from
     * its new header.
     */
    private volatile StringIntMap nameLookup;
	/**
	 * Sentinel pointers. The searches return zeroBlock when a position falls before the first
	 * entry and emptyBlock when it falls after the last.
	 */
	protected static final byte zeroBlock[] = { 0, 0, 0, 0 };
	protected static final byte emptyBlock[] = { -1, -1, 0, 0 };

    /**
     * Returns what keyLookup holds for names made by createKeyIndex: an upper-cased file name, a
     * dot and a character built from a column position.
     */
    protected int findKey(String name) {
        return this.keyLookup.get(name);
    }

    /** The names of the key's columns in key order, as the table (the parent) names them. */
    protected String[] getColumnNames(String encoding) {
        // Needs parent and indexToField set, as open does for an index. indexToField[i] picks the
        // table column that supplies key column i.
        String[] names = new String[this.keyCount];
        for (int i = 0; i < names.length; i++)
            names[i] = Convert.columnName(this.parent.header.columns[this.indexToField[i]].data, encoding);
        return names;
    }

    /**
     * Only the file is kept here. getBlock and the stream-based methods need open to run first.
     */
    protected ParadoxIndex(StorageFile file) {
        this.file = null;
        this.stream = null;
        this.header = new ParadoxHeader();
        this.child = null;
        this.parent = null;
        this.keyLookup = null;
        this.fieldToIndex = null;
        this.indexToField = null;
        this.nameLookup = null;
        this.file = file;
    }

    /**
     * Falls back to close when the object is collected without an explicit close.
     */
    protected void finalize() throws SQLException {
        this.close();
    }

    /**
     * Drops the file and parent links first, then closes the stream, ignoring any SQLException
     * from it, and then closes the child. Each finally clears its reference even when a close
     * throws, so a second call finds nothing left to close, and one call shuts the whole child
     * chain.
     */
    protected void close() {
        this.file = null;
        this.parent = null;
        if (this.stream != null) {
            try {
                this.stream.close();
            }
            catch (SQLException e) {
            }
            finally {
                this.stream = null;
            }
        }

        try {
            if (this.child != null) {
                this.child.close();
            }
        }
        finally {
            this.child = null;
        }
    }

	/**
	 * Changes the access mode of the file, then of its child (the parameter is the mode).
	 */
	protected synchronized boolean removeRecord(int recordNumber) throws SQLException {
        // Calls the stream's setLockMode with recordNumber and goes down the child chain only when
        // that call returns true. The child side uses markRecord, which ignores results, so only
        // this file's outcome is returned.
        boolean removed = this.stream.setLockMode(recordNumber);
        if (removed && this.child != null) {
            this.child.markRecord(recordNumber);
        }

        return removed;
    }

    /**
     * Changes the access mode all the way down the child chain (the parameter is the mode).
     */
    protected synchronized void markRecord(int recordNumber) throws SQLException {
        // Each level calls setLockMode with the same number, whatever the level above returned.
        this.stream.setLockMode(recordNumber);
        if (this.child != null) {
            this.child.markRecord(recordNumber);
        }

    }

    /**
     * Looks in the cache first. On a miss it creates a block sized from this header, numbers it,
     * fills it through DataBlock.load with this object and caches it, so later calls for that
     * number return the same object.
     */
    protected DataBlock getBlock(int blockNumber) throws SQLException {
        DataBlock block = this.blockCache.getBlock(blockNumber);
        if (block == null) {
            block = new DataBlock(this.header.blockSize, this.header.recordSize);
            block.number = blockNumber;
            block.load(this);
            this.blockCache.addBlock(block);
        }

        return block;
    }

    /**
     * Removes this exact block object from the cache. updateRecord calls it before giving the
     * block a new number and caching it again under that number.
     */
    private void cacheBlock(DataBlock block) {
        this.blockCache.removeBlock(block);
    }

    /**
     * Drops the cached copy of a block whose link bytes were just patched on disk by
     * writeBlockRange, so the next getBlock reloads it instead of returning the old links.
     */
    private void uncacheBlock(int blockNumber) {
        this.blockCache.removeBlockAt(blockNumber);
    }

    /**
     * The header must be read before the type checks and counts below use it. A null parentIndex
     * marks a table, whose header type and file type must both pass isTypeZeroOrTwo. initFieldMap
     * runs last because it reads keyCount and, for indexes, the parent columns that checkIndexType
     * has matched.
     */
    protected synchronized void open(ParadoxIndex parentIndex, int mode, int access, ConnectionConfig options) throws SQLException {
        this.stream = FileFactory.open(this.file, mode, access, options, 16384);
        this.header.readHeader(this.stream);
        this.blockCache = new BlockCache(options.cacheSize < 0 ? null : this.file);
        this.nameLookup = null;
        this.parent = parentIndex;
        if (parentIndex == null) {
			if (!ParadoxHeader.isTypeZeroOrTwo(this.header.fileType) || !ParadoxHeader.isTypeZeroOrTwo((byte) this.file.getFileType())) {
				throw SQLState.SQLException("An invalid Paradox file type in" + this.file, 786692);
			}

            this.keyCount = this.header.keyFieldCount;
        } else {
            this.checkIndexType(options.encoding);
        }

        this.initFieldMap(options.encoding);
    }

	/**
	 * A table gets an identity map held in both arrays. For a group-B index, the first keyCount of
	 * its fieldCount-1 columns take their table column from the 1-based fieldId, the rest from
	 * findColumn's result, and each pair is recorded both ways. For example, fieldCount 4 gives
	 * count 3; with keyCount 1, column 0 uses fieldId-1 and columns 1 and 2 use findColumn. Other
	 * types with a parent reuse the parent's fieldToIndex for both arrays. A child is then handed
	 * the arrays chosen here.
	 */
	private void initFieldMap(String encoding) throws SQLException {
        if (ParadoxHeader.isTypeZeroOrTwo(this.header.fileType)) {
            this.indexToField = this.fieldToIndex = new int[this.header.fieldCount];
            for (int i = 0; i < this.header.fieldCount; ++i) {
                this.fieldToIndex[i] = i;
            }
        } else if (ParadoxHeader.isTypeGroupB(this.header.fileType)) {
            int count = this.header.fieldCount - 1;
            this.fieldToIndex = new int[this.parent.header.columns.length];
            this.indexToField = new int[count];

            for (int i = 0; i < count; ++i) {
                int field;
                if (i < this.keyCount) {
                    field = this.header.columns[i].fieldId - 1;
                } else {
                    field = ParadoxHeader.findColumn(this.parent.header, this.header.columns[i].data, encoding).length;
                }

                this.fieldToIndex[field] = i;
                this.indexToField[i] = field;
            }
        } else if (this.parent != null) {
            this.fieldToIndex = this.parent.fieldToIndex;
            this.indexToField = this.parent.fieldToIndex;
        }

        if (this.child != null) {
            this.child.fieldToIndex = this.fieldToIndex;
            this.child.indexToField = this.fieldToIndex;
        }

    }

	/**
	 * The header's type and the file's own type byte must fall in the same group: type one, group
	 * B or four/seven. A mismatch, or a type outside these groups, raises the exception. Type-one
	 * and four/seven files then register themselves as the parent's child.
	 */
	protected void checkIndexType(String encoding) throws SQLException {
		if (!ParadoxHeader.isTypeOne(this.header.fileType) || !ParadoxHeader.isTypeOne((byte) this.file.getFileType())) {
			if (!ParadoxHeader.isTypeGroupB(this.header.fileType) || !ParadoxHeader.isTypeGroupB((byte) this.file.getFileType())) {
				if (!ParadoxHeader.isTypeFourOrSeven(this.header.fileType) || !ParadoxHeader.isTypeFourOrSeven((byte) this.file.getFileType())) {
					throw SQLState.SQLException("An invalid Paradox index type in" + this.file, 786692);
				}
			}
		}
        if (ParadoxHeader.isTypeOne(this.header.fileType) || ParadoxHeader.isTypeFourOrSeven(this.header.fileType)) {
            this.parent.child = this;
        }

        // For example, a group-B file with fieldCount 5 under a table keyed on 2 columns gets
        // keyCount 2. A result of zero or less means the file has no columns of its own beyond the
        // table key and the final column, and it is rejected.
        if (ParadoxHeader.isTypeGroupB(this.header.fileType)) {
            this.keyCount = this.header.fieldCount - 1 - this.parent.header.keyFieldCount;
            if (this.keyCount <= 0) {
				throw SQLState.SQLException("The primary key number of " + this.file + " doesn't equal to the primary key number fields in " + this.parent.file + ".", 786692);
            }

            this.indexKind = (this.header.indexFlags & 32) == 0 ? 1 : 2;

            // Key columns are matched to table columns by fieldId. The columns after them are
            // matched by position against the table's leading columns, or by name through
            // findColumn when that position runs past the table's columns. Each pair must agree in
            // SQL type and size. The table column's name bytes are then shared, so later name
            // lookups read the table's names.
            for (int i = 0; i < this.header.columns.length - 1; ++i) {
                ParadoxColumn parentColumn;
                if (i < this.keyCount) {
                    // A fieldId larger than the table's column count is cut to its low 8 bits and
                    // stored that way; if even that is too large, the file is rejected. For
                    // example, with 10 table columns, fieldId 0x0103 becomes 3.
                    if (this.header.columns[i].fieldId > this.parent.header.columns.length) {
                        if ((this.header.columns[i].fieldId & 255) > this.parent.header.columns.length) {
                            throw SQLState.SQLException("Failed to find a column have a field number " + this.header.columns[i].fieldId + " in " + this.parent.file, 786692);
                        }

                        this.header.columns[i].fieldId &= 255;
                    }

                    parentColumn = this.parent.header.columns[this.header.columns[i].fieldId - 1];
                } else if (i - this.keyCount < this.parent.header.columns.length) {
                    parentColumn = this.parent.header.columns[i - this.keyCount];
                } else {
                    parentColumn = ParadoxHeader.findColumn(this.parent.header, this.header.columns[i].data, encoding);
                }

                if (this.header.columns[i].getSqlType() != parentColumn.getSqlType()) {
					throw SQLState.SQLException("The type of secondary index field in " + this.parent.file + " doesn't equal to its type  in " + this.file + ".", 786692);
                }

                if (this.header.columns[i].getSize() != parentColumn.getSize()) {
					throw SQLState.SQLException("The length of secondary index field in " + this.parent.file + " doesn't equal to its type in " + this.file + ".", 786692);
                }

                this.header.columns[i].data = parentColumn.data;
            }
        } else {
            // These index types must hold exactly the table's key columns in the same order. So
            // fieldCount must equal the table's keyFieldCount, and column i is compared with table
            // column i.
            this.keyCount = this.header.fieldCount;

            if (this.keyCount != this.parent.header.keyFieldCount) {
				throw SQLState.SQLException("The primary key number of " + this.parent.file + " doesn't equal to the number fields in " + this.file + ".", 786692);
            }

            // Only a type-one file copies this kind to the table.
            this.indexKind = 3;
            if (ParadoxHeader.isTypeOne(this.header.fileType)) {
                this.parent.indexKind = this.indexKind;
            }

            for (int i = 0; i < this.header.columns.length; ++i) {
                ParadoxColumn parentColumn = this.parent.header.columns[i];

                if (this.header.columns[i].getSqlType() != parentColumn.getSqlType()) {
					throw SQLState.SQLException("The type of primay index field in " + this.parent.file + "  doesn't equal to its type  in " + this.file + ".", 786692);
                }

                if (this.header.columns[i].getSize() != parentColumn.getSize()) {
					throw SQLState.SQLException("The length of primay index field in " + this.parent.file + " doesn't equal to its type in " + this.file + ".", 786692);
                }

                this.header.columns[i].data = parentColumn.data;
            }
        }

    }

    /**
     * Builds a full record-size entry for this index from a table record at offset in source, with
     * blockNumber stored in the final column.
     */
    protected byte[] extractKey(int blockNumber, byte[] source, int offset) {
        byte[] key = new byte[this.header.recordSize];
        this.copyKey(key, blockNumber, source, offset);
        return key;
    }

    /**
     * For each index column but the last, copies the bytes of the table column that indexToField
     * names, taking source positions from the parent's header and target positions from this
     * header. A case-insensitive index then changes the bytes of types 1 and 12 in place, so byte
     * 97 becomes 65. The final column receives blockNumber through writeShort.
     */
    private void copyKey(byte[] target, int blockNumber, byte[] source, int offset) {
        int i;
        for (i = 0; i < this.header.columns.length - 1; ++i) {
            ParadoxColumn column = this.header.columns[i];
            System.arraycopy(source, offset + this.parent.header.columns[this.indexToField[i]].position, target, column.position, column.getSize());
        }

        if (this.header.caseInsensitive) {
            for (i = 0; i < this.header.columns.length - 1; ++i) {
                ParadoxColumn column = this.header.columns[i];
                ParadoxColumn parentColumn = this.parent.header.columns[this.indexToField[i]];
                switch (column.getSqlType()) {
                case 1:
                case 12:
                    // upper-case ASCII letters
                    for (int j = 0; j < column.getSize(); ++j) {
                        if (target[column.position + j] >= 97 && target[column.position + j] <= 122) {
                            target[column.position + j] -= 32;
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        }

        DataBlock.writeShort(blockNumber, target, this.header.columns[this.header.columns.length - 1].position);
    }

    /**
     * Builds an upper-level entry of keySize+6 bytes from a ColumnValue: its nulls bytes become
     * the key, its length the block number and its offset the count. updateRecord uses it to turn
     * the two halves of a split root into the new root's entries.
     */
    protected static final byte[] buildBlockHeader(ColumnValue value, int keySize) {
        byte[] result = new byte[keySize + 6];
        writeBlockHeader(result, value.length, value.offset, value.nulls, 0, keySize);
        return result;
    }

    /**
     * Entry layout: keySize key bytes copied from source at sourceOffset, then the block number,
     * the count and a zero, written at keySize, keySize+2 and keySize+4. For example, keySize 8
     * gives a 14-byte entry with the block number in bytes 8-9.
     */
    private static void writeBlockHeader(byte[] target, int blockNumber, int count, byte[] source, int sourceOffset, int keySize) {
        System.arraycopy(source, sourceOffset, target, 0, keySize);
        DataBlock.writeShort(blockNumber, target, keySize);
        DataBlock.writeShort(count, target, keySize + 2);
        DataBlock.writeShort(0, target, keySize + 4);
    }

    /**
     * Makes each column name from the upper-cased file name, a dot and a character built from a
     * column position. It puts the key-column names in keyLookup and registers the joined names in
     * indexMap under indexId. A table uses its own name and positions 0 up to keyCount-1. A
     * group-B index uses the table's name and table positions, and registers two names: one
     * joining all its columns and one joining only its key columns, which stays in indexName.
     * Other types leave the maps alone but still hand the current arrays to a child.
     */
    protected void createKeyIndex(StringIntMap indexMap, int indexId, String encoding) throws SQLException {
        if (ParadoxHeader.isTypeZeroOrTwo(this.header.fileType)) {
            this.indexToField = this.fieldToIndex = new int[this.header.fieldCount];
            this.keyLookup = new StringIntMap(this.keyCount, true);
            String[] names = new String[this.keyCount];
            String prefix = this.file.getName().toUpperCase() + ".";

            for (int i = 0; i < this.header.fieldCount; ++i) {
                this.fieldToIndex[i] = i;
                if (i < this.keyCount) {
                    names[i] = prefix + (char) i;
					this.keyLookup.put(names[i], i);
                }
            }

            this.indexName = Operators.join(names);
            indexMap.put(this.indexName, indexId);
        } else if (ParadoxHeader.isTypeGroupB(this.header.fileType)) {
            int count = this.header.fieldCount - 1;
            this.fieldToIndex = new int[this.parent.header.columns.length];
            this.indexToField = new int[count];
            String[] names = new String[count];
            this.keyLookup = new StringIntMap(this.keyCount, true);
            String prefix = this.parent.file.getName().toUpperCase() + ".";

            int field;
            for (int i = 0; i < count; ++i) {
                if (i < this.keyCount) {
                    field = this.header.columns[i].fieldId - 1;
                } else {
                    field = ParadoxHeader.findColumn(this.parent.header, this.header.columns[i].data, encoding).length;
                }

                this.fieldToIndex[field] = i;
                this.indexToField[i] = field;
                names[i] = prefix + (char) field;
                if (i < this.keyCount) {
                    this.keyLookup.put(names[i], i);
                }
            }

            this.indexName = Operators.join(names);
            indexMap.put(this.indexName, indexId);
            this.indexName = Operators.join(java.util.Arrays.copyOf(names, this.keyCount));
            indexMap.put(this.indexName, indexId);
        }

        if (this.child != null) {
            this.child.fieldToIndex = this.fieldToIndex;
            this.child.indexToField = this.fieldToIndex;
        }

    }

    /**
     * Same as getColumnNames, except that names are decoded with TextCodec.decode instead of
     * Convert.columnName.
     */
    protected String[] getKeyNames(String encoding) {
        String[] names = new String[this.keyCount];

        for (int i = 0; i < this.keyCount; ++i) {
            names[i] = TextCodec.decode(this.parent.header.columns[this.indexToField[i]].data, encoding);
        }

        return names;
    }

	/**
	 * Truncates the file to zero length, writes a fresh header and first block through initHeader,
	 * and clears the cache, which would otherwise keep serving blocks no longer on disk. The child
	 * is emptied the same way, so one call clears the whole chain.
	 */
	protected synchronized void flush() throws SQLException {
        this.stream.setLength(0L);
        initHeader(this.stream, this.header);
        this.blockCache.clear();
        if (this.child != null) {
			this.child.flush();
        }
    }

	/**
	 * The lookup is built once, decoding names with the first encoding passed in. It maps each
	 * name to the column's length member, which serves as the position in header.columns.
	 */
	protected synchronized int indexOfField(String name, String encoding) throws SQLException {
        if (this.nameLookup == null) {
            this.nameLookup = new StringIntMap(this.header.columns.length, true);

            for (int i = 0; i < this.header.columns.length; ++i) {
			    this.nameLookup.put(TextCodec.decode(this.header.columns[i].data, encoding), this.header.columns[i].length);
            }
        }

        return this.nameLookup.get(name);
    }

	/**
	 * A negative lookup result gives null instead of a column.
	 */
	protected synchronized ParadoxColumn findField(String name, String encoding) throws SQLException {
        int index = this.indexOfField(name, encoding);
        return index >= 0 ? this.header.columns[index] : null;
    }

    protected void loadHeader() throws SQLException {
		this.header.loadHeader(this.stream);
    }

    /**
     * Called after inserts and removals so the stored counts and links follow the in-memory
     * header.
     */
    protected void refreshHeader() throws SQLException {
		this.header.updateHeader(this.stream);
    }

    protected void syncHeader() throws SQLException {
        this.header.writeHeader(this.stream);
    }

	/**
	 * Adds a key. A header with auxWordA 0 is treated as a new file and initialised first. Without
	 * a child, the key goes at the end of the last block, auxWordB; with a child, it goes into the
	 * child's tree and the child's result is returned. The header is refreshed either way.
	 */
	protected synchronized Object read(byte[] key, ParadoxIndex[] secondaryIndexes) throws SQLException {
        Object result = null;
        if (this.header.auxWordA == 0) {
            initHeader(this.stream, this.header);
        }

        if (this.child == null) {
            result = this.readSingle(this.header.auxWordB, key);
        } else {
            result = this.child.updateRecord(key, secondaryIndexes);
        }

        this.refreshHeader();
        return result;
    }

	/**
	 * Appends to the given block. When the block already holds recordsPerBlock entries, it is
	 * split with both the split slot and the insert position at the end. Otherwise the block is
	 * written, the record counted, and the pointer to the new last entry (index count-1) returned.
	 */
	private byte[] readSingle(int blockNumber, byte[] key) throws SQLException {
        DataBlock block = this.getBlock(blockNumber);
        if (block.count == this.header.recordsPerBlock) {
			return (byte[]) this.splitBlock(block.count, block, block.count, key, null, false);
        } else {
			block.append(key);
            block.write(this.stream, this.header);
            ++this.header.recordCount;
            return getKeyAt(block, block.count - 1, this.header.keyRecordSize);
        }
    }

    /**
     * Inserts key at position in the given block through DataBlock.insertKey, which receives this
     * object so it can split and write.
     */
    protected synchronized Object[] readBlock(int blockNumber, byte[] key, int position, ParadoxIndex[] secondaryIndexes) throws SQLException {
        DataBlock block = this.getBlock(blockNumber);
        return block.insertKey(this, key, position, secondaryIndexes);
    }

    /**
     * Inserts key at index and hands a full block to splitBlock. In an unsplit insert with
     * readValue, the block's value is captured before the insert and refreshed after the write,
     * and slot 2 of the result stays null; updateRecord reads a non-null slot 2 as a split. The
     * array has 5 slots for table types (zero or two), where slot 3 repeats slot 1, and 3 slots
     * otherwise.
     */
    protected Object readFromBlock(DataBlock block, int index, byte[] key, ParadoxIndex[] secondaryIndexes, boolean readValue) throws SQLException {
        Object result;
        if (block.count == this.header.recordsPerBlock) {
            result = this.splitBlock(index, block, index, key, secondaryIndexes, readValue);
        } else {
            ColumnValue value = null;
            if (readValue) {
                value = DataBlock.captureValue(block);
            }

			block.insert(index, key);
            byte[] outKey = getKeyAt(block, index, this.header.keyRecordSize);
            block.write(this.stream, this.header);
            if (readValue) {
                DataBlock.refreshValue(value, block, ParadoxHeader.isTypeGroupA(this.header.fileType));
            }

            ++this.header.recordCount;
            if (readValue) {
                Object[] results = new Object[ParadoxHeader.isTypeZeroOrTwo(this.header.fileType) ? 5 : 3];
                results[0] = outKey;
                results[1] = value;
                if (results.length > 3) {
                    results[3] = results[1];
                }

                result = results;
            } else {
                result = outKey;
            }
        }

        return result;
    }

	/**
	 * A new block from allocateBlock is linked right after block, entries from slot onward move to
	 * it through splitInto, and key is inserted on whichever side index falls. Slot 0 of the
	 * result is the pointer; with readValue, slots 1 and 2 hold the old and new blocks' values,
	 * and a non-null slot 2 tells the caller a split happened. When block was last in the chain,
	 * auxWordB moves to the new block.
	 */
	protected Object splitBlock(int slot, DataBlock block, int index, byte[] key, ParadoxIndex[] secondaryIndexes, boolean readValue) throws SQLException {
		Object result;

		// create and init a new, empty block.
		int newBlockNo = allocateBlock();
		DataBlock newBlock = new DataBlock(header.blockSize, header.recordSize);
		newBlock.number = newBlockNo;
		blockCache.addBlock(newBlock);

		// new block points back to the original one before this split
		newBlock.previous = block.number;
		// new block points to where our original block used to point.
		newBlock.next = block.next;
		if (block.next != 0) {
			// repoint the block after the originating block.
			header.writeBlockRange(block.next, 2, NumberCodec.toBytes((short) newBlockNo), 0, 2, stream);
			uncacheBlock(block.next);
		} else if (header.auxWordB == block.number) {
			// the new block becomes the last block.
			header.auxWordB = newBlockNo;
		}

		// now point to where our original block used to point.
		block.next = newBlock.number;
		ColumnValue orgColumnValue = null;
		ColumnValue newColumnValue = null;
		if (readValue) {
			orgColumnValue = DataBlock.captureValue(block);
		}
		block.splitInto(slot, newBlock);

		byte[] outKey;
		// An index below the old block's new count stays in the old block, and index 0 into an
		// emptied old block also stays there. Otherwise the position is index minus that count:
		// for example, count 6 and index 8 give position 2 in the new block.
		if (index < block.count || index == 0 && block.count == 0) {
			// put the new entry in the old block...
			block.insert(index, key);
			outKey = getKeyAt(block, index, header.keyRecordSize);
		} else {
			// put the new entry in the new block...
			int newIndex = index - block.count;
			newBlock.insert(newIndex, key);
			outKey = getKeyAt(newBlock, newIndex, header.keyRecordSize);
		}

		// update both blocks
		block.write(stream, header);
		newBlock.write(stream, header);

		if (readValue) {
			DataBlock.refreshValue(orgColumnValue, block, ParadoxHeader.isTypeGroupA(header.fileType));
			newColumnValue = DataBlock.createValue(newBlock, ParadoxHeader.isTypeGroupA(header.fileType));
		}

		// increment the records number
		++header.recordCount;

		if (readValue) {
			Object[] results = new Object[ParadoxHeader.isTypeZeroOrTwo(header.fileType)?5:3];
			results[0] = outKey;
			results[1] = orgColumnValue;
			results[2] = newColumnValue;
			if (results.length > 3) {
				results[3] = results[1];
				results[4] = results[2];
				// update the secondary indexes for the entries moved to the new block
				if (secondaryIndexes != null) {
					for (int i = 0; i < secondaryIndexes.length; i++) {
						// Entries start at byte 6 of the block data, after the block's own header,
						// and each spans entrySize bytes. Each moved table entry is rebuilt as an
						// index key carrying newBlock.number and passed to replaceChildRecord, so
						// each index is given the block the entry now sits in.
						int pos = 6;
						for (int block_i = 0; block_i < newBlock.count; block_i++) {
							byte[] secondaryKey = secondaryIndexes[i].extractKey(newBlock.number, newBlock.data, pos);
							secondaryIndexes[i].replaceChildRecord(secondaryKey);
							pos += newBlock.entrySize;
						}
					}
				}
			}
			result = results;
		} else {
			result = (Object)outKey;
		}
		return result;

	}

    /**
     * With a free list, the head block is taken, and its first two bytes give the next free block,
     * which becomes the new head. Otherwise the file grows by one block past firstBlock, and
     * firstBlock is set from headerBlocks after incrementing it. For example, after initHeader
     * sets both to 1, the first call returns 2 and leaves both at 2. Both paths add one to
     * blockCount.
     */
    private int allocateBlock() throws SQLException {
        int blockNumber;
        if (this.header.freeBlock != 0) {
            // reuse the head of the free block list
            blockNumber = this.header.freeBlock;
            byte[] link = new byte[2];
            this.header.readBlockData(blockNumber, 0, link, this.stream);
            this.header.freeBlock = NumberCodec.read(link, 0, 2);
            ++this.header.blockCount;
        } else {
            // Block numbers are stored in 2 bytes, and 0xffff is the end marker.
            if (this.header.firstBlock + 1 >= 0xffff)
                throw SQLState.SQLException("Paradox file " + this.file + " can't beyond a maximum file size of " + (65536 * this.header.blockSize) + ".", 786950);
            try {
                blockNumber = this.header.firstBlock + 1;
            }
            finally {
                this.header.firstBlock = ++this.header.headerBlocks;
                ++this.header.blockCount;
            }
        }

        return blockNumber;
    }

    /**
     * A header missing its first block, root or level count is reset by initHeader first.
     * insertInTree descends auxByte levels from the root at secondaryCount. If the root splits,
     * the block at auxWordA moves to a newly allocated number, the next block's back link is
     * patched on disk, and a new two-entry root is built at auxWordA, which becomes
     * secondaryCount, with auxByte raised by one. For example, with the root in block 1 and
     * allocateBlock giving 5, block 1's entries move to block 5 and block 1 points at both halves.
     * A type-one file returns slots 0, 3 and 4; others return slot 0.
     */
    private synchronized Object updateRecord(byte[] key, ParadoxIndex[] secondaryIndexes) throws SQLException {
        if (this.header.auxWordA == 0 || this.header.secondaryCount == 0 || this.header.auxByte == 0) {
            initHeader(this.stream, this.header);
        }

        DataBlock root = this.getBlock(this.header.secondaryCount);
        Object[] results = root.insertInTree(this, this.header.auxByte, key, this.header.keyRecordSize, secondaryIndexes);
        root.write(this.stream, this.header);
        if (results[2] != null) {
            // the root was split: move the first block away and build a new root in its place
            int newBlockNo = this.allocateBlock();
            DataBlock moved = this.getBlock(this.header.auxWordA);
            this.cacheBlock(moved);
            moved.number = newBlockNo;
            this.blockCache.addBlock(moved);
            moved.previous = this.header.auxWordA;
            moved.write(this.stream, this.header);
            if (moved.next != 0) {
                this.header.writeBlockRange(moved.next, 2, NumberCodec.toBytes((short) newBlockNo), 0, 2, this.stream);
                this.uncacheBlock(moved.next);
            }

            // The half whose block number (its length member, as buildBlockHeader reads it) equals
            // the old number is redirected to the moved copy.
            if (((ColumnValue) results[1]).length == this.header.auxWordA) {
                ((ColumnValue) results[1]).length = newBlockNo;
            } else if (((ColumnValue) results[2]).length == this.header.auxWordA) {
                ((ColumnValue) results[2]).length = newBlockNo;
            }

            DataBlock newRoot = new DataBlock(this.header.blockSize, this.header.recordSize);
            newRoot.number = this.header.auxWordA;
            this.blockCache.addBlock(newRoot);
            newRoot.next = newBlockNo;
            // The first entry is inserted without values. The second uses readValue, so its result
            // array supplies the values that replace slots 1 and 2.
            this.readFromBlock(newRoot, 0, buildBlockHeader((ColumnValue) results[1], this.header.keyRecordSize), secondaryIndexes, false);
            Object[] inserted = (Object[]) this.readFromBlock(newRoot, 1, buildBlockHeader((ColumnValue) results[2], this.header.keyRecordSize), secondaryIndexes, true);
            results[1] = inserted[1];
            results[2] = inserted[2];
            this.header.secondaryCount = this.header.auxWordA;
            ++this.header.auxByte;
        }

        this.refreshHeader();
        Object result = !ParadoxHeader.isTypeOne(this.header.fileType) ? results[0] : new Object[]{results[0], results[3], results[4]};
        return result;
    }

    /**
     * Hands this object and the condition to DataBlock.collect, which adds matches from this block
     * to target.
     */
    protected synchronized void writeValue(int blockNumber, Object target, IndexCondition condition) throws SQLException {
        DataBlock block = this.getBlock(blockNumber);
        block.collect(target, this, condition);
    }

	/**
	 * On a table (no parent), the child's tree collects matching records straight into a
	 * RecordList. On an index, the child collects table block numbers into an IntList. The table's
	 * last block is added, the numbers are sorted, and each table block is scanned with writeValue
	 * into a fresh RecordList.
	 */
	protected RowCursor createCursor(IndexExpression context, IndexCondition condition, String name) throws SQLException {
        byte[][][] originalValues = (byte[][][]) null;
        Object target;
        if (this.parent == null) {
            target = new RecordList(5);
        } else {
            target = new IntList(5);
            int i;
            // The loop stops at the first condition column whose type is one of the four character
            // types listed. If one is found, condition.keyValues is replaced by a copy in which
            // types 1 and 12 have bytes 97 to 122 lowered by 32 (for example, 98 becomes 66),
            // matching keys stored by copyKey. The original arrays are put back after the child
            // search.
            if (this.header.caseInsensitive) {
                // look for a character column among the condition columns
                for (i = 0; i < condition.columns.length; ++i) {
                    int field = this.fieldToIndex[condition.columns[i]];
                    switch (this.header.columns[field].getSqlType()) {
                    case -1:
                    case 1:
                    case 12:
                    case 2005:
                        break;
                    default:
                        continue;
                    }
                    break;
                }

                if (i < condition.columns.length) {
                    originalValues = condition.keyValues;
                    condition.keyValues = new byte[originalValues.length][][];

                    for (i = 0; i < originalValues.length; ++i) {
                        condition.keyValues[i] = new byte[originalValues[i].length][];
                        for (int j = 0; j < originalValues[i].length; ++j) {
                            int field = this.fieldToIndex[condition.columns[i]];
                            switch (this.header.columns[field].getSqlType()) {
                            case 1:
                            case 12:
                                condition.keyValues[i][j] = new byte[originalValues[i][j].length];

                                for (int k = 0; k < originalValues[i][j].length; ++k) {
                                    if (originalValues[i][j][k] >= 97 && originalValues[i][j][k] <= 122) {
                                        condition.keyValues[i][j][k] = (byte) (originalValues[i][j][k] - 97 + 65);
                                    } else {
                                        condition.keyValues[i][j][k] = originalValues[i][j][k];
                                    }
                                }
                                break;
                            default:
                                condition.keyValues[i][j] = originalValues[i][j];
                                break;
                            }
                        }
                    }
                }
            }
        }

        this.child.writeKeys(target, condition);
        if (this.parent != null) {
            if (originalValues != null) {
                condition.keyValues = originalValues;
            }

            IntList blocks = (IntList) target;
            if (this.parent.header.auxWordB > 0) {
                blocks.add(this.parent.header.auxWordB);
            }

            blocks.sort();
            target = new RecordList(blocks.size());

            for (int i = 0; i < blocks.size(); ++i) {
                this.parent.writeValue(blocks.get(i), target, condition);
            }
        }

        return (RowCursor) (target instanceof RecordList ? new ListCursor(name, (RecordList) target, this.header.writeMode != 0 ? 81 : 80) : new IntListCursor(name, (IntList) target, this.header.writeMode != 0 ? 81 : 80));
    }

	/**
	 * Collects nothing while the tree has no root or no levels. Otherwise DataBlock.collectInTree
	 * walks auxByte levels down from the root at secondaryCount.
	 */
	private synchronized void writeKeys(Object target, IndexCondition condition) throws SQLException {
        if (this.header.secondaryCount > 0 && this.header.auxByte > 0) {
            DataBlock root = this.getBlock(this.header.secondaryCount);
            root.collectInTree(target, this, this.header.auxByte, condition);
        }
    }

	/**
	 * Reads from offset plus the column's position. For booleans, 0 is null, -128 is false and any
	 * other byte is true. Text types return the raw bytes when the lowest bit of options is set.
	 * Otherwise they return null for a leading zero byte, or the bytes passed through copyTrimmed
	 * with fill 0. Types 2 and 3 go through Bytes.decodeNumber with the column's scale.
	 */
	protected static final Object readColumn(byte[] record, int offset, ParadoxColumn column, int options, String encoding) throws SQLException {
		Object result = null;
		int pos = offset + column.position;
        int size = column.getSize();
        int type = column.getSqlType();
        int intValue;
        short shortValue;
        long longValue;
        // numeric values are stored with the sign bit inverted; all zero bytes mean null
        switch (type) {
        case -7:
            return record[pos] == 0 ? null : Boolean.valueOf(record[pos] != -128);
        case -3:
            return record[pos] == 0 ? null : Bytes.copyTrimmed(record, pos, size, (byte) 0);
        case 1:
        case 12:
            if ((options & 1) != 0) {
                return ArrayUtil.subarray(record, pos, size);
            }

            return record[pos] == 0 ? null : Bytes.copyTrimmed(record, pos, size, (byte) 0);
        case 2:
        case 3:
            return Convert.toDecimal(Bytes.decodeNumber(record, pos, size, column.getScale()), column.getScale(), encoding);
        case 4:
        case 91:
            // A set top bit is cleared and a clear top bit is set, and zero means null. For
            // example, stored 0x80000005 reads as 5 and stored 0x7FFFFFFB as -5. Type 91 then
            // becomes a date through the inverse of the offset writeColumn applies.
            intValue = BigEndian.readInt(record, pos, size);
            if (intValue < 0) {
                intValue &= Integer.MAX_VALUE;
			} else if (intValue == 0) {
				return null;
			} else {
                intValue |= -2147483648;
			}

            if (type == 91) {
				return DateUtil.fromJulianDay(1721426L + (long) intValue - 1L);
            }

            return Convert.toInteger(intValue);
        case 5:
            short stored = BigEndian.readShort(record, pos, size);
            if (stored < 0) {
                shortValue = (short) (stored & 32767);
			} else if (stored == 0) {
				return null;
			} else {
                shortValue = (short) (stored | 0x8000);
			}

            return new Short(shortValue);
        case 8:
        case 1112:
            // Undoes writeColumn's double encoding. A negative stored word came from a
            // non-negative double whose top bit was set, so the bit is cleared. A positive stored
            // word came from a negative double whose bits were all inverted, so it is inverted
            // back. For example, 1.0, 0x3FF0000000000000, is stored as 0xBFF0000000000000. Type
            // 1112 returns a BigDecimal of scale 6 with half-even rounding, unless the value is
            // positive infinity.
            longValue = BigEndian.readLong(record, pos, size);
            if (longValue < 0L) {
                longValue &= Long.MAX_VALUE;
			} else if (longValue == 0L) {
				return null;
			} else {
                longValue = ~longValue;
			}

            if (type == 1112) {
                double money = Double.longBitsToDouble(longValue);
                if (money != Double.POSITIVE_INFINITY) {
                    return (new BigDecimal(money)).setScale(6, 6);
                }
            }

            return Convert.toDouble(longValue);
        case 92:
            intValue = BigEndian.readInt(record, pos, size);
            if (intValue < 0) {
                intValue &= Integer.MAX_VALUE;
			} else if (intValue == 0) {
				return null;
			} else {
                intValue |= -2147483648;
			}

			return TimeUtil.toTime(intValue);
        case 93:
            // Timestamps flip only the top bit, like integers. The stored word is then shifted
            // right 8 and left 1 before the offset that writeColumn adds is taken off.
            longValue = BigEndian.readLong(record, pos, size);
            if (longValue < 0L) {
                longValue = longValue & Long.MAX_VALUE;
			} else if (longValue == 0L) {
				return null;
            } else {
                longValue |= Long.MIN_VALUE;
			}

            return Convert.toTimestamp(DateUtil.timestampOf((longValue >> 8 << 1) - 37603860701983744L));
        default:
			result = new String("Unknow");
			return result;
        }
    }

	/**
	 * Zero-fills the column's bytes for every listed type and returns true; any other type is left
	 * untouched and gives false. readColumn reads such zeroed bytes back as null for booleans,
	 * text, type -3, integers, doubles, dates, times and timestamps.
	 */
	protected static final boolean clearColumn(byte[] record, int offset, ParadoxColumn column) {
        int pos = offset + column.position;
        int size = column.getSize();
        int fill = 0;
        switch (column.getSqlType()) {
        case -7:
        case -4:
        case -3:
        case -1:
        case 1:
        case 2:
        case 3:
        case 5:
        case 8:
        case 12:
        case 91:
        case 92:
        case 93:
        case 1112:
        case 1113:
        case 1114:
            break;
        case 4:
            if (column.isAutoIncrement()) {
            }
            break;
        default:
            return false;
        }

        for (int i = pos; i < pos + size; ++i) {
            record[i] = (byte) fill;
        }

        return true;
    }

	/**
	 * null goes through clearColumn and is rejected for types clearColumn does not list. A byte[]
	 * is copied as given, with no sign handling. Other values are converted per type, and int,
	 * short, date, time and timestamp bytes then get their top bit flipped as readColumn expects.
	 * For example, 5 becomes 80 00 00 05 and -5 becomes 7F FF FF FB.
	 */
	protected static final void writeColumn(byte[] record, int offset, ParadoxColumn column, Object column_value, String encoding) throws SQLException {
		byte[] bytes = null;
		if (column_value == null) {
			if (!clearColumn(record, offset, column)) {
				throw SQLState.SQLException("You can't use " + (column_value == null ? "null" : column_value.getClass().getName()) + " for " + TextCodec.decode(column.data, encoding) + ".", 139264);
			}
			return;
		}

		if (column_value instanceof byte[]) {
			bytes = (byte[])column_value;
		} else {
			int i;
			switch (column.getSqlType()) {
			case  4:
				bytes = BigEndian.intBytes(Convert.intValue(column_value, encoding));
				break;
			case  5:
				bytes = BigEndian.shortBytes(Convert.shortValue(column_value, encoding));
				break;
			case 1:
			case 12:
				bytes = Convert.toBytes(column_value, encoding);
				break;
			case 1112:
			case 8:
				// A non-negative double only gets its top bit set, while a negative one has every
				// byte inverted. readColumn undoes both.
				bytes = Bytes.doubleBytes(Convert.doubleValue(column_value, encoding));
				if (bytes[0] >= 0) {
					bytes[0] |= -128;
				} else {
					for (i = 0; i < bytes.length; i++) {
						bytes[i] = (byte)~bytes[i];
					}
				}
				break;
			case 91:
				// The day number from DateUtil.toJulianDay, shifted by the same constant that
				// readColumn adds back.
				bytes = BigEndian.intBytes((int)(DateUtil.toJulianDay(Convert.dateValue(column_value, encoding))+1-1721426L));
				break;
			case 92:
				// The time of day in milliseconds: the value modulo 86,400,000, the milliseconds
				// in one day.
				int t = (int)(Convert.timeValue(column_value, encoding).getTime()%(1000*60*60*24));
				bytes = BigEndian.intBytes(t);
				break;
			case 93:
				long tt = DateUtil.toMillis(Convert.timestampValue(column_value, encoding));
				bytes = BigEndian.longBytes((tt+37603860701983744L)>>1<<8);
				break;
			case  2:
			case  3:
				bytes = Bytes.encodeNumber(Convert.toDecimal(column_value, column.getScale(), encoding).toString(), column.getScale());
				break;
			case -7:
				bytes = new byte[1];
				if (Convert.booleanValue(column_value)) {
					// True is stored as -127 and false as -128. readColumn treats -128 as false
					// and any other non-zero byte as true.
					bytes[0] = -127;
				} else {
					bytes[0] = -128;
				}
				break;
			default:
				throw SQLState.SQLException("Error: column " + Convert.columnName(column.data,encoding) + " can't accept " + column_value + " as value because it has an unkown type '" + column.kind+ "'.", 139264);
			}

			// invert the sign bit
			switch (column.getSqlType()) {
			case 4:
			case 5:
			case 91:
			case 92:
			case 93:
				if (bytes[0] >= 0) {
					bytes[0] |= -128;
				} else {
					bytes[0] &= 127;
				}
				break;
			}
		}

		// Longer encodings are cut to the column size, and shorter ones are zero-padded. For
		// example, "abc" in a 10-byte column is followed by 7 zero bytes.
		int left_pos = offset + column.position;
		int byte_length = bytes.length;
		int column_len = column.getSize();
		if (byte_length >= column_len) {
			System.arraycopy(bytes, 0, record, left_pos, column_len);
		} else {
			System.arraycopy(bytes, 0, record, left_pos, byte_length);
			int fill =0;
			for (int i = byte_length; i < column_len; i++) {
				record[left_pos + i] = (byte)fill;
			}
		}
	}

	/**
	 * Resets the header to a one-block file: block 1 is both first and last, the file has one
	 * block and no records, and the free list is empty. Type-one-or-variant files also get block 1
	 * as root with one level. The header is written, then a fresh block 1 from
	 * DataBlock.newBlockData.
	 */
	protected static void initHeader(RandomFile stream, ParadoxHeader header) throws SQLException {
        header.auxWordB = 1;
        header.auxWordA = 1;
        header.blockCount = 1;
        header.headerBlocks = 1;
        header.firstBlock = 1;
        header.recordCount = 0;
        header.freeBlock = 0;
        header.changeCount = 0;
        if (ParadoxHeader.isTypeOneOrVariant(header.fileType)) {
            header.secondaryCount = 1;
            header.auxByte = 1;
        }

        header.writeHeader(stream);
        header.writeBlockWithHeader(1, DataBlock.newBlockData(header), stream);
    }

    /**
     * Pointers are classified by block number: 0 means before the first entry and 0xffff past the
     * last, as the searches below treat them.
     */
    protected boolean isEmptyBlock(byte[] pointer) {
        return this.readBlockNumber(pointer) == 0;
    }

    protected boolean isEndMarker(byte[] pointer) {
        return this.readBlockNumber(pointer) == '\uffff';
    }

    /**
     * The length of a full pointer: keyRecordSize key bytes plus the 4 bytes that encodePointer
     * and getKeyAt append.
     */
    protected int getKeyOffset() {
        return this.header.keyRecordSize + 4;
    }

    /**
     * A null pointer or one shorter than 2 bytes gives 0. A pointer shorter than a full pointer is
     * read from its first two bytes, which is how the 4-byte sentinels are read when keyRecordSize
     * is above zero. For example, with keyRecordSize 8, a full pointer is 12 bytes, with the block
     * number in bytes 8-9 and the entry number in bytes 10-11.
     */
    protected int readBlockNumber(byte[] pointer) {
        if (pointer != null && pointer.length >= 2) {
            return pointer.length < this.header.keyRecordSize + 4 ? BigEndian.readInt(pointer, 0, 2) : BigEndian.readInt(pointer, this.header.keyRecordSize, 2);
        } else {
            return 0;
        }
    }

    /**
     * Only a full pointer carries an entry number; anything shorter gives 0.
     */
    protected int readRecordNumber(byte[] pointer) {
        return pointer != null && pointer.length >= this.header.keyRecordSize + 4 ? BigEndian.readInt(pointer, this.header.keyRecordSize + 2, 2) : 0;
    }

    /**
     * Packs blockNumber into the high 16 bits and recordNumber into the low 16 bits of one 4-byte
     * value after keyRecordSize unset bytes. For example, block 3, entry 7 gives 0x00030007.
     */
    protected byte[] encodePointer(int blockNumber, int recordNumber) {
        byte[] pointer = new byte[this.header.keyRecordSize + 4];
        BigEndian.writeInt((blockNumber << 16) + recordNumber, pointer, this.header.keyRecordSize, 4);
        return pointer;
    }

    /**
     * Copies the key part of entry index, found at 6 + index*entrySize, and appends the block
     * number and index as encodePointer does. For example, entrySize 12 and index 2 read from
     * offset 30.
     */
    protected static final byte[] getKeyAt(DataBlock block, int index, int keySize) {
        byte[] key = new byte[keySize + 4];
        System.arraycopy(block.data, 6 + index * block.entrySize, key, 0, keySize);
        BigEndian.writeInt((block.number << 16) + index, key, keySize, 4);
        return key;
    }

    private synchronized byte[] getKeyFromBlock(RandomFile source, DataBlock block, int index) throws SQLException {
        return getKeyAt(block, index, this.header.keyRecordSize);
    }

    /**
     * Returns the 1-based position of the pointed entry in the whole chain, adding block counts
     * from auxWordA until its block is reached. Before-start pointers give 0; past-end pointers,
     * and blocks not found in the chain, give recordCount+1. For example, with two blocks of 10
     * entries, entry 3 of the second gives 14.
     */
    protected int countRecordsBefore(byte[] pointer) throws SQLException {
		int blockNumber = this.readBlockNumber(pointer);
		if (blockNumber <= 0) {
			return 0;
		} else if (blockNumber >= '\uffff') {
			return this.header.recordCount + 1;
		} else {
			int recNumber = this.readRecordNumber(pointer);
			int pos = 0;
			for (int blockNo = this.header.auxWordA; blockNo > 0; ) {
				DataBlock block = this.getBlock(blockNo);
				if (blockNo == blockNumber) {
					return pos + recNumber + 1;
				}
				pos += block.count;
				blockNo = block.next;
			}
			return this.header.recordCount + 1;
		}
    }

	/**
	 * Moves offset entries from pointer. A before-start pointer stays there for an offset of 0 or
	 * less; otherwise it counts forward from the first block, so offset 1 is entry 0. A past-end
	 * pointer stays there for an offset of 0 or more; otherwise it counts back from the last
	 * block, so offset -1 is that block's last entry. Any other pointer adds the offset to its
	 * entry number and walks forward or back from its own block.
	 */
	protected byte[] seekKey(byte[] pointer, int offset) throws SQLException {
        int blockNumber = this.readBlockNumber(pointer);
        if (blockNumber <= 0) {
            return offset <= 0 ? zeroBlock : this.getKeyBytes(this.stream, this.header.auxWordA, offset - 1);
        } else if (blockNumber >= '\uffff') {
            return offset >= 0 ? emptyBlock : this.searchKeyBlock(this.stream, this.header.auxWordB, offset, true);
        } else {
            offset += this.readRecordNumber(pointer);
            return offset >= 0 ? this.getKeyBytes(this.stream, blockNumber, offset) : this.searchKeyBlock(this.stream, blockNumber, offset, false);
        }
    }

    /**
     * Walks forward from blockNumber, subtracting each block's count until position lands inside a
     * block. Running off the chain, or taking more hops than firstBlock, gives emptyBlock. For
     * example, position 12 over two blocks of 10 gives entry 2 of the second block.
     */
    private byte[] getKeyBytes(RandomFile source, int blockNumber, int position) throws SQLException {
        DataBlock block = null;
        found: {
            if (blockNumber > 0) {
                block = this.getBlock(blockNumber);
                int hops = 0;
                // walk forward; the hop limit guards against a looping chain
                do {
                    if (position < block.count) {
                        break found;
                    }
                    position -= block.count;
                    int next = block.next;
                    if (next == 0) {
                        block = null;
                        break found;
                    }
                    block = this.getBlock(next);
                    hops++;
                } while (hops <= this.header.firstBlock);
                block = null;
            }
        }

        return block == null ? emptyBlock : this.getKeyFromBlock(source, block, position);
    }

    /**
     * Finds blockNumber by following previous links back from auxWordB, then moves a negative
     * position into earlier blocks by adding each earlier block's count. With fromEnd, the
     * position first counts from the block's end. Not finding the block, running out of earlier
     * blocks, or exceeding firstBlock hops gives zeroBlock. For example, position -3 with a
     * previous block of 10 entries lands on its entry 7.
     */
    private byte[] searchKeyBlock(RandomFile source, int blockNumber, int position, boolean fromEnd) throws SQLException {
        DataBlock block = null;
        int hops = 0;
        if (blockNumber > 0) {
            int current = this.header.auxWordB;
            while (current > 0 && hops <= this.header.firstBlock) {
                block = this.getBlock(current);
                hops++;
                if (current == blockNumber) {
                    break;
                }

                current = block.previous;
                block = null;
            }
        }

        if (block != null && block.number == blockNumber) {
            if (fromEnd) {
                position += block.count;
            }

            for (; position < 0; position += block.count) {
                int previous = block.previous;
                if (previous == 0) {
                    block = null;
                    break;
                }

                block = this.getBlock(previous);
                hops++;
                if (hops > this.header.firstBlock) {
                    block = null;
                    break;
                }
            }
        }

        return block == null ? zeroBlock : this.getKeyFromBlock(source, block, position);
    }

    /**
     * Reads up to limit entries from the pointed entry onward, following next links across blocks.
     * readEntries gets values and valueOffset, and keys, when given, receives one pointer per
     * entry, so both arrays need room for limit. Sentinel pointers, and an entry number past the
     * chain's end, return 0 after storing the matching sentinel in keys[0]. The result is the
     * number of entries read.
     */
    protected synchronized int searchRecords(byte[] pointer, byte[][] keys, int limit, byte[][] values, int mode) throws SQLException {
        int blockNumber = this.readBlockNumber(pointer);
        if (blockNumber <= 0) {
            if (keys != null) {
                keys[0] = zeroBlock;
            }

            return 0;
        } else if (blockNumber >= '\uffff') {
            if (keys != null) {
                keys[0] = emptyBlock;
            }

            return 0;
        } else {
            int position = this.readRecordNumber(pointer);

            DataBlock block;
            for (block = this.getBlock(blockNumber); position >= block.count; block = this.getBlock(block.next)) {
                position -= block.count;
                if (block.next == 0) {
                    if (keys != null) {
                        keys[0] = emptyBlock;
                    }

                    return 0;
                }
            }

            int total = 0;
            int valueOffset = 0;

            while (true) {
                int read = block.readEntries(position, values, valueOffset, limit);
                if (keys != null) {
                    for (int i = 0; i < read; ++i) {
                        keys[total + i] = getKeyAt(block, position + i, this.header.keyRecordSize);
                    }
                }

                total += read;
                limit -= read;
                if (limit <= 0 || block.next == 0) {
                    return total;
                }

                int next = block.next;
                position = 0;
                block = this.getBlock(next);
                valueOffset += read;
            }
        }
    }

    /**
     * Fills condition.keyValues with stored-form bytes per column through buildKeyBytes. Operator
     * 33 keeps one key cut to the prefix length: a 3-byte prefix on a 10-byte column keeps 3
     * bytes, and a prefix longer than the column returns false. Operators 76 and 82 get an empty
     * list. Operator 36 needs two bounds that Operators.evaluate with 30 reports true. Operator 35
     * needs at least one value, and its keys are sorted with ArrayUtil.compare. Any other operator
     * gets one key. A false return leaves later columns unfilled.
     */
    protected boolean fillKeyValues(IndexCondition condition, String encoding) throws SQLException {
        for (int i = 0; i < condition.columns.length; ++i) {
            int operator = condition.operators[i];
            Object value = ValueConverter.convert(operator, condition.values[i], 1, encoding);
            if (operator != 36 && operator != 35) {
                if (operator == 33) {
                    byte[] prefix = (byte[]) value;
                    condition.keyValues[i] = new byte[][]{this.buildKeyBytes(condition.columns[i], prefix, encoding)};
                    if (prefix.length != condition.keyValues[i][0].length) {
                        if (prefix.length >= condition.keyValues[i][0].length) {
                            return false;
                        }

                        condition.keyValues[i][0] = java.util.Arrays.copyOf(condition.keyValues[i][0], prefix.length);
                    }
                } else if (operator != 76 && operator != 82) {
                    condition.keyValues[i] = new byte[][]{this.buildKeyBytes(condition.columns[i], value, encoding)};
                } else {
                    condition.keyValues[i] = new byte[0][];
                }
            } else {
                Object[] bounds = (Object[]) value;
                int j;
                if (operator == 36) {
                    j = 30;
                    Object ordered = Operators.evaluate(j, bounds[0], bounds[1], 0, encoding);
                    if (!(ordered instanceof Boolean) || !(Boolean) ordered) {
                        return false;
                    }
                } else if (bounds.length == 0) {
                    return false;
                }

                condition.keyValues[i] = new byte[bounds.length][];

                for (j = 0; j < bounds.length; ++j) {
                    condition.keyValues[i][j] = this.buildKeyBytes(condition.columns[i], bounds[j], encoding);
                }

                if (operator == 35 && condition.keyValues[i].length > 1) {
                    java.util.Arrays.sort(condition.keyValues[i], ArrayUtil::compare);
                }
            }
        }

        return true;
    }

    /**
     * Passes -column.position as the offset, so the position sum inside writeColumn comes to 0 and
     * the value fills a buffer exactly one column wide. For example, a column at position 12 gets
     * offset -12.
     */
    private byte[] buildKeyBytes(int field, Object value, String encoding) throws SQLException {
        ParadoxColumn column = this.header.columns[this.fieldToIndex[field]];
        byte[] key = new byte[column.getSize()];
		writeColumn(key, -column.position, column, value, encoding);
        return key;
    }

    /**
     * Takes the entry a pointer names out of the file: through the block chain without a child, or
     * through the child's tree with one. Returns the result bytes, or null when nothing was found.
     */
    protected synchronized byte[] readRecord(byte[] pointer) throws SQLException {
        return this.child == null ? (byte[]) this.getRecordValue(this.readBlockNumber(pointer), pointer, false) : this.readChildRecord(pointer);
    }

    protected synchronized byte[] readChildRecord(byte[] pointer) throws SQLException {
        return this.child.readRecordKeys(pointer);
    }

    /**
     * Tries the entry number in the pointer's own block first. When there is no child, it then
     * tries each following block with -1 as the entry number. A found entry makes releaseBlock
     * write or free its block; recordCount then drops by one and the header is refreshed.
     */
    protected Object getRecordValue(int blockNumber, byte[] pointer, boolean readValue) throws SQLException {
        DataBlock block = this.getBlock(blockNumber);
        Object result = block.remove(this, this.readRecordNumber(pointer), pointer, this.header.keyRecordSize, readValue);
        if (this.child == null) {
            while (result == null && block.next != 0) {
                block = this.getBlock(block.next);
                result = block.remove(this, -1, pointer, this.header.keyRecordSize, readValue);
            }
        }

        if (result != null) {
            this.releaseBlock(block);
            --this.header.recordCount;
            this.refreshHeader();
        }

        return result;
    }

    /**
     * Same bookkeeping as getRecordValue, but matched by key through DataBlock.removeKey in a
     * single block.
     */
    protected Object[] getRecordValues(int blockNumber, byte[] key) throws SQLException {
        DataBlock block = this.getBlock(blockNumber);
        Object[] result = block.removeKey(this, key, this.header.keyRecordSize);
        if (result != null) {
            this.releaseBlock(block);
            --this.header.recordCount;
            this.refreshHeader();
        }

        return result;
    }

    /**
     * An empty block is unlinked and freed unless it is block 1 of a group-A file or the root of a
     * type-one-or-variant file. Its neighbours' links are patched on disk and their cached copies
     * dropped, auxWordB moves back when the last block goes, and the block becomes the free-list
     * head with its next link on the old head. For example, freeing block 4 between blocks 2 and 6
     * links 2 forward to 6 and 6 back to 2. Any other block is just written.
     */
    protected void releaseBlock(DataBlock block) throws SQLException {
        if (block.count <= 0 && (!ParadoxHeader.isTypeGroupA(this.header.fileType) || block.number != 1) && (!ParadoxHeader.isTypeOneOrVariant(this.header.fileType) || block.number != this.header.secondaryCount)) {
            // unlink the empty block and put it on the free list
            this.uncacheBlock(block.number);
            if (block.previous != 0) {
                this.header.writeBlockRange(block.previous, 0, NumberCodec.toBytes((short) block.next), 0, 2, this.stream);
                this.uncacheBlock(block.previous);
            }

            if (block.next != 0) {
                this.header.writeBlockRange(block.next, 2, NumberCodec.toBytes((short) block.previous), 0, 2, this.stream);
                this.uncacheBlock(block.next);
            }

            if (this.header.auxWordB == block.number) {
                this.header.auxWordB = block.previous;
            }

            block.next = this.header.freeBlock;
            block.previous = 0;
            if (this.header.freeBlock != 0) {
                this.header.writeBlockRange(block.next, 2, NumberCodec.toBytes((short) block.number), 0, 2, this.stream);
            }

            block.write(this.stream, this.header);
            this.header.freeBlock = block.number;
            --this.header.blockCount;
        } else {
            block.write(this.stream, this.header);
        }

    }

	/**
	 * Returns null when removeFromTree finds nothing at the root; otherwise it refreshes the
	 * header and returns the first returned element.
	 */
	private synchronized byte[] readRecordKeys(byte[] pointer) throws SQLException {
        DataBlock root = this.getBlock(this.header.secondaryCount);
        Object[] result = root.removeFromTree(this, this.header.auxByte, pointer, this.header.keyRecordSize);
        if (result == null) {
            return null;
        } else {
			this.refreshHeader();
            return (byte[]) result[0];
        }
    }

	/**
	 * Replaces the entry a pointer names with newKey: through the block chain without a child, or
	 * through the child's tree with one.
	 */
	protected synchronized byte[] replaceRecord(byte[] pointer, byte[] newKey) throws SQLException {
        return this.child == null ? this.replaceBlockRecord(this.readBlockNumber(pointer), pointer, newKey) : this.child.replaceKeyBytes(pointer, newKey);
    }

    /**
     * Searches the same way as getRecordValue. The block is written only when replace returned
     * bytes.
     */
    protected byte[] replaceBlockRecord(int blockNumber, byte[] pointer, byte[] newKey) throws SQLException {
        DataBlock block = this.getBlock(blockNumber);
        byte[] result = block.replace(this, this.readRecordNumber(pointer), pointer, this.header.keyRecordSize, newKey);
        if (this.child == null) {
            while (result == null && block.next != 0) {
                block = this.getBlock(block.next);
                result = block.replace(this, -1, pointer, this.header.keyRecordSize, newKey);
            }
        }

        if (result != null) {
            block.write(this.stream, this.header);
        }

        return result;
    }

	/**
	 * The same array is passed as both the pointer and the new bytes. splitBlock uses this with
	 * keys that carry a moved entry's new block number.
	 */
	protected synchronized byte[] replaceChildRecord(byte[] key) throws SQLException {
        return this.child.replaceKeyBytes(key, key);
    }

	/**
	 * The block is written only when DataBlock.update returns bytes.
	 */
	protected byte[] getBlockBytes(int blockNumber, byte[] key) throws SQLException {
        DataBlock block = this.getBlock(blockNumber);
        byte[] result = DataBlock.update(block, key, this.header.keyRecordSize);
        if (result != null) {
            block.write(this.stream, this.header);
        }

        return result;
    }

    private synchronized byte[] replaceKeyBytes(byte[] pointer, byte[] newKey) throws SQLException {
        DataBlock root = this.getBlock(this.header.secondaryCount);
        return root.replaceInTree(this, this.header.auxByte, pointer, this.header.keyRecordSize, newKey);
    }

	/**
	 * Rebuilds target from this file's chain, starting at auxWordA. A group-B target gets one
	 * entry per stored record, built by target.copyKey with the record's block number. Any other
	 * target gets one upper entry per block: its first key, block number and count. Entries are
	 * sorted in a mode chosen by indexKind, then written as a flat chain for group B or as a tree
	 * otherwise. A chain longer than blockCount is rejected, an empty chain writes nothing, and a
	 * group-B target then rebuilds its own child from the new chain.
	 */
	protected void mergeIndex(ParadoxIndex target, ConnectionConfig options) throws SQLException {
        int[] sortOrder = Defaults.SORT_ORDER;
        int recordSize = target.header.recordSize;
        byte[] record = new byte[recordSize];
        ExternalSorter sorter = new ExternalSorter(target.indexKind == 1 ? 76 : 82, recordSize, target.header.keyRecordSize, target.header.recordSize - target.header.keyRecordSize, sortOrder, null, options);
        int blockNumber = this.header.auxWordA;
        int visited = 0;

		while (blockNumber != 0) {
			DataBlock block = this.getBlock(blockNumber);
			int entryPos = 6;
			if (ParadoxHeader.isTypeGroupB(target.header.fileType)) {
				for (int entry = 0; entry < block.count; ++entry) {
					target.copyKey(record, blockNumber, block.data, entryPos);
					sorter.add(record, 1, options.encoding);
					entryPos += block.entrySize;
				}
			} else {
				writeBlockHeader(record, blockNumber, block.count, block.data, entryPos, target.header.keyRecordSize);
				sorter.add(record, 1, options.encoding);
			}

			blockNumber = block.next;
			visited++;
			if (visited > this.header.blockCount) {
				sorter.close();
				throw SQLState.SQLException(" Found some recursive block information in " + this.file, 143360);
			}
		}

		if (sorter.size() == 0) {
			sorter.close();
			return;
		} else {
			sorter.sort(1, options.encoding);
			if (ParadoxHeader.isTypeGroupB(target.header.fileType)) {
				target.rebuildChain(sorter, record);
			} else {
				target.rebuildBlocks(sorter, record);
			}

			target.refreshHeader();
			sorter.close();
			if (ParadoxHeader.isTypeGroupB(target.header.fileType)) {
				target.mergeIndex(target.child, options);
			}

		}
    }

	/**
	 * Fills consecutive blocks starting at auxWordA, allocating a next block only when a full
	 * block still has entries after it, and leaves auxWordB on the last block written. For
	 * example, 7 entries with recordsPerBlock 3 fill auxWordA and two allocated blocks with 3, 3
	 * and 1. recordCount becomes the entry count.
	 */
	private void rebuildChain(ExternalSorter sorter, byte[] record) throws SQLException {
        this.header.recordCount = sorter.size();
        DataBlock block = new DataBlock(this.header.blockSize, this.header.recordSize);
        block.previous = 0;
        block.number = this.header.auxWordA;
        block.count = 0;

        for (int i = 0; i < sorter.size(); ++i) {
            sorter.get(i, record);
            block.append(record);
            if (block.count == this.header.recordsPerBlock || i == sorter.size() - 1) {
                if (i < sorter.size() - 1) {
                    block.next = this.allocateBlock();
                } else {
                    block.next = 0;
                }

                block.write(this.stream, this.header);
                if (block.next > 0) {
                    block.previous = block.number;
                    block.number = block.next;
                    block.count = 0;
                }
            }
        }

        this.header.auxWordB = block.number;
    }

	/**
	 * Writes the sorted entries as the bottom level and collects one upper entry per written
	 * block. If everything fits in one block, it goes at auxWordA. Otherwise the bottom level
	 * starts in a newly allocated block whose previous link is auxWordA, keeping auxWordA for the
	 * top level. With a single upper entry, the last block written becomes auxWordB. Otherwise
	 * rebuildSubBlocks builds the levels above and its result goes to auxByte.
	 */
	private void rebuildBlocks(ExternalSorter sorter, byte[] record) throws SQLException {
        this.header.recordCount = sorter.size();
        RecordBuffer upperKeys = new RecordBuffer(record.length, sorter.bufferSize(), 500);
        DataBlock block = new DataBlock(this.header.blockSize, this.header.recordSize);
        if (sorter.size() <= this.header.recordsPerBlock) {
            block.previous = 0;
            block.number = this.header.auxWordA;
        } else {
            block.previous = this.header.auxWordA;
            block.number = this.allocateBlock();
        }

        block.count = 0;

        for (int i = 0; i < sorter.size(); ++i) {
            sorter.get(i, record);
            block.append(record);
            if (block.count == this.header.recordsPerBlock || i == sorter.size() - 1) {
                // After the last entry, another block is still allocated when the upper entries
                // already fill a block, so the next level, which cannot fit in one block, starts
                // there. For example, recordsPerBlock 4 and 10 entries give bottom blocks of 4, 4
                // and 2 and three upper entries, which fit, so no block is added.
                if (i < sorter.size() - 1 || upperKeys.size() >= this.header.recordsPerBlock) {
                    block.next = this.allocateBlock();
                } else {
                    block.next = 0;
                }

                block.write(this.stream, this.header);
                // The upper entry for the block just written is its first key with its number and
                // DataBlock.entryCount. record can be reused as scratch space because the block is
                // already on disk.
                writeBlockHeader(record, block.number, DataBlock.entryCount(block), block.data, 6, this.header.keyRecordSize);
                upperKeys.add(record);
                if (block.next > 0) {
                    block.previous = block.number;
                    block.number = block.next;
                    block.next = 0;
                    block.count = 0;
                }
            }
        }

        if (upperKeys.size() > 1) {
            this.header.auxByte = this.rebuildSubBlocks(upperKeys, record, (short) 2, block);
        } else {
            this.header.auxWordB = block.number;
        }

        upperKeys.close();
    }

    /**
     * Builds one upper level from keys and recurses until a level fits in one block. That level is
     * written at firstBlock, with lastBlock set to the last block written before it. Returns the
     * level reached, which becomes header.auxByte. recordCount also grows by every entry written at
     * an upper level.
     */
    private short rebuildSubBlocks(RecordBuffer keys, byte[] record, short level, DataBlock block) throws SQLException {
        RecordBuffer upperKeys = new RecordBuffer(keys);
        if (keys.size() <= this.header.recordsPerBlock) {
            this.header.auxWordB = block.number;
            block.previous = 0;
            block.number = this.header.auxWordA;
            block.next = this.header.auxWordA + 1;
            block.count = 0;
        }

        for (int i = 0; i < keys.size(); ++i) {
            keys.get(i, record);
            block.append(record);
            if (block.count == this.header.recordsPerBlock || i == keys.size() - 1) {
                // A next block is allocated when entries remain, or when upperKeys already holds
                // entries from this level's earlier blocks.
                if (i < keys.size() - 1 || upperKeys.size() > 0) {
                    block.next = this.allocateBlock();
                }

                block.write(this.stream, this.header);
                this.header.recordCount += block.count;
                writeBlockHeader(record, block.number, DataBlock.entryCount(block), block.data, 6, this.header.keyRecordSize);
                upperKeys.add(record);
                if (block.next > 0) {
                    block.previous = block.number;
                    block.number = block.next;
                    block.next = 0;
                    block.count = 0;
                }
            }
        }

        // More than one upper entry means another level is needed; the recursion's level is stored
        // in auxByte and returned. A single entry leaves level as passed in.
        if (upperKeys.size() > 1) {
            level = this.header.auxByte = this.rebuildSubBlocks(upperKeys, record, (short) (level + 1), block);
        }

        keys.close();
        return level;
    }
}
