/*
 * Reads and maintains one table file or one of its index files as a chain of fixed-size blocks,
 * and links a table (parent null) to the index below it through parent and child. Records sit in
 * blocks linked by next and previous block numbers, emptied blocks go on a free list, and index
 * files of the tree kinds keep their root at firstBlock with rootIndex as the level count. open
 * must run first: it reads the header, checks the file kind against the DbFile, and builds the
 * field/column maps that are shared down the child chain. A key is the record's leading keyLength
 * bytes plus a 4-byte (block << 16) + slot locator. Static helpers turn field values into stored
 * bytes and back.
 */
package com.valsalia.sql.paradox;

import com.valsalia.concurrent.DbFile;
import com.valsalia.concurrent.FileHandle;
import com.valsalia.concurrent.FileUtil;
import com.valsalia.concurrent.RecordQueue;
import com.valsalia.concurrent.TableContext;
import com.valsalia.engine.Functions;
import com.valsalia.engine.Operands;
import com.valsalia.engine.RecordSorter;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteConverter;
import com.valsalia.global.Crypto;
import com.valsalia.global.IntList;
import com.valsalia.global.KeyMaps;
import com.valsalia.global.NameMap;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringCodec;
import com.valsalia.global.TimeUtil;
import com.valsalia.sql.Comparator;
import com.valsalia.sql.Condition;
import com.valsalia.sql.IndexResult;
import com.valsalia.sql.ListIndexResult;
import com.valsalia.sql.SetIndexResult;
import com.valsalia.util.AlphaCodec;
import com.valsalia.util.JulianDate;
import com.valsalia.util.NumberCodec;
import com.valsalia.util.RecordList;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * Each instance wraps one open file; open on an index instance can register it as its parent's
 * child, and deletes, inserts and searches are then passed down that chain.
 */
class ParadoxIndex {

	/**
	 * The Paradox table associated with this object.
	 */

	protected DbFile table = null;

	/**
	 * Set by open and nulled by close; most methods use it without a null check.
	 */
	protected FileHandle store = null;
	/**
	 * Counters and links such as firstBlock, lastBlock, freeBlock, recordCount and rootIndex
	 * change here in memory and reach the file through commitHeader, reloadHeader or initHeader.
	 */
	protected FileHeader header = new FileHeader();
	/**
	 * Block cache keyed by block number; it stays null when the context's cacheSize is not
	 * positive, and every cache call in this class checks for that.
	 */
	protected ObjectCache blocks;

	/**
	 * Set by the child's own validateIndex; when present, inserts, lookups and key updates go to
	 * the child instead of scanning this file's blocks.
	 */
	protected ParadoxIndex child = null;
	protected ParadoxIndex parent = null;

	/**
	 * For a table, the header's key field count; for an index, the number of indexed fields as
	 * worked out in validateIndex.
	 */
	int primaryKeyCount;
	String keyName;
	/**
	 * 1 or 2 from header flag 0x20 for memo-type files, 3 for the other index kinds; rebuildFrom
	 * picks its sort mode from it.
	 */
	int indexType;

	private transient NameMap fieldNameMap = null;
	/**
	 * fieldToColumn is indexed by parent column and holds the field position in this file, while
	 * columnToField is indexed by field and holds the parent column; for a plain table both are
	 * the same identity array, and children receive the same array objects, not copies.
	 */
	protected int[] fieldToColumn = null;
	protected int[] columnToField = null;
	/**
	 * Built lazily by fieldIndex and reset by open so a reopened file builds it again.
	 */
	private volatile NameMap fieldIndexMap = null;

	/**
	 * Both markers are shorter than a full key, so getBlockNumber reads their first two bytes:
	 * startMarker gives block 0, and isEndKey matches endMarker by identity or by block number
	 * 0xffff.
	 */
	protected static final byte[] startMarker = { 0, 0, 0, 0 };
	protected static final byte[] endMarker = { (byte) 0xff, (byte) 0xff, 0, 0 };

	/**
	 * Only initKeys fills fieldNameMap, so this lookup needs initKeys to have run.
	 */
	protected int indexOfField(String name) {
		return fieldNameMap.get(name);
	}

	protected ParadoxIndex(DbFile table) {
		this.table = table;
	}

	/**
	 * Closes the handle and the child chain if the object is collected without close.
	 */
	@Override
	protected void finalize() throws SQLException {
		close();
	}

	/**
	 * Errors from closing the handle are ignored so the child chain still gets closed, and the
	 * finally blocks null the references even if a child's close throws.
	 */
	protected void close() {
		table = null;
		parent = null;
		if (store != null) {
			try {
				store.close();
			} catch (SQLException e) {
			} finally {
				store = null;
			}
		}
		try {
			if (child != null)
				child.close();
		} finally {
			child = null;
		}
	}

	/**
	 * offset packs a location as (block << 16) + slot, e.g. 196613 splits into block 3, slot 5.
	 * The record is removed through lookupKey, and only when it was found is the same offset
	 * removed from the child chain.
	 */
	protected synchronized boolean deleteRecord(int offset) throws SQLException {
		boolean ok = false;
		ok = lookupKey(makeKey(offset >>> 16, offset & 0xffff)) != null;
		if (ok && child != null)
			child.removeRecord(offset);
		return ok;
	}

	/**
	 * The same removal as deleteRecord, but the child chain is walked whether or not this file
	 * held the record, and nothing is returned.
	 */
	protected synchronized void removeRecord(int offset) throws SQLException {
		lookupKey(makeKey(offset >>> 16, offset & 0xffff));
		if (child != null)
			child.removeRecord(offset);
	}

	/**
	 * A cache hit returns the shared object, so changes made to it are seen by later getBlock
	 * calls until removeBlock drops the entry; a miss reads the block header from disk and caches
	 * it.
	 */
	protected PageBlock getBlock(int position) throws SQLException {
		PageBlock block = null;
		if (blocks != null)
			block = blocks.get(position);
		if (block == null) {
			block = new PageBlock(header.blockSize, header.recordSize);
			block.blockNumber = position;

			block.readHeader(this);
			if (blocks != null)
				blocks.put(block);
		}

		return block;
	}

	/**
	 * Drops the block's cache entry so the object can be renumbered before it is cached again.
	 */
	private void putBlock(PageBlock block) {
		if (blocks != null)
			blocks.remove(block);
	}

	/**
	 * Called after a block's link bytes are rewritten on disk, so the next getBlock rereads them
	 * instead of using a stale cached copy.
	 */
	private void removeBlock(int position) {
		if (blocks != null)
			blocks.removeKey(position);
	}

	/**
	 * Must run before any other call; parent null means this is the table file itself, otherwise
	 * the file is checked as an index of parent.
	 */
	protected synchronized void open(ParadoxIndex parent, int offset, int blockHeaderOffset, TableContext tableContext) throws SQLException {

		// A negative bufferFlag picks a 1024-byte buffer, otherwise 16384.
		store = FileUtil.open(table, offset, blockHeaderOffset, tableContext, tableContext.bufferFlag < 0 ? 1024 : 16384);

		header.readHeader(store);
		if (tableContext.cacheSize > 0)
			blocks = new ObjectCache();

		fieldIndexMap = null;
		this.parent = parent;
		// A table file must be of the plain kind both in its own header and in what the DbFile
		// reports; anything else fails with an SQLException.
		if (parent == null) {
			if (FileHeader.isPlainType(header.fileType) && FileHeader.isPlainType((byte) table.getFileType()))
				primaryKeyCount = header.primaryKeyCount;
			else
				throw SQLState.SQLException("An invalid Paradox file type in" + table, 786692);
		} else
			validateIndex(tableContext.encoding);
		// Runs after validateIndex, since that sets primaryKeyCount, which the memo-type branch of
		// loadKeys needs.
		loadKeys(tableContext.encoding);
	}

	/**
	 * Plain files get an identity map, memo-type files map each field but the last to a parent
	 * column, and other index files reuse the parent's arrays; a child already linked gets the
	 * same arrays.
	 */
	private void loadKeys(String encode) throws SQLException {
		if (FileHeader.isPlainType(header.fileType)) {
			// In Primary Index, field index == column index.
			// build field to column index map
			columnToField = fieldToColumn = new int[header.fieldCount];
			for (int j = 0; j < header.fieldCount; j++)
				fieldToColumn[j] = j;
		} else if (FileHeader.isMemoType(header.fileType)) {
			// The last field is left out because it holds the block number that copyFields writes,
			// not a column value.
			int fieldCount = header.fieldCount - 1;
			int index;
			// build field to column index map
			fieldToColumn = new int[parent.header.columns.length];
			columnToField = new int[fieldCount];
			for (int i = 0; i < fieldCount; i++) {
				// Indexed fields carry a 1-based parent field number, e.g. 3 gives column 2; the
				// rest are found by name in the parent header, whose decimals value serves as the
				// column position.
				if (i < primaryKeyCount)
					index = header.columns[i].index - 1;
				else
					index = FileHeader.findColumn(parent.header, header.columns[i].data, encode).decimals;
				fieldToColumn[index] = i;
				columnToField[i] = index;
			}
		} else if (parent != null) {
			fieldToColumn = parent.fieldToColumn;
			columnToField = parent.columnToField;
		}
		if (child != null) {
			child.fieldToColumn = fieldToColumn;
			child.columnToField = columnToField;
		}
	}

	/**
	 * Requires the index header and the DbFile to report the same kind (variable, memo or
	 * secondary) and each field to match the parent's column in SQL type and size, throwing
	 * SQLException otherwise; the parent's column names are copied into this header.
	 */
	protected void validateIndex(String encode) throws SQLException {
		if (!((FileHeader.isVariableType(header.fileType) && FileHeader.isVariableType((byte) table.getFileType())) || (FileHeader.isMemoType(header.fileType) && FileHeader.isMemoType((byte) table.getFileType())) || (FileHeader.isSecondaryType(header.fileType) && FileHeader.isSecondaryType((byte) table.getFileType()))))
			throw SQLState.SQLException("An invalid Paradox index type in" + table, 786692);
		// Variable and secondary kinds become the parent's child; memo-type files are not linked
		// here.
		if (FileHeader.isVariableType(header.fileType) || FileHeader.isSecondaryType(header.fileType))
			parent.child = this;
		if (FileHeader.isMemoType(header.fileType)) {
			// The fields past the parent's key fields, less the trailing block field, are the
			// indexed ones, e.g. 6 fields with 2 parent key fields leave 3; zero or fewer is
			// rejected.
			primaryKeyCount = header.fieldCount - 1 - parent.header.primaryKeyCount;
			if (primaryKeyCount <= 0)
				throw SQLState.SQLException("The primary key number of " + table + " doesn't equal to the primary key number fields in " + parent.table + ".", 786692);
			indexType = ((header.flags & 0x20) == 0) ? 1 : 2;
			ParadoxColumn paradoxColumn;
			for (int i = 0; i < header.columns.length - 1; i++) {
				if (i < primaryKeyCount) {
					// A field number past the parent's column count is retried with its low byte
					// only, e.g. 0x0102 becomes 2, and stored back masked; it fails only if the
					// low byte is still too large.
					if (header.columns[i].index > parent.header.columns.length) {
						if ((header.columns[i].index & 0xff) > parent.header.columns.length)
							throw SQLState.SQLException("Failed to find a column have a field number " + header.columns[i].index + " in " + parent.table, 786692);
						header.columns[i].index &= 0xff;
					}
					paradoxColumn = parent.header.columns[header.columns[i].index - 1];
				} else if (i - primaryKeyCount < parent.header.columns.length)
					paradoxColumn = parent.header.columns[i - primaryKeyCount];
				else
					paradoxColumn = FileHeader.findColumn(parent.header, header.columns[i].data, encode);
				if (header.columns[i].getSqlType() != paradoxColumn.getSqlType())
					throw SQLState.SQLException("The type of secondary index field in " + parent.table + " doesn't equal to its type  in " + table + ".", 786692);
				if (header.columns[i].getColumnSize() != paradoxColumn.getColumnSize())
					throw SQLState.SQLException("The length of secondary index field in " + parent.table + " doesn't equal to its type in " + table + ".", 786692);
				header.columns[i].data = paradoxColumn.data;
			}
		} else {
			// The other kinds must hold exactly the parent's key fields, compared position by
			// position.
			primaryKeyCount = header.fieldCount;
			if (primaryKeyCount != parent.header.primaryKeyCount)
				throw SQLState.SQLException("The primary key number of " + parent.table + " doesn't equal to the number fields in " + table + ".", 786692);
			indexType = 3;
			// Only a variable-type index passes its indexType up to the table.
			if (FileHeader.isVariableType(header.fileType))
				parent.indexType = indexType;
			ParadoxColumn paradoxColumn;
			for (int i = 0; i < header.columns.length; i++) {
				paradoxColumn = parent.header.columns[i];
				if (header.columns[i].getSqlType() != paradoxColumn.getSqlType())
					throw SQLState.SQLException("The type of primay index field in " + parent.table + "  doesn't equal to its type  in " + table + ".", 786692);
				if (header.columns[i].getColumnSize() != paradoxColumn.getColumnSize())
					throw SQLState.SQLException("The length of primay index field in " + parent.table + " doesn't equal to its type in " + table + ".", 786692);
				header.columns[i].data = paradoxColumn.data;
			}
		}
	}

	/**
	 * Turns a table record into this index's record layout; position is the table block number
	 * stored in the trailing field.
	 */
	protected byte[] buildRecord(int position, byte[] record, int offset) {
		byte[] data = new byte[header.recordSize];
		copyFields(data, position, record, offset);

		return data;
	}

	/**
	 * Bytes for each field but the last come from the table record at the parent column's offset
	 * (kept in its length field) and go to this column's offset; fields of types 1 and 12 are
	 * encrypted with the table's code page when encryptionKey is nonzero. The loop leaves i on the
	 * last column, where the block number is written.
	 */
	private void copyFields(byte[] data, int position, byte[] record, int offset) {
		int i, index;
		ParadoxColumn column;
		for (i = 0; i < header.columns.length - 1; i++) {
			column = header.columns[i];
			index = columnToField[i];
			System.arraycopy(record, offset + parent.header.columns[index].length, data, column.length, column.getColumnSize());
			switch (column.getSqlType()) {
				case 1 :
				case 12 :
					if ((header.encryptionKey != 0))
						AlphaCodec.encrypt(parent.header.codePageId, data, column.length, column.getColumnSize());
					break;
			}
		}
		PageBlock.writePageRef(position, data, header.columns[i].length);
	}

	/**
	 * Makes an index entry of keySize + 6 bytes: the key, then child block number, count and a
	 * zero word, two bytes each.
	 */
	protected static final byte[] buildHeader(KeyHeader header, int keySize) {
		byte[] data = new byte[6 + keySize];
		writeHeader(data, header.blockNumber, header.count, header.firstRecord, 0, keySize);
		return data;
	}

	/**
	 * Copies size key bytes from offset, then writes the three 2-byte words at size, size + 2 and
	 * size + 4.
	 */
	private static void writeHeader(byte[] data, int position, int index, byte[] key, int offset, int size) {
		System.arraycopy(key, offset, data, 0, size);
		PageBlock.writePageRef(position, data, size);
		PageBlock.writePageRef(index, data, size + 2);
		PageBlock.writePageRef(0, data, size + 4);
	}

	/**
	 * Like loadKeys, but also names each key field and registers the joined names in fieldOffsets
	 * under fileNumber so a lookup by field list finds this file; other index kinds register
	 * nothing and only pass their maps to the child.
	 */
	protected void initKeys(NameMap fieldOffsets, int fileNumber, String encode) throws SQLException {
		int fieldCount, column;
		String[] fields;
		String probe;
		if (FileHeader.isPlainType(header.fileType)) {
			// In Primary Index, field index == column index.
			// build field to column index map
			columnToField = fieldToColumn = new int[header.fieldCount];
			fieldCount = primaryKeyCount;
			fieldNameMap = new NameMap(fieldCount << 2, true);
			fields = new String[fieldCount];
			// Names are the lower-cased table name, a dot and the column number as one char, e.g.
			// column 2 of table orders gives "orders." followed by char 2, not the digit.
			probe = table.getName().toLowerCase() + '.';
			for (int i = 0; i < header.fieldCount; i++) {
				fieldToColumn[i] = i;
				if (i < fieldCount) {
					fields[i] = probe + (char) i;
					fieldNameMap.put(fields[i], i);
				}
			}

			keyName = Functions.joinNames(fields);
			fieldOffsets.put(keyName, fileNumber);
		} else if (FileHeader.isMemoType(header.fileType)) {
			fieldCount = header.fieldCount - 1;
			// build field to column index map
			fieldToColumn = new int[parent.header.columns.length];
			columnToField = new int[fieldCount];
			fields = new String[fieldCount];
			// Only the first primaryKeyCount fields go into fieldNameMap, but both the full field
			// list and its key-only prefix are registered, so either list resolves to this file.
			fieldNameMap = new NameMap(primaryKeyCount << 2, true);
			probe = parent.table.getName().toLowerCase() + '.';
			for (int j = 0; j < fieldCount; j++) {
				if (j < primaryKeyCount)
					column = header.columns[j].index - 1;
				else
					column = FileHeader.findColumn(parent.header, header.columns[j].data, encode).decimals;

				fieldToColumn[column] = j;
				columnToField[j] = column;
				fields[j] = probe + (char) column;
				if (j < primaryKeyCount)
					fieldNameMap.put(fields[j], j);
			}

			keyName = Functions.joinNames(fields);
			fieldOffsets.put(keyName, fileNumber);

			keyName = Functions.joinNames(ArrayUtil.truncate(fields, primaryKeyCount));
			fieldOffsets.put(keyName, fileNumber);
		}
		if (child != null) {
			child.fieldToColumn = fieldToColumn;
			child.columnToField = columnToField;
		}
	}

	/**
	 * Returns the parent's column names for the indexed fields, decoded with encode; parent and
	 * columnToField must be set.
	 */
	protected String[] fieldNames(String encode) {
		String[] columns = new String[primaryKeyCount];
		// get names from column 1 to column pk
		for (int i = 0; i < primaryKeyCount; i++)
			columns[i] = Crypto.decode(parent.header.columns[columnToField[i]].data, encode);
		return columns;
	}

	/**
	 * Empties this file and then each file down the child chain: the file is cut to zero bytes and
	 * rewritten as one empty block, and cached blocks are dropped because they no longer match the
	 * disk.
	 */
	protected synchronized void flush() throws SQLException {
		store.truncate(0L);
		initHeader(store, header);
		if (blocks != null)
			blocks.clear();
		if (child != null)
			child.flush();
	}

	/**
	 * Maps decoded column names to each column's decimals value, which findField uses as an index
	 * into header.columns; the map is built on first use.
	 */
	protected synchronized int fieldIndex(String name, String encode) {
		if (fieldIndexMap == null) {
			fieldIndexMap = new NameMap(header.columns.length, true);
			for (int i = 0; i < header.columns.length; i++)
				fieldIndexMap.put(Crypto.decode(header.columns[i].data, encode), header.columns[i].decimals);
		}
		return fieldIndexMap.get(name);
	}

	/**
	 * A negative number from fieldIndex is treated as no such name and gives null.
	 */
	protected synchronized ParadoxColumn findField(String name, String encode) throws SQLException {

		int num = fieldIndex(name, encode);
		if (num >= 0)
			return header.columns[num];
		return null;
	}

	/** Reopens the files for writing when asked to; false when they can't be. */
	protected synchronized boolean upgradeAccessMode(int accessMode) throws SQLException {
		// The child is asked only when this file's change succeeded, so true means every file in
		// the chain accepted the mode.
		return store.setAccessMode(accessMode) && (child == null || child.upgradeAccessMode(accessMode));
	}

	protected void refresh() throws SQLException {
		header.loadHeaderFields(store);
	}

	protected void commitHeader() throws SQLException {
		header.updateHeader(store);
	}

	protected void reloadHeader() throws SQLException {
		header.writeHeader(store);
	}

	/**
	 * Inserts rec and returns its key: a file without blocks is initialised first, a table without
	 * index appends at its last block, and otherwise the child places the record through its tree;
	 * the header is written after either path.
	 */
	protected synchronized Object readRecord(byte[] rec, ParadoxIndex[] indexes) throws SQLException {
		if (header.firstBlock == 0)
			initHeader(store, header);
		Object returnKey;
		if (child == null)
			returnKey = appendRecord(header.lastBlock, rec);
		else
			returnKey = child.updateRecord(rec, indexes);

		commitHeader();
		return returnKey;
	}

	/**
	 * A full last block is split at its end, so nothing moves and the record lands at slot 0 of
	 * the new block; e.g. with 40 records per block the 41st starts a new block.
	 */
	private byte[] appendRecord(int index, byte[] rec) throws SQLException {
		PageBlock block = getBlock(index);
		if (block.recordCount == header.recordsPerBlock)
			return (byte[]) splitBlock(block.recordCount, block, block.recordCount, rec, null, false);

		block.appendRecord(rec);

		block.writeBlock(store, header);
		header.recordCount++;
		return buildKey(block, block.recordCount - 1, header.keyLength);
	}

	protected synchronized Object[] readBlockRecords(int position, byte[] rec, int offset, ParadoxIndex[] indexes) throws SQLException {
		return getBlock(position).findInsertPosition(this, rec, offset, indexes);
	}

	/**
	 * Inserts rec at pageIndex, or splits a full block. With splitIndex set it returns an array
	 * whose slot 0 is the new key and slot 1 the block's refreshed index entry; slot 2 stays null
	 * since no block was added, which updateRecord reads as no split.
	 */
	protected Object readBlockRecord(PageBlock block, int pageIndex, byte[] rec, ParadoxIndex[] indexes, boolean splitIndex) throws SQLException {

		if (block.recordCount == header.recordsPerBlock)
			return splitBlock(pageIndex, block, pageIndex, rec, indexes, splitIndex);

		KeyHeader header = null;
		if (splitIndex)
			header = PageBlock.createBlock(block);
		block.insertRecord(pageIndex, rec);
		byte[] returnKey = buildKey(block, pageIndex, this.header.keyLength);
		block.writeBlock(store, this.header);
		if (splitIndex)
			PageBlock.fillBlock(header, block, FileHeader.hasAuxFields(this.header.fileType));

		this.header.recordCount++;
		if (splitIndex) {
			Object[] keys = new Object[FileHeader.isPlainType(this.header.fileType) ? 5 : 3];
			keys[0] = returnKey;
			keys[1] = header;
			if (keys.length > 3)
				keys[3] = keys[1];
			return keys;
		}
		return returnKey;
	}

	/**
	 * Adds a block after block, moves the records from pos onward into it, then inserts data where
	 * blockIndex falls; both blocks are written, and with fillKey the index entries of both are
	 * returned for the level above.
	 */
	protected Object splitBlock(int pos, PageBlock block, int blockIndex, byte[] data, ParadoxIndex[] indexes, boolean fillKey) throws SQLException {
		// create a block
		int blockNumber = allocateBlock();
		PageBlock newpage = new PageBlock(header.blockSize, header.recordSize);
		newpage.blockNumber = blockNumber;
		if (blocks != null)
			blocks.put(newpage);
		// The new block goes between block and its old successor: the successor's previous-block
		// word (bytes 2-3 of its block header) is rewritten on disk and its cached copy dropped,
		// or, if block was last, lastBlock moves to the new one.
		newpage.prevBlock = block.blockNumber;
		newpage.nextBlock = block.nextBlock;
		if (block.nextBlock != 0) {
			header.writeBlockRange(block.nextBlock, 2, ByteConverter.toShortBytes(blockNumber), 0, 2, store);
			removeBlock(block.nextBlock);
		} else if (header.lastBlock == block.blockNumber)
			header.lastBlock = blockNumber;
		// old->new
		block.nextBlock = newpage.blockNumber;

		// oldKey is taken before records move so fillBlock can refresh it afterwards.
		KeyHeader oldKey = null;
		KeyHeader newKey = null;
		if (fillKey)
			oldKey = PageBlock.createBlock(block);
		// attach
		block.moveTail(pos, newpage);

		byte[] returnKey;
		// After moveTail a slot still inside the old block stays there, otherwise it shifts into
		// the new block; e.g. 4 per block, pos 1, slot 3: the old block keeps 1 record and data
		// goes to slot 2 of the new block. Slot 0 with every record moved goes back into the
		// emptied old block.
		if (blockIndex < block.recordCount || (blockIndex == 0 && block.recordCount == 0)) {
			block.insertRecord(blockIndex, data);
			returnKey = buildKey(block, blockIndex, header.keyLength);
		} else { // Record will actually place in newBlock;
			blockIndex -= block.recordCount;
			newpage.insertRecord(blockIndex, data);
			returnKey = buildKey(newpage, blockIndex, header.keyLength);
		}

		block.writeBlock(store, header);
		newpage.writeBlock(store, header);

		if (fillKey) {
			PageBlock.fillBlock(oldKey, block, FileHeader.hasAuxFields(header.fileType));
			newKey = PageBlock.createBlockKeyed(newpage, FileHeader.hasAuxFields(header.fileType));
		}

		header.recordCount++;
		if (fillKey) {
			Object[] keys = new Object[FileHeader.isPlainType(header.fileType) ? 5 : 3];
			keys[0] = returnKey;
			keys[1] = oldKey;
			keys[2] = newKey;
			if (keys.length > 3) {
				keys[3] = keys[1];
				keys[4] = keys[2];
				// Records moved to the new block now sit in a different block, so each other index
				// rebuilds its entry for every moved record; son walks them from byte 6 in steps
				// of recordSize.
				if (indexes != null) {
					int son;
					byte[] record;
					for (int j = 0; j < indexes.length; j++) {
						for (son = 6, blockIndex = 0; blockIndex < newpage.recordCount; blockIndex++) {
							record = indexes[j].buildRecord(newpage.blockNumber, newpage.data, son);
							indexes[j].replaceKey(record);
							son += newpage.recordSize;
						}
					}
				}
			}
			return keys;
		}
		return returnKey;
	}

	/**
	 * Reuses the head of the free list when there is one, otherwise extends the file; block
	 * numbers must fit in two bytes, so growth stops below 0xffff.
	 */
	private int allocateBlock() throws SQLException {
		int blockNumber;
		if (header.freeBlock != 0) {
			blockNumber = header.freeBlock;
			byte[] ln = new byte[2];
			// After this call the first two bytes in ln are taken as the next free block, which
			// becomes the new list head.
			header.writeBlockPart(blockNumber, 0, ln, store);
			header.freeBlock = ByteConverter.readNumber(ln, 0, 2);

			header.blockCount++;
		} else {
			if (header.maxBlockNumber + 1 >= 0xffff)
				throw SQLState.SQLException("Paradox file " + store + " can't beyond a maximum file size of " + (65536 * header.blockSize) + ".", 786950);

			try {
				return header.maxBlockNumber + 1;
			} finally {
				header.maxBlockNumber = header.lastBlockNumber = header.lastBlockNumber + 1;
				header.blockCount++;
			}
		}

		return blockNumber;
	}

	/**
	 * Inserts through the tree from rootBlock at level rootIndex; a non-null slot 2 in the result
	 * means the root itself split.
	 */
	private synchronized Object updateRecord(byte[] data, ParadoxIndex[] indexes) throws SQLException {
		if (header.firstBlock == 0 || header.rootBlock == 0 || header.rootIndex == 0)
			initHeader(store, header);

		PageBlock block = getBlock(header.rootBlock);
		Object[] returnKey = block.insertIndexed(this, header.rootIndex, data, header.keyLength, indexes);
		block.writeBlock(store, header);
		// The root must stay at firstBlock, so the old root's contents move to a newly allocated
		// number, the block after it gets its back link rewritten, and whichever split entry named
		// firstBlock is pointed at the new number.
		if (returnKey[2] != null) {
			// Spliting first Block.
			// move root block to a new place
			int blockNumber = allocateBlock();
			PageBlock newpage = getBlock(header.firstBlock);
			putBlock(newpage);
			newpage.blockNumber = blockNumber;
			if (blocks != null)
				blocks.put(newpage);
			newpage.prevBlock = header.firstBlock;
			newpage.writeBlock(store, header);
			if (newpage.nextBlock != 0) {
				header.writeBlockRange(newpage.nextBlock, 2, ByteConverter.toShortBytes(blockNumber), 0, 2, store);
				removeBlock(newpage.nextBlock);
			}
			if (((KeyHeader) returnKey[1]).blockNumber == header.firstBlock)
				((KeyHeader) returnKey[1]).blockNumber = blockNumber;
			else if (((KeyHeader) returnKey[2]).blockNumber == header.firstBlock)
				((KeyHeader) returnKey[2]).blockNumber = blockNumber;

			// create a block at position firstBlock.
			block = new PageBlock(header.blockSize, header.recordSize);
			block.blockNumber = header.firstBlock;
			if (blocks != null)
				blocks.put(block);
			block.nextBlock = blockNumber;

			// A fresh root at firstBlock takes the two entries; the second insert uses splitIndex
			// so its refreshed entry comes back, and rootIndex grows by one level.
			readBlockRecord(block, 0, buildHeader(((KeyHeader) returnKey[1]), this.header.keyLength), indexes, false);
			Object[] retRootKey = (Object[]) readBlockRecord(block, 1, buildHeader(((KeyHeader) returnKey[2]), this.header.keyLength), indexes, true);

			returnKey[1] = retRootKey[1];
			returnKey[2] = retRootKey[2];

			header.rootBlock = header.firstBlock;
			header.rootIndex++;
		}
		commitHeader();
		// Variable-type files return the key together with result slots 3 and 4; other kinds
		// return only the key.
		return (FileHeader.isVariableType(header.fileType)) ? new Object[]{returnKey[0], returnKey[3], returnKey[4]} : returnKey[0];
	}

	/**
	 * Scans the block at position for records that match condition and adds them to key, the
	 * collecting list.
	 */
	protected synchronized void writeRecord(int position, Object key, Condition condition) throws SQLException {
		PageBlock block = getBlock(position);
		block.scanMatching(key, this, condition);
	}

	/**
	 * Needs child set. A table (parent null) collects matching records straight from its child's
	 * tree; an index collects table block numbers from its child's tree and then scans those table
	 * blocks for matches.
	 */
	protected IndexResult openResultSet(Comparator filter, Condition condition, String encode) throws SQLException {

		Object index;
		byte[][][] aux = (byte[][][]) null;
		if (parent == null) {
			index = new RecordList(5);
		} else {
			index = new IntList(5);
			aux = condition.valueBytes;
			// During the tree walk condition.valueBytes is replaced: values for types 1 and 12 are
			// copied, encrypted when the file has an encryption key and put in sort form so they
			// compare like stored keys, and the caller's arrays are put back afterwards.
			condition.valueBytes = new byte[condition.columnIndexes.length][][];
			for (int i = 0; i < condition.columnIndexes.length; i++) {
				ParadoxColumn column;
				if (condition.columnIndexes[i] < header.columns.length)
					column = header.columns[fieldToColumn[condition.columnIndexes[i]]];
				else
					column = parent.header.columns[fieldToColumn[condition.columnIndexes[i]]];
				condition.valueBytes[i] = new byte[aux[i].length][];
				for (int j = 0; j < aux[i].length; j++) {
					switch (column.getSqlType()) {
						case 1 :
						case 12 :
							condition.valueBytes[i][j] = ArrayUtil.duplicate(aux[i][j]);
							if ((header.encryptionKey != 0))
								AlphaCodec.encrypt(parent.header.codePageId, condition.valueBytes[i][j], 0, condition.valueBytes[i][j].length);
							AlphaCodec.toSortForm(parent.header.codePageId, condition.valueBytes[i][j], 0, condition.valueBytes[i][j].length);
							break;
						default :
							condition.valueBytes[i][j] = aux[i][j];
					}
				}
			}
		}
		child.writeKey(index, condition);
		if (parent != null) {
			if (aux != null)
				condition.valueBytes = aux;

			IntList positions = (IntList) index;
			// The table's last block is always added to the list before duplicates go, and each
			// listed block is then scanned once into a RecordList.
			if (parent.header.lastBlock > 0)
				positions.add(parent.header.lastBlock);
			// Remove duplicated record numbers.
			positions.sortDistinct();
			index = new RecordList(positions.size());
			for (int i = 0; i < positions.size(); i++) {
				parent.writeRecord(positions.get(i), index, condition);
			}
		}

		if (index instanceof RecordList)
			return new ListIndexResult(encode, (RecordList) index, header.descending ? 92 : 91);
		return new SetIndexResult(encode, (IntList) index, header.descending ? 92 : 91);
	}

	/**
	 * An empty tree (root block or level 0) leaves key unchanged.
	 */
	private synchronized void writeKey(Object key, Condition condition) throws SQLException {
		if (header.rootBlock > 0 && header.rootIndex > 0) {
			PageBlock block = getBlock(header.rootBlock);
			block.traverse(key, this, header.rootIndex, condition);
		}
	}

	/**
	 * Decodes one field at offset + column.length by the column's SQL type; for most types a zero
	 * byte or value reads as null, and option bit 1 returns types 1 and 12 as raw bytes.
	 */
	protected static final Object readField(byte[] data, int offset, ParadoxColumn column, int options, String encode) throws SQLException {
		int position = offset + column.length;
		int length = column.getColumnSize();
		int type = column.getSqlType();
		int value;
		long j;
		switch (type) {

			case -7 :
				// Stored 0 is null, 0x80 false, and any other byte true.
				return (data[position] == 0) ? null : ((data[position] != (byte) 0x80) ? Boolean.TRUE : Boolean.FALSE);

			case -3 :
				return (data[position] == 0) ? null : NumberCodec.readString(data, position, length, (byte) 0, 32);

			case 1 :
			case 12 :
				if ((options & 1) != 0)
					return ArrayUtil.subArray(data, position, length);
				return (data[position] == 0) ? null : NumberCodec.readString(data, position, length, (byte) 0, 32);

			case 2 :
			case 3 :
				return StringCodec.toDecimal(NumberCodec.readBcd(data, position, length, column.getScale()), column.getScale(), encode);

			case 4 :
			case 91 :
				// Numbers are stored with the sign bit flipped, so the bytes compare unsigned in
				// numeric order; reading undoes it: a word that is negative in Java loses the bit,
				// a positive one gains it, and 0 is null. E.g. stored short 0x8005 reads 5, 0x7ffb
				// reads -5.
				value = ByteConverter.readInt(data, position, length);
				if (value < 0)
					value &= 0x7fffffff;
				else if (value == 0)
					return null;
				else
					value |= 0x80000000;
				if (type == 91)
					return JulianDate.fromJulianDay(1721426L + value - 1L);
				return StringCodec.toInteger(value);

			case 5 :
				short sval = ByteConverter.readShort(data, position, length);
				if (sval < 0)
					sval &= 0x7fff;
				else if (sval == 0)
					return null;
				else
					sval |= 0x8000;
				return new Short(sval);

			case 8 :
			case 1112 :
				// writeField set the top bit of nonnegative doubles and inverted negative ones, so
				// the same two cases undo it; type 1112 becomes a BigDecimal rounded to 6 places
				// unless positive infinity.
				j = ByteConverter.readLong(data, position, length);
				if (j < 0)
					j &= 0x7fffffffffffffffL;
				else if (j == 0)
					return null;
				else
					j = ~j;
				if (type == 1112) {
					double dval = Double.longBitsToDouble(j);
					if (dval != Double.POSITIVE_INFINITY)
						return new BigDecimal(dval).setScale(6, BigDecimal.ROUND_HALF_EVEN);
				}
				return StringCodec.fromDoubleBits(j);

			case 92 :
				value = ByteConverter.readInt(data, position, length);
				if (value < 0)
					value &= 0x7fffffff;
				else if (value == 0)
					return null;
				else
					value |= 0x80000000;
				return TimeUtil.convert(value);

			case 93 :
				j = ByteConverter.readLong(data, position, length);
				if (j < 0)
					j &= 0x7fffffffffffffffL;
				else if (j == 0)
					return null;
				else
					j |= 0x8000000000000000L;
				// The shift and offset reverse the ones writeField applies for this type.
				return StringCodec.wrapTimestamp(TimeUtil.convert((j >> 8 << 1) - 37603860701983744L));

			// Unknown column types give a placeholder string instead of failing.
			default :
				return new String("Unknow");
		}
	}

	/**
	 * Zero-fills the field for every listed type and returns true, which readField reads back as
	 * null; any other type returns false so writeField refuses the null.
	 */
	protected static final boolean clearField(byte[] data, int offset, ParadoxColumn column) {
		int offs = offset + column.length;
		int length = column.getColumnSize();
		byte b = (byte) 0;
		switch (column.getSqlType()) {
			case -7 :
			case -4 :
			case -3 :
			case -1 :
			case 1 :
			case 2 :
			case 3 :
			case 5 :
			case 8 :
			case 12 :
			case 91 :
			case 92 :
			case 93 :
			case 1112 :
			case 1113 :
			case 1114 :
				break;

			case 4 :
				if (column.isNullable()) {
				}
				break;

			default :
				return false;

		}
		for (int i = offs; i < offs + length; i++) {
			data[i] = b;
		}
		return true;
	}

	/**
	 * null clears the field, a byte[] is copied as it is, other values are converted by column
	 * type, and the result is cut or zero-padded to the column size.
	 */
	protected static final void writeField(byte[] data, int offset, ParadoxColumn column, Object value, String encode) throws SQLException {
		int offs = offset + column.length;
		byte[] px;
		if (value == null) {
			if (!clearField(data, offset, column))
				throw SQLState.SQLException("You can't use " + ((value == null) ? "null" : value.getClass().getName()) + " for " + Crypto.decode(column.data, encode) + ".", 139264);
			return;
		}
		if (value instanceof byte[]) {
			px = (byte[]) value;
		} else {
			switch (column.getSqlType()) {

				case -7 :
					px = new byte[1];
					if (StringCodec.toBoolean(value))
						px[0] = (byte) 0x81;
					else
						px[0] = (byte) 0x80;
					break;

				case 1 :
				case 12 :
					px = StringCodec.toBytes(value, encode);
					break;

				case 2 :
				case 3 :
					px = NumberCodec.writeBcd(StringCodec.toDecimal(value, column.getScale(), encode).toString(), column.getScale());
					break;

				case 4 :
					px = ByteConverter.toIntBytes(StringCodec.toInt(value, encode));
					break;

				case 5 :
					px = new byte[2];
					ByteConverter.write(StringCodec.toShort(value, encode), px, 0, 2);
					break;

				case 8 :
				case 1112 :
					px = NumberCodec.toBytes(StringCodec.toDouble(value, encode, null));
					// Nonnegative doubles get the top bit set and negative ones every byte
					// inverted, so larger values compare higher byte by byte.
					if (px[0] >= 0)
						px[0] |= 0x80;
					else {
						for (int i = 0; i < px.length; i++)
							px[i] ^= 0xff;
					}
					break;

				case 91 :
					px = ByteConverter.toIntBytes((int) (JulianDate.toJulianDay(StringCodec.toDate(value, encode, null)) + 1L - 1721426L));
					break;

				case 92 :
					px = ByteConverter.toIntBytes(TimeUtil.toSeconds(StringCodec.toTime(value, encode, null)) * 1000);
					break;

				case 93 :
					px = ByteConverter.toLongBytes(TimeUtil.convert(StringCodec.toTimestamp(value, encode, null)) + 37603860701983744L >> 1 << 8);
					break;

				default :
					throw SQLState.SQLException("Error: column " + StringCodec.columnName(column.data, encode) + " can't accept " + value + " as value because it has an unkown type '" + column.fieldType + "'.", 139264);
			}

			// Integer, date, time and timestamp words get their sign bit flipped, the reverse of
			// readField, e.g. short 5 is stored as 0x8005.
			switch (column.getSqlType()) {
				case 4 :
				case 5 :
				case 91 :
				case 92 :
				case 93 :
					if (px[0] >= 0)
						px[0] |= 0x80;
					else
						px[0] &= 0x7f;
					break;
			}
		}
		// E.g. a 2-byte value in a 5-byte column is followed by 3 zero bytes, and a 7-byte value
		// keeps only its first 5.
		int sz = column.getColumnSize();
		int valSize = px.length;
		if (valSize >= sz)
			System.arraycopy(px, 0, data, offs, sz);
		else {
			System.arraycopy(px, 0, data, offs, valSize);
			for (int i = valSize; i < sz; i++) {
				data[offs + i] = (byte) 0;
			}
		}
	}

	/**
	 * Resets the header to a file of one empty block, number 1, which for variable and secondary
	 * kinds is also the root at level 1, then writes both header and block.
	 */
	protected static void initHeader(FileHandle store, FileHeader header) throws SQLException {
		header.lastBlock = 1;
		header.firstBlock = 1;
		header.blockCount = 1;
		header.lastBlockNumber = 1;
		header.maxBlockNumber = 1;
		header.recordCount = 0;
		header.freeBlock = 0;
		if (FileHeader.isVariableOrSecondary(header.fileType)) {
			// Create RootBlock
			header.rootBlock = 1;
			header.rootIndex = 1;
		}
		header.writeHeader(store);

		header.writeBlock(1, PageBlock.buildHeader(header), store);

	}

	/**
	 * Either the shared marker or any key whose block number reads as 0.
	 */
	protected boolean isStartKey(byte[] key) {
		return key == ParadoxIndex.startMarker || getBlockNumber(key) == 0;
	}

	protected boolean isEndKey(byte[] key) {
		return key == ParadoxIndex.endMarker || getBlockNumber(key) == 0xffff;
	}

	protected int getKeySize() {
		return header.keyLength + 4;
	}

	/**
	 * Full keys carry the block number in the two bytes after the key part; shorter arrays such as
	 * the markers use their first two bytes, and null or 1-byte arrays count as block 0.
	 */
	protected int getBlockNumber(byte[] key) {
		return (key == null || key.length < 2) ? 0 : ((key.length < header.keyLength + 4) ? ByteConverter.readInt(key, 0, 2) : ByteConverter.readInt(key, header.keyLength, 2));
	}

	protected int getBlockOffset(byte[] key) {
		return (key == null || key.length < header.keyLength + 4) ? 0 : ByteConverter.readInt(key, header.keyLength + 2, 2);
	}

	/**
	 * E.g. block 3, slot 5 writes (3 << 16) + 5 after the key part and leaves the key bytes zero.
	 */
	protected byte[] makeKey(int blockNumber, int blockOffset) {
		byte[] key = new byte[header.keyLength + 4];
		ByteConverter.write((blockNumber << 16) + blockOffset, key, header.keyLength, 4);
		return key;
	}

	/**
	 * Records follow a 6-byte block header, so slot index starts at 6 + index * recordSize, e.g.
	 * slot 3 of 20-byte records starts at byte 66.
	 */
	protected static final byte[] buildKey(PageBlock block, int index, int keyLength) {
		byte[] returnKey = new byte[keyLength + 4];
		System.arraycopy(block.data, 6 + index * block.recordSize, returnKey, 0, keyLength);
		ByteConverter.write((block.blockNumber << 16) + index, returnKey, keyLength, 4);
		return returnKey;
	}

	private synchronized byte[] readBlockKey(FileHandle store, PageBlock block, int index) throws SQLException {
		return buildKey(block, index, header.keyLength);
	}

	/**
	 * Returns the 1-based position of key by summing earlier blocks of the chain, e.g. blocks of
	 * 10 then 8 records and a key at slot 2 of the second give 13. The start marker gives 0; the
	 * end marker or a block not in the chain gives recordCount + 1.
	 */
	protected int countRecordsBefore(byte[] key) throws SQLException {
		int i = 0;
		int blockNumber = getBlockNumber(key);
		if (blockNumber <= 0)
			return 0;
		else if (blockNumber >= 0xffff)
			return header.recordCount + 1;

		i = getBlockOffset(key);
		PageBlock page;
		for (int blockIndex = header.firstBlock; blockIndex > 0; blockIndex = page.nextBlock) {
			page = getBlock(blockIndex);
			if (blockIndex == blockNumber)
				return i + 1;
			i += page.recordCount;
		}

		return header.recordCount + 1;
	}

	/**
	 * Moves position records from key and returns the key found, or a marker when it runs off
	 * either end; from the start marker position 1 is the first record, from the end marker -1 is
	 * the last.
	 */
	protected byte[] seekKey(byte[] key, int position) throws SQLException {
		byte[] value = null;
		int blockNumber = getBlockNumber(key);

		int recordOffset;
		value = null;
		if (blockNumber <= 0) {
			if (position <= 0)
				return startMarker;
			value = seekForward(store, header.firstBlock, position - 1);
		} else if (blockNumber >= 0xffff) {
			if (position >= 0)
				return endMarker;

			value = seekBackward(store, header.lastBlock, position, true);
		} else {
			recordOffset = position + getBlockOffset(key);
			value = recordOffset >= 0 ? seekForward(store, blockNumber, recordOffset) : seekBackward(store, blockNumber, recordOffset, false);
		}

		return value;
	}

	/**
	 * Subtracts each block's count until the offset fits, e.g. offset 12 over blocks of 10 and 8
	 * lands on slot 2 of the second block.
	 */
	private byte[] seekForward(FileHandle store, int blockNumber, int recordOffset) throws SQLException {
		PageBlock block = null;
		if (blockNumber > 0) {
			block = getBlock(blockNumber);
			// give up after visiting more blocks than the file can hold
			for (int j = 0; recordOffset >= block.recordCount; ) {
				recordOffset -= block.recordCount;
				if (block.nextBlock == 0) {
					block = null;
					break;
				}
				block = getBlock(block.nextBlock);
				if (++j > header.maxBlockNumber) {
					block = null;
					break;
				}
			}
		}
		return (block == null) ? endMarker : readBlockKey(store, block, recordOffset);
	}

	/**
	 * First walks back from lastBlock to find blockNumber, bounded by maxBlockNumber visits, and
	 * simple mode counts from that block's end. A negative offset then steps to earlier blocks,
	 * adding each one's count, e.g. -3 with a previous block of 10 records gives slot 7.
	 */
	private byte[] seekBackward(FileHandle store, int blockNumber, int recordOffset, boolean simple) throws SQLException {
		PageBlock block = null;
		int visited = 0;
		if (blockNumber > 0) {
			int j = header.lastBlock;
			while (j > 0 && visited <= header.maxBlockNumber) {
				block = getBlock(j);
				visited++;
				if (j == blockNumber)
					break;
				j = block.prevBlock;
				block = null;
			}
		}

		if (block != null && block.blockNumber == blockNumber) {
			if (simple)
				recordOffset += block.recordCount;
			for (; recordOffset < 0; recordOffset += block.recordCount) {
				if (block.prevBlock == 0) {
					block = null;
					break;
				}
				block = getBlock(block.prevBlock);
				visited++;
				if (visited > header.maxBlockNumber) {
					block = null;
					break;
				}
			}
		}
		return (block == null) ? startMarker : readBlockKey(store, block, recordOffset);
	}

	/**
	 * Copies up to length records from key onward into values and, when keys is given, their keys
	 * in the same order, crossing into later blocks; returns how many were read, with 0 and a
	 * marker in keys[0] for marker keys or a start past the last record.
	 */
	protected synchronized int readKeys(byte[] key, byte[][] keys, int length, byte[][] values, int fieldCount) throws SQLException {
		int i = 0, recordOffset = -1, blockNumber = getBlockNumber(key);
		if (blockNumber <= 0) {
			if (keys != null)
				keys[0] = startMarker;
			return 0;
		} else if (blockNumber >= 0xffff) {
			if (keys != null)
				keys[0] = endMarker;
			return 0;
		} else
			recordOffset = getBlockOffset(key);
		PageBlock block = null;

		block = getBlock(blockNumber);

		// A slot past the block's end is carried into later blocks, as seekForward does.
		while (recordOffset >= block.recordCount) {
			recordOffset -= block.recordCount;
			if (block.nextBlock == 0) {
				if (keys != null)
					keys[0] = endMarker;
				return 0;
			}
			block = getBlock(block.nextBlock);
		}

		int j = 0;
		while (true) {
			int count = block.readRecords(recordOffset, values, i, length);
			if (keys != null) {
				for (int k = 0; k < count; k++)
					keys[j + k] = buildKey(block, recordOffset + k, header.keyLength);
			}
			j += count;
			length -= count;
			if (length <= 0 || block.nextBlock == 0) {
				return j;
			}
			blockNumber = block.nextBlock;
			recordOffset = 0;
			block = getBlock(blockNumber);
			i += count;
		}
	}

	/**
	 * Turns each operand into stored-form bytes in condition.valueBytes and returns false when the
	 * condition can match nothing.
	 */
	protected boolean bindParameters(Condition condition, String encode) throws SQLException {
		Object[] values;
		Object value;
		for (int i = 0; i < condition.columnIndexes.length; i++) {
			int operator = condition.operators[i];
			value = Operands.resolve(operator, condition.operands[i], 1, encode);
			switch (operator) {

				case 39 :
				case 38 :
					values = (Object[]) value;
					// Operator 39 takes two values and stops unless Functions.evaluate on them
					// gives true; operator 38 takes a list, where an empty list matches nothing
					// and several values are sorted.
					if (operator == 39) {
						Object result = Functions.evaluate(33, values[0], values[1], 32, encode);
						if (!(result instanceof Boolean) || !((Boolean) result).booleanValue())
							return false;
					} else if (values.length == 0)
						// empty list
						return false;
					condition.valueBytes[i] = new byte[values.length][];
					for (int j = 0; j < values.length; j++) {
						condition.valueBytes[i][j] = encodeValue(condition.columnIndexes[i], values[j], encode);
					}
					if (operator == 38 && condition.valueBytes[i].length > 1) {
						ArrayUtil.sort(condition.valueBytes[i]);
					}
					break;

				// For 36 the encoded field is cut back to the raw value's length so it acts as a
				// prefix; a raw value longer than the column cannot match.
				case 36 :
					byte[] bytes = (byte[]) value;
					condition.valueBytes[i] = new byte[][]{encodeValue(condition.columnIndexes[i], bytes, encode)};
					if (bytes.length != condition.valueBytes[i][0].length) {
						if (bytes.length >= condition.valueBytes[i][0].length)
							return false;
						condition.valueBytes[i][0] = ArrayUtil.subArray(condition.valueBytes[i][0], 0, bytes.length);
					}
					break;

				// These operators carry no value bytes.
				case 96 :
				case 93 :
					condition.valueBytes[i] = new byte[0][];
					break;

				default :
					condition.valueBytes[i] = new byte[][]{encodeValue(condition.columnIndexes[i], value, encode)};
			}
		}
		return true;
	}

	/**
	 * Columns below this file's count come from this header, others from the parent, both through
	 * fieldToColumn; passing -column.length as offset makes writeField fill res from byte 0.
	 */
	private byte[] encodeValue(int columnIndex, Object value, String encode) throws SQLException {
		ParadoxColumn column;
		if (columnIndex < header.columns.length)
			column = header.columns[fieldToColumn[columnIndex]];
		else
			column = parent.header.columns[fieldToColumn[columnIndex]];
		byte[] res = new byte[column.getColumnSize()];
		writeField(res, -column.length, column, value, encode);
		return res;
	}

	/**
	 * Removes the record for key and returns what was found, or null: a table without index
	 * searches its own blocks, otherwise the child's tree does the removal.
	 */
	protected synchronized byte[] lookupKey(byte[] key) throws SQLException {
		return (child == null) ? (byte[]) getRecord(getBlockNumber(key), key, false) : lookupKeyInChild(key);
	}

	protected synchronized byte[] lookupKeyInChild(byte[] key) throws SQLException {
		return child.findRecordKey(key);
	}

	/**
	 * Tries the slot named in key first; a table without index then searches later blocks with
	 * slot -1. On success the block is released or rewritten and the header count drops by one.
	 */
	protected Object getRecord(int blockNumber, byte[] key, boolean wantKey) throws SQLException {
		PageBlock block = getBlock(blockNumber);
		Object value = block.findRecord(this, getBlockOffset(key), key, header.keyLength, wantKey);
		if (child == null)
			while (value == null && block.nextBlock != 0) {
				block = getBlock(block.nextBlock);
				value = block.findRecord(this, -1, key, header.keyLength, wantKey);
			}
		if (value != null) {
			releaseBlock(block);
			header.recordCount--;
			commitHeader();
		}
		return value;
	}

	protected Object[] getRecords(int blockNumber, byte[] key) throws SQLException {
		PageBlock block = getBlock(blockNumber);
		Object[] keys = block.findRecordValues(this, key, header.keyLength);
		if (keys != null) {
			releaseBlock(block);
			header.recordCount--;
			commitHeader();
		}
		return keys;
	}

	/**
	 * An emptied block is unlinked and put on the free list, except block 1 of aux-field files and
	 * the tree root; otherwise it is just rewritten. E.g. chain 2, 5, 7 losing block 5: block 2's
	 * next word becomes 7 and block 7's previous word 2, both on disk, with cached copies dropped.
	 */
	protected void releaseBlock(PageBlock block) throws SQLException {
		if (block.recordCount <= 0 && !(FileHeader.hasAuxFields(header.fileType) && block.blockNumber == 1) && !(FileHeader.isVariableOrSecondary(header.fileType) && block.blockNumber == header.rootBlock)) {
			removeBlock(block.blockNumber);
			if (block.prevBlock != 0) {
				header.writeBlockRange(block.prevBlock, 0, ByteConverter.toShortBytes(block.nextBlock), 0, 2, store);
				removeBlock(block.prevBlock);
			}
			if (block.nextBlock != 0) {
				header.writeBlockRange(block.nextBlock, 2, ByteConverter.toShortBytes(block.prevBlock), 0, 2, store);
				removeBlock(block.nextBlock);
			}
			if (header.lastBlock == block.blockNumber)
				header.lastBlock = block.prevBlock;
			if (header.firstBlock == block.blockNumber)
				header.firstBlock = block.nextBlock;
			// put the empty block on the free list
			block.nextBlock = header.freeBlock;
			// The old free head, if any, gets this block as its previous block, and the freed
			// block is written with next pointing at that old head.
			block.prevBlock = 0;
			if (header.freeBlock != 0) {
				header.writeBlockRange(block.nextBlock, 2, ByteConverter.toShortBytes(block.blockNumber), 0, 2, store);
			}
			block.writeBlock(store, header);
			header.freeBlock = block.blockNumber;
			header.blockCount--;
		} else
			block.writeBlock(store, header);
	}

	/**
	 * Removes key from the tree through the root; the header is written only when an entry was
	 * found.
	 */
	private synchronized byte[] findRecordKey(byte[] key) throws SQLException {
		Object[] value = getBlock(header.rootBlock).removeEntry(this, header.rootIndex, key, header.keyLength);
		if (value == null)
			return null;
		commitHeader();
		return (byte[]) value[0];
	}

	/**
	 * A table without index replaces oldKey's record in its blocks; otherwise the child's tree
	 * entry is updated.
	 */
	protected synchronized byte[] updateKey(byte[] oldKey, byte[] newKey) throws SQLException {
		return (child == null) ? updateKeyAt(getBlockNumber(oldKey), oldKey, newKey) : child.replaceKeyWith(oldKey, newKey);
	}

	/**
	 * Later blocks are searched only without a child, and the block is written only when a
	 * replacement happened.
	 */
	protected byte[] updateKeyAt(int blockNumber, byte[] oldKey, byte[] newKey) throws SQLException {
		PageBlock block = getBlock(blockNumber);
		byte[] value = block.replaceRecord(this, getBlockOffset(oldKey), oldKey, header.keyLength, newKey);

		if (child == null) {
			while (value == null && block.nextBlock != 0) {
				block = getBlock(block.nextBlock);
				value = block.replaceRecord(this, -1, oldKey, header.keyLength, newKey);
			}
		}
		if (value != null)
			block.writeBlock(store, header);

		return value;
	}

	/**
	 * Calls the child's update with the same key as old and new; splitBlock uses this for records
	 * moved to a new block.
	 */
	protected synchronized byte[] replaceKey(byte[] key) throws SQLException {
		return child.replaceKeyWith(key, key);
	}

	protected byte[] getKeyAt(int blockNumber, byte[] key) throws SQLException {
		PageBlock block = getBlock(blockNumber);
		byte[] value = PageBlock.findMatchingRecord(block, key, header.keyLength);
		if (value != null)
			block.writeBlock(store, header);
		return value;
	}

	private synchronized byte[] replaceKeyWith(byte[] oldKey, byte[] newKey) throws SQLException {
		return getBlock(header.rootBlock).updateEntry(this, header.rootIndex, oldKey, header.keyLength, newKey);
	}

	/**
	 * Rebuilds index from this file: memo-type indexes get one sorted entry per record, other
	 * kinds one entry per block (first key, block number, record count). Entries are sorted and
	 * written as flat blocks or as a tree, and a memo-type index then rebuilds its own child from
	 * its new blocks the same way.
	 */
	protected void rebuildFrom(ParadoxIndex index, TableContext tableContext) throws SQLException {
		int[] priMap = KeyMaps.defaultFields;
		byte[] oldData = new byte[index.header.recordSize];
		byte[] data = new byte[index.header.recordSize + index.header.keyLength];
		RecordSorter balancer = new RecordSorter(index.indexType == 1 ? 96 : 93, data.length, index.header.keyLength, index.header.recordSize, priMap, null, tableContext);
		int nextBlock = header.firstBlock;
		PageBlock block;
		int recordOffset, j, cursor = 0;
		for (; nextBlock != 0; ) {
			block = getBlock(nextBlock);
			recordOffset = 6;
			if (FileHeader.isMemoType(index.header.fileType)) {
				for (j = 0; j < block.recordCount; j++) {
					index.copyFields(oldData, nextBlock, block.data, recordOffset);
					index.buildBlocks(data, oldData);
					balancer.add(data, 1, tableContext.encoding);
					recordOffset += block.recordSize;
				}
			} else {
				writeHeader(oldData, nextBlock, block.recordCount, block.data, recordOffset, index.header.keyLength);
				index.buildBlocks(data, oldData);
				balancer.add(data, 1, tableContext.encoding);
			}
			nextBlock = block.nextBlock;
			// More steps than blockCount means the chain loops, so the sorter is closed and an
			// SQLException raised.
			if (++cursor > header.blockCount) {
				balancer.close();
				throw SQLState.SQLException(" Found some recursive block information in " + table, 143360);
			}
		}
		// No entries leaves the index as it is.
		if (balancer.size() == 0) {
			balancer.close();
			return;
		}
		balancer.sort(1, tableContext.encoding);

		if (FileHeader.isMemoType(index.header.fileType))
			index.packBlocks(balancer, oldData);
		else
			index.splitNode(balancer, oldData);

		index.commitHeader();
		balancer.close();
		if (FileHeader.isMemoType(index.header.fileType))
			index.rebuildFrom(index.child, tableContext);
	}

	/**
	 * A sort entry is the first keyLength bytes of alfa as a prefix followed by all of alfa, with
	 * fields of types 1 and 12 in the prefix turned into sort form.
	 */
	private void buildBlocks(byte[] data, byte[] alfa) {
		ArrayUtil.copy(alfa, 0, data, 0, header.keyLength);
		ArrayUtil.copy(alfa, 0, data, header.keyLength, alfa.length);
		ParadoxColumn column;
		int i;
		for (i = 0; i < header.columns.length - 1; i++) {
			column = header.columns[i];
			switch (column.getSqlType()) {
				case 1 :
				case 12 :
					AlphaCodec.toSortForm(parent.header.codePageId, data, column.length, column.getColumnSize());
					break;

				default :
					break;
			}
		}
	}

	/**
	 * Writes sorted records into consecutive blocks from firstBlock, in reverse for a descending
	 * header; each successor is allocated before the block is written so its next word is known,
	 * e.g. 10 records at 4 per block give blocks of 4, 4 and 2.
	 */
	private void packBlocks(RecordSorter balancer, byte[] data) throws SQLException {
		int recordOffset;
		header.recordCount = balancer.size();
		PageBlock block = new PageBlock(header.blockSize, header.recordSize);
		block.prevBlock = 0;
		block.blockNumber = header.firstBlock;
		block.recordCount = 0;
		for (int j = 0; j < balancer.size(); j++) {
			if (header.descending)
				recordOffset = balancer.size() - 1 - j;
			else
				recordOffset = j;
			balancer.get(recordOffset, data);
			block.appendRecord(data);
			if (block.recordCount == header.recordsPerBlock || j == balancer.size() - 1) {
				if (j < balancer.size() - 1)
					block.nextBlock = allocateBlock();
				else
					block.nextBlock = 0;
				block.writeBlock(store, header);
				if (block.nextBlock > 0) {
					block.prevBlock = block.blockNumber;
					block.blockNumber = block.nextBlock;
					block.recordCount = 0;
					ArrayUtil.clear(block.data, 6, header.blockSize - 6);
				}
			}
		}
		header.lastBlock = block.blockNumber;
	}

	/**
	 * Builds the leaf level: records fill blocks in sorted order and each finished block adds an
	 * entry (first key, block number, child count) to a queue. If everything fits in one block it
	 * sits at firstBlock; otherwise leaves start at a new block, keeping firstBlock for the root,
	 * and upper levels are built from the queue.
	 */
	private void splitNode(RecordSorter balancer, byte[] data) throws SQLException {
		int cache;
		PageBlock block;
		header.recordCount = balancer.size();
		RecordQueue queue = new RecordQueue(data.length, balancer.getTempStore(), 500);
		block = new PageBlock(header.blockSize, header.recordSize);
		if (balancer.size() <= header.recordsPerBlock) {
			block.prevBlock = 0;
			block.blockNumber = header.firstBlock;
		} else {
			block.prevBlock = header.firstBlock;
			block.blockNumber = allocateBlock();
		}
		block.recordCount = 0;
		for (int j = 0; j < balancer.size(); j++) {
			if (header.descending)
				cache = balancer.size() - 1 - j;
			else
				cache = j;
			balancer.get(cache, data);
			block.appendRecord(data);
			if (block.recordCount == header.recordsPerBlock || j == balancer.size() - 1) {
				// linked prev && next
				if (j < balancer.size() - 1 || queue.size() >= header.recordsPerBlock)
					block.nextBlock = allocateBlock();
				else
					block.nextBlock = 0; // end
				block.writeBlock(store, header);
				writeHeader(data, block.blockNumber, PageBlock.sumChildRefs(block), block.data, 6, header.keyLength);
				queue.add(data);

				if (block.nextBlock > 0) {
					block.prevBlock = block.blockNumber;
					block.blockNumber = block.nextBlock;
					block.nextBlock = 0;
					block.recordCount = 0;
					ArrayUtil.clear(block.data, 6, header.blockSize - 6);
				}
			}
		}

		// A single entry means the one leaf is the whole tree, so it is also the last block.
		if (queue.size() > 1)
			header.rootIndex = splitNode(queue, data, (short) 2, block);
		else
			header.lastBlock = block.blockNumber;

		queue.close();
	}

	/**
	 * Builds one upper level from the entries in queue, queueing one entry per written block for
	 * the next level, and recurses until a level fits in one block, which is placed at firstBlock;
	 * that level's number is returned as rootIndex, e.g. 10 leaf entries with room for 100 give a
	 * root at level 2.
	 */
	private short splitNode(RecordQueue queue, byte[] data, short indexType, PageBlock block) throws SQLException {
		RecordQueue queue1 = new RecordQueue(queue);
		int cache;
		if (queue.size() <= header.recordsPerBlock) {
			header.lastBlock = block.blockNumber;
			block.prevBlock = 0;
			block.blockNumber = header.firstBlock;
			block.nextBlock = header.firstBlock + 1;
			block.recordCount = 0;
		}
		for (int j = 0; j < queue.size(); j++) {
			cache = j;
			queue.get(cache, data); // find j record in queue.
			block.appendRecord(data);
			if (block.recordCount == header.recordsPerBlock || j == queue.size() - 1) {
				if (j < queue.size() - 1 || queue1.size() > 0)
					block.nextBlock = allocateBlock();
				block.writeBlock(store, header);
				header.recordCount += block.recordCount;
				writeHeader(data, block.blockNumber, PageBlock.sumChildRefs(block), block.data, 6, header.keyLength);
				queue1.add(data);
				if (block.nextBlock > 0) {
					block.prevBlock = block.blockNumber;
					block.blockNumber = block.nextBlock;
					block.nextBlock = 0;
					block.recordCount = 0;
				}
			}
		}

		if (queue1.size() > 1)
			indexType = header.rootIndex = splitNode(queue1, data, (short) (indexType + 1), block);
		else
			queue1.close();

		queue.close();
		return indexType;
	}

}
