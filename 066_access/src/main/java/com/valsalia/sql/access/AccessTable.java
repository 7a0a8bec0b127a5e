/*
 * Loads, rewrites and reads one table whose definition sits on a chain of pages.
 * readTableDefinition joins the chain into data and parses the counters, index slots, column
 * definitions, names and long-value page maps. writeTableDefinition writes the same fields again
 * and splits them over pages through writeDefinitionPages. Rows are reached through pageMap and
 * freeSpaceMap: findFreePage and findPageWithSpace choose a page with room, updateRecord inserts a
 * row with its index entries, readValue deletes the row at a position, and the seek methods move
 * positions made of three page-number bytes plus one slot byte. Header counters change in data and
 * are written back with writeChunks, so readTableDefinition (through load) must run before the
 * instance methods that use columns, indexes or the maps.
 */
package com.valsalia.sql.access;

import com.valsalia.collect.RowList;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.concurrent.RowSink;
import com.valsalia.concurrent.UrlInfo;
import com.valsalia.eval.DynamicValue;
import com.valsalia.eval.ValueConverter;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteArrays;
import com.valsalia.global.ByteOutput;
import com.valsalia.global.IntList;
import com.valsalia.global.Convert;
import com.valsalia.global.IntMap;
import com.valsalia.global.LongList;
import com.valsalia.global.NameMap;
import com.valsalia.global.ObjectList;
import com.valsalia.global.RowStatus;
import com.valsalia.global.SQLState;
import com.valsalia.global.SparseArray;
import com.valsalia.sql.ConstantExpression;
import com.valsalia.sql.Expression;
import com.valsalia.sql.FilterResult;
import com.valsalia.sql.ParameterExpression;
import com.valsalia.sql.QueryState;
import com.valsalia.sql.Record;
import com.valsalia.sql.RowBuffer;

import java.sql.SQLException;

class AccessTable extends AccessBase {

	/**
	 * Set by readTableDefinition; the size getters, page loading and page allocation all go
	 * through it.
	 */
	protected AccessDatabase database;

	/**
	 * Set in load from the catalog entry: entry type 1 with bits 0x80000002 of its flags clear.
	 */
	boolean exclusive;

	/**
	 * For formats 1 to 3, this is the signed 16-bit value at bytes 2 and 3 of the first page plus
	 * 8; format 0 leaves it at zero.
	 */
	int headerOffset;

	/**
	 * Continuation pages of the definition in reading order. readTableDefinition uses it to stop
	 * on a cycle, and writeDefinitionPages reuses its pages when rewriting.
	 */
	IntList visitedPages;

	/**
	 * The 4-byte value at offset 8 of the definition. writeDefinitionPages stores the definition
	 * length minus 8 there, and readTableOffset counts back from it.
	 */
	int recordCount;

	/**
	 * Starts as the header value at offset 12 (Jet 3) or 16 (Jet 4). The first countRows call
	 * replaces it with a counted total, and incrementUsage and decrementUsage write it back to the
	 * same offset.
	 */
	private int usageCount;

	/**
	 * Volatile so that the double-checked test in countRows sees a count published by another
	 * thread.
	 */
	private volatile boolean countReady = false;

	/**
	 * Last value handed out. buildRecord pre-increments it and writes it back at offset 16 (Jet 3)
	 * or 20 (Jet 4).
	 */
	int autoIncrement;

	/**
	 * Position, after sorting, of the last serial column whose data type is 4, or -1 when there is
	 * none.
	 */
	int autoColumnIndex = -1;

	int[] columnIndexes = null;

	int tableType;

	/**
	 * readTableDefinition requires it to be at least varColumnCount and numColumns;
	 * buildRecordBytes writes it as the row prefix and sizes the null mask from it.
	 */
	int columnCount;

	int varColumnCount;

	/**
	 * Length of columns; the definition is rejected when it is below 1.
	 */
	int numColumns;

	/**
	 * Sorted by columnIndex after parsing, and each ordinal equals the array position.
	 */
	ResultColumn[] columns = null;

	/**
	 * Stays null when the table has no index slots, so callers test it before use.
	 */
	IndexSet indexes;

	/**
	 * Number of logical index records (properties and names). It must be at least indexSlots, and
	 * each record points at a slot through indexOrder.
	 */
	int indexCount;

	/**
	 * indexOrder[i] is the slot key of logical index record i, as read and as written back.
	 */
	int[] indexOrder;

	int indexSlots;

	PageMap pageMap;

	FreeSpaceMap freeSpaceMap;

	/**
	 * Sum of getLength over the writable (fixed-position) columns.
	 */
	int totalFieldLength;

	/**
	 * Pairs handed to AccessDatabaseFile.packFields by buildPageHeader for Jet 3, which overwrites
	 * the second element of entries 9 to 13.
	 */
	private static int[][] pageTemplateA = { { 1, 2 }, { 1, 1 }, { 1, 86 }, { 1, 67 }, { 4, 0 }, { 4, 43 }, { 4, 0 }, { 4, 0 }, { 1, 78 }, { 2, 0 }, { 2, 0 }, { 2, 0 }, { 4, 0 }, { 4, 0 }, { 4, 0 }, { 4, 0 } };

	/**
	 * Same value, 1625, that writeTableDefinition writes after the fixed-size field for Jet 4 and
	 * that pageTemplateB holds.
	 */
	protected static final int HEADER_LIMIT = 0x659;

	/**
	 * Jet 4 counterpart of pageTemplateA; buildPageHeader overwrites the second element of entries
	 * 11 to 15.
	 */
	private static int[][] pageTemplateB = { { 1, 2 }, { 1, 1 }, { 2, 0xfb9 }, { 4, 0 }, { 4, 63 },

	{ 4, 0x659 }, { 4, 0 }, { 4, 0 }, { 4, 1 }, { 12, 0 }, { 1, 78 }, { 2, 0 }, { 2, 0 }, { 2, 0 }, { 4, 0 }, { 4, 0 }, { 4, 0 }, { 4, 0 } };

	/**
	 * Column name to array position, built lazily in indexOfColumn and cleared when the columns
	 * are read again.
	 */
	private volatile NameMap nameIndex = null;

	/**
	 * Position before the first row: readPageNumber gives page 0, which seekValue and the other
	 * readers treat as "before first".
	 */
	protected static final byte[] NULL_PTR = { 0, 0, 0, 0 };

	/**
	 * Position after the last row: readPageNumber gives 0x7fffff, equal to INVALID_PAGE, with slot
	 * 0.
	 */
	protected static final byte[] END_PTR = { 127, -1, -1, 0 };

	protected static final int NULL_PAGE = 0x00000000;

	/**
	 * Largest three-byte page number that readPageNumber keeps positive, and the value
	 * pageMap.next returns when no page follows.
	 */
	protected static final int INVALID_PAGE = 0x7fffff;

	/**
	 * Offset of the 4-byte value setPageHeader writes; freeSpaceOffset is where it writes the
	 * 2-byte free count.
	 */
	private static int pageDataOffset = 8;

	private static int freeSpaceOffset = 2;

	protected boolean inUse = false;

	protected boolean cached = false;

	protected Object[] firstSlots = null;

	protected Object[] secondSlots = null;

	protected Object[] thirdSlots = null;

	protected Object[] fourthSlots = null;

	/**
	 * Set while parsing Jet 4 column definitions when a column has data type 1118.
	 */
	protected boolean hasLongColumn = false;

	/**
	 * Column positions that buildRecord handles one by one after the serial column; null skips
	 * that step.
	 */
	protected int[] extraColumnIndexes;

	/**
	 * Same values writeTableDefinition writes at offset 8 (43 for Jet 3, 63 for Jet 4), which are
	 * later overwritten there by writeDefinitionPages.
	 */
	protected static int getFixedHeaderSize(AccessTable tableDefinition) {
		return isJet3(tableDefinition.format) ? 43 : 63;
	}

	/**
	 * Each slot takes 8 bytes (Jet 3) or 12 bytes (Jet 4): firstPage, size and, for Jet 4, four
	 * skipped bytes, as the reader and the writer's placeholders show.
	 */
	protected static int getIndexDataSize(AccessTable tableDefinition) {
		return tableDefinition.indexSlots * (isJet3(tableDefinition.format) ? 8 : 12);
	}

	/**
	 * Skips the fixed header and the slot area, then whole column definitions, and reads one
	 * unsigned byte inside the chosen one. Example for Jet 4 with 2 slots and columnIndex 3: 63 +
	 * 24 + 75 = 162, so it reads data[167].
	 */
	protected static int readColumnSize(AccessTable tableDefinition, int columnIndex) {
		int offset = getFixedHeaderSize(tableDefinition) + getIndexDataSize(tableDefinition) + columnIndex * (isJet3(tableDefinition.format) ? 18 : 25);
		int headerOffset = isJet3(tableDefinition.format) ? 1 : 5;
		return ByteArrays.unsignedByte(tableDefinition.data[offset + headerOffset]);
	}

	protected static int getColumnDefSize(AccessTable tableDefinition) {
		return tableDefinition.numColumns * (isJet3(tableDefinition.format) ? 18 : 25);
	}

	/**
	 * Walks numColumns length-prefixed names (a 1-byte prefix for Jet 3, 2 bytes otherwise) from
	 * offset and returns the bytes consumed. Example for Jet 3 with names of 2 and 4 bytes: 1 + 2
	 * + 1 + 4 = 8.
	 */
	protected static int sumEntryLengths(AccessTable tableDefinition, int offset) {
		int startOffset = offset;
		for (int k = 0; k < tableDefinition.numColumns; k++) {
			int size;
			if (isJet3(tableDefinition.format)) {
				size = ByteArrays.unsignedByte(tableDefinition.data[offset]);
				offset++;
			}
			else {
				size = ByteArrays.readInt(tableDefinition.data, offset, 2);
				offset += 2;
			}
			offset += size;
		}
		return offset - startOffset;
	}

	/**
	 * 39 or 52 bytes per slot, the sum of the fields readTableDefinition parses in its index
	 * definition loop.
	 */
	protected static int getIndexDefSize(AccessTable tableDefinition) {
		return tableDefinition.indexSlots * (isJet3(tableDefinition.format) ? 39 : 52);
	}

	/**
	 * 20 or 28 bytes per logical index, matching the fields parsed in the index properties loop.
	 */
	protected static int getIndexNameSize(AccessTable tableDefinition) {
		return tableDefinition.indexCount * (isJet3(tableDefinition.format) ? 20 : 28);
	}

	/**
	 * Works like sumEntryLengths but walks indexCount length-prefixed index names.
	 */
	protected static int sumIndexLengths(AccessTable tableDefinition, int offset) {
		int startOffset = offset;
		for (int k = 0; k < tableDefinition.indexCount; k++) {
			int size = 0;
			if (isJet3(tableDefinition.format)) {
				size = ByteArrays.unsignedByte(tableDefinition.data[offset]);
				offset++;
			}
			else {
				size = ByteArrays.readInt(tableDefinition.data, offset, 2);
				offset += 2;
			}
			offset += size;
		}
		return offset - startOffset;
	}

	/**
	 * Size of the long-value map section: 10 bytes for each signed column (2-byte position plus
	 * two 4-byte map references) and the 2-byte 0xffff terminator. Example: 2 signed columns give
	 * 22.
	 */
	protected static int countPrimaryColumns(AccessTable tableDefinition) {
		int count = 0;
		for (int i = 0; i < tableDefinition.columns.length; i++) {
			if (tableDefinition.columns[i].signed) {
				count++;
			}
		}
		return count * 10 + 2;
	}

	/**
	 * Steps back from recordCount by the long-value section size, then moves forward 10 bytes per
	 * entry and reads the 2-byte value at that spot.
	 */
	protected static int readTableOffset(AccessTable tableDefinition, int index) {
		int pos = tableDefinition.recordCount - countPrimaryColumns(tableDefinition) + index * 10;
		return ByteArrays.readInt(tableDefinition.data, pos, 2);
	}

	/**
	 * Adds the name of each index that contains columnIndex, so a name already in list is not
	 * added twice.
	 */
	protected static void addMatchingIndexNames(ObjectList list, AccessTable tableDefinition, int columnIndex, String codec) {
		if (tableDefinition.indexes != null) {
			for (int j = 0; j < tableDefinition.indexes.entries.length; j++) {
				AccessIndex index = tableDefinition.indexes.entries[j];
				String indexName = index.getName(codec);
				if (list.indexOf(indexName) < 0) {
					for (int i = 0; i < index.columnIds.length; i++) {
						if (columnIndex == index.columnIds[i]) {
							list.add(indexName);
							break;
						}
					}
				}
			}
		}
	}

	protected int getMaxRowSize() {
		return this.database.maxRowSize;
	}

	protected int getRecordLimit() {
		return this.database.recordLimit;
	}

	protected int getFormatVersion() {
		return this.database.format;
	}

	protected int getEncoding() {
		return this.database.encoding;
	}

	/**
	 * Walks every page in pageMap from page 0, summing live rows. The total is cached in
	 * usageCount on the first call and then returned without walking again.
	 */
	protected int countRows(RowSink session) throws SQLException {
		if (!countReady) {
			synchronized (this) {
				if (!countReady) {
					int page;
					int pageNumber = 0;
					int rows = 0;
					while ((page = pageMap.next(pageNumber, this.database, session)) != AccessTable.INVALID_PAGE) {
						AccessPage pageObj = loadPage(page, session);
						rows += pageObj.countLiveRows();
						pageNumber = page;
					}
					this.usageCount = rows;
					countReady = true;
				}
			}
		}
		return this.usageCount;
	}

	/**
	 * Maps a stored column number to its array position; an unknown number throws, which rejects
	 * the definition in the index and long-value parsing.
	 */
	protected int findColumnIndex(int columnIndex) throws SQLException {
		for (int i = 0; i < this.columns.length; i++) {
			if (this.columns[i].columnIndex == columnIndex) {
				return i;
			}
		}
		throw SQLState.SQLException("An invalid Access table definition page " + pageNumber, 139264);
	}

	/**
	 * Only stores the page; nothing is parsed until readTableDefinition runs.
	 */
	protected AccessTable(AccessBase headerBase, int pageNumber, byte[] pageData) throws SQLException {
		super(headerBase, pageNumber, pageData);
	}

	/**
	 * Parses the joined definition in one fixed order: counters, slot pointers, column
	 * definitions, column names, index definitions, index properties, index names, then long-value
	 * page maps. Each section's offset depends on the sizes of the ones before it.
	 */
	protected void readTableDefinition(AccessDatabase db, RowSink session) throws SQLException {
		database = db;

		// Page type 2 marks a table definition page; continuation pages are checked for the same
		// byte below.
		if (getPageType() != 2) {
			throw SQLState.SQLException("An invalid Access table definition page " + pageNumber, 139264);
		}

		switch (format) {
		case 0: {
			if (data[2] != 0x56 || data[3] != 0x43) {
				throw SQLState.SQLException("An invalid Access table definition page at " + pageNumber, 139264);
			}
		}
			break;
		case 1:
		case 2:
		case 3:
			// The cast keeps the 16-bit value signed before 8 is added.
			headerOffset = (short) ByteArrays.readInt(data, 2, 2) + 8;
			break;
		default:
			break;
		}

		int nextPage = ByteArrays.readInt(data, 4, 4);
		visitedPages = new IntList(5);

		// Append continuation pages of the definition, guarding against page cycles
		while (nextPage != NULL_PAGE) {
			if (visitedPages.contains(nextPage)) {
				throw SQLState.SQLException("An invalid Access table definition page " + nextPage, 139264);
			}

			visitedPages.add(nextPage);
			// A short read throws instead of appending partial data.
			byte[] pageBuffer = new byte[pageSize];
			if (session.read(nextPage * pageSize, pageBuffer) == pageSize) {
				if (pageBuffer[0] != 2) {
					throw SQLState.SQLException("Failed to find table definition page " + nextPage, 139264);
				}

				nextPage = ByteArrays.readInt(pageBuffer, 4, 4);
				// Each continuation adds pageSize - 8 bytes, because its own 8-byte header is
				// dropped and the copy lands at the new tail.
				data = ArrayUtil.resizeBytes(data, 0, data.length, data.length + pageSize - 8);
				ArrayUtil.copyBytes(pageBuffer, 8, data, data.length - pageSize + 8, pageSize - 8);
			}
			else {
				throw SQLState.SQLException("An invalid Access table definition page " + nextPage, 139264);
			}
		}

		// Field offsets: Jet 3 reads recordCount at 8, usageCount at 12, autoIncrement at 16 and
		// tableType at 20. Jet 4 skips 4 bytes before usageCount and 16 after autoIncrement,
		// giving 16, 20 and 40.
		int offset = 8;
		recordCount = ByteArrays.readInt(data, offset, 4);
		offset += 4;

		if (isJet4(format)) {
			offset += 4;
		}

		usageCount = ByteArrays.readInt(data, offset, 4);
		offset += 4;

		autoIncrement = ByteArrays.readInt(data, offset, 4);
		offset += 4;

		if (isJet4(format)) {
			offset += 16;
		}

		tableType = data[offset];
		// Only table types 78 and 83 are parsed; any other byte falls to the default branch and
		// throws.
		switch (tableType) {
		case 78:
		case 83:
			offset += 1;
			columnCount = ByteArrays.readInt(data, offset, 2);
			offset += 2;
			varColumnCount = ByteArrays.readInt(data, offset, 2);
			offset += 2;
			numColumns = ByteArrays.readInt(data, offset, 2);
			offset += 2;
			indexCount = ByteArrays.readInt(data, offset, 4);
			offset += 4;
			indexSlots = ByteArrays.readInt(data, offset, 4);
			offset += 4;

			// Rejects definitions whose counts could index past the column or slot arrays built
			// below.
			if (!(columnCount >= varColumnCount && columnCount >= numColumns && indexCount >= indexSlots && numColumns >= 1 && indexSlots >= 0)) {
				throw SQLState.SQLException("An invalid Access table definition page " + pageNumber, 139264);
			}

			// At offset 35 (Jet 3) or 55 (Jet 4), the same place writeTableDefinition patches in
			// the usage map record pointer; the free space map follows 4 bytes later.
			pageMap = new PageMap(data, offset, database, session);
			offset += 4;
			freeSpaceMap = new FreeSpaceMap(data, offset, database, session);
			offset += 4;

			// Slot positions keep the offset of each slot record; negative page or size values
			// reject the definition.
			AccessIndex[] indexes = new AccessIndex[indexSlots];
			for (int k = 0; k < indexSlots; k++) {
				indexes[k] = new AccessIndex(this);
				indexes[k].position = offset;
				indexes[k].firstPage = ByteArrays.readInt(data, offset, 4);
				offset += 4;
				indexes[k].size = ByteArrays.readInt(data, offset, 4);
				if (indexes[k].firstPage < 0 || indexes[k].size < 0) {
					throw SQLState.SQLException("An invalid Access table definition page " + pageNumber, 139264);
				}

				offset += 4;
				if (isJet4(format)) {
					offset += 4;
				}
			}

			columns = new ResultColumn[numColumns];
			ResultColumn column;
			nameIndex = null;

			// Column definitions are 18 bytes (Jet 3) or 25 bytes (Jet 4), the sizes
			// writeTableDefinition produces.
			for (int i = 0; i < numColumns; i++) {
				column = columns[i] = new ResultColumn();
				Index.readColumnDef(format, column, data, offset);
				if (isJet3(format)) {
					offset += 18;
				}
				else {
					offset += 25;
					if (!hasLongColumn && column.getDataType() == 1118) {
						hasLongColumn = true;
					}
				}
			}

			// Retrieve variable length column names
			int size;

			for (int i = 0; i < numColumns; i++) {
				if (isJet3(format)) {
					size = ByteArrays.unsignedByte(data[offset]);
					offset++;
				}
				else {
					size = ByteArrays.readInt(data, offset, 2);
					offset += 2;
				}

				if (isJet3(format)) {
					// Jet 3 keeps the raw name bytes, while Jet 4 decodes them through readValue.
					columns[i].setColumnName(ArrayUtil.copyRange(data, offset, size));
				}
				else {
					columns[i].setColumnName(readValue(data, offset, size, false));
				}

				offset += size;
			}

			int[] columnIndex = new int[numColumns];
			for (int k = 0; k < numColumns; k++) {
				columnIndex[k] = columns[k].columnIndex;
			}

			// Sorting by stored column number makes array position independent of the order in the
			// file; the index and long-value sections below look columns up through
			// findColumnIndex against this order.
			ArrayUtil.sortParallel(columnIndex, columns, 0, numColumns);

			autoColumnIndex = -1;
			for (int k = 0; k < numColumns; k++) {
				column = columns[k];
				column.ordinal = k;
				if (column.isSerial() && column.getDataType() == 4) {
					autoColumnIndex = k;
				}
			}

			int colIndex;
			int fixedIndex = 0;
			totalFieldLength = 0;
			// Writable columns with octetLength 0 get a running offset. Example: two such columns
			// of lengths 4 and 8 get offsets 0 and 4 and fixed indexes 0 and 1, and
			// totalFieldLength becomes 12.
			for (colIndex = 0, size = 0; colIndex < numColumns; colIndex++) {
				if (columns[colIndex].writable) {
					if (columns[colIndex].octetLength == 0) {
						columns[colIndex].octetLength = size;
						size += columns[colIndex].getLength();
					}

					totalFieldLength += columns[colIndex].getLength();
					columns[colIndex].index = fixedIndex++;
				}
			}

			// Read index definitions
			for (int i = 0; i < indexSlots; i++) {
				if (isJet4(format)) {
					offset += 4;
				}

				IntList index = new IntList();
				boolean[] columnRequired = new boolean[10];
				// Up to 10 entries of 3 bytes: a 2-byte stored column number and a flag byte.
				// 0xffff ends the list early, and the offset still advances by all 30 bytes.
				for (int n = 0; n < 10; n++) {
					int position = ByteArrays.readInt(data, offset + n * 3, 2);
					if (position == 0xffff) {
						break;
					}

					index.add(findColumnIndex(position));
					// A clear bit 0 marks the entry in nullFlags and hasNullable; the writer
					// reverses this by writing 0 for a set flag.
					if ((ByteArrays.unsignedByte(data[offset + n * 3 + 2]) & 0x01) == 0) {
						indexes[i].hasNullable = true;
						columnRequired[n] = true;
					}
				}

				offset += 30;
				indexes[i].columnIds = index.toArray();
				indexes[i].nullFlags = new boolean[indexes[i].columnIds.length];
				for (int n = 0; n < indexes[i].columnIds.length; n++) {
					// The key length of the slot is the sum of its columns' sizes.
					indexes[i].length += columns[indexes[i].columnIds[n]].getColumnSize();
					indexes[i].nullFlags[n] = columnRequired[n];
				}

				indexes[i].pageMap = new PageMap(data, offset, database, session);
				offset += 4;

				// writeTableDefinition stores the new index page number here.
				indexes[i].lastRowId = ByteArrays.readInt(data, offset, 4);
				offset += 4;

				// Per-slot totals are 4 + 4 + 30 + 1 = 39 bytes for Jet 3 and 4 + 30 + 4 + 4 + 4 +
				// 1 + 5 = 52 bytes for Jet 4, matching getIndexDefSize.
				if (isJet3(format)) {
					indexes[i].flagsByte = data[offset];
					offset++;
				}
				else {
					offset += 4;
					indexes[i].flagsByte = data[offset];
					offset++;
					offset += 5;
				}
			}

			// Read index properties
			IntMap indexKeyMap = new IntMap(indexCount);
			indexOrder = new int[indexCount];
			for (int i = 0; i < indexCount; i++) {
				if (isJet4(format)) {
					offset += 4;
				}

				offset += 4;
				// The first 4-byte value (the logical number the writer stores) is skipped; the
				// second is the slot key.
				int key = ByteArrays.readInt(data, offset, 4);
				indexOrder[i] = key;
				offset += 4;

				indexes[key].reserved = data[offset];
				boolean duplicated = indexes[key].reserved != 0;
				offset++;

				// A record with a nonzero reserved byte is mapped only when its slot has no
				// logical record yet, so shared slots keep the first record's type and name.
				boolean newKeyFlag = !duplicated || indexKeyMap.keyOf(key) < 0;
				if (newKeyFlag) {
					indexKeyMap.put(i, key);
				}

				indexes[key].pageTail = ByteArrays.readInt(data, offset, 4);
				offset += 4;

				indexes[key].sizeHint = ByteArrays.readInt(data, offset, 4);
				offset += 4;

				indexes[key].shortValue = (short) ByteArrays.readInt(data, offset, 2);
				offset += 2;

				// Type 3 when bit 0 of this byte is set, else type 2 when bit 0 of the slot flag
				// byte is set, else type 1. Single-column slots then mark their column primary or
				// unique.
				indexes[key].extraFlag = data[offset];
				if (newKeyFlag) {
					if ((data[offset] & 0x01) != 0) {
						indexes[key].type = 3;
					}
					else if ((indexes[key].flagsByte & 0x01) != 0) {
						indexes[key].type = 2;
					}
					else {
						indexes[key].type = 1;
					}

					if (indexes[key].columnIds.length == 1) {
						switch (indexes[key].type) {
						case 2:
							columns[indexes[key].columnIds[0]].setUnique(true);
							break;
						case 3:
							columns[indexes[key].columnIds[0]].setPrimary(true);
							break;
						default:
							break;
						}
					}
				}
				offset++;

				if (isJet4(format)) {
					offset += 4;
				}
			}

			// Read index names
			for (int i = 0; i < indexCount; i++) {
				if (isJet3(format)) {
					size = ByteArrays.unsignedByte(data[offset]);
					offset++;
				}
				else {
					size = ByteArrays.readInt(data, offset, 2);
					offset += 2;
				}

				// Logical records that were not mapped in indexKeyMap still have their name
				// skipped so the offsets stay aligned.
				int key = indexKeyMap.get(i);
				if (key != Integer.MAX_VALUE) {
					if (isJet3(format)) {
						indexes[key].setNameFromBytes(ArrayUtil.copyRange(data, offset, size));
					}
					else {
						indexes[key].setNameFromBytes(readValue(data, offset, size, false));
					}
				}
				offset += size;
			}

			if (indexes.length != 0) {
				this.indexes = new IndexSet(indexes, this, session);
			}

			// Read the page maps of long value columns
			while (true) {
				int position = ByteArrays.readInt(data, offset, 2);
				offset += 2;

				if (position != 0xffff) {
					int i = findColumnIndex(position);
					if (!columns[i].signed) {
						throw SQLState.SQLException("An invalid Access table definition page " + pageNumber, 139264);
					}

					columns[i].pageMap = new PageMap(data, offset, database, session);
					offset += 4;
					columns[i].freeSpaceMap = new FreeSpaceMap(data, offset, database, session);
					offset += 4;
				}
				else {
					break;
				}
			}

			break;
		default: {
			throw SQLState.SQLException("An unknown Access database page " + pageNumber, 139264);
		}
		}
	}

	/**
	 * Builds a whole definition in a ByteOutput in the same section order readTableDefinition
	 * parses, allocating usage map, free space map and index records along the way. It then writes
	 * the pages, records the sizeHint positions in buffer and flushes the slot.
	 */
	protected void writeTableDefinition(int pageNumber, AccessDatabase database, RowSink session, UrlInfo info, IndexBuffer buffer, boolean newTable) throws SQLException {
		ByteOutput writer = new ByteOutput(database.pageSize);
		// The first byte is copied from the current page, and byte 1 is fixed at 1.
		writer.writeByte(data[0]);
		writer.writeByte((byte) 1);

		switch (database.format) {
		case 0: {
			writer.writeByte((byte) 0x56);
			writer.writeByte((byte) 0x43);
		}
			break;
		case 1:
		case 2:
		case 3: {
			writer.writeShort(0xfb9);
		}
			break;
		default:
			break;
		}

		// Next-page link; writeDefinitionPages fills it in.
		writer.writeInt(0);

		// This lands at offset 8, where writeDefinitionPages later stores the definition length
		// minus 8.
		switch (database.format) {
		case 0:
			writer.writeInt(43);
			break;
		case 1:
		case 2:
		case 3:
			writer.writeInt(63);
			break;
		default:
			break;
		}

		if (isJet4(database.format)) {
			writer.writeInt(1625);
		}

		// The usage count starts at zero, and autoIncrement resets for a new table.
		writer.writeInt(0);
		writer.writeInt(newTable ? 0 : autoIncrement);

		if (isJet4(database.format)) {
			writer.writeInt(1);
			writer.writeInt(0);
			writer.writeInt(0);
			writer.writeInt(0);
		}

		writer.writeByte((byte) tableType);
		writer.writeShort(columnCount);
		writer.writeShort(varColumnCount);
		writer.writeShort(numColumns);
		writer.writeInt(indexCount);
		writer.writeInt(indexSlots);
		writer.writeInt(0);

		// Write table usage map page pointer
		byte[] usageMap = new byte[isJet3(database.format) ? 133 : 69];
		AccessPage usageMapPage = findPageWithSpace(usageMap.length, null, null, database, session);
		byte[] recordPtr = usageMapPage.insertRecord(usageMap, false, database, session);
		byte[] ptrData = new byte[4];
		// The pointer is stored flag first, then three page-number bytes, which is the layout the
		// reader's PageMap gets at offset 35 or 55.
		ByteArrays.writeInt(readPageFlag(recordPtr), ptrData, 0, 1);
		ByteArrays.writeInt(readPageNumber(recordPtr), ptrData, 1, 3);
		// Patches the four zero bytes just written. The header is 35 bytes long here for Jet 3 and
		// 55 for Jet 4, and the reader builds pageMap from this position.
		ArrayUtil.copyBytes(ptrData, writer.buffer(), isJet3(database.format) ? 35 : 55);
		writer.writeInt(0);

		// Write table free space map page pointer
		AccessPage freeMapPage = findPageWithSpace(usageMap.length, usageMapPage, null, database, session);
		byte[] freePtr = freeMapPage.insertRecord(usageMap, false, database, session);
		ByteArrays.writeInt(readPageFlag(freePtr), ptrData, 0, 1);
		ByteArrays.writeInt(readPageNumber(freePtr), ptrData, 1, 3);
		ArrayUtil.copyBytes(ptrData, writer.buffer(), isJet3(database.format) ? 39 : 59);

		// Slot records are written as zeros (8 or 12 bytes each), matching getIndexDataSize.
		for (int i = 0; i < indexSlots; i++) {
			writer.writeInt(0);
			writer.writeInt(0);

			if (isJet4(database.format)) {
				writer.writeInt(0);
			}
		}

		byte flags;
		// Each definition is 18 bytes for Jet 3 and 25 for Jet 4, matching what the reader
		// advances per column.
		for (int i = 0; i < numColumns; i++) {
			ResultColumn column = columns[i];

			writer.writeByte(column.nullable);

			if (isJet4(database.format)) {
				writer.writeInt(1625);
			}

			writer.writeShort(column.columnIndex);
			writer.writeShort(column.radix);
			writer.writeShort(column.sqlType);

			if (isJet3(database.format)) {
				writer.writeShort(0);
				// For data types other than 2 and 3 the precision and scale bytes are fixed at 4
				// and 8.
				writer.writeByte((byte) (column.getDataType() != 2 && column.getDataType() != 3 ? 4 : column.precision));
				writer.writeByte((byte) (column.getDataType() != 2 && column.getDataType() != 3 ? 8 : column.scale));
				writer.writeShort(0xa803);
			}
			else {
				writer.writeByte((byte) (column.getDataType() != 2 && column.getDataType() != 3 ? 4 : column.precision));
				writer.writeByte((byte) (column.getDataType() != 2 && column.getDataType() != 3 ? 8 : column.scale));
				writer.writeShort(0);
			}
			writer.writeByte(column.columnFlags);

			if (isJet4(database.format)) {
				// Bit 0 records autoIncrement and bit 0x20 records flagBit5.
				flags = 0;
				if (column.autoIncrement) {
					flags |= 1;
				}
				if (column.flagBit5) {
					flags |= 0x20;
				}

				writer.writeByte(flags);
				writer.writeInt(0);
			}

			writer.writeShort(column.octetLength);
			writer.writeShort(column.getLength());
		}

		for (int i = 0; i < numColumns; i++) {
			String name = columns[i].getLabel();
			byte[] encodedName = null;

			if (isJet3(database.format)) {
				encodedName = Convert.encodeString(name, info.charset);
				writer.writeByte((byte) encodedName.length);
			}
			else {
				encodedName = encodeName(name);
				writer.writeShort((short) encodedName.length);
			}

			writer.write(encodedName);
		}

		AccessPage indexPage = null;
		for (int i = 0; i < indexSlots; i++) {
			if (isJet4(database.format)) {
				writer.writeInt(1923);
			}
			// Each present key column is written as its stored number plus a flag byte (0 when
			// nullFlags is set); unused entries are filled with -1 and 0 up to 10.
			for (int n = 0; n < indexes.entries[i].columnIds.length; n++) {
				writer.writeShort(columns[indexes.entries[i].columnIds[n]].columnIndex);
				writer.writeByte((byte) (indexes.entries[i].nullFlags[n] ? 0 : 1));
			}

			// Write empty column descriptor
			for (int n = indexes.entries[i].columnIds.length; n < 10; n++) {
				writer.writeShort(-1);
				writer.writeByte((byte) 0x00);
			}

			// A fresh page is written for each slot, and a record built by buildEmptyPage with
			// that page number is stored on indexPage, which is looked up once and then reused for
			// every slot.
			byte[] indexBuffer = AccessBuffer.build(database, (byte) 0x04, 0, 0, 0, 0, (short) 0);
			int indexPageNo = database.allocatePage(session);
			session.write(indexPageNo * database.pageSize, indexBuffer);
			byte[] bufferData = buildEmptyPage(database, indexPageNo);
			if (indexPage == null) {
				indexPage = findPageWithSpace(bufferData.length, indexPage, null, database, session);
			}

			byte[] recordData = indexPage.insertRecord(bufferData, false, database, session);
			int pageFlag = readPageFlag(recordData);
			int pageNo = readPageNumber(recordData);
			byte[] pageRef = new byte[4];
			pageRef[0] = (byte) pageFlag;
			ByteArrays.writeInt(pageNo, pageRef, 1, 3);
			// The record pointer and indexPageNo occupy the positions the reader parses as the
			// slot's pageMap and lastRowId.
			writer.write(pageRef);
			writer.writeInt(indexPageNo);

			if (isJet4(database.format)) {
				writer.writeInt(0);
			}

			writer.writeByte(indexes.entries[i].flagsByte);

			if (isJet4(database.format)) {
				writer.writeByte((byte) 0x00);
				writer.writeInt(0);
			}
		}

		// Collects the write offsets of nonzero sizeHint values, keyed by the value, so they can
		// be turned into file positions once the definition page number is known.
		SparseArray entryPositions = new SparseArray(32);
		for (int i = 0; i < indexCount; i++) {
			if (isJet4(database.format)) {
				writer.writeInt(1923);
			}

			// The reader skips this logical number and keys the record by the slot number that
			// follows.
			writer.writeInt(i);
			writer.writeInt(indexOrder[i]);

			AccessIndex index = indexes.entries[indexOrder[i]];
			writer.writeByte(index.reserved);
			writer.writeInt(index.pageTail);

			if (index.sizeHint != 0) {
				IndexBuffer.addValue(entryPositions, index.sizeHint, writer.length());
			}

			writer.writeInt(index.sizeHint);
			writer.writeShort(index.shortValue);
			writer.writeByte(index.extraFlag);

			if (isJet4(database.format)) {
				writer.writeInt(0);
			}
		}

		// Encoded names longer than 128 bytes are cut to 128 so the length fits the prefix.
		for (int i = 0; i < indexCount; i++) {
			AccessIndex index = indexes.entries[indexOrder[i]];
			byte[] encodedName = null;

			if (isJet3(database.format)) {
				encodedName = Convert.encodeString(index.getName(info.charset), info.charset);
				if (encodedName.length > 128) {
					encodedName = ArrayUtil.copyRange(encodedName, 0, 128);
				}
				writer.writeByte((byte) encodedName.length);
			}
			else {
				encodedName = encodeName(index.getName(info.charset));
				if (encodedName.length > 128) {
					encodedName = ArrayUtil.copyRange(encodedName, 0, 128);
				}
				writer.writeShort((short) encodedName.length);
			}

			writer.write(encodedName);
		}

		writeColumnPages(writer, freeMapPage, database, columns, session, info);

		// 0xffff ends the long-value map list written just before.
		writer.writeShort(-1);
		writer.writeTrailer(0);
		writer.writeTrailer(0);

		// A null table definition with page -1 makes writeDefinitionPages allocate a new first
		// page.
		int tableDefinitionPage = writeDefinitionPages(null, -1, writer.toByteArray(), database, session, info.charset);

		// Record where the written entries ended up on the new definition page
		if (entryPositions.size() != 0) {
			int[] entryRows = entryPositions.keys();
			for (int i = 0; i < entryRows.length; i++) {
				LongList offsets = (LongList) entryPositions.get(entryRows[i]);
				for (int j = 0; j < offsets.size(); j++) {
					// Each stored position is the definition page start plus the offset within the
					// written bytes.
					buffer.store(tableDefinitionPage * database.pageSize + offsets.get(j), entryRows[i], session);
				}
			}
		}

		// Keeps the top byte of pageNumber and replaces the low 24 bits with the new page.
		// Example: 0x05000010 and page 0x30 give 0x05000030.
		int tableDefinitionSlot = pageNumber & ~0xffffff | tableDefinitionPage;
		buffer.flush(pageNumber, tableDefinitionSlot, session);
	}

	protected String[] getColumnNames(AccessIndex index, String codec) {
		String[] names = new String[index.columnIds.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = this.columns[index.columnIds[i]].getString(codec);
		}
		return names;
	}

	/**
	 * Returns the page that follows pageNumber in pageMap, or null after the last one.
	 */
	protected AccessPage nextPage(int pageNumber, RowSink session) throws SQLException {
		int page = this.pageMap.next(pageNumber, this.database, session);
		return page == INVALID_PAGE ? null : loadPage(page, session);
	}

	protected synchronized AccessPage loadPage(int pageNumber, RowSink session) throws SQLException {
		return AccessDatabase.load(pageNumber, this, this.database, session);
	}

	/**
	 * Writes dataStamp, dataStamp - freeSpace, dataStamp and rowCount twice into five consecutive
	 * template entries (from 9 for Jet 3, 11 for Jet 4) and packs the template. The static
	 * template keeps these values after the call.
	 */
	protected static byte[] buildPageHeader(AccessDatabase database, int dataStamp, int freeSpace, int rowCount) {
		int[][] layout = isJet3(database.format) ? pageTemplateA : pageTemplateB;
		int p = isJet4(database.format) ? 11 : 9;
		layout[p++][1] = dataStamp;
		layout[p++][1] = dataStamp - freeSpace;
		layout[p++][1] = dataStamp;
		layout[p++][1] = rowCount;
		layout[p++][1] = rowCount;
		return AccessDatabaseFile.packFields(layout);
	}

	/**
	 * Makes a blank 133- or 69-byte map record: dataStamp at bytes 1 to 4 and byte 5 set to 1.
	 */
	protected static byte[] buildEmptyPage(AccessBase database, int dataStamp) {
		byte[] newPage = new byte[isJet3(database.format) ? 0x85 : 0x45];
		ByteArrays.writeInt(dataStamp, newPage, 1, 4);
		newPage[0x5] = 1;
		return newPage;
	}

	/**
	 * For each signed column, writes its stored number and two record pointers, each pointer
	 * referring to an empty map record placed with findPageWithSpace. Each placement is preferred
	 * onto the page of the previous one, so the records pack together.
	 */
	protected static void writeColumnPages(ByteOutput writer, AccessPage chunk, AccessDatabase database, ResultColumn[] columns, RowSink session, UrlInfo info) throws SQLException {
		for (int i = 0; i < columns.length; i++) {
			ResultColumn column = columns[i];
			if (column.signed) {
				byte[] pageRef = new byte[4];
				byte[] usageMap = new byte[isJet3(database.format) ? 0x85 : 0x45];
				writer.writeShort((short) column.columnIndex);

				AccessPage freeChunk = findPageWithSpace(usageMap.length, chunk, null, database, session);
				byte[] recordPtr = freeChunk.insertRecord(usageMap, false, database, session);
				ByteArrays.writeInt(readPageFlag(recordPtr), pageRef, 0, 1);
				ByteArrays.writeInt(readPageNumber(recordPtr), pageRef, 1, 3);
				writer.write(pageRef);

				chunk = findPageWithSpace(usageMap.length, freeChunk, null, database, session);
				byte[] filterPtr = chunk.insertRecord(usageMap, false, database, session);
				ByteArrays.writeInt(readPageFlag(filterPtr), pageRef, 0, 1);
				ByteArrays.writeInt(readPageNumber(filterPtr), pageRef, 1, 3);
				writer.write(pageRef);
			}
		}
	}

	/**
	 * New definitions pass a null table and -1; rewrites pass the table and its own page number.
	 * Any other pairing throws before anything is written.
	 */
	protected static int writeDefinitionPages(AccessTable tableDefinition, int pageNumber, byte[] definition, AccessDatabase database, RowSink session, String encoding) throws SQLException {
		if (pageNumber < 0 && tableDefinition != null || pageNumber > 0 && tableDefinition == null || pageNumber > 0 && pageNumber != tableDefinition.pageNumber) {
			throw SQLState.SQLException("call parameter error ", 217353);
		}

		int nextPage = 0;
		int chunkSize = database.pageSize - 8;
		boolean firstChunk = true;
		// Computed before the tail is cut off, so offset 8 of the first page gets the full
		// definition length minus 8.
		int totalLength = definition.length - 8;
		int chunkIndex = 0;
		IntList pages = null;
		if (tableDefinition != null) {
			pages = tableDefinition.visitedPages;
		}

		// Split the tail of the definition into continuation pages, last one first
		while (definition.length > database.pageSize) {
			byte[] page = new byte[database.pageSize];
			page[0] = 2;
			page[1] = 1;
			int last = definition.length - 1;
			// Takes the last chunk that starts on a pageSize + k * chunkSize boundary. Example for
			// pageSize 4096 and 9000 bytes: the first pass writes 8184 to 8999 (816 bytes), the
			// second writes 4096 to 8183, and 4096 bytes stay for the first page.
			int start = database.pageSize + (last - database.pageSize) / chunkSize * chunkSize;
			int length = last - start + 1;
			ArrayUtil.copyBytes(definition, start, page, 8, length);
			// Chunks are written last first, so nextPage holds the page of the chunk written
			// before, which builds the forward chain.
			ByteArrays.writeInt(nextPage, page, 4, 4);
			if (firstChunk) {
				// Only the final chunk gets a free-space value; with the example above it is 4096
				// - 816 = 3280.
				ByteArrays.writeInt(database.pageSize - length, page, 2, 2);
				firstChunk = false;
			}

			// Rewrites reuse pages from visitedPages while any remain and allocate more after
			// that.
			if (pageNumber >= 0 && pages.size() > chunkIndex) {
				nextPage = pages.get(chunkIndex);
			}
			else {
				nextPage = database.allocatePage(session);
			}
			session.write(nextPage * database.pageSize, page);
			definition = ArrayUtil.copyRange(definition, 0, start);
			chunkIndex++;
		}

		byte[] page = new byte[database.pageSize];
		ArrayUtil.copyBytes(definition, page, 0);
		ByteArrays.writeInt(nextPage, page, 4, 4);
		if (isJet4(database.format)) {
			ByteArrays.writeInt(database.pageSize - definition.length, page, 2, 2);
		}
		ByteArrays.writeInt(totalLength, page, 8, 4);

		if (pageNumber == -1) {
			pageNumber = database.allocatePage(session);
		}
		session.write(pageNumber * database.pageSize, page);
		return pageNumber;
	}

	/**
	 * Two bytes are added to the requested size before any comparison. Pages are tried in order:
	 * the preferred page, each distinct index page-map page, the table's pageMap page, then its
	 * free space map page. A page qualifies with enough free space and fewer than 255 rows; if
	 * none does, a new data page is allocated.
	 */
	protected static AccessPage findPageWithSpace(int valueSize, AccessPage preferredPage, AccessTable tableDefinition, AccessDatabase database, RowSink session) throws SQLException {
		valueSize += 2;

		if (preferredPage == null || preferredPage.freeSpace < valueSize || preferredPage.rowCount >= 0xff) {
			IndexSet set = null;

			if (tableDefinition != null) {
				set = tableDefinition.indexes;
			}

			AccessPage targetPage = null;
			IntList table = new IntList(5);

			byte[] headerData = new byte[database.pageSize];
			for (int i = 0; set != null && i < set.entries.length; i++) {
				int mapPage = set.entries[i].pageMap.pageNumber;
				if (!table.contains(mapPage)) {
					table.add(mapPage);
					targetPage = AccessDatabase.load(mapPage, tableDefinition, database, session);
					if (targetPage.freeSpace >= valueSize && targetPage.rowCount < 0xff) {
						return targetPage;
					}
				}
			}

			if (tableDefinition != null) {
				targetPage = AccessDatabase.load(tableDefinition.pageMap.pageNumber, tableDefinition, database, session);
				if (targetPage.freeSpace >= valueSize && targetPage.rowCount < 0xff) {
					return targetPage;
				}
				if (tableDefinition.freeSpaceMap.pageNumber != tableDefinition.pageMap.pageNumber) {
					targetPage = AccessDatabase.load(tableDefinition.freeSpaceMap.pageNumber, tableDefinition, database, session);
					if (targetPage.freeSpace >= valueSize && targetPage.rowCount < 0xff) {
						return targetPage;
					}
				}
			}

			// No page has room, so allocate a fresh data page
			headerData[0] = 1;
			headerData[1] = 1;
			int freeSpace;

			// A new page's free space is pageSize minus 10 (Jet 3) or 14 (Jet 4); for 4096-byte
			// pages that is 4086 or 4082.
			if (isJet3(database.format)) {
				freeSpace = database.pageSize - 10;
			}
			else {
				freeSpace = database.pageSize - 14;
			}
			ByteArrays.writeInt(freeSpace, headerData, 2, 2);

			int pageNo = database.allocatePage(session);
			session.write(pageNo * database.pageSize, headerData);

			return AccessDatabase.load(pageNo, database, database, session);
		}
		else {
			return preferredPage;
		}
	}

	/**
	 * Returns a page number that has room for valueSize + 2 bytes, using a column's maps when
	 * column is set and the table's maps otherwise. It starts from the remembered lastPage and,
	 * when nothing fits, allocates a page and adds it to both maps; the chosen page becomes the
	 * new lastPage.
	 */
	private static int findFreePage(int valueSize, ResultColumn column, AccessTable tableDefinition, RowSink session) throws SQLException {
		valueSize += 2;

		boolean flag = column != null;
		PageMap pageMap;
		FreeSpaceMap spaceMap;
		if (flag) {
			pageMap = column.pageMap;
			spaceMap = column.freeSpaceMap;
		}
		else {
			pageMap = tableDefinition.pageMap;
			spaceMap = tableDefinition.freeSpaceMap;
		}

		int pageNo = spaceMap.lastPage;

		if (flag) {
			// For column data, values that fit one record scan from page 0 and larger ones start
			// from 8388607, which equals INVALID_PAGE.
			pageNo = valueSize <= (isJet3(tableDefinition.format) ? 2032 : 4076) ? 0 : 8388607;
		}
		else if (pageNo > 0) {
			AccessPage chosen = tableDefinition.loadPage(pageNo, session);
			// A page is usable only with fewer than 255 rows and at least 6 free bytes. Otherwise
			// it leaves the free space map and is cached as 0.
			if (chosen.rowCount != 0xff && chosen.freeSpace >= 6) {
				spaceMap.cache.put(pageNo, chosen.freeSpace);
				if (chosen.freeSpace >= valueSize) {
					return pageNo;
				}
			}
			else {
				PageMap.update(pageNo, false, spaceMap, tableDefinition.database, session);
				spaceMap.cache.put(pageNo, 0);
			}
		}

		// Walks the free space map in order. Full pages are removed from it and cached as 0, and
		// the walk stops at the first page with enough space.
		while (true) {
			pageNo = spaceMap.next(pageNo, tableDefinition.database, session);
			if (pageNo == INVALID_PAGE) {
				// Allocate a new page to store the data
				pageNo = tableDefinition.database.allocatePage(session);
				session.write(((long) pageNo) * tableDefinition.pageSize, AccessPage.buildBuffer(tableDefinition, flag));
				PageMap.update(pageNo, true, pageMap, tableDefinition.database, session);
				PageMap.update(pageNo, true, spaceMap, tableDefinition.database, session);
				break;
			}

			// Skip pages whose cached free space is known to be too small
			if (!tableDefinition.database.lockManager.verifyCommitTag()) {
				int cachedSpace = spaceMap.cache.get(pageNo);
				// A negative cached value never skips, so the page is loaded and measured.
				if (cachedSpace >= 0 && cachedSpace < valueSize) {
					continue;
				}
			}

			AccessPage chosen = tableDefinition.loadPage(pageNo, session);
			if (chosen.rowCount == 0xff || chosen.freeSpace < 6) {
				PageMap.update(pageNo, false, spaceMap, tableDefinition.database, session);
				spaceMap.cache.put(pageNo, 0);
				continue;
			}

			spaceMap.cache.put(pageNo, chosen.freeSpace);
			if (chosen.freeSpace >= valueSize) {
				break;
			}
		}

		spaceMap.lastPage = pageNo;

		return pageNo;
	}

	/**
	 * Builds the name map on first use with four times as many slots as columns, keyed by
	 * getString(null). For Jet 3 with a token, a miss falls back to a case-insensitive scan of
	 * names decoded with that token.
	 */
	protected synchronized int indexOfColumn(String name, String token) {
		int index;
		synchronized (this) {
			if (this.nameIndex == null) {
				this.nameIndex = new NameMap(this.columns.length << 2, true);
				for (int i = 0; i < this.columns.length; i++) {
					this.nameIndex.put(this.columns[i].getString(null), i);
				}
			}
			index = this.nameIndex.get(name);
		}
		if (index < 0 && isJet3(this.format) && token != null) {
			for (int i = 0; i < this.columns.length; i++) {
				if (name.equalsIgnoreCase(this.columns[i].getString(token))) {
					return i;
				}
			}
		}
		return index;
	}

	/**
	 * Returns null rather than throwing when no column matches.
	 */
	protected synchronized ResultColumn getColumn(String columnName, String columnLabel) throws SQLException {
		int i = indexOfColumn(columnName, columnLabel);
		return i >= 0 ? this.columns[i] : null;
	}

	/**
	 * Bytes 0 to 2 are a big-endian page number and byte 3 is the slot. Example: {0, 1, 2, 5}
	 * gives page 258, slot 5. Values above INVALID_PAGE are returned negated, and short or null
	 * input gives 0.
	 */
	protected static int readPageNumber(byte[] pageKey) {
		if (pageKey == null || pageKey.length < 4) {
			return 0;
		}

		int pageNumber = (pageKey[2] & 0xff) + ((pageKey[1] & 0xff) << 8) + ((pageKey[0] & 0xff) << 16);
		return pageNumber > INVALID_PAGE ? -pageNumber : pageNumber;
	}

	protected static int readPageFlag(byte[] pageKey) {
		if (pageKey == null || pageKey.length < 4) {
			return 0;
		}

		return pageKey[3] & 0xff;
	}

	/**
	 * Inverse of readPageNumber and readPageFlag for page numbers up to 0x7fffff.
	 */
	protected static byte[] encodePageRef(int pageNumber, int pageFlag) {
		return new byte[] { (byte) (pageNumber >>> 16), (byte) (pageNumber >>> 8), (byte) pageNumber, (byte) pageFlag };
	}

	/**
	 * Moves offset live rows from position: positive goes forward and negative goes back.
	 * Positions before the first page or at/after INVALID_PAGE are resolved from the matching end,
	 * and offset 0 there returns NULL_PTR or END_PTR unchanged.
	 */
	protected byte[] seekValue(byte[] position, int offset, RowSink session) throws SQLException {
		int pageNumber = readPageNumber(position);
		int pageFlag = readPageFlag(position);

		if (pageNumber <= 0) {
			// Starting from before the first row with slot -1 and offset - 1 makes offset 1 land
			// on the first live row.
			return offset <= 0 ? NULL_PTR : seekForward(NULL_PAGE, -1, offset - 1, session);
		}

		if (pageNumber >= INVALID_PAGE) {
			return offset >= 0 ? END_PTR : seekBackward(INVALID_PAGE, Integer.MAX_VALUE, offset, session);
		}

		return offset >= 0 ? seekForward(pageNumber, pageFlag, offset, session) : seekBackward(pageNumber, pageFlag, offset, session);
	}

	/**
	 * Starting one page below pageNumber lets the first pageMap.next call return pageNumber
	 * itself, since the map gives the page after its argument. Slot -1 means start of page, where
	 * no step is consumed. Example: (0, -1, 2) on a page with 10 slots scans live slots and
	 * returns the third live one.
	 */
	private byte[] seekForward(int pageNumber, int pageFlag, int offset, RowSink session) throws SQLException {
		int currentPage = pageNumber > 0 ? pageNumber - 1 : pageNumber;
		int page = currentPage;

		while (true) {
			page = this.pageMap.next(page, this.database, session);
			if (page == INVALID_PAGE) {
				break;
			}

			AccessPage pageObj = loadPage(page, session);
			currentPage = page;

			if (pageFlag < 0) {
				pageFlag = 0;
			}
			else {
				if (offset == 0) {
					return encodePageRef(currentPage, pageFlag);
				}

				++pageFlag;
				--offset;
			}

			// When scanning from slot 0 and the offset reaches past the page's slot count, the
			// page's live rows are subtracted in one step instead of walking its slots.
			if (pageFlag == 0 && offset >= pageObj.rowCount) {
				offset -= pageObj.countLiveRows();
			}
			else {
				for (int i = pageFlag; i < pageObj.rowCount; i++) {
					if (pageObj.isLive(i)) {
						if (--offset < 0) {
							return encodePageRef(currentPage, i);
						}
					}
				}
			}

			// Later pages start at slot -1, so their first slot is counted without a step being
			// consumed.
			pageFlag = -1;
		}

		return END_PTR;
	}

	/**
	 * Mirrors seekForward with pageMap.previous and a negative offset. A slot at or above rowCount
	 * means the end of a page, and Integer.MAX_VALUE marks every page after the first.
	 */
	private byte[] seekBackward(int pageNumber, int pageFlag, int offset, RowSink session) throws SQLException {
		int currentPage = pageNumber < INVALID_PAGE ? pageNumber + 1 : pageNumber;
		int page = currentPage;

		while (true) {
			page = this.pageMap.previous(page, this.database, session);
			if (page == NULL_PAGE) {
				break;
			}

			AccessPage pageObj = loadPage(page, session);
			currentPage = page;

			if (pageFlag >= pageObj.rowCount) {
				pageFlag = pageObj.rowCount - 1;
			}
			else {
				if (offset == 0) {
					return encodePageRef(currentPage, pageFlag);
				}
				--pageFlag;
			}

			if (pageFlag == pageObj.rowCount - 1 && offset + pageObj.rowCount < 0) {
				offset += pageObj.countLiveRows();
			}
			else {
				for (int i = pageFlag; i >= 0; i--) {
					if (pageObj.isLive(i)) {
						if (++offset >= 0) {
							return encodePageRef(currentPage, i);
						}
					}
				}
			}

			pageFlag = Integer.MAX_VALUE;
		}

		return NULL_PTR;
	}

	/**
	 * Moves a slot number past the end of its page into the following pages. Example: slot 13 on a
	 * page of 10 slots becomes slot 3 of the next page; it returns END_PTR when no page follows.
	 */
	private byte[] locateLastPage(byte[] position, RowSink session) throws SQLException {
		int pageNumber = readPageNumber(position);
		if (pageNumber <= 0) {
			return NULL_PTR;
		}

		if (pageNumber >= INVALID_PAGE) {
			return END_PTR;
		}

		int pageFlag = readPageFlag(position);
		AccessPage startPage = loadPage(pageNumber, session);

		// the row is already inside the start page
		if (startPage.rowCount > pageFlag) {
			return position;
		}

		// move on through the following pages until the row falls inside one
		for (; startPage.rowCount <= pageFlag;) {
			pageFlag -= startPage.rowCount;
			startPage = nextPage(pageNumber, session);
			if (startPage == null) {
				break;
			}
			pageNumber = startPage.pageNumber;
			if (pageFlag < startPage.rowCount) {
				break;
			}
		}

		if (startPage == null) {
			return END_PTR;
		}

		return encodePageRef(pageNumber, pageFlag);
	}

	/**
	 * Returns the row number of a position: 0 before the first row, countRows + 1 after the last.
	 * Otherwise it is the live rows of all earlier pages plus liveRowsUpTo of the slot on its
	 * page.
	 */
	protected int getValueLength(byte[] position, RowSink session) throws SQLException {
		position = locateLastPage(position, session);
		if (position == NULL_PTR) {
			return 0;
		}

		if (position == END_PTR) {
			return this.countRows(session) + 1;
		}

		int pageNumber = readPageNumber(position);
		int pageFlag = readPageFlag(position);

		int pageNum = 0;
		int length = 0;
		while (true) {
			pageNum = pageMap.next(pageNum, this.database, session);
			if (pageNum == INVALID_PAGE) {
				return this.countRows(session) + 1;
			}
			AccessPage currentPage = loadPage(pageNum, session);
			if (pageNum == pageNumber) {
				// add the row count in this page up to currentRow
				return length + currentPage.liveRowsUpTo(pageFlag);
			}
			// add up all rows in this page
			length += currentPage.countLiveRows();
		}
	}

	/**
	 * Fills data.records from position forward, up to maxRows rows for which readRow succeeds,
	 * marking each FETCHED and storing its position. Returns the count, and an empty read leaves
	 * END_PTR (or the end marker passed in) in positions[0].
	 */
	protected int readRowsInto(byte[] position, byte[][] positions, int maxRows, RowBuffer data, RowSink session) throws SQLException {
		position = locateLastPage(position, session);
		if (position == NULL_PTR || position == END_PTR) {
			if (positions != null) {
				positions[0] = position;
			}
			return 0;
		}

		int pageNumber = readPageNumber(position);
		int pageFlag = readPageFlag(position);

		AccessPage buffer = loadPage(pageNumber, session);
		int count = 0;
		Record[] records = data.records;
		while (true) {
			for (int i = pageFlag; i < buffer.rowCount && count < maxRows; i++) {
				if (buffer.readRow((RowData) records[count], i, this, session)) {
					data.states[count] = RowStatus.FETCHED;
					if (positions != null) {
						positions[count] = encodePageRef(pageNumber, i);
					}
					count++;
				}
			}
			if (count >= maxRows) {
				break;
			}

			buffer = nextPage(pageNumber, session);
			if (buffer == null) {
				break;
			}
			pageNumber = buffer.pageNumber;
			pageFlag = 0;
		}

		if (count == 0 && positions != null) {
			positions[0] = END_PTR;
		}

		return count;
	}

	/**
	 * Deletes the row at the given position, removes its index entries and decrements the usage
	 * count. A page left with fewer than 255 rows and more than 5 free bytes is put back in the
	 * free space map.
	 */
	protected byte[] readValue(byte[] row, RowSink session, String codec) throws SQLException {
		int pageNumber = readPageNumber(row);
		if (pageNumber <= 0) {
			return null;
		}

		if (pageNumber >= INVALID_PAGE) {
			return null;
		}

		int pageFlag = readPageFlag(row);
		AccessPage pageObj = loadPage(pageNumber, session);
		byte[] entry = pageObj.deleteRecord(pageFlag, this, session);

		if (entry != null) {
			if (this.indexes != null) {
				try {
					this.indexes.removeRow(row, entry, this, session, codec);
				}
				catch (SQLException e) {
					throw e;
				}
			}

			this.decrementUsage(session);
			if ((pageObj.rowCount <= 0xfe) & (pageObj.freeSpace > 5)) {
				PageMap.update(pageNumber, true, this.freeSpaceMap, this.database, session);
				this.freeSpaceMap.cache.put(pageNumber, 0);
			}
		}

		return entry;
	}

	/**
	 * Writes the counter back at offset 12 (Jet 3) or 16 (Jet 4), where readTableDefinition reads
	 * it, and never lets it go below zero.
	 */
	private void decrementUsage(RowSink session) throws SQLException {
		if (usageCount > 0) {
			--usageCount;
			int usageOffset = isJet3(format) ? 12 : 16;
			ByteArrays.writeInt(usageCount, data, usageOffset, 4);
			this.writeChunks(session, usageOffset, 4);
		}
	}

	private void incrementUsage(RowSink session) throws SQLException {
		if (usageCount >= 0) {
			++usageCount;
			int usageOffset = isJet3(format) ? 12 : 16;
			ByteArrays.writeInt(usageCount, data, usageOffset, 4);
			this.writeChunks(session, usageOffset, 4);
		}
	}

	/**
	 * Stores the row as a new record through updateRecord with indexing and counting enabled.
	 */
	protected byte[] updateValue(byte[] row, Cursor buffer, RowSink session, String codec) throws SQLException {
		return updateRecord(row, false, buffer, session, codec);
	}

	/**
	 * Writes space at offset 8. For 4096-byte arrays it also writes 4096 - space - 8 at offset 2;
	 * for example, space 100 gives 3988.
	 */
	protected static void setPageHeader(byte[] data, int space) {
		ByteArrays.writeInt(space, data, pageDataOffset, 4);
		if (data.length == 4096) {
			ByteArrays.writeInt(4096 - space - 8, data, freeSpaceOffset, 2);
		}
	}

	/**
	 * Inserts row into a page chosen by findFreePage, holding a page lock when a cursor is given.
	 * With zeroFill false the row is also indexed and counted, and an index failure removes the
	 * inserted record before rethrowing. zeroFill true skips both, as used for relocated rows.
	 */
	protected byte[] updateRecord(byte[] row, boolean zeroFill, Cursor writerBuffer, RowSink session, String codec) throws SQLException {
		int pageNumber = findFreePage(row.length, null, this, session);

		LockHandle pageLock = null;
		if (writerBuffer != null) {
			pageLock = database.lockManager.lockPage(writerBuffer, pageNumber, false);
		}

		try {
			AccessPage pageObj = loadPage(pageNumber, session);
			byte[] entry = pageObj.insertRecord(row, zeroFill, database, session);
			if (entry != null) {
				if (!zeroFill) {
					if (indexes != null) {
						try {
							indexes.insertRow(entry, row, this, session, codec);
						}
						catch (SQLException e) {
							pageObj.deleteRecord(readPageFlag(entry), this, session);
							throw e;
						}
					}

					incrementUsage(session);
				}

				// A page that reaches 255 rows or under 6 free bytes is taken out of the free
				// space map.
				if (pageObj.rowCount == 0xff || pageObj.freeSpace < 6) {
					PageMap.update(pageNumber, false, this.freeSpaceMap, this.database, session);
				}
			}
			return entry;
		}
		finally {
			LockHandle.release(pageLock);
		}
	}

	/**
	 * Replaces the record at position in place when the growth fits the page's free space.
	 * Otherwise it tries the record's overflow location, and failing that stores newEntry
	 * elsewhere and puts a 4-byte pointer in the old slot. A negative replaceRecord result returns
	 * false; indexes are updated only when a replace reported success.
	 */
	protected boolean updateLongRecord(byte[] position, byte[] row, byte[] newEntry, Cursor writerBuffer, RowSink session, String codec) throws SQLException {
		int pageNumber = readPageNumber(position);
		int pageFlag = readPageFlag(position);
		AccessPage pageObj = loadPage(pageNumber, session);
		int result = 0;

		if (newEntry.length - pageObj.recordLength(pageFlag) < pageObj.freeSpace) {
			result = pageObj.replaceRecord(pageFlag, newEntry, false, false, this.database, session);
		}

		if (result < 0) {
			return false;
		}

		if (result == 0) {
			int[] rowLocation = pageObj.overflowLocation(pageFlag);
			if (rowLocation != null) {
				result = AccessDatabase.load(rowLocation[0], this, this.database, session).replaceRecord(rowLocation[1], newEntry, true, false, this.database, session);
			}

			if (result < 0) {
				return false;
			}

			if (result == 0) {
				// Store the row elsewhere and leave a pointer to it in the old slot
				byte[] newPosition = updateRecord(newEntry, true, writerBuffer, session, codec);
				byte[] pageRef = new byte[4];
				pageRef[0] = (byte) readPageFlag(newPosition);
				ByteArrays.writeInt(readPageNumber(newPosition), pageRef, 1, 3);
				result = pageObj.replaceRecord(pageFlag, pageRef, false, true, this.database, session);
			}
		}

		if (result > 0 && this.indexes != null) {
			this.indexes.updateRow(position, row, newEntry, this, session, codec);
		}

		return true;
	}

	/**
	 * Adds the serial column value and the extraColumnIndexes values, then for new rows fills
	 * defaults and checks null and zero-length rules before encoding. columns and values are
	 * resized copies when entries are added, so the caller's arrays keep their length.
	 */
	protected byte[] buildRecord(int[] columns, Object[] values, RowData previousRecord, Cursor writerBuffer, int flags, String token) throws SQLException {
		if (autoColumnIndex >= 0) {
			int p = autoIncrement;
			int i = ArrayUtil.indexOf(columns, autoColumnIndex);
			if (previousRecord == null) {
				if (i < 0) {
					columns = ArrayUtil.resizeInts(columns, 0, columns.length, columns.length + 1);
					columns[columns.length - 1] = autoColumnIndex;

					values = ArrayUtil.resize(values, 0, values.length, values.length + 1);
					// Example: with autoIncrement 41 and no value for the serial column, 42 is
					// appended, and the header at offset 16 (Jet 3) or 20 (Jet 4) is rewritten
					// because the value changed.
					values[values.length - 1] = new Integer(++autoIncrement);
				}
				else if (values[i] == null) {
					values[i] = new Integer(++autoIncrement);
				}

				if (p != autoIncrement) {
					int pos = isJet4(format) ? 20 : 16;
					ByteArrays.writeInt(autoIncrement, data, pos, 4);
					writeChunks(writerBuffer.pageTable(), pos, 4);
				}
			}
		}

		// write columns that are set to auto-increment
		if (extraColumnIndexes != null) {
			int p = autoIncrement;
			boolean updated = true;
			for (int i = 0; i < extraColumnIndexes.length; i++) {
				int index = ArrayUtil.indexOf(columns, extraColumnIndexes[i]);
				if (index < 0 || values[index] == null) {
					continue;
				}

				ResultColumn column = this.columns[extraColumnIndexes[i]];
				// Linked columns take their value from the named column of the previous row; a new
				// row gets that column appended with the next autoIncrement value.
				if (column.linked) {
					ResultColumn addColumn = getColumn(column.table.columnName, token);
					int value = 0;
					if (previousRecord != null && !previousRecord.nulls[addColumn.ordinal]) {
						value = Convert.toInt(AccessPage.decodeValue(addColumn, previousRecord.nulls[addColumn.ordinal], previousRecord.bytes, previousRecord.offsets[addColumn.ordinal], previousRecord.lengths[addColumn.ordinal], this, this, writerBuffer.pageTable()), token);
					}
					else {
						columns = ArrayUtil.resizeInts(columns, 0, columns.length, columns.length + 1);
						columns[columns.length - 1] = addColumn.ordinal;

						values = ArrayUtil.resize(values, 0, values.length, values.length + 1);
						value = ++autoIncrement;
						values[values.length - 1] = new Integer(value);
						updated = false;
					}
					AccessDatabaseFile.writeMemoValue(column, value, values[index], writerBuffer.fieldStore, true);
				}
				else if (column.table.expression != null) {
					if (previousRecord != null && !previousRecord.nulls[column.ordinal]) {
						values[index] = AccessPage.decodeValue(column, previousRecord.nulls[column.ordinal], previousRecord.bytes, previousRecord.offsets[column.ordinal], previousRecord.lengths[column.ordinal], this, this, writerBuffer.pageTable());
					}
					else {
						values[index] = null;
					}
				}
				else {
					int value = 0;
					boolean append = false;

					if (previousRecord != null && !previousRecord.nulls[column.ordinal]) {
						value = Convert.toInt(AccessPage.decodeValue(column, previousRecord.nulls[column.ordinal], previousRecord.bytes, previousRecord.offsets[column.ordinal], previousRecord.lengths[column.ordinal], this, this, writerBuffer.pageTable()), token);
					}
					else {
						append = true;
						value = ++autoIncrement;
					}

					AccessDatabaseFile.writeMemoValue(column, value, values[index], writerBuffer.fieldStore, append);
					if (updated) {
						// values is duplicated once before the first overwrite, so the caller's
						// array keeps its original entries.
						values = ArrayUtil.duplicate(values);
						updated = false;
					}
					values[index] = new Integer(value);
				}
			}

			if (p != autoIncrement) {
				int pos = isJet4(format) ? 20 : 16;
				ByteArrays.writeInt(autoIncrement, data, pos, 4);
				writeChunks(writerBuffer.pageTable(), pos, 4);
			}
		}

		// initialise undefined columns.
		if (previousRecord == null) {
			for (int i = 0; i < numColumns; i++) {
				ResultColumn column = this.columns[i];
				// Marks that the position of column i in columns has not been looked up yet.
				int index = -80298029;

				if (column.defaultValue != null) {
					index = ArrayUtil.indexOf(columns, i);
					if (index < 0) {
						index = columns.length;
						columns = ArrayUtil.resizeInts(columns, 0, index, index + 1);
						columns[index] = i;
						values = ArrayUtil.resize(values, 0, index, index + 1);

						// Data type 1117 gets a 16-byte value from the page number, usageCount and
						// the current time in milliseconds.
						if (column.getDataType() == 1117) {
							byte[] guid = new byte[16];

							ByteArrays.writeInt(pageNumber, guid, 0, 4);

							ByteArrays.writeInt(usageCount, guid, 4, 4);
							ByteArrays.writeLong(System.currentTimeMillis(), guid, 8, 8);
							values[index] = guid;
						}
						else {
							values[index] = column.defaultValue;
							if (values[index] instanceof DynamicValue) {
								values[index] = ValueConverter.convert(values[index], flags, token);
							}
						}
					}
				}

				// Checks run for new rows only: a column with nullable flag 0 needs a value, and
				// string values of data type 12 or -1 must be non-empty unless allowZeroLength is
				// set.
				if (column.getNullableFlag() == 0 || !column.allowZeroLength) {
					Object value = null;
					if (index == -80298029) {
						index = ArrayUtil.indexOf(columns, i);
					}

					if (index >= 0) {
						value = values[index];
					}

					if (column.getNullableFlag() == 0 && value == null) {
						throw SQLState.SQLException(column.getLabel() + " column doesn't allow null value.", 143360);
					}

					if (!column.allowZeroLength && (value instanceof String) && ((String) value).length() == 0 && (column.getDataType() == 12 || column.getDataType() == -1)) {
						throw SQLState.SQLException(column.getLabel() + " column doesn't allow zero length.", 143360);
					}
				}
			}
		}
		return buildRecordBytes(columns, values, previousRecord, writerBuffer.pageTable(), token);
	}

	/**
	 * Row layout: column count (1 byte for Jet 3, 2 for Jet 4), fixed columns at pos +
	 * octetLength, variable data, the offset table in reverse, the variable count, then the null
	 * mask. Columns not in columns are copied from previousRecord when it has a non-null value.
	 */
	protected byte[] buildRecordBytes(int[] columns, Object[] values, RowData previousRecord, RowSink session, String token) throws SQLException {
		ByteOutput writer = new ByteOutput(400);
		int pos = 0;

		// Build the fixed columns data
		if (isJet3(format)) {
			writer.bytesAt(pos + 1)[pos] = (byte) columnCount;
			pos++; // Jet 3 writes the value as a byte.
		}
		else {
			ByteArrays.writeInt(columnCount, writer.bytesAt(pos + 2), pos, 2);
			pos += 2; // Jet 4 writes the value as a short.
		}

		// One bit per stored column number. Example: columnCount 3 gives 1 byte, and columnIndex 2
		// sets bit 0x04.
		byte[] nullMask = new byte[(columnCount + 7) / 8];
		// End of the fixed data area
		int varPos = 0;

		for (int i = 0; i < numColumns; i++) {
			ResultColumn column = this.columns[i];
			if (column.writable) {
				int index = ArrayUtil.indexOf(columns, i);
				if (index >= 0) {
					byte[] data = AccessPage.encodeValue(column, values[index], this, token);
					if (data != null) {
						ArrayUtil.copyBytes(data, 0, writer.bytesAt(pos + column.octetLength + data.length), pos + column.octetLength, data.length);
						// Flip the null mask bit
						nullMask[(column.columnIndex) / 8] |= (1 << ((column.columnIndex) % 8));
					}
				}
				else if (previousRecord != null && !previousRecord.nulls[i]) {
					ArrayUtil.copyBytes(previousRecord.bytes, previousRecord.offsets[i], writer.bytesAt(pos + column.octetLength + previousRecord.lengths[i]), pos + column.octetLength, previousRecord.lengths[i]);
					// Flip the null mask bit
					nullMask[(column.columnIndex) / 8] |= (1 << ((column.columnIndex) % 8));
				}

				// Variable data starts after the highest end of any fixed column, whether or not
				// that column has a value.
				if (varPos < column.octetLength + column.getLength()) {
					varPos = column.octetLength + column.getLength();
				}
			}
		}

		// Our current position in writing var length data
		int dataStart = pos + varPos;
		writer.bytesAt(dataStart);
		if (varColumnCount > 0) {
			int[][] varColumns = new int[varColumnCount][];
			int[] columnOffsets;
			int[] columnLengths;

			ResultColumn vColumn;

			for (int i = 0; i < numColumns; i++) {
				vColumn = this.columns[i];
				if (!vColumn.writable) {
					// Variable columns are placed by radix, and the second element is their
					// position in columns or -1.
					varColumns[vColumn.radix] = new int[] { i, ArrayUtil.indexOf(columns, i) };
				}
			}

			columnOffsets = new int[varColumnCount + 1];
			columnLengths = new int[varColumnCount];

			columnOffsets[0] = dataStart;
			for (int i = 0; i < varColumnCount; i++) {
				if (varColumns[i] != null) {
					int colIndex = varColumns[i][0];

					vColumn = this.columns[colIndex];
					columnOffsets[vColumn.radix] = dataStart;

					int index = varColumns[i][1];
					if (index >= 0) {
						byte[] data = AccessPage.encodeValue(vColumn, values[index], this, token);
						if (data != null) {
							if (vColumn.signed) {
								data = this.encodeOle(dataStart, data, vColumn, session, token);
							}
							ArrayUtil.copyBytes(data, 0, writer.bytesAt(dataStart + data.length), dataStart, data.length);
							columnLengths[vColumn.radix] = data.length;
							dataStart += data.length;

							// Flip the null mask bit (variable length):
							nullMask[(vColumn.columnIndex) / 8] |= (1 << ((vColumn.columnIndex) % 8));
						}
					}
					else if (previousRecord != null && !previousRecord.nulls[colIndex]) {
						ArrayUtil.copyBytes(previousRecord.bytes, previousRecord.offsets[colIndex], writer.bytesAt(dataStart + previousRecord.lengths[colIndex]), dataStart, previousRecord.lengths[colIndex]);
						columnLengths[vColumn.radix] = previousRecord.lengths[colIndex];
						dataStart += previousRecord.lengths[colIndex];

						// Flip the null mask bit (variable length):
						nullMask[(vColumn.columnIndex) / 8] |= (1 << ((vColumn.columnIndex) % 8));
					}
				}
			}

			// Ensure that column index addresses are ordered
			// because an empty column has the same address as the next one
			for (int i = 1; i < columnOffsets.length - 1; i++) {
				if (columnOffsets[i] < columnOffsets[i - 1]) {
					columnOffsets[i] = columnOffsets[i - 1] + columnLengths[i - 1];
				}
			}
			// The last one points at the end of the variable data.
			columnOffsets[columnOffsets.length - 1] = dataStart;

			if (isJet3(format)) {
				// Jet 3 uses one byte for each offset, Jet 4 uses two.
				for (int i = columnOffsets.length - 1; i >= 0; i--) {
					writer.bytesAt(dataStart + 1)[dataStart] = (byte) columnOffsets[i];
					dataStart++;
				}

				// Offsets beyond 255 need jump bytes
				if ((dataStart + 1 + nullMask.length) > 256) {
					int pageBreak = columnOffsets[columnOffsets.length - 1] >> 8;
					if (pageBreak < columnOffsets[columnOffsets.length - 1] + varColumnCount + pageBreak + 1 + nullMask.length >> 8) {
						writer.bytesAt(dataStart + 1)[dataStart] = (byte) 0xff;
						dataStart++;
					}
					// One jump byte for each 256 bytes, the first one next to the column count.
					int pointerPos = dataStart + pageBreak;
					writer.setLength(dataStart);
					for (int i = 0, last = 0; i < columnOffsets.length; i++) {
						int point = columnOffsets[i] - (last * 256);
						while (point > 255) {
							point = point - 256;
							writer.setByte(--pointerPos, (byte) i);
							last++;
						}
					}
					dataStart += pageBreak;
				}
				writer.bytesAt(dataStart + 1)[dataStart] = (byte) varColumnCount;
				dataStart++;
			}
			else {
				for (int i = columnOffsets.length - 1; i >= 0; i--) {
					ByteArrays.writeInt(columnOffsets[i], writer.bytesAt(dataStart + 2), dataStart, 2);
					dataStart += 2;
				}
				ByteArrays.writeInt(varColumnCount, writer.bytesAt(dataStart + 2), dataStart, 2);
				dataStart += 2;
			}
		}
		writer.setLength(dataStart);

		// The null mask is written last since it follows the variable data.
		writer.write(nullMask);
		return writer.toByteArray();
	}

	/**
	 * Values of at most 32 bytes that end before pageSize / 8 stay inline behind a 12-byte header.
	 * Larger ones go to the column's pages, and the 12-byte header holds the length and a record
	 * pointer (byte 4 the slot, bytes 5 to 7 the page).
	 */
	private byte[] encodeOle(int position, byte[] data, ResultColumn column, RowSink session, String token) throws SQLException {
		if (data == null) {
			return null;
		}

		// Small values are stored inline in the row
		if (data.length <= 0x20 && (position + data.length) < (pageSize / 8)) {
			byte[] inlineData = new byte[0xc + data.length];
			ByteArrays.writeInt(data.length, inlineData, 0, 4);
			inlineData[3] |= 0x80;
			ArrayUtil.copyBytes(data, 0, inlineData, 12, data.length);
			return inlineData;
		}

		switch (column.getDataType()) {
		case -1: {
			// Jet 4 long text that isTextBytes accepts is decoded with token and encoded again
			// through encodeName before storage.
			if (isJet4(format) && isTextBytes(data)) {
				data = encodeName(Convert.decodeText(readLongText(data, true), token));
			}
		}
			break;
		default:
			break;
		}

		byte[] oleData = new byte[12];
		// Write the length in the first 4 bytes
		if (data.length < 0x40000000) {
			ByteArrays.writeInt(data.length, oleData, 0, 4);
		}
		else {
			throw SQLState.SQLException("OLE length can't beyond a maximum length of 1073741824.", 139264);
		}

		int maxRecordSizeInBytes = isJet3(format) ? 2032 : 4076;
		int ret;
		if (data.length <= maxRecordSizeInBytes + 4) {
			// The whole value fits into a single record
			oleData[3] |= 0x40;
			ret = findFreePage(data.length, column, this, session);

			AccessPage pageObj = loadPage(ret, session);
			byte[] record = pageObj.insertRecord(data, false, this.database, session);
			if (pageObj.rowCount == 0xff || pageObj.freeSpace < 6) {
				PageMap.update(ret, false, column.freeSpaceMap, this.database, session);
			}
			oleData[4] = (byte) readPageFlag(record);
			ByteArrays.writeInt(readPageNumber(record), oleData, 5, 3);
		}
		else {
			// Chains use chunks of 4072 bytes (Jet 4) or 2032 (Jet 3). Example for Jet 4 with
			// 10000 bytes: three pages hold 4072, 4072 and 10000 % 4072 = 1856 bytes.
			if (isJet4(format)) {
				maxRecordSizeInBytes -= 4;
			}
			IntList pages = new IntList();
			for (int offset = 0; offset < data.length; offset += maxRecordSizeInBytes) {
				ret = findFreePage(maxRecordSizeInBytes + 4, column, this, session);
				// Pages are reserved and taken out of the free space map before any chunk is
				// written, so the chunks never land on one another's pages.
				PageMap.update(ret, false, column.freeSpaceMap, this.database, session);
				pages.add(ret);
			}

			// now write the ole data into chunks linked to the next page
			int offset = 0;
			int chunkSize = maxRecordSizeInBytes;
			byte[] chunkData = new byte[4 + chunkSize];
			for (int i = 0; i < pages.size(); i++) {
				int childPageNumber = pages.get(i);
				int nextPageNumber;
				if (i == pages.size() - 1) {
					nextPageNumber = 0;
					chunkSize = (data.length % maxRecordSizeInBytes);
					if (chunkSize == 0) {
						chunkSize = maxRecordSizeInBytes;
					}
					else {
						chunkData = new byte[4 + chunkSize];
					}
				}
				else {
					nextPageNumber = pages.get(i + 1);
				}

				AccessPage buffer = loadPage(childPageNumber, session);
				// Bytes 1 to 3 of each chunk header link to the next chunk's page, and the last
				// chunk links to 0.
				ByteArrays.writeInt(nextPageNumber, chunkData, 1, 3);
				ArrayUtil.copyBytes(data, offset, chunkData, 4, chunkSize);
				buffer.insertRecord(chunkData, false, this.database, session);
				offset += chunkSize;
			}

			// Slot 0 and the first chunk's page mark a chained value; bit 0x40 is left clear.
			oleData[4] = 0;
			ByteArrays.writeInt(pages.get(0), oleData, 5, 3);
		}
		return oleData;
	}

	/**
	 * Collects matching rows from the index tree of slot columnIndex for either query form.
	 * needsRefilter is set when a matched key column has data type -1 or 12, unless bit 8 of
	 * fetchConcurrency is set or the operator is 98. The result kind is 94 when the first key
	 * column's null flag is set, else 93.
	 */
	protected FilterResult getResultColumn(int columnIndex, QueryState state, Expression query, String token, RowSink session, int fetchConcurrency) throws SQLException {
		RowList iterator = new RowList(5);
		AccessIndex indexColumn = this.indexes.entries[columnIndex];
		if (query instanceof ParameterExpression) {
			ParameterExpression recordQuery = (ParameterExpression) query;
			PageBuffer buffer = new PageBuffer(recordQuery.keyColumns.length);
			indexes.trees[columnIndex].collect(iterator, recordQuery, buffer, indexColumn, this, session);
			if (iterator.size() > 0 && recordQuery.operator != 98) {
				switch (columns[indexColumn.columnIds[recordQuery.keyColumns[recordQuery.keyColumns.length - 1]]].getDataType()) {
				case -1:
				case 12: {
					if ((fetchConcurrency & 8) == 0) {
						state.needsRefilter = true;
					}
				}
				default:
					break;
				}
			}
		}
		else {
			ConstantExpression recordQuery = (ConstantExpression) query;
			if (indexColumn.hasNullable) {
				// Indexes with a nullable key column get their query adjusted through
				// AccessBuffer.adjust before collecting.
				recordQuery = AccessBuffer.adjust(this, indexColumn, recordQuery);
			}
			RowAccumulator recordData = new RowAccumulator(indexColumn.columnIds.length);
			indexes.trees[columnIndex].collect(iterator, recordQuery, recordData, indexColumn, this, session);
			if (iterator.size() > 0 && recordQuery.operators[0] != 98) {
				for (int i = 0; i < recordQuery.keyColumns.length; i++) {
					switch (columns[indexColumn.columnIds[recordQuery.keyColumns[i]]].getDataType()) {
					case -1:
					case 12:
						if ((fetchConcurrency & 8) == 0) {
							state.needsRefilter = true;
						}
						break;
					default:
						break;
					}
				}
			}
		}
		return new FilterResult(token, iterator, indexColumn.nullFlags[0] ? 94 : 93);
	}

	/**
	 * Parses the definition first, so registerTable receives a table with its columns and indexes
	 * read.
	 */
	protected void load(AccessDatabase database, CatalogEntry entry, RowSink session, String token) throws SQLException {
		readTableDefinition(database, session);

		if (entry != null) {
			this.exclusive = entry.type == 1 && (entry.flags & 0x80000002) == 0;
			database.registerTable(this, entry, token);
		}

		inUse = false;
	}

}
