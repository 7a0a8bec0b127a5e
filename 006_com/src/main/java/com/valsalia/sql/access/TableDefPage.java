/*
 * Reads and writes an Access table definition, which can span a chain of type 2 pages, and carries
 * out row operations on the table's data pages. openTable runs parseTableDefinition, which joins
 * the chained pages into pageData and reads it with one advancing cursor. That fills the counts,
 * columns, index definitions, relationship entries and long value page maps, in the same field
 * order the size helpers and writeTablePage use. Rows are addressed by four-byte references
 * (three-byte page number, then a row byte), with emptyBytes and nullRef marking before-first and
 * after-last. The usage map gives page order for navigation and counting, and the free space map
 * guides where inserts go. buildInsertValues and buildRecordBytes turn column values into a row
 * image, which writeRecord, updateRecord and readRecord store or take out while adjusting the
 * stored row count and calling the relationship indexes.
 */
package com.valsalia.sql.access;

import com.valsalia.sql.ColumnCondition;
import com.valsalia.sql.RowCodec;
import com.valsalia.sql.ValueRowCodec;
import com.valsalia.sql.LazyDataColumn;
import com.valsalia.sql.BinaryColumnVector;
import com.valsalia.sql.RowKeyEncoder;
import com.valsalia.sql.ValueSink;
import com.valsalia.sql.MetaCache;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Holder of table definition information of an Access database.
 */
class TableDefPage extends AccessBase implements TableIndexes {
	/**
	 * access database.
	 */
	protected AccessDatabase pageFile;
	/**
	 * <code>true</code> for a table without writing authority, <code>false</code> for other cases.
	 */
	boolean readOnly;
	/**
	 * size of the header.
	 */
	int pageHeaderSize;
	/**
	 * One index number per relationship entry, in entry order; parseTableDefinition fills it and
	 * writeTablePage uses it to find each entry's IndexDef when writing the entries and their
	 * names back.
	 */
	int[] indexNumbers;
	/**
	 * A set of visited table definition pages.
	 */
	com.dorlafen.global.IntList visitedPages;
	/**
	 * The 4-byte value at offset 8 of the definition; writeRecordData stores the definition's
	 * total length minus 8 there, and readColumnOffset counts backwards from it.
	 */
	int dataSize;
	/**
	 * Starts as the count stored at offset 12 (Jet3) or 16 (later formats); computeDataSize may
	 * replace it with a count of live rows, and the increment and decrement helpers write it back
	 * to the same offset.
	 */
	private int rowCount;
	/**
	 * Set once computeDataSize has walked every data page; until then rowCount is the stored
	 * header value, and computeDataSize(store, false) returns that value.
	 */
	private boolean countLoaded = false;
	/**
	 * Counter stored at offset 16 (Jet3) or 20 (later formats); buildInsertValues raises it for
	 * new rows and linked values and writes it back to the same offset.
	 */
	int autoIncrementValue;
	/**
	 * A column which is marked AUTOINCREMENT.
	 */
	Column autoIncColumn;
	/**
	 * Rows of two numbers handed to SharedAccessFile.packFields for Jet3; buildTableHeader
	 * overwrites the second number of rows 9 to 13 with column and index counts, so those values
	 * stay in this shared array after each call.
	 */
	private static int[][] headerTemplateA = {
			{ 1, 2 },
			{ 1, 1 },
			{ 1, 86 },{ 1, 67 },
			{ 4, 0 },
			{ 4, 43 },
			{ 4, 0 },
			{ 4, 0 },
			{ 1, 78 },
			{ 2, 0 },
			{ 2, 0 },
			{ 2, 0 },
			{ 4, 0 },
			{ 4, 0 },
			{ 4, 0 },
			{ 4, 0 },
	};

	/**
	 * Written unchanged into later-format headers and into every later-format column definition by
	 * writeTablePage, and also placed in headerTemplateB.
	 */
	protected static final int defaultLcid = 1625;
	/**
	 * Later-format counterpart of headerTemplateA; buildTableHeader overwrites the second number
	 * of rows 11 to 15.
	 */
	private static int[][] headerTemplateB = {
			{ 1, 2 },
			{ 1, 1 },
			{ 2, 4025 },
			{ 4, 0 },
			{ 4, 63 },
			{ 4, defaultLcid },
			{ 4, 0 },
			{ 4, 0 },
			{ 4, 1 },
			{ 12, 0 },
			{ 1, 78 },
			{ 2, 0 },
			{ 2, 0 },
			{ 2, 0 },
			{ 4, 0 },
			{ 4, 0 },
			{ 4, 0 },
			{ 4, 0 },
	};
	/**
	 * Name lookup filled by parseTableDefinition with the columns in sortKey order;
	 * getColumnByName searches it first.
	 */
	private volatile MetaCache columnIndex;
	/**
	 * Encoding lookupTable was built with; null means none has been built, so the next Jet3 lookup
	 * with an encoding builds it.
	 */
	private volatile String lookupName;
	/**
	 * Jet3 only: column names decoded with the lookupName encoding, mapped to their columns, for
	 * names that columnIndex does not find.
	 */
	private volatile com.dorlafen.global.ObjectHashtable lookupTable;
	/**
	 * Reference placed before the first record.
	 */
	protected static final byte[] emptyBytes = { 0, 0, 0, 0 };
	/**
	 * Reference placed after the last record.
	 */
	protected static final byte[] nullRef = { 127, -1, -1, 0 };
	protected static final int flagNone = 0;
	/**
	 * Map of the pages holding this table's rows; its nextPageOf and previousPageOf results give
	 * the page order used by counting, navigation and resolveRecordRef.
	 */
	PageMap usageMapPage;
	/**
	 * Map of pages that may still take rows; findOrAllocatePageFor reads it and its rowCounts
	 * cache, writeRecord drops a page once it is full and readRecord adds it back when space
	 * returns.
	 */
	FreeSpaceMap freePageMap;
	/** The calculated columns, as the property blob gives their expressions. */
	Column[] expressionColumns;
	/**
	 * 0x7FFFFF, the largest three-byte value with its top bit clear; nextPageOf returns it at the
	 * end of a map, readPageNumber negates larger values, and references at or above it mean
	 * "after the last row".
	 */
	protected static final int endOfChain = 8388607;
	/**
	 * Byte offsets setPageLinks writes to: a 4-byte page number at 8 and a 2-byte value at 2.
	 */
	private static int pageLinkOffset = 8;
	private static int pageFreeSpaceOffset = 2;
	/**
	 * Cleared by openTable once the definition has been parsed and its properties applied.
	 */
	protected boolean dirty = false;
	Column[] indexColumns = null;
	/**
	 * Number of index definitions and the length of the indexes array; indexEntryCount counts
	 * relationship entries, several of which may name the same index, and parsing requires
	 * indexEntryCount >= indexCount.
	 */
	int indexCount;
	int indexEntryCount;
	/**
	 * Number of null-mask bits per row; every row image starts with this count, and
	 * buildRecordBytes sizes the mask as (nullFlagCount + 7) / 8 bytes, so 10 gives 2 bytes.
	 */
	int nullFlagCount;
	/**
	 * Number of variable-length columns; buildRecordBytes writes one start offset for each plus
	 * one end offset, then this count.
	 */
	int variableColumnCount;
	protected Object[] pendingValues = null;
	protected Object[] cachedValues = null;
	protected Object[] defaultValues = null;
	protected Object[] foreignKeys = null;
	/**
	 * Table type byte.
	 */
	int tableType;
	int columnCount;
	/**
	 * After parsing, ordered by columnIndex, so a column's array position is also the index and
	 * identity set on it; fixed and variable offsets refer to this order.
	 */
	Column[] columns = null;
	/**
	 * Stays null when the definition has no index definitions.
	 */
	Relationships relationships;
	/**
	 * Total size of the fixed length columns.
	 */
	int variableOffset;
	/**
	 * Set while parsing when a later-format column reports SQL type 1118.
	 */
	protected boolean hasSpecialColumn = false;
	/**
	 * Columns that buildInsertValues passes through SharedAccessFile.writeColumnValue or fills
	 * from the stored row; null skips that step.
	 */
	protected Column[] linkedColumns;

	/**
	 * Size of the fixed header before the per-index block: 43 for Jet3 and 63 otherwise, the same
	 * numbers writeTablePage writes as the initial data size.
	 */
	protected static int getRowHeaderSize(TableDefPage hi) {
		return isJet3(hi.formatVersion) ? 43 : 63;
	}

	/**
	 * The per-index block after the header holds root page and entry count: 8 bytes per index for
	 * Jet3 and 12 otherwise, the amounts parseTableDefinition steps over for each index.
	 */
	protected static int getIndexBlockSize(TableDefPage hi) {
		return hi.indexCount * (isJet3(hi.formatVersion) ? 8 : 12);
	}

	/**
	 * Reads one byte of the index-th column definition: the byte after the type byte for Jet3, or
	 * after the type byte and the 4-byte defaultLcid field otherwise, which is where
	 * writeTablePage puts columnIndex. Later format, 2 indexes, index 3: 63 + 24 + 3 * 25 + 5 =
	 * 167.
	 */
	protected static int getColumnIndexValue(TableDefPage hi, int index) {
		int offset = getRowHeaderSize(hi) + getIndexBlockSize(hi) + index
				* (isJet3(hi.formatVersion) ? 18 : 25)
				+ (isJet3(hi.formatVersion) ? 1 : 5);
		return com.dorlafen.global.ByteUtils.unsigned(hi.pageData[offset]);
	}

	/**
	 * Column definitions take 18 bytes each for Jet3 and 25 otherwise, the strides
	 * parseTableDefinition and writeTablePage use.
	 */
	protected static int getColumnDefSize(TableDefPage hi) {
		return hi.columnCount * (isJet3(hi.formatVersion)? 18 : 2 * 12 + 1);
	}

	/**
	 * Walks the name list after the column definitions, adding each length prefix and name; offset
	 * must point at the first prefix. Two later-format names of 6 and 10 bytes give 2 + 6 + 2 + 10
	 * = 20.
	 */
	protected static int measureColumnNames(TableDefPage hi, int offset) {
		int thisOffset = offset;
		for (int i = 0; i < hi.columnCount; i++) {
			int nameLength;
			if (isJet3(hi.formatVersion)) {
				// one byte name length - ANSI text
				nameLength = com.dorlafen.global.ByteUtils
						.unsigned(hi.pageData[thisOffset]);
				thisOffset += 1;
			} else {
				// two byte name length - Unicode text
				nameLength = com.dorlafen.global.ByteUtils.getIntSwapped(
						hi.pageData, thisOffset, 2);
				thisOffset += 2;
			}
			thisOffset += nameLength;
		}
		return thisOffset - offset;
	}

	/**
	 * Size of the per-index column blocks: Jet3 uses 30 slot bytes + 4 + 4 + 1 = 39, later formats
	 * 4 + 30 + 4 + 4 + 4 + 1 + 5 = 52, matching what parseTableDefinition advances for each index.
	 */
	protected static int getIndexDefsSize(TableDefPage hi) {
		return hi.indexCount
				* (isJet3(hi.formatVersion) ? 39 : 52);
	}

	/**
	 * Size of the relationship entries: 20 bytes each for Jet3 and 28 otherwise, matching the
	 * entry loop in parseTableDefinition.
	 */
	protected static int getIndexColumnsSize(TableDefPage hi) {
		return hi.indexEntryCount * (isJet3(hi.formatVersion) ? 20 : 28);
	}

	/**
	 * Same walk as measureColumnNames, over the indexEntryCount length-prefixed index names.
	 */
	protected static int measureIndexColumns(TableDefPage hi, int offset) {
		int thisOffset = offset;
		for (int i = 0; i < hi.indexEntryCount; i++) {
			int entryLength;
			if (isJet3(hi.formatVersion)) {
				// one byte name length
				entryLength = com.dorlafen.global.ByteUtils
						.unsigned(hi.pageData[thisOffset]);
				thisOffset += 1;
			} else {
				// two byte name length
				entryLength = com.dorlafen.global.ByteUtils.getIntSwapped(
						hi.pageData, thisOffset, 2);
				thisOffset += 2;
			}
			thisOffset += entryLength;
		}
		return thisOffset - offset;
	}

	/**
	 * Size of the trailing block that holds long value information: 10 bytes per long value column
	 * plus 2; three such columns give 32.
	 */
	protected static int countVariableColumns(TableDefPage hi) {
		// count the long value columns
		int varColumns = 0;
		for (int i = 0; i < hi.columns.length; i++) {
			if (hi.columns[i].isLob()) {
				varColumns++;
			}
		}

		// add 2 bytes for the column count
		return (varColumns * 10) + 2;
	}

	protected static int readColumnOffset(TableDefPage hi, int cNum) {
		// Counts back from dataSize by that trailing block and steps 10 bytes per entry; with
		// dataSize 500 and two long value columns (22 bytes), cNum 1 reads 2 bytes at offset 488.
		int offset = hi.dataSize - countVariableColumns(hi) + (cNum * 10);
		return com.dorlafen.global.ByteUtils.getIntSwapped(hi.pageData, offset, 2);
	}

	/**
	 * Adds the name buildName(lookupTable) gives each index that covers column col; names already
	 * in list are skipped, so each appears once. Nothing happens when the table has no indexes.
	 */
	protected static void addMatchingRelations(
			com.dorlafen.global.ObjectArrayList list, TableDefPage hi,
			int col, String lookupTable) {
		if (hi.relationships == null) {
			return;
		}
		// check for matching index relationships
		for (int i = 0; i < hi.relationships.indexes.length; i++) {
			IndexDef idx = hi.relationships.indexes[i];

			String linkName = idx.buildName(lookupTable);
			if (list.indexOf(linkName) >= 0) {
				continue;
			}
			for (int j = 0; j < idx.columnNumbers.length; j++) {
				if (col == idx.columnNumbers[j]) {
					// index matches, add it
					list.add(linkName);
					break;
				}
			}
		}
	}

	/**
	 * These four getters return header values held by the database object, not values from this
	 * page.
	 */
	protected int getDataPageCount() {
		return pageFile.headerWordB;
	}

	protected int getFreeSpaceCount() {
		return pageFile.headerWordC;
	}

	protected int getOwnedPageCount() {
		return pageFile.headerWordA;
	}

	protected int getLastPageNumber() {
		return pageFile.headerLongD;
	}

	/**
	 * With count false, or once counting is done, returns rowCount at once; otherwise counts live
	 * rows across the usage map and keeps the result.
	 */
	protected int computeDataSize(com.valsalia.concurrent.AbstractStore store, boolean count)
			throws SQLException {
		if (!count || countLoaded) {
			return rowCount;
		}
		// countLoaded is checked again inside the lock so only the first caller walks the pages;
		// callers that waited return the stored result.
		synchronized (this) {
			if (!countLoaded) {
				// Starting from 0, each nextPageOf call yields the next page in the usage map
				// until endOfChain; the live rows of each page are summed, so pages with 3, 0 and
				// 7 live rows give 10.
				for (int page = 0, total = 0;;) {
					page = usageMapPage.nextPageOf(page, pageFile, store);
					if (page == endOfChain) {
						rowCount = total;
						countLoaded = true;
						break;
					}
					total += getPage(page, store).countRows();
				}
			}
		}
		return rowCount;
	}

	/**
	 * Maps a stored column number to its position in columns by linear search; an unknown number
	 * raises the same error as other definition failures.
	 */
	protected int getColumnPosition(int columnNumber) throws SQLException {
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].columnIndex == columnNumber) {
				return i;
			}
		}
		throw com.dorlafen.global.ErrorFactory.create("An invalid Access table definition page "
				+ pageNumber, 139264);
	}

	protected TableDefPage(AccessBase base, int pno, byte[] data)
			throws SQLException {
		super(base, pno, data);
	}

	/**
	 * Must run before anything that reads the counts, columns, maps or relationships; openTable
	 * calls it first, and it replaces pageData with the joined definition.
	 */
	protected void parseTableDefinition(AccessDatabase accessDb,
			com.valsalia.concurrent.AbstractStore store) throws SQLException {
		pageFile = accessDb;
		int pageType = getPageType();
		// only table definition pages (type 2) are accepted
		if (pageType != 2) {
			throw com.dorlafen.global.ErrorFactory.create(
					"An invalid Access table definition page " + super.pageNumber,
					139264);
		}
		// check the header of the table definition page
		switch (super.formatVersion) {
		case 0:
			// Format 0 requires bytes 2 and 3 to hold the two letters writeTablePage writes for
			// that format; formats 1, 2, 3 and 5 take pageHeaderSize from the 2-byte field there
			// plus 8.
			if ((pageData[2] != 86) || (pageData[3] != 67)) {
				throw com.dorlafen.global.ErrorFactory.create(
						"An invalid Access table definition page at "
								+ super.pageNumber,
						139264);
			}
			break;
		case 1:
		case 2:
		case 3:
		case 5: {
			pageHeaderSize = (short) com.dorlafen.global.ByteUtils.getIntSwapped(
					pageData, 0x02, 2) + 8;
			break;
		}
		default:
			break;
		}

		// find next page, there could be more data (a linked list
		// of table definition pages)
		int nextPage = com.dorlafen.global.ByteUtils.getIntSwapped(pageData,
				4, 4);

		// Lists continuation pages in chain order; it stops link cycles and lets writeRecordData
		// reuse the same pages when the definition is rewritten.
		visitedPages = new com.dorlafen.global.IntList(5);

		// read in all table definition pages, build a linked list
		// of page data
		while (nextPage != 0) {
			// A page already seen means the links loop back; reading stops with an error instead
			// of running forever.
			if (visitedPages.contains(nextPage)) {
				throw com.dorlafen.global.ErrorFactory.create(
						"An invalid Access table definition page " + nextPage,
						139264);
			}
			visitedPages.add(nextPage);

			// read the next table definition page
			byte[] tempPage = new byte[super.pageSize];
			// Each continuation page is read into a scratch buffer, its 8-byte header is dropped
			// and the other pageSize - 8 bytes are appended, so offsets run on as if the
			// definition were one long page. With 4096-byte pages, two continuation pages grow
			// pageData from 4096 to 8184 to 12272 bytes.
			pageFile.readPageBytes(nextPage, tempPage, store);
			if (tempPage[0] != 2) {
				throw com.dorlafen.global.ErrorFactory.create(
						"Failed to find table definition page " + nextPage,
						139264);
			}

			// read the next table definition page number
			nextPage = com.dorlafen.global.ByteUtils.getIntSwapped(tempPage, 4, 4);

			// re-size table definition page buffer to hold the existing
			// data plus new data
			pageData = (byte[]) com.dorlafen.global.ByteArrayUtil.copyOf(pageData,
					0, pageData.length,
					pageData.length + super.pageSize - 8);
			// append the new table definition data to the
			// existing
			com.dorlafen.global.ByteArrayUtil.copy(tempPage, 8, pageData,
					(pageData.length - super.pageSize) + 8, super.pageSize - 8);
		}

		// page cursor
		int pageCursor = 8;

		// From offset 8: data size, a 4-byte field skipped in later formats, row count, auto
		// increment counter; rowCount therefore sits at 12 or 16 and the counter at 16 or 20, the
		// offsets the count and counter writers use.
		dataSize = com.dorlafen.global.ByteUtils.getIntSwapped(pageData,
				pageCursor, 4);
		pageCursor += 4;
		if (isJet4OrLater(super.formatVersion)) {
			pageCursor += 4;
		}
		rowCount = com.dorlafen.global.ByteUtils.getIntSwapped(pageData,
				pageCursor, 4);
		pageCursor += 4;
		autoIncrementValue = com.dorlafen.global.ByteUtils.getIntSwapped(
				pageData, pageCursor, 4);
		pageCursor += 4;

		// database specific header info
		if (isJet4OrLater(super.formatVersion)) {
			// Later formats have 16 more header bytes here, where writeTablePage writes four ints.
			pageCursor += 16;
		}

		// table type
		tableType = pageData[pageCursor];

		// Only table types 78 and 83 are read; any other value falls to the error at the end.
		switch (tableType) {
		case 78:
		case 83: {
			pageCursor++;

			// column and index counts
			nullFlagCount = com.dorlafen.global.ByteUtils.getIntSwapped(
					pageData, pageCursor, 2);
			pageCursor += 2;
			variableColumnCount = com.dorlafen.global.ByteUtils
					.getIntSwapped(pageData, pageCursor, 2);
			pageCursor += 2;
			columnCount = com.dorlafen.global.ByteUtils.getIntSwapped(
					pageData, pageCursor, 2);
			pageCursor += 2;
			indexEntryCount = com.dorlafen.global.ByteUtils.getIntSwapped(
					pageData, pageCursor, 4);
			pageCursor += 4;
			indexCount = com.dorlafen.global.ByteUtils.getIntSwapped(
					pageData, pageCursor, 4);
			pageCursor += 4;

			// Validate the various column and index counts
			if ((nullFlagCount < variableColumnCount)
					|| (nullFlagCount < columnCount) || indexEntryCount < indexCount
					|| (columnCount < 1) || (indexCount < 0)) {
				throw com.dorlafen.global.ErrorFactory.create(
						"An invalid Access table definition page "
								+ super.pageNumber,
						139264);
			}
			// read the page usage bitmap and free space page maps
			usageMapPage = new PageMap(pageData, pageCursor, pageFile, store);
			pageCursor += 4;
			freePageMap = new FreeSpaceMap(pageData, pageCursor, pageFile,
					store);
			pageCursor += 4;

			// read index definitions
			IndexDef[] indexes = new IndexDef[indexCount];
			// Per-index root page and entry count; a negative value in either rejects the
			// definition. Later formats have a third 4-byte field that is skipped.
			for (int i = 0; i < indexCount; i++) {
				indexes[i] = new IndexDef(this);
				indexes[i].pageOffset = pageCursor;
				indexes[i].rootPage = com.dorlafen.global.ByteUtils
						.getIntSwapped(pageData, pageCursor, 4);
				pageCursor += 4;
				indexes[i].entryCount = com.dorlafen.global.ByteUtils
						.getIntSwapped(pageData, pageCursor, 4);
				if ((indexes[i].rootPage < 0) || (indexes[i].entryCount < 0)) {
					throw com.dorlafen.global.ErrorFactory.create(
							"An invalid Access table definition page "
									+ super.pageNumber,
							139264);
				}
				pageCursor += 4;
				if (isJet4OrLater(super.formatVersion)) {
					pageCursor += 4;
				}
			}

			// read column definitions
			columns = new Column[this.columnCount];
			// ColumnReader fills each Column from its 18-byte (Jet3) or 25-byte definition; the
			// type check for 1118 runs for later formats only.
			for (int i = 0; i < columnCount; i++) {
				columns[i] = new Column();
				ColumnReader.readColumnDefinition(super.formatVersion, columns[i],
						pageData, pageCursor);
				if (isJet3(super.formatVersion)) {
					pageCursor += 18;
				} else {
					pageCursor += 25;
					if (!hasSpecialColumn
							&& (columns[i].getSqlType() == 1118)) {
						hasSpecialColumn = true;
					}
				}
			}

			// read column names
			for (int i = 0; i < columnCount; i++) {
				int nameLength;
				// Jet3 names are kept as raw bytes and decoded later with a chosen encoding;
				// later-format names are decoded here with decodeValueRange.
				if (isJet3(super.formatVersion)) {
					// one byte name length - ANSI text
					nameLength = com.dorlafen.global.ByteUtils.unsigned(pageData[pageCursor]);
					pageCursor++;
				} else {
					// two byte name length - Unicode text
					nameLength = com.dorlafen.global.ByteUtils.getIntSwapped(
							pageData, pageCursor, 2);
					pageCursor += 2;
				}

				if (isJet3(super.formatVersion)) {
					columns[i].setValue(com.dorlafen.global.ByteArrayUtil.copyRange(
							pageData, pageCursor, nameLength));
				} else {
					columns[i].setValue(decodeValueRange(pageData,
							pageCursor, nameLength, false));
				}
				pageCursor += nameLength;
			}

			// sort the columns by column number
			int[] sort = new int[columnCount];
			// Keys are the stored column numbers, so after sortRange the columns array is in
			// column-number order regardless of definition order.
			for (int i = 0; i < columnCount; i++) {
				sort[i] = (columns[i].columnIndex);
			}
			com.dorlafen.global.ByteArrayUtil.sortRange(sort, columns, 0, this.columnCount);

			autoIncColumn = null;
			// Index and identity become the sorted position; autoIncColumn ends up as the last
			// auto increment column of type INTEGER, or null when there is none.
			for (int i = 0; i < columnCount; i++) {
				Column column = columns[i];
				column.setIndex(i);
				column.setIdentity(i);
				if (column.isAutoIncrement() && column.getSqlType() == Types.INTEGER) {
					autoIncColumn = column;
				}
			}

			// assign column offset values
			int offset = 0;
			variableOffset = 0;
			int fIndex = 0;
			for (int i = 0; i < columnCount; i++) {
				Column column = columns[i];
				if (column.fixed) {
					if (column.fixedOffset == 0) {
						column.fixedOffset = offset;
						offset += column.getLength();
					}
					variableOffset += column.getLength();
					column.fixedIndex = fIndex++;
				}
			}

			// read index column definitions
			for (int i = 0; i < indexCount; i++) {
				// Later formats have 4 bytes before each index's column slots, where
				// writeTablePage writes 0x0783.
				if (isJet4OrLater(super.formatVersion)) {
					pageCursor += 4;
				}
				com.dorlafen.global.IntList indexes2 = new com.dorlafen.global.IntList();
				// at most 10 columns per index
				boolean[] dDesc = new boolean[10];
				// Up to 10 slots of 3 bytes: a 2-byte column number and a flag byte; 0xffff ends
				// the list early. A clear bit 0 in the flag sets both that slot's descending entry
				// and hasNullColumns.
				for (int j = 0; j < 10; j++) {
					int col = com.dorlafen.global.ByteUtils.getIntSwapped(pageData,
							pageCursor + j * 3, 2);
					if (col == 0xffff) {
						break;
					}
					indexes2.add(getColumnPosition(col));
					if ((com.dorlafen.global.ByteUtils.unsigned(pageData[pageCursor
							+ j * 3 + 2]) & 0x01) == 0x00) {
						indexes[i].hasNullColumns = true;
						dDesc[j] = true;
					}
				}
				// All 30 slot bytes are skipped whatever slot ended the list, keeping the cursor
				// on the next field.
				pageCursor += 30;
				indexes[i].columnNumbers = indexes2.toArray();

				indexes[i].descending = new boolean[indexes[i].columnNumbers.length];
				indexes[i].columnSizes = new int[indexes[i].columnNumbers.length];
				indexes[i].totalSize = 0;
				// totalSize is the sum of the getIndexSize values of the index's columns, in slot
				// order.
				for (int j = 0; j < indexes[i].columnNumbers.length; j++) {
					indexes[i].descending[j] = dDesc[j];
					indexes[i].columnSizes[j] = columns[indexes[i].columnNumbers[j]]
							.getIndexSize();
					indexes[i].totalSize += indexes[i].columnSizes[j];
				}

				// a single column index marks its column as unique or primary key
				if (indexes[i].columnNumbers.length == 1) {
					switch (indexes[i].indexType) {
					case 2: {
						columns[indexes[i].columnNumbers[0]].setUnique(true);
						break;
					}
					case 4: {
						columns[indexes[i].columnNumbers[0]].setPrimaryKey(true);
						break;
					}
					default:
						break;
					}
				}
				// After the slots: the index page map reference, the root reference and the flags
				// byte; later formats put 4 bytes before the flags and 5 after.
				indexes[i].pageMap = new PageMap(pageData, pageCursor, pageFile,
						store);
				pageCursor += 4;
				indexes[i].rootRef = com.dorlafen.global.ByteUtils
						.getIntSwapped(pageData, pageCursor, 4);
				pageCursor += 4;
				if (isJet3(super.formatVersion)) {
					indexes[i].indexFlags = pageData[pageCursor];
					pageCursor += 1;
				} else {
					pageCursor += 4;
					indexes[i].indexFlags = pageData[pageCursor];
					pageCursor += 1;
					pageCursor += 5;
				}
			}

			// read relationship data
			com.dorlafen.global.IntIndexMap indexEntries = new com.dorlafen.global.IntIndexMap(this.indexEntryCount);
			this.indexNumbers = new int[indexEntryCount];
			for (int i = 0; i < indexEntryCount; i++) {
				if (isJet4OrLater(super.formatVersion)) {
					pageCursor += 4;
				}

				pageCursor += 4;

				// number of index
				int indexNumber = com.dorlafen.global.ByteUtils
						.getIntSwapped(pageData, pageCursor, 4);
				// The index number must name one of the parsed indexes; it is also kept in
				// indexNumbers for writeTablePage.
				if (indexNumber < 0 || indexNumber >= indexes.length) {
					throw com.dorlafen.global.ErrorFactory.create(
							"An invalid Access table definition page "
									+ super.pageNumber,
							139264);
				}
				indexNumbers[i] = indexNumber;
				pageCursor += 4;

				// flagByte, distribution, linkedTable, relationshipFlags and cascadeFlags are
				// assigned for every entry, so when several entries name one index the last
				// entry's values stay.
				indexes[indexNumber].flagByte = pageData[pageCursor];
				boolean isRef = indexes[indexNumber].flagByte != 0;
				pageCursor += 1;

				// An entry with a zero flag byte, or the first one found for its index, is
				// recorded against its entry position; only recorded entries set indexType here
				// and give the index its name below.
				boolean primaryEntry = !isRef || indexEntries.get(indexNumber) < 0;
				if (primaryEntry) {
					indexEntries.put(i, indexNumber);
				}

				indexes[indexNumber].distribution = com.dorlafen.global.ByteUtils
						.getIntSwapped(pageData, pageCursor, 4);
				pageCursor += 4;
				indexes[indexNumber].linkedTable = com.dorlafen.global.ByteUtils
						.getIntSwapped(pageData, pageCursor, 4);
				pageCursor += 4;
				indexes[indexNumber].relationshipFlags = (short) com.dorlafen.global.ByteUtils
						.getIntSwapped(pageData, pageCursor, 2);
				pageCursor += 2;
				indexes[indexNumber].cascadeFlags = pageData[pageCursor];
				// Bit 0 of the cascade byte makes the index type 4; otherwise bit 0 of indexFlags
				// gives type 2, and neither gives type 1. Cascade 0x01 gives 4; cascade 0 with
				// indexFlags 0x01 gives 2.
				if (primaryEntry) {
					if ((pageData[pageCursor] & 0x00000001) != 0) {
						// Primary Key
						indexes[indexNumber].indexType = 4;
					} else {
						if ((indexes[indexNumber].indexFlags & 1) != 0) {
							// Non Duplicable Index is Unique
							indexes[indexNumber].indexType = 2;
						} else {
							indexes[indexNumber].indexType = 1;
						}

					}
				}
				pageCursor += 1;
				if (isJet4OrLater(super.formatVersion)) {
					pageCursor += 4;
				}
			}

			// read index names
			for (int i = 0; i < indexEntryCount; i++) {
				int nameLength;
				if (isJet3(super.formatVersion)) {
					// one byte name length
					nameLength = com.dorlafen.global.ByteUtils.unsigned(pageData[pageCursor]);
					pageCursor += 1;
				} else {
					// two byte name length
					nameLength = com.dorlafen.global.ByteUtils.getIntSwapped(pageData,
							pageCursor, 2);
					pageCursor += 2;
				}

				// Every name is stepped over, but only names of recorded entries are stored on
				// their index, raw for Jet3 and decoded for later formats.
				int indexNumber = indexEntries.getKey(i);
				if (indexNumber >= 0) {
					if (isJet3(super.formatVersion)) {
						indexes[indexNumber].setData(com.dorlafen.global.ByteArrayUtil
								.copyRange(pageData, pageCursor, nameLength));
					} else {
						indexes[indexNumber]
								.setData(decodeValueRange(pageData, pageCursor,
										nameLength, false));
					}
				}
				pageCursor += nameLength;

			}

			// relationships stays null when there are no indexes; every other path that reads it
			// checks for null or loops over indexCount.
			if (indexes.length != 0) {
				relationships = new Relationships(indexes, this, store);
			}
			// read the long value page maps, terminated by 0xffff
			int columnNumber;
			// Long value page maps: a 2-byte column number followed by two 4-byte map references,
			// repeated until 0xffff; each number must belong to a long value column.
			while ((columnNumber = com.dorlafen.global.ByteUtils.getIntSwapped(pageData,
					pageCursor, 2)) != 0xffff) {
				pageCursor += 2;
				int colIndex = getColumnPosition(columnNumber);
				if (!columns[colIndex].isLob()) {
					throw com.dorlafen.global.ErrorFactory.create(
							"An invalid Access table definition page "
									+ super.pageNumber,
							139264);
				}
				columns[colIndex].lobPageMap = new PageMap(pageData,
						pageCursor, pageFile, store);
				pageCursor += 4;
				columns[colIndex].lobFreeMap = new FreeSpaceMap(pageData,
						pageCursor, pageFile, store);
				pageCursor += 4;
			}

			// order the columns by their sort key
			Integer[] order = new Integer[this.columnCount];
			for (int i = 0; i < columnCount; i++) {
				sort[i] = columns[i].sortKey;
				order[i] = new Integer(i);
			}
			com.dorlafen.global.ByteArrayUtil.sortRange(sort, order, 0, this.columnCount);
			columnIndex = new MetaCache();
			lookupName = null;
			lookupTable = null;
			columnIndex.resize(columnCount);
			for (int i = 0; i < columnCount; i++) {
				columns[order[i].intValue()].position = i;
				columnIndex.put(columns[order[i].intValue()], null);
			}
			break;
		}
		default:
			throw com.dorlafen.global.ErrorFactory.create("An unknown Access database page "
					+ super.pageNumber,
					139264);
		}
	}

	/**
	 * Builds a fresh definition in bb, following the field order parseTableDefinition reads, with
	 * zero counters and new empty rows and index pages. It writes the result to new pages and
	 * reports the new location through idSwap.
	 */
	protected void writeTablePage(int pageNum, AccessDatabase data,
			com.valsalia.concurrent.AbstractStore store, com.valsalia.concurrent.ConnectionConfig config, IdRemapper idSwap, boolean empty)
			throws SQLException {
		com.dorlafen.global.ByteBuffer bb = new com.dorlafen.global.ByteBuffer(data.pageSize);

		// Keeps the page type byte, writes 1, then the format-specific pair at bytes 2-3, then a
		// zero next-page link at 4-7.
		bb.writeByte(pageData[0]);
		bb.writeByte((byte) 1);
		switch (data.formatVersion) {
		case 0:
			bb.writeByte((byte) 'V');
			bb.writeByte((byte) 'C');
			break;
		case 1:
		case 2:
		case 3:
		case 5: {
			bb.writeShort(4025);
			break;
		}
		default:
			break;
		}
		bb.writeInt(0);
		switch (data.formatVersion) {
		case 0: {
			// The data size field starts as the header size (43 or 63, as getRowHeaderSize) and is
			// replaced by writeRecordData with the real length.
			bb.writeInt(43);
			break;
		}
		case 1:
		case 2:
		case 3:
		case 5: {
			bb.writeInt(63);
			break;
		}
		default:
			break;
		}

		if (isJet4OrLater(data.formatVersion)) {
			bb.writeInt(defaultLcid);
		}

		// Row count 0; the auto increment counter is kept unless empty is set.
		bb.writeInt(0);
		bb.writeInt(empty ? 0 : autoIncrementValue);
		if (isJet4OrLater(data.formatVersion)) {
			bb.writeInt(1);
			bb.writeInt(0);
			bb.writeInt(0);
			bb.writeInt(0);
		}
		bb.writeByte((byte) tableType);
		bb.writeShort(nullFlagCount);
		bb.writeShort(variableColumnCount);
		bb.writeShort(columnCount);
		bb.writeInt(indexEntryCount);
		bb.writeInt(indexCount);
		// Four zero bytes hold the place of the usage map reference, and the zero written after it
		// that of the free space map; the copyInto calls overwrite both at 35 and 39 (Jet3) or 55
		// and 59.
		bb.writeInt(0);

		// first empty row, its reference goes into the header
		byte[] fooData = new byte[isJet3(data.formatVersion) ? 133 : 69];
		// Inserts an empty row of 133 (Jet3) or 69 bytes; its reference, row byte first then 3
		// page bytes, becomes the usage map reference.
		DataPage fooPage = getPage(fooData.length, null,
				null, data, store);
		byte[] fooRef = fooPage.insertRow(fooData, false, data, store);

		byte[] refTemp = new byte[4];
		com.dorlafen.global.ByteUtils.writeInt(readPageOffset(fooRef), refTemp, 0, 1);
		com.dorlafen.global.ByteUtils.writeInt(readPageNumber(fooRef), refTemp, 1, 3);

		com.dorlafen.global.ByteArrayUtil.copyInto(refTemp, bb.getBuffer(),
				(isJet3(data.formatVersion)) ? 35 : 55);

		bb.writeInt(0);

		// second empty row, its reference goes into the header
		DataPage prevPage = getPage(fooData.length, fooPage, null,
				data, store);
		// Passing fooPage lets the second empty row share that data page while it has room; its
		// reference becomes the free space map reference, and prevPage then seeds
		// writeVariableColumns.
		fooRef = prevPage.insertRow(fooData, false, data, store);

		com.dorlafen.global.ByteUtils.writeInt(readPageOffset(fooRef), refTemp, 0, 1);
		com.dorlafen.global.ByteUtils.writeInt(readPageNumber(fooRef), refTemp, 1, 3);
		com.dorlafen.global.ByteArrayUtil.copyInto(refTemp, bb.getBuffer(),
				(isJet3(data.formatVersion)) ? 39 : 59);

		// one zero block per index
		for (int i = 0; i < indexCount; i++) {
			// Zero root page and entry count (and a third zero in later formats), matching the
			// per-index block getIndexBlockSize measures.
			bb.writeInt(0);
			bb.writeInt(0);
			if (isJet4OrLater(data.formatVersion)) {
				bb.writeInt(0);
			}
		}

		// column definitions
		for (int i = 0; i < columnCount; i++) {
			// Column definitions in columns order: 25 bytes each in later formats (type,
			// defaultLcid, column number, variable offset, sort key, precision, scale, 2 zero
			// bytes, flags, flag byte, 4 zero bytes, fixed offset, length) and 18 for Jet3.
			Column column = columns[i];

			bb.writeByte(column.accessType);

			if (isJet4OrLater(data.formatVersion)) {
				bb.writeInt(defaultLcid);
			}

			bb.writeShort(column.columnIndex);
			bb.writeShort(column.variableOffset);
			bb.writeShort(column.sortKey);

			if (isJet3(data.formatVersion)) {
				bb.writeShort(0);
				// Only NUMERIC and DECIMAL columns write their own precision and scale; every
				// other type writes 4 and 8.
				bb.writeByte((byte) ((column.getSqlType() != Types.NUMERIC
						&& column.getSqlType() != Types.DECIMAL) ? 4 : column.getPrecision()));
				bb.writeByte((byte) ((column.getSqlType() != Types.NUMERIC
						&& column.getSqlType() != Types.DECIMAL) ? 8 : column.getScale()));
				bb.writeShort(43011);
			} else {
				bb.writeByte((byte) ((column.getSqlType() != Types.NUMERIC
						&& column.getSqlType() != Types.DECIMAL) ? 4 : column.getPrecision()));
				bb.writeByte((byte) ((column.getSqlType() != Types.NUMERIC
						&& column.getSqlType() != Types.DECIMAL) ? 8 : column.getScale()));
				bb.writeShort(0);
			}
			bb.writeByte(column.flags);

			if (isJet4OrLater(data.formatVersion)) {
				byte flag = 0;
				if (column.nullable) {
					flag |= 0x01;
				}
				if (column.autoGenerated) {
					flag |= 0x20;
				}
				bb.writeByte(flag);
				bb.writeInt(0);
			}
			bb.writeShort(column.fixedOffset);
			bb.writeShort(column.getLength());
		}

		for (int i = 0; i < columnCount; i++) {
			String name = columns[i].getStringValue();
			byte[] data2;
			// Jet3 names are encoded with config.charSet under a one-byte length; later formats
			// use encodeString with a two-byte length, as parseTableDefinition reads them.
			if (isJet3(data.formatVersion)) {
				// one byte name length - ANSI text
				data2 = com.dorlafen.global.TextCodec.encode(name, config.charSet);
				bb.writeByte((byte) data2.length);
			} else {
				// two byte name length - Unicode text
				data2 = encodeString(name);
				bb.writeShort((short) data2.length);
			}
			bb.write(data2);
		}

		DataPage indexRoot = null;

		// write an empty index page for each index
		for (int i = 0; i < indexCount; i++) {
			if (isJet4OrLater(data.formatVersion)) {
				// 0x0783 fills the 4 bytes that parseTableDefinition skips before each index's
				// slots.
				bb.writeInt(0x0783);
			}

			// write columnNumbers, up to a maximum of 10
			for (int j = 0; j < relationships.indexes[i].columnNumbers.length; j++) {
				// Each used slot writes the column's stored number and 1 for descending or 0; the
				// remaining slots up to 10 get 0xffff and 0, keeping the block at 30 bytes.
				bb.writeShort(columns[relationships.indexes[i].columnNumbers[j]]
						.columnIndex);
				bb.writeByte((byte) (relationships.indexes[i].descending[j] ? 1
						: 0));
			}

			// write filler for empty columns
			for (int j = relationships.indexes[i].columnNumbers.length; j < 10; j++) {
				bb.writeShort(-1);
				bb.writeByte((byte) 0x00);
			}

			// Each index gets a newly allocated empty index page; a header row pointing at it
			// (buildDataPageHeader) is inserted in a data page, reused while it has room.
			byte[] indexPage = IndexPage.createPage(data,
					(byte) 4, 0, 0, 0, 0, (short) 0);
			int pno = data.allocatePage(store);
			data.writePageBytes(pno, indexPage, store);

			byte[] tempData = buildDataPageHeader(data, pno);

			indexRoot = getPage(tempData.length, indexRoot, null, data, store);

			byte[] dataRef = indexRoot.insertRow(tempData, false, data, store);
			int rowNum = readPageOffset(dataRef);
			int pageNumber = readPageNumber(dataRef);

			// The page map reference is the row byte followed by the 3-byte page number; the new
			// index page number follows as the root reference.
			byte[] refBytes = new byte[4];
			refBytes[0] = (byte) rowNum;
			com.dorlafen.global.ByteUtils.writeInt(pageNumber, refBytes, 1, 3);

			bb.write(refBytes);

			bb.writeInt(pno);

			if (isJet4OrLater(data.formatVersion)) {
				bb.writeInt(0);
			}
			bb.writeByte(relationships.indexes[i].indexFlags);

			if (isJet4OrLater(data.formatVersion)) {
				bb.writeByte((byte) 0);
				bb.writeInt(0);
			}
		}

		// For each linked table number, the bb positions where that number is written; after the
		// definition is stored these become file offsets for idSwap.
		com.dorlafen.global.IntObjectMap ignoreIndexes = new com.dorlafen.global.IntObjectMap(32);

		for (int i = 0; i < indexEntryCount; i++) {
			if (isJet4OrLater(data.formatVersion)) {
				bb.writeInt(0x0783);
			}
			bb.writeInt(i);
			bb.writeInt(indexNumbers[i]);

			IndexDef index = relationships.indexes[indexNumbers[i]];
			bb.writeByte(index.flagByte);
			bb.writeInt(index.distribution);

			// bb.size() is taken before writeInt, so the recorded position is where linkedTable's
			// 4 bytes start.
			if (index.linkedTable != 0) {
				IdRemapper.add(ignoreIndexes, index.linkedTable, bb
						.size());
			}
			bb.writeInt(index.linkedTable);
			bb.writeShort(index.relationshipFlags);
			bb.writeByte(index.cascadeFlags);

			if (isJet4OrLater(data.formatVersion)) {
				bb.writeInt(0);
			}
		}

		for (int i = 0; i < indexEntryCount; i++) {
			// Index names are rebuilt with buildName(config.charSet) and cut to at most 128 bytes,
			// which still fits the Jet3 one-byte length read unsigned.
			IndexDef index = relationships.indexes[indexNumbers[i]];

			byte[] data2;
			if (isJet3(data.formatVersion)) {
				// one byte name length - ANSI text
				data2 = com.dorlafen.global.TextCodec.encode(index.buildName(config.charSet),
						config.charSet);
				if (data2.length > 128) {
					data2 = com.dorlafen.global.ByteArrayUtil.copyRange(data2, 0,
							128);
				}
				bb.writeByte((byte) data2.length);

			} else {
				// two byte name length - Unicode text
				data2 = encodeString(index.buildName(config.charSet));
				if (data2.length > 128) {
					data2 = com.dorlafen.global.ByteArrayUtil.copyRange(data2, 0,
							128);
				}
				bb.writeShort((short) data2.length);
			}
			bb.write(data2);
		}

		// The long value column references follow, then 0xffff, which ends the page map loop in
		// parseTableDefinition, then 8 zero bytes.
		writeVariableColumns(bb, prevPage, data, columns, store, config);

		bb.writeShort(-1);
		bb.writeInt(0);
		bb.writeInt(0);

		// A null table and -1 make writeRecordData allocate every page and return the new first
		// page number.
		int fooPg2 = writeRecordData(null, -1,
				bb.toByteArray(), data, store, config.charSet);

		// Each recorded position becomes an absolute file offset: with new first page 12, pageSize
		// 4096 and position 300, idSwap gets 12 * 4096 + 300 = 49452 with that linked table
		// number.
		if (ignoreIndexes.getCount() != 0) {
			int[] keys = ignoreIndexes.keys();
			for (int i = 0; i < keys.length; i++) {
				com.dorlafen.global.IntList l = (com.dorlafen.global.IntList) ignoreIndexes.get(keys[i]);
				for (int j = 0; j < l.size(); j++) {
					idSwap.add(fooPg2 * data.pageSize + l.get(j), keys[i], store);
				}
			}
		}
		// The new number keeps the top 8 bits of pageNum and takes fooPg2 as its low 24 bits;
		// pageNum 0x01000005 with fooPg2 0x20 gives 0x01000020.
		idSwap.copyTable(pageNum, pageNum & ~0xffffff | fooPg2, store);
	}

	/**
	 * Returns the names of the index's columns in slot order, decoded with enc.
	 */
	protected String[] getIndexColumnNames(IndexDef idx, String enc) {
		String[] rtn = new String[idx.columnNumbers.length];
		for (int i = 0; i < rtn.length; i++) {
			rtn[i] = columns[idx.columnNumbers[i]].getStringValueWith(enc);
		}
		return rtn;
	}

	/**
	 * Returns the data page after pno in the usage map, or null at the end of the chain.
	 */
	protected DataPage getNextPage(int pno, com.valsalia.concurrent.AbstractStore store)
			throws SQLException {
		int next = usageMapPage.nextPageOf(pno, pageFile, store);
		if (next == endOfChain) {
			return null;
		}
		return getPage(next, store);
	}

	protected synchronized DataPage getPage(int pno, com.valsalia.concurrent.AbstractStore store)
			throws SQLException {
		return AccessDatabase.readDataPage(pno, this, pageFile, store);
	}

	/**
	 * Fills the shared header template with the given counts and packs it.
	 */
	protected static byte[] buildTableHeader(AccessDatabase data, int columnCount,
			int fixedColumnCount, int indexCount) {
		// The template is the shared static array itself, so the counts written here replace those
		// of the previous call before packFields runs.
		int[][] template = isJet3(data.formatVersion) ? headerTemplateA : headerTemplateB;
		int field = 9;
		if (isJet4OrLater(data.formatVersion)) {
			field = 11;
		}
		// Rows are filled in the order parseTableDefinition reads the counts: null-mask count,
		// variable count (columns minus fixed), column count, relationship entry count, index
		// count.
		template[field++][1] = columnCount;
		template[field++][1] = columnCount - fixedColumnCount;
		template[field++][1] = columnCount;
		template[field++][1] = indexCount;
		template[field++][1] = indexCount;
		return SharedAccessFile.packFields(template);
	}

	protected static byte[] buildDataPageHeader(AccessBase data, int dno) {
		// A zeroed row of 133 (Jet3) or 69 bytes with the page number dno written at bytes 1-4 and
		// byte 5 set to 1; writeTablePage stores one per new index page.
		byte[] fooRef = new byte[isJet3(data.formatVersion) ? 133 : 69];
		com.dorlafen.global.ByteUtils.writeInt(dno, fooRef, 1, 4);
		fooRef[5] = 0x01;

		return fooRef;
	}

	/**
	 * Writes the two row references of every long value column.
	 */
	protected static void writeVariableColumns(com.dorlafen.global.ByteBuffer bb,
			DataPage fooPg2, AccessDatabase data, Column[] columns,
			com.valsalia.concurrent.AbstractStore store, com.valsalia.concurrent.ConnectionConfig config) throws SQLException {
		// For each long value column writes its number and two references to new empty rows, the
		// same shape parseTableDefinition reads into lobPageMap and lobFreeMap; each row search
		// starts from the previous row's page.
		for (int i = 0; i < columns.length; i++) {
			Column column = columns[i];
			if (column.isLob()) {
				byte[] fooRef2 = new byte[4];

				byte[] fooData2 = new byte[isJet3(data.formatVersion) ? 133 : 69];
				bb.writeShort((short) column.columnIndex);

				DataPage fooPage = getPage(fooData2.length,
						fooPg2, null,
						data, store);
				byte[] fooRef = fooPage.insertRow(fooData2, false, data,
						store);

				com.dorlafen.global.ByteUtils
						.writeInt(readPageOffset(fooRef), fooRef2, 0, 1);
				com.dorlafen.global.ByteUtils.writeInt(readPageNumber(fooRef), fooRef2,
						1, 3);

				bb.write(fooRef2);

				fooPg2 = getPage(fooData2.length,
						fooPage,
						null,
						data, store);
				fooRef = fooPg2.insertRow(fooData2, false, data,
						store);

				com.dorlafen.global.ByteUtils
						.writeInt(readPageOffset(fooRef), fooRef2, 0, 1);
				com.dorlafen.global.ByteUtils.writeInt(readPageNumber(fooRef), fooRef2,
						1, 3);

				bb.write(fooRef2);
			}
		}
	}

	/**
	 * Writes a table definition, spreading it over linked pages when it is longer
	 * than one page, and returns the number of its first page.
	 */
	protected static int writeRecordData(TableDefPage tDef, int pno, byte[] data,
			AccessDatabase db, com.valsalia.concurrent.AbstractStore store, String encoding)
			throws SQLException {
		// pno must be -1 or less with no table, or this table's own page number; a mismatch fails
		// before anything is written.
		if (pno < 0 && tDef != null || pno > 0 && tDef == null || pno > 0 && pno != tDef.pageNumber) {
			throw com.dorlafen.global.ErrorFactory.create("call parameter error ", 217353);
		}
		int nextPage = 0;
		int chunkSize = db.pageSize - 8;
		boolean firstChunk = true;
		int totalLength = data.length - 8;
		int reuseIndex = 0;
		com.dorlafen.global.IntList reusablePages = null;
		if (tDef != null) {
			reusablePages = tDef.visitedPages;
		}
		// write the trailing chunks, last one first
		while (data.length > db.pageSize) {
			byte[] page = new byte[db.pageSize];
			page[0] = 2;
			page[1] = 1;
			int last = data.length - 1;
			// start is the first byte of the last chunk after the first page. With pageSize 4096
			// (chunk 4088) and 10000 bytes: start 8184, length 1816; the next pass gives start
			// 4096, length 4088; then 4096 bytes remain and the loop ends.
			int start = db.pageSize + (last - db.pageSize) / chunkSize * chunkSize;
			int length = last - start + 1;
			com.dorlafen.global.ByteArrayUtil.copy(data, start, page, 8, length);
			com.dorlafen.global.ByteUtils.writeInt(nextPage, page, 4, 4);
			// Only the first chunk written, the tail of the definition, gets the unused byte count
			// at bytes 2-3, 4096 - 1816 = 2280 in the example.
			if (firstChunk) {
				com.dorlafen.global.ByteUtils.writeInt(db.pageSize - length, page, 2, 2);
				firstChunk = false;
			}
			// When rewriting in place, continuation pages listed in visitedPages are reused in
			// list order before new pages are allocated.
			if (pno >= 0 && reusablePages.size() > reuseIndex) {
				nextPage = reusablePages.get(reuseIndex);
			} else {
				nextPage = db.allocatePage(store);
			}
			db.writePageBytes(nextPage, page, store);
			data = com.dorlafen.global.ByteArrayUtil.copyRange(data, 0, start);
			reuseIndex++;
		}
		// The remaining bytes, header included, form the first page; it links to the last page
		// written and, in later formats, gets its unused byte count.
		byte[] firstPage = new byte[db.pageSize];
		com.dorlafen.global.ByteArrayUtil.copyInto(data, firstPage, 0);
		com.dorlafen.global.ByteUtils.writeInt(nextPage, firstPage, 4, 4);
		if (isJet4OrLater(db.formatVersion)) {
			com.dorlafen.global.ByteUtils.writeInt(db.pageSize - data.length, firstPage, 2, 2);
		}
		// Bytes 8-11 receive the full length minus 8, which parseTableDefinition reads back as
		// dataSize.
		com.dorlafen.global.ByteUtils.writeInt(totalLength, firstPage, 8, 4);
		if (pno == -1) {
			pno = db.allocatePage(store);
		}
		db.writePageBytes(pno, firstPage, store);
		return pno;
	}

	/**
	 * Finds a data page with room for size bytes plus a 2-byte row offset and fewer than 255 rows:
	 * prevPage, then each index's page map page, then the usage and free space map pages, else a
	 * new page.
	 */
	protected static DataPage getPage(int size, DataPage prevPage,
			TableDefPage tDef, AccessDatabase data,
			com.valsalia.concurrent.AbstractStore store) throws SQLException {
		// two more bytes for the row offset
		size += 2;
		// if the previous page has enough space then use it
		if ((prevPage != null) && (prevPage.freeSpace >= size)
				&& prevPage.rowCount < 255) {
			return prevPage;
		}
		Relationships rels = null;
		if (tDef != null) {
			rels = tDef.relationships;
		}
		// cache of checked pages
		com.dorlafen.global.IntList checkedPages = new com.dorlafen.global.IntList(5);
		byte[] dataPage = new byte[data.pageSize];

		// check the index pages
		for (int i = 0; rels != null && i < rels.indexes.length; i++) {
			int pno = rels.indexes[i].pageMap.pageNumber;
			if (checkedPages.contains(pno)) {
				continue;
			}
			checkedPages.add(pno);

			DataPage pageB = AccessDatabase.readDataPage(pno, tDef, data, store);
			if ((pageB.freeSpace >= size)
					&& pageB.rowCount < 255) {
				// found a page with enough space
				return pageB;
			}
		}

		if (tDef != null) {
			// check the usage map page
			DataPage dBPage = AccessDatabase.readDataPage(
					tDef.usageMapPage.pageNumber, tDef, data, store);
			if ((dBPage.freeSpace >= size)
					&& dBPage.rowCount < 255) {
				return dBPage;
			}

			// check the free space map page
			if ((tDef.freePageMap.pageNumber != tDef.usageMapPage.pageNumber)) {
				DataPage dPage = AccessDatabase.readDataPage(
						tDef.freePageMap.pageNumber, tDef, data,
						store);
				if ((dPage.freeSpace >= size)
						&& dPage.rowCount < 255) {
					return dPage;
				}
			}
		}

		// no page has room, create a new data page
		dataPage[0] = 0x01;
		dataPage[1] = 0x01;
		int freeSpace = isJet3(data.formatVersion) ? data.pageSize - 10
				: data.pageSize - 14;
		com.dorlafen.global.ByteUtils.writeInt(freeSpace, dataPage, 2, 2);

		int cno = data.allocatePage(store);
		data.writePageBytes(cno, dataPage, store);

		return AccessDatabase.readDataPage(cno, data, data, store);
	}

	/**
	 * A non-null column means a long value request, which uses that column's page maps instead of
	 * the table's.
	 */
	private static int findOrAllocatePageFor(int mSize, Column column,
			TableDefPage page, com.valsalia.concurrent.AbstractStore store) throws SQLException {
		// account for row offset
		mSize += 2;

		boolean isLob = column != null;
		PageMap pageMap;
		FreeSpaceMap freeSpaceMap;
		if (isLob) {
			pageMap = column.lobPageMap;
			freeSpaceMap = column.lobFreeMap;
		} else {
			pageMap = page.usageMapPage;
			freeSpaceMap = page.freePageMap;
		}

		// freeSpaceMap.firstPage holds the page chosen last time; for ordinary rows it is tried
		// first.
		int pno = freeSpaceMap.firstPage;
		if (isLob) {
			// For long values the search starts at 0 when the request with its 2 extra bytes is at
			// most 2032 (Jet3) or 4076 bytes, and at endOfChain otherwise.
			int rowThreshold = isJet3(page.formatVersion) ? 2032 : 4076;
			pno = mSize <= rowThreshold ? 0 : endOfChain;
		} else if (pno > 0) {
			// check the last used page first
			DataPage lastPage = page.getPage(pno, store);
			// A page with under 255 rows and at least 6 free bytes has its free space noted and is
			// used if large enough; otherwise it is dropped from the free space map with 0 noted.
			if (lastPage.rowCount != 255 && lastPage.freeSpace >= 6) {
				freeSpaceMap.rowCounts.put(pno, lastPage.freeSpace);
				if (lastPage.freeSpace >= mSize) {
					return pno;
				}
			} else {
				PageMap.updateMap(pno, false, freeSpaceMap,
						page.pageFile, store);
				freeSpaceMap.rowCounts.put(pno, 0);
			}
		}

		// find the next free page
		while (true) {
			pno = freeSpaceMap.nextPageOf(pno, page.pageFile, store);
			if (pno == endOfChain) {
				// no more free pages, extend the file
				pno = page.pageFile.allocatePage(store);
				page.pageFile.writePageBytes(pno, DataPage.newPageBytes(
						page, isLob), store);
				PageMap.updateMap(pno, true, pageMap, page.pageFile, store);
				PageMap.updateMap(pno, true, freeSpaceMap, page.pageFile, store);
				break;
			}

			// skip pages whose known free space is too small
			if (!page.pageFile.connection.refreshHeader(true)) {
				int knownSpace = freeSpaceMap.rowCounts.get(pno);
				if (knownSpace >= 0 && knownSpace < mSize) {
					continue;
				}
			}

			DataPage temp = page.getPage(pno, store);
			// A page with 255 rows or under 6 free bytes is full: it leaves the free space map and
			// its noted space becomes 0.
			if ((temp.rowCount == 255)
					|| (temp.freeSpace < 6)) {
				// page is full, drop it from the free space map
				PageMap.updateMap(pno, false, freeSpaceMap,
						page.pageFile, store);
				freeSpaceMap.rowCounts.put(pno, 0);
				continue;
			}

			freeSpaceMap.rowCounts.put(pno, temp.freeSpace);

			if (temp.freeSpace >= mSize) {
				break;
			}
		}
		// The chosen page becomes the hint for the next call.
		freeSpaceMap.firstPage = pno;

		return pno;
	}

	protected MetaCache getColumnMap() throws SQLException {
		return columnIndex;
	}

	/**
	 * Looks the key up in columnIndex; for Jet3 with an encoding a miss falls back to lookupTable,
	 * built once per encoding.
	 */
	protected com.valsalia.sql.Column getColumnByName(String key, String encoding) {
		com.valsalia.sql.Column rel = columnIndex.find(key);
		if (rel == null && isJet3(formatVersion) && encoding != null) {
			if (!encoding.equalsIgnoreCase(lookupName)) {
				synchronized (columnIndex) {
					// Checked again under the lock so only one thread builds the table;
					// lookupTable is assigned before lookupName, and a different encoding
					// (ignoring case) triggers a rebuild.
					if (!encoding.equalsIgnoreCase(lookupName)) {
						com.dorlafen.global.ObjectHashtable table = new com.dorlafen.global.ObjectHashtable(columns.length,
								true);
						for (int i = 0; i < columns.length; i++) {
							table.put(columns[i].getStringValueWith(encoding),
									columns[i]);
						}
						lookupTable = table;
						lookupName = encoding;
					}
				}
			}
			rel = (com.valsalia.sql.Column) lookupTable.get(key);
		}
		return rel;
	}

	/**
	 * Writes pno at offset 8; a 4096-byte array also gets 4096 - pno - 8 at offset 2.
	 */
	protected static void setPageLinks(byte[] cPassedData, int pno) {
		com.dorlafen.global.ByteUtils.writeInt(pno, cPassedData, pageLinkOffset, 4);
		if (cPassedData.length == 4096) {
			com.dorlafen.global.ByteUtils.writeInt(4096 - pno - 8, cPassedData,
					pageFreeSpaceOffset, 2);
		}
	}

	/**
	 * Bytes 0-2 are the page number, most significant first, and byte 3 is the row. {0, 1, 2, 5}
	 * gives page 258, row 5; emptyBytes gives page 0 and nullRef gives exactly endOfChain. Null or
	 * short input gives 0.
	 */
	protected static int readPageNumber(byte[] ref) {
		int pageNumber = 0;
		if ((ref != null) && (ref.length >= 4)) {
			pageNumber = (ref[2] & 0xFF) + ((ref[1] & 0xFF) << 8) + ((ref[0] & 0xFF) << 16);
			if (pageNumber > endOfChain) {
				pageNumber = -pageNumber;
			}
		}
		return pageNumber;
	}

	protected static int readPageOffset(byte[] ref) {
		int rowNumber = 0;
		if ((ref != null) && (ref.length >= 4)) {
			rowNumber = ref[3] & 0xFF;
		}
		return rowNumber;
	}

	/**
	 * Inverse of readPageNumber and readPageOffset for page numbers under 2^24.
	 */
	protected static byte[] encodePageRef(int page, int offset) {
		return new byte[] { (byte) (page >>> 16), (byte) (page >>> 8),
				(byte) page, (byte) offset };
	}

	/**
	 * Moves move live rows from ref, forward if positive and backward if negative, and returns the
	 * reference reached, or emptyBytes or nullRef past either end.
	 */
	protected byte[] readRecordBytes(byte[] ref, int move,
			com.valsalia.concurrent.AbstractStore store) throws SQLException {
		int pageNum = readPageNumber(ref);
		int rowNum = readPageOffset(ref);
		if (pageNum <= 0) {
			// From before the first row, move 0 or less stays there, and move n lands on the n-th
			// live row, hence move - 1 with row -1.
			if (move <= 0) {
				return emptyBytes;
			}
			return findNextRecordRef(0, -1, move - 1, store);
		}
		// From after the last row, a backward move starts at the last slot of the last page.
		if (pageNum >= endOfChain) {
			if (move >= 0) {
				return nullRef;
			}
			return findPrevRecordRef(
					endOfChain,
					Integer.MAX_VALUE,
					move, store);
		}
		return move >= 0 ? findNextRecordRef(pageNum, rowNum, move, store)
				: findPrevRecordRef(pageNum, rowNum, move, store);
	}

	private byte[] findNextRecordRef(int pageNum, int rowNum, int move,
			com.valsalia.concurrent.AbstractStore store) throws SQLException {
		// Decrementing pageNum makes the first nextPageOf call start from the page before the
		// reference's page.
		if (pageNum > 0) {
			pageNum--;
		}
		while (true) {
			pageNum = usageMapPage.nextPageOf(pageNum, pageFile,
					store);
			if (pageNum == endOfChain) {
				return nullRef;
			}
			DataPage page = getPage(pageNum, store);
			// Row -1 means count from row 0 of this page; otherwise move 0 returns the current
			// row, and any other move steps one row, using up one move.
			if (rowNum < 0) {
				rowNum = 0;
			} else {
				if (move == 0) {
					return encodePageRef(pageNum, rowNum);
				}
				rowNum++;
				move--;
			}
			// From row 0, a move at least the page's slot count skips the whole page by its live
			// count. Otherwise live rows are counted down. From before the start with move 3: rows
			// 0, 1, 2 live leave move at -1 on row 2.
			if (rowNum == 0 && (move >= page.rowCount)) {
				move -= page.countRows();
			} else {
				for (int i = rowNum; i < page.rowCount; i++) {
					if (page.isRowLive(i)) {
						if (--move < 0) {
							return encodePageRef(pageNum, i);
						}
					}
				}
			}
			rowNum = -1;
		}
	}

	/**
	 * Mirror of findNextRecordRef going backward; move is negative and rises toward 0.
	 */
	private byte[] findPrevRecordRef(int pno, int rno, int move,
			com.valsalia.concurrent.AbstractStore store) throws SQLException {
		if (pno < endOfChain) {
			pno++;
		}
		while (true) {
			pno = usageMapPage.previousPageOf(pno, pageFile,
					store);
			if (pno == 0) {
				return emptyBytes;
			}
			DataPage page = getPage(pno, store);
			// A row at or beyond the slot count means start at the page's last slot; otherwise
			// move 0 returns the current row and any other move steps one row back.
			if (rno >= page.rowCount) {
				rno = page.rowCount - 1;
			} else {
				if (move == 0) {
					return encodePageRef(pno, rno);
				}
				rno--;
			}
			// From the last slot, a page whose slot count cannot reach move 0 is skipped by its
			// live count; otherwise live rows are counted upward. From after the end with move -1,
			// the last live row is returned.
			if (rno == page.rowCount - 1 && (move + page.rowCount) < 0) {
				move += page.countRows();
			} else {
				for (int i = rno; i >= 0; i--) {
					if (page.isRowLive(i)) {
						if (++move >= 0) {
							return encodePageRef(pno, i);
						}
					}
				}
			}
			rno = Integer.MAX_VALUE;
		}
	}

	// moves a row reference past the end of its page onto the following pages
	private byte[] resolveChain(byte[] rowRef,
			com.valsalia.concurrent.AbstractStore store) throws SQLException {
		// Row numbers past the end of their page are carried onto the following pages. Page
		// rowCount 200 with row 230 becomes row 30 on the next page, provided that page has more
		// than 30 rows; nullRef when the pages run out.
		int pageNum = readPageNumber(rowRef);
		if (pageNum <= 0) {
			return emptyBytes;
		}
		if (pageNum >= endOfChain) {
			return nullRef;
		}
		int rn = readPageOffset(rowRef);
		DataPage page = getPage(pageNum, store);
		if (page.rowCount > rn) {
			return rowRef;
		}
		for (; page.rowCount <= rn;) {
			rn -= page.rowCount;
			page = getNextPage(pageNum, store);
			if (page == null) {
				break;
			}
			pageNum = page.pageNumber;
			if (rn < page.rowCount) {
				break;
			}
		}
		return page == null ? nullRef : encodePageRef(pageNum, rn);
	}

	/**
	 * Returns live rows on earlier pages plus countRowsUpTo on the reference's page; emptyBytes
	 * gives 0, and nullRef or a page not in the usage map gives the total count plus 1.
	 */
	protected int countRecordsBefore(byte[] ref,
			com.valsalia.concurrent.AbstractStore store) throws SQLException {
		ref = resolveChain(ref, store);
		if (ref == emptyBytes) {
			return 0;
		}
		if (ref == nullRef) {
			return computeDataSize(store, true) + 1;
		}
		int refPageNumber = readPageNumber(ref);
		int refPageRow = readPageOffset(ref);
		int page = 0;
		int count = 0;
		while (true) {
			page = usageMapPage.nextPageOf(page, pageFile,
					store);
			if (page == endOfChain) {
				return computeDataSize(store, true) + 1;
			}
			DataPage data = getPage(page, store);
			if (page == refPageNumber) {
				return count + data.countRowsUpTo(refPageRow);
			}
			count += data.countRows();
		}
	}

	/**
	 * Loads up to cap live rows starting at ref into sink.streams, which must hold at least cap
	 * RowCursor entries, crossing pages as needed. Each loaded row's reference goes to refs when
	 * given.
	 */
	protected int resolveRecordRef(byte[] ref, byte[][] refs, int cap,
			BinaryColumnVector sink, com.valsalia.concurrent.AbstractStore store) throws SQLException {

		ref = resolveChain(ref, store);

		// A reference before the start or after the end loads nothing and echoes the marker in
		// refs[0].
		if (ref == emptyBytes || ref == nullRef) {
			if (refs != null) {
				refs[0] = ref;
			}

			return 0;
		}

		int pageNum = readPageNumber(ref);
		int rn = readPageOffset(ref);

		DataPage page = getPage(pageNum, store);
		int count = 0;

		Object[] temp = sink.streams;
		while (true) {
			for (int i = rn; i < page.rowCount && count < cap; i++) {
				// loadRow returns false for rows it does not load, so only loaded rows use up cap.
				if (page.loadRow((RowCursor) temp[count], i, this, store)) {
					sink.lengths[count] = com.dorlafen.global.DefaultKeyHolder.PRESENT;

					if( refs!= null )
						refs[count] = encodePageRef(pageNum, i);

					count++;
				}

			}
			if (count < cap) {
				if ((page = getNextPage(pageNum, store)) != null) {
					rn = 0;
					pageNum = page.pageNumber;
					continue;
				}
			}
			break;
		}

		// With no rows loaded, refs[0] becomes nullRef so the next call starts after the end.
		if (count == 0 && refs != null) {
			refs[0] = nullRef; // EOF for next record
		}
		return count;
	}

	/**
	 * <P>
	 * Removes the record at the specified reference. Returns the
	 * <CODE>byte[]</CODE> of the record if successful, or <CODE>null</CODE> if
	 * there is no record at the reference.
	 * </P>
	 * @param ref Reference to a row in the database
	 * @throws SQLException If there is a problem removing the record
	 */
	protected synchronized byte[] readRecord(byte[] ref, com.valsalia.concurrent.AbstractStore store, String encoding)
			throws SQLException {
		// References before the first or after the last row return null without touching any page.
		int pageNumber = readPageNumber(ref);
		if (pageNumber <= 0) {
			return null;
		}
		if (pageNumber >= endOfChain) {
			return null;
		}

		int rowNumber = readPageOffset(ref);
		DataPage page = getPage(pageNumber, store);
		// updateRow returns the row's bytes, or null, in which case nothing else changes; with
		// bytes, the relationship indexes get readRecordValues and the stored row count drops by
		// one.
		byte[] bytes = page.updateRow(rowNumber, this, store);
		if (bytes != null) {
			// update indexes
			if (relationships != null) {
				try {
					relationships.readRecordValues(ref, bytes, this,
							store, encoding);
				} catch (SQLException D) {
					throw D;
				}

			}
			decrementRecordCount(store);

			// update free space
			if (page.rowCount <= 254 & page.freeSpace > 5) {
				PageMap.updateMap(pageNumber, true, freePageMap, pageFile,
						store);
				freePageMap.rowCounts.put(pageNumber, 0);
			}
		}

		return bytes;
	}

	/**
	 * Writes the new count into pageData at 12 (Jet3) or 16 and writes those 4 bytes back to the
	 * file; a count of 0 is left alone.
	 */
	private void decrementRecordCount(com.valsalia.concurrent.AbstractStore store) throws SQLException {
		if (rowCount > 0) {
			rowCount--;
			int offset = isJet3(formatVersion) ?  12 : 16;
			com.dorlafen.global.ByteUtils.writeInt(rowCount, super.pageData, offset, 4);
			pageFile.writePageRegion(this, offset, 4, store);
		}
	}

	/**
	 * Same as decrementRecordCount but upward; a negative count is left alone.
	 */
	private void incrementRecordCount(com.valsalia.concurrent.AbstractStore store) throws SQLException {

		if (rowCount >= 0) {
			rowCount++;
			int offset = isJet3(formatVersion) ?  12 : 16;
			com.dorlafen.global.ByteUtils.writeInt(rowCount, super.pageData, offset, 4);
			pageFile.writePageRegion(this, offset, 4, store);
		}
	}

	/**
	 * Delegates to writeRecord as a non-empty insert.
	 */
	protected byte[] readRecordIfPresent(byte[] data, AccessTable table,
			com.valsalia.concurrent.AbstractStore store, String encoding) throws SQLException {
		return writeRecord(data, false, table, store, encoding);
	}

	/**
	 * <P>
	 * Writes a new record into this table, returns a <CODE>byte[]</CODE>
	 * reference to the new row, or null if the insert is unsuccessful.
	 * </P>
	 * @return byte[] A reference to inserted row in the database.
	 * @throws SQLException If an error occurs writing the record
	 */
	protected synchronized byte[] writeRecord(byte[] data, boolean empty,
			AccessTable table, com.valsalia.concurrent.AbstractStore store, String encoding)
			throws SQLException {
		// The page is chosen from the free space map before the table-level page lock is taken;
		// with no table no lock is taken.
		int pno = findOrAllocatePageFor(data.length, null, this,
				store);

		com.valsalia.concurrent.RegionHandle handle = null;
		if (table != null) {
			handle = pageFile.connection.lockPage(table, pno, false);
		}
		try {
			DataPage page = getPage(pno, store);
			// empty inserts the bytes without index updates or count change; updateRecord uses it
			// for overflow rows.
			byte[] ref = page.insertRow(data, empty, pageFile, store);
			if (ref != null) {
				if (!empty) {

					if (relationships != null) {
						// add new row values to relationship indexes
						try {
							relationships.writeRecordValues(ref, data, this,
									store, encoding);
						} catch (SQLException D) {
							// If the relationship indexes reject the row, the inserted row is
							// passed to page.readRow before the exception is rethrown.
							page.readRow(readPageOffset(ref), pageFile,
									store);
							throw D;
						}

					}

					incrementRecordCount(store);

				}
				// update freeSpace if needed
				if ((page.rowCount == 255) || (page.freeSpace < 6)) {
					PageMap.updateMap(pno, false, freePageMap, pageFile,
							store);
				}
			}

			return ref;
		} finally {
			com.valsalia.concurrent.RegionHandle.release(handle);
		}
	}

	/**
	 * <P>
	 * Updates an existing record in this table, returns <CODE>true</CODE> if
	 * the update was successful or <CODE>false</CODE> otherwise.
	 * </P>
	 * @return boolean If the update was successful
	 * @throws SQLException If an error occurs writing the record
	 */
	protected synchronized boolean updateRecord(byte[] ref, byte[] oldData,
			byte[] newData, AccessTable table,
			com.valsalia.concurrent.AbstractStore store, String encoding) throws SQLException {
		// Tries, in order, to replace the row in place, to replace its overflow row, and to store
		// the data as a new overflow row with the original row becoming a pointer. A negative
		// result from any step returns false.
		int cpageNumber = readPageNumber(ref);

		int crowNumber = readPageOffset(ref);

		// get the row page
		DataPage oldPage = getPage(cpageNumber, store);

		int result = 0;
		// attempt to replace existing data
		if (newData.length - oldPage.getRowSize(crowNumber) < oldPage.freeSpace) {
			result = oldPage.replaceRow(crowNumber, newData, false, false,
					oldData == null, pageFile, store);
		}

		if (result < 0) {
			return false;
		}

		if (result == 0) {
			// check for an overflow page
			int[] overflowRow = oldPage.getOverflowPointer(crowNumber);
			// getOverflowPointer gives page and row of an existing overflow row; replacing there
			// passes true as the first flag.
			if (overflowRow != null) {
				DataPage ovP = AccessDatabase.readDataPage(overflowRow[0], this,
						pageFile, store);
				result = ovP.replaceRow(overflowRow[1], newData, true, false,
						false, pageFile, store);
			}

			if (result < 0) {
				return false;
			}

			if (result == 0) {
				// need to write to an overflow page
				byte[] overflowRef = writeRecord(newData, true, table, store, encoding);
				// The pointer row is 4 bytes: the overflow row number, then its 3-byte page
				// number.
				byte[] temp2 = new byte[4];
				temp2[0] = (byte) readPageOffset(overflowRef);
				com.dorlafen.global.ByteUtils.writeInt(readPageNumber(overflowRef), temp2,
						1, 3);

				result = oldPage.replaceRow(crowNumber, temp2, false, true,
						false, pageFile, store);
			}
		}

		if (result > 0) {
			// update indexes
			if (relationships != null) {
				// With no old data the new values are added to the indexes; otherwise the indexes
				// are updated from old to new.
				if(oldData==null)
					relationships.writeRecordValues(ref, newData, this, store, encoding);
				else
					relationships.updateRecordValues(ref, oldData, newData, this,
						store, encoding);

			}

		}

		return true;

	}

	/**
	 * Fills in auto increment, linked and default values for an insert (srow null) or an update
	 * (srow the stored row), checks null and zero-length rules on inserts, and hands the result to
	 * buildRecordBytes.
	 */
	protected byte[] buildInsertValues(com.valsalia.sql.Column[] cols,
			Object[] values, RowCursor srow, AccessTable table,
			int jetVersion, String encoding)
			throws SQLException {

		// auto increment column
		if (autoIncColumn != null) {
			if (pageFile.connection.pager != null) {
				// With a pager present, the counter is re-read from the buffer pool at this page's
				// file position, offset 20 in later formats and 16 in Jet3, instead of using the
				// copy parsed earlier.
				int offset = isJet4OrLater(formatVersion) ? 20 : 16;
				table.getBufferPool().readBytesAt(this.pageNumber
						* this.pageSize + offset, this.pageData, offset, 4);
				autoIncrementValue = com.dorlafen.global.ByteUtils.getIntSwapped(
						this.pageData, offset, 4);
			}
			int oldAutoInc = autoIncrementValue;
			int autoIncIndex = com.valsalia.sql.Column.indexOf(cols,
					autoIncColumn);
			// Only inserts assign auto increment values: a missing column is appended with the
			// next value, a null value gets the next value, and a larger supplied value raises the
			// counter. Counter 41: null gets 42; 50 raises it to 50; 30 is kept and the counter
			// stays 41.
			if (srow == null) {
				if (autoIncIndex < 0) {
					cols = com.dorlafen.global.ByteArrayUtil
							.append(cols, autoIncColumn);
					values = com.dorlafen.global.ByteArrayUtil.copyOf(values, 0,
							values.length, values.length + 1);
					values[values.length - 1] = new Integer(
							++autoIncrementValue);

				} else if (values[autoIncIndex] == null) {
					values[autoIncIndex] = new Integer(++autoIncrementValue);

				} else if (autoIncrementValue < ((Number) values[autoIncIndex])
						.intValue()) {
					autoIncrementValue = ((Number) values[autoIncIndex])
							.intValue();
				}
				// The counter is written back to pageData and the file only when it changed.
				if (oldAutoInc != autoIncrementValue) {
					int offset = isJet4OrLater(formatVersion) ? 20 : 16;
					com.dorlafen.global.ByteUtils
							.writeInt(autoIncrementValue, pageData, offset, 4);
					pageFile.writePageRegion(this, offset, 4,
							table.getBufferPool());
				}
			}
		}
		if (linkedColumns != null) {
			int oldAutoInc = autoIncrementValue;
			boolean needCopy = true;
			for (int i = 0; i < linkedColumns.length; i++) {
				int index = com.valsalia.sql.Column.indexOf(cols, linkedColumns[i]);

				if (index < 0 || (values[index] == null))
					continue;

				Column column = linkedColumns[i];

				int row;
				// For appendOnly columns the row number comes from the target column named in
				// memo: a new row, or a null target, appends that column with the next counter
				// value; otherwise the stored target value is converted to int.
				if (column.appendOnly) {
					Column column2 = (Column) getColumnByName(column.memo.targetName,
							encoding);
					if (srow == null || srow.nulls[column2.columnIndex]) {
						cols = com.dorlafen.global.ByteArrayUtil
								.append(cols, column2);
						values = com.dorlafen.global.ByteArrayUtil.copyOf(values,
								0, values.length, values.length + 1);
						row = ++autoIncrementValue;
						values[values.length - 1] = new Integer(row);
						needCopy = false;
					} else {
						row = com.dorlafen.global.Equality.toInt(DataPage.getColumnValue(column2,
								srow.nulls[column2.columnIndex], srow.data,
								srow.starts[column2.columnIndex],
								srow.lengths[column2.columnIndex], this, this,
								table.getBufferPool()), encoding);
					}
					SharedAccessFile.writeColumnValue(column, row, values[index],
							table.dataFile, true);
				} else if (column.memo.sourceRef != null) {
					// Columns with a sourceRef take the stored value, or null on inserts or when
					// the stored value is null.
					if (srow == null || srow.nulls[column.columnIndex])
						values[index] = null;
					else {
						values[index] = DataPage.getColumnValue(column,
								srow.nulls[column.columnIndex], srow.data,
								srow.starts[column.columnIndex],
								srow.lengths[column.columnIndex], this, this,
								table.getBufferPool());
					}
				} else {
					boolean isNew = false;

					// Other linked columns use the next counter value on inserts or when stored
					// null, else the stored value; the value is written through writeColumnValue
					// and replaced by the row number.
					if (srow == null || srow.nulls[column.columnIndex]) {
						isNew = true;
						row = ++autoIncrementValue;
					} else {
						row = com.dorlafen.global.Equality.toInt(DataPage.getColumnValue(column,
								srow.nulls[column.columnIndex], srow.data,
								srow.starts[column.columnIndex],
								srow.lengths[column.columnIndex], this, this,
								table.getBufferPool()), encoding);
					}
					SharedAccessFile
							.writeColumnValue(column, row, values[index],
									table.dataFile, isNew);
					// copy the caller's array once before changing it
					if (needCopy) {
						values = com.dorlafen.global.ByteArrayUtil
								.copy(values);
						needCopy = false;
					}
					values[index] = new Integer(row);
				}
			}
			if (oldAutoInc != autoIncrementValue) {
				int offset = isJet4OrLater(formatVersion) ? 20 : 16;
				com.dorlafen.global.ByteUtils.writeInt(autoIncrementValue, pageData, offset, 4);
				pageFile.writePageRegion(this, offset, 4,
						table.getBufferPool());

			}
		}
		// Defaults apply only on inserts. index starts at -80298029 to mark "not looked up", so
		// the null checks below look it up only when the default step did not.
		if (srow == null) {
			for (int i = 0; i < columnCount; i++) {
				Column column = columns[i];
				int index = -80298029;

				if (column.isValueSet() && column.getDefaultValue() != null) {
					index = com.valsalia.sql.Column.indexOfIdentity(cols, i);

					if (index < 0) {
						index = cols.length;
						cols = com.dorlafen.global.ByteArrayUtil
								.append(cols, column);
						values = com.dorlafen.global.ByteArrayUtil.copyOf(values,
								0, index, index + 1);

						// Columns of SQL type 1117 get a 16-byte value: page number at 0, rowCount
						// at 4, current time in milliseconds at 8; other defaults are used as
						// given, with ValueSource values converted by RowUtil.convert.
						if (column.getSqlType() == 1117) {
							byte[] buffer = new byte[16];
							com.dorlafen.global.ByteUtils.writeInt(pageNumber, buffer, 0, 4);
							com.dorlafen.global.ByteUtils.writeInt(rowCount, buffer, 4, 4);
							com.dorlafen.global.ByteUtils.writeInt(System.currentTimeMillis(),
									buffer, 8, 8);
							values[index] = buffer;
						} else {
							values[index] = column.getDefaultValue();
							if (values[index] instanceof com.dorlafen.access.ValueSource) {
								values[index] = com.valsalia.data.RowUtil.convert(
										values[index], jetVersion, encoding);
							}
						}

					}
				}

				// A column with getNullable() 0 and no value fails; a VARCHAR or LONGVARCHAR
				// column without allowZeroLength fails on an empty string.
				if (column.getNullable() == 0 || !column.allowZeroLength) {
					Object v = null;
					if (index == -80298029) {
						index = com.valsalia.sql.Column.indexOfIdentity(cols, i);
					}
					if (index >= 0) {
						v = values[index];
					}
					if (column.getNullable() == 0 && v == null) {
						throw com.dorlafen.global.ErrorFactory.create(column.getStringValue()
								+ " column doesn't allow null value.",
								143360);
					}
					if (!column.allowZeroLength && (v instanceof String)
							&& ((String) v).length() == 0
							&& (column.getSqlType() == Types.VARCHAR || column
									.getSqlType() == Types.LONGVARCHAR)) {
						throw com.dorlafen.global.ErrorFactory.create(column.getStringValue()
								+ " column doesn't allow zero length.",
								143360);
					}
				}
			}
		}

		return buildRecordBytes(cols, values, srow, table.getBufferPool(),
				encoding);
	}

	/**
	 * Row image: null-mask count, fixed data at each column's fixedOffset, variable data, its
	 * offset table and count, then the null mask. A column without a new value keeps its bytes
	 * from last when last has it.
	 */
	protected byte[] buildRecordBytes(com.valsalia.sql.Column[] cols,
			Object[] values, RowCursor last,
			com.valsalia.concurrent.AbstractStore store,
			String encoding) throws SQLException {
		com.dorlafen.global.ByteBuffer bb = new com.dorlafen.global.ByteBuffer(400);
		int cursor = 0;

		if (isJet3(formatVersion)) {
			// write number of columns
			bb.ensureBuffer(cursor + 1)[cursor] = (byte) nullFlagCount;
			cursor += 1;
		} else {
			// write number of columns
			com.dorlafen.global.ByteUtils.writeInt(nullFlagCount, bb.ensureBuffer(cursor
					+ 2), cursor, 2);
			cursor += 2;
		}
		// create the null column bitmask
		byte[] nullMask = new byte[(nullFlagCount + 7) / 8];

		// write fixed length column data
		int maxColumnSize = 0;
		// Fixed values go at cursor plus fixedOffset; each written value sets bit columnIndex % 8
		// of byte columnIndex / 8 of the mask, so column 9 sets bit 1 of byte 1.
		for (int i = 0; i < columnCount; i++) {
			Column column = columns[i];
			if (column.fixed) {
				int realIndex = com.valsalia.sql.Column.indexOfIdentity(cols, i);
				if (realIndex >= 0) {
					byte[] data = DataPage.toColumnBytes(column,
							values[realIndex], this, encoding);
					if (data != null) {

						// write fixed length values to right location in bb
						com.dorlafen.global.ByteArrayUtil.copy(data, 0, bb
								.ensureBuffer(cursor + column.fixedOffset
										+ data.length), cursor + column.fixedOffset,
								data.length);
						// mark not-null
						nullMask[column.columnIndex / 8] |= (1 << (column
								.columnIndex % 8));
					}
				} else if (last != null && !last.nulls[i]) {
					// keep the old value
					com.dorlafen.global.ByteArrayUtil.copy(last.data,
							last.starts[i],
							bb.ensureBuffer(cursor + column.fixedOffset
									+ last.lengths[i]), cursor + column.fixedOffset,
							last.lengths[i]);
					nullMask[column.columnIndex / 8] |= (1 << (column
							.columnIndex % 8));
				}

				// update the position of last fixed length column
				if (maxColumnSize < (column.fixedOffset + column.getLength())) {
					maxColumnSize = column.fixedOffset + column.getLength();
				}
			}
		}

		// skip passed fixed length column data
		cursor += maxColumnSize;
		// Variable data starts after the furthest end of any fixed column, even one left empty.
		bb.ensureBuffer(cursor);

		// only do variable length stuff if there are variable length columns
		if (variableColumnCount > 0) {
			// foo maps each variable slot to the column position and its index in cols, -1 when
			// not supplied; lastJ holds each slot's start offset and lastK its length.
			int[][] foo = new int[variableColumnCount][];
			// column position and value index of each variable length column
			for (int i = 0; i < columnCount; i++) {
				Column column = columns[i];
				if (!column.fixed) {
					foo[column.variableOffset] = new int[] { i,
							com.valsalia.sql.Column.indexOfIdentity(cols, i) };
				}
			}
			int[] lastJ = new int[variableColumnCount + 1];
			int[] lastK = new int[variableColumnCount];

			lastJ[0] = cursor;

			for (int i = 0; i < variableColumnCount; i++) {
				if (foo[i] == null)
					continue;
				int position = foo[i][0];
				Column column = columns[position];
				lastJ[column.variableOffset] = cursor;
				int index = foo[i][1];
				if (index >= 0) {
					byte[] data = DataPage.toColumnBytes(column,
							values[index], this, encoding);
					if (data != null) {
						if (column.isLob()) {
							data = encodeOleValue(cursor, data, column, store,
									encoding);
						}
						com.dorlafen.global.ByteArrayUtil.copy(data, 0, bb
								.ensureBuffer(cursor + data.length), cursor,
								data.length);
						lastK[column.variableOffset] = data.length;
						cursor += data.length;

						nullMask[column.columnIndex / 8] |= (1 << (column
								.columnIndex % 8));
					}
				} else if (last != null && !last.nulls[position]) {
					// keep the old value
					com.dorlafen.global.ByteArrayUtil.copy(
							last.data,
							last.starts[position],
							bb.ensureBuffer(cursor
									+ last.lengths[position]),
							cursor, last.lengths[position]);
					lastK[column.variableOffset] = last.lengths[position];

					cursor += last.lengths[position];

					nullMask[column.columnIndex / 8] |= (1 << (column
							.columnIndex % 8));
				}
			}
			// A slot with no column keeps start 0 and is set to the previous start plus the
			// previous length; with starts c, 0 and c + 5 and lastK[0] = 5, the middle becomes c +
			// 5.
			for (int i = 1; i < lastJ.length - 1; i++) {
				if (lastJ[i] < lastJ[i - 1])
					lastJ[i] = lastJ[i - 1] + lastK[i - 1];
			}
			lastJ[lastJ.length - 1] = cursor;

			// Offsets are written last to first, one byte each for Jet3 and two bytes otherwise,
			// then the variable column count.
			if (isJet3(formatVersion)) {
				// write out column offsets, one byte each
				for (int i = lastJ.length - 1; i >= 0; i--) {
					bb.ensureBuffer(cursor + 1)[cursor] = (byte) lastJ[i];
					cursor++;
				}

				// offsets beyond 0xFF need a jump table
				if ((cursor + 1 + nullMask.length) > 0x100) {
					// When the Jet3 image passes 256 bytes, partialSegments is the number of
					// 256-byte boundaries below the end offset; a 0xFF byte is added if the offset
					// table and mask would cross one more. For each boundary an offset passes, the
					// slot number is stored in a jump table below the count, first boundary
					// nearest.
					int partialSegments = lastJ[lastJ.length - 1] >> 8;
					if (partialSegments < (((lastJ[lastJ.length - 1]
							+ variableColumnCount + partialSegments
							+ 1
							+ nullMask.length) >> 8))) {
						bb.ensureBuffer(cursor + 1)[cursor] = (byte) 0xFF;
						cursor++;
					}
					int jumpPosition = cursor;
					bb.setSize(cursor);
					int segment = 0;
					for (int i = 0; i < lastJ.length; i++) {
						int offset = lastJ[i] - (segment * 256);
						while (offset > 255) {
							offset -= 256;
							// entry 0 sits just below the variable column count, as readField reads them
							bb.ensureBuffer(jumpPosition + partialSegments)[jumpPosition + partialSegments - 1 - segment] = (byte) i;
							segment++;
						}
					}
					cursor = jumpPosition + partialSegments;
				}
				bb.ensureBuffer(cursor + 1)[cursor] = (byte) variableColumnCount;
				cursor++;
			} else {
				for (int i = lastJ.length - 1; i >= 0; i--) {
					com.dorlafen.global.ByteUtils.writeInt(lastJ[i], bb.ensureBuffer(cursor
							+ 2), cursor, 2);
					cursor += 2;
				}
				com.dorlafen.global.ByteUtils.writeInt(variableColumnCount, bb
						.ensureBuffer(cursor + 2), cursor, 2);
				cursor += 2;
			}
		}
		// Cuts bb at cursor, dropping bytes ensureBuffer reserved beyond it, before appending the
		// mask.
		bb.setSize(cursor);
		bb.write(nullMask);

		return bb.toByteArray();
	}

	// Encodes a long value: small values are kept inline, others are stored
	// on one long value page or on a chain of them.
	private byte[] encodeOleValue(int cursor, byte[] data, Column column,
			com.valsalia.concurrent.AbstractStore store, String encoding) throws SQLException {
		// Returns a 12-byte header for values stored on pages, or header plus data for small
		// values.
		if (data == null)
			return null;

		// Values of up to 32 bytes that end before pageSize / 8 (512 for 4096-byte pages) stay
		// inline, with their length and 0x80 set in byte 3.
		if (data.length <= 32
				&& cursor + data.length < super.pageSize / 8)
		{
			byte[] ole = new byte[12 + data.length];
			com.dorlafen.global.ByteUtils.writeInt(data.length, ole, 0, 4);
			ole[3] |= 0x80;
			com.dorlafen.global.ByteArrayUtil.copy(data, 0, ole, 12, data.length);
			return ole;
		}

		int count;
		switch (column.getSqlType()) {
		case Types.LONGVARCHAR:
			// Later-format LONGVARCHAR data starting with a UTF-16 byte order mark is decoded and
			// re-encoded with encodeString first.
			if (isJet4OrLater(formatVersion) && hasUtf16Bom(data)) {
				data = encodeString(com.dorlafen.global.Equality.toStringValue(
						decodeValue(data, true), encoding));
			}
			break;
		default:
			break;
		}

		byte[] chunk = new byte[12];
		// Lengths of 2^30 bytes or more are rejected before any page is claimed.
		if (data.length >= 1073741824) {
			throw com.dorlafen.global.ErrorFactory.create(
					"OLE length can't beyond a maximum length of 1073741824.",
					139264);
		}
		com.dorlafen.global.ByteUtils.writeInt(data.length, chunk, 0, 4);

		// Data of up to 2036 (Jet3) or 4080 bytes goes into one row on a long value page: 0x40 in
		// byte 3, the row in byte 4 and the page in bytes 5-7.
		count = isJet3(formatVersion) ? 2032 : 4076;

		// check for single page data
		if (data.length <= count + 4)
		{
			// set type value to single page (0x40)
			chunk[3] |= 0x40;
			int pno = findOrAllocatePageFor(data.length, column, this,
					store);

			DataPage ole = getPage(pno, store);
			byte[] ref = ole.insertRow(data, false, pageFile, store);
			if ((ole.rowCount == 255) || (ole.freeSpace < 6)) {
				// update lobfreespacemap
				PageMap
						.updateMap(pno, false, column.lobFreeMap, pageFile,
								store);
			}

			// set row number
			chunk[4] = (byte) readPageOffset(ref);
			// set page number
			com.dorlafen.global.ByteUtils.writeInt(readPageNumber(ref), chunk, 5, 3);
		}
		else {

			// Larger data is split into chunks of 2032 (Jet3) or 4072 bytes; 10000 bytes need
			// three pages, the last carrying 10000 % 4072 = 1856 bytes.
			if (isJet4OrLater(formatVersion)) {
				count -= 4;
			}

			// find space for all the pages
			com.dorlafen.global.IntList page = new com.dorlafen.global.IntList();
			for (int to = 0; to < data.length; to += count) {
				// Each claimed page is dropped from lobFreeMap at once, so later searches in this
				// loop do not return it.
				int pno = findOrAllocatePageFor(count + 4, column, this,
						store);
				PageMap.updateMap(pno, false, column.lobFreeMap, pageFile,
						store);

				page.add(pno);
			}
			int to = 0;
			int wLength = count;
			byte[] buffer = new byte[wLength + 4];

			for (int i = 0; i < page.size(); i++) {
				int pno = page.get(i);
				int nextPage;

				// check if this is the last page
				if (i == page.size() - 1) {
					// On the last page the chunk is the remainder, or a full chunk when the length
					// divides evenly; the link stays 0.
					nextPage = 0;
					wLength = data.length % count;
					if (wLength == 0) {
						wLength = count;
					} else {
						buffer = new byte[wLength + 4];
					}
				} else {
					// need to provide next page pointer
					nextPage = page.get(i + 1);
				}

				DataPage ole = getPage(pno, store);

				// next page pointer followed by the page data
				com.dorlafen.global.ByteUtils.writeInt(nextPage, buffer, 1, 3);
				// Each row is the 3-byte next-page link at bytes 1-3 followed by the chunk; the
				// header then holds row 0 and the first page.
				com.dorlafen.global.ByteArrayUtil.copy(data, to, buffer, 4, wLength);
				ole.insertRow(buffer, false, pageFile, store);
				to += wLength;

			}
			// set row number
			chunk[4] = (byte) 0x00;
			// set page number
			com.dorlafen.global.ByteUtils.writeInt(page.get(0), chunk, 5, 3);
		}

		return chunk;
	}

	/**
	 * Runs the filter of the index at location to collect matches, and sets handle.enabled when a
	 * match involves a text column and bit 0x8 of extendType is clear; the result is wrapped with
	 * 81 for a descending first column, else 80.
	 */
	protected LazyDataColumn buildFieldValue(int location,
			ColumnCondition handle, RowCodec rd,
			String tableName, com.valsalia.concurrent.AbstractStore store, int extendType)
			throws SQLException {
		com.valsalia.collection.IntVector result = new com.valsalia.collection.IntVector(5);
		IndexDef index = relationships.indexes[location];
		if (rd instanceof RowKeyEncoder) {
			RowKeyEncoder data = (RowKeyEncoder) rd;
			ValueBuffer buffer = new ValueBuffer(data.columnNos.length);

			relationships.filters[location].filter(result, data, buffer,
					index, this, store);
			// For key encoders only the last listed column is checked, and tableId 1093 skips the
			// check.
			if (result.size() > 0 && data.tableId != 1093) {
				switch (columns[index.columnNumbers[data.columnNos[data.columnNos.length - 1]]]
						.getSqlType()) {
				case Types.LONGVARCHAR:
				case Types.VARCHAR:
					if ((extendType & 0x8) == 0) {
						handle.enabled = true;
					}
					break;
				default:
					break;
				}
			}
		} else {
			ValueRowCodec data = (ValueRowCodec) rd;

			// Indexes with a clear flag bit in any slot get the row adapted by IndexPage.adaptRow
			// before filtering; every listed column is checked unless the first operator is 1093.
			if (index.hasNullColumns) {
				data = IndexPage.adaptRow(this, index, data);
			}
			RowBuffer buffer = new RowBuffer(index.columnNumbers.length);
			relationships.filters[location].filter(result, data, buffer,
					index, this, store);

			if (result.size() > 0 && data.operators[0] != 1093) {
				for (int z = 0; z < data.columnNos.length; z++) {
					switch (columns[index.columnNumbers[data.columnNos[z]]]
							.getSqlType()) {
					case Types.LONGVARCHAR:
					case Types.VARCHAR:
						if ((extendType & 0x8) == 0) {
							handle.enabled = true;
						}
						break;
					default:
						break;
					}
				}
			}
		}

		return new LazyDataColumn(tableName, result,
				index.descending[0] ? 81 : 80);
	}

	/**
	 * Parses the definition, then, when a catalog entry is given, sets readOnly and applies the
	 * entry's properties.
	 */
	protected void openTable(AccessDatabase data, CatalogEntry me,
			com.valsalia.concurrent.AbstractStore store, String encoding) throws SQLException {
		parseTableDefinition(data, store);
		if (me != null) {
			// readOnly holds for objectType 1 when neither bit of 0x80000002 is set in flags.
			readOnly = (me.objectType == 1)
					&& ((me.flags & 0x80000002) == 0);
			data.applyProperties(this, me.properties, encoding);
		}
		dirty = false;
	}
}
