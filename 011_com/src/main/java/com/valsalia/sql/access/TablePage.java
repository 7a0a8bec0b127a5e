/*
 * Parses and rewrites the definition page of an Access-style table and runs row-level reads,
 * inserts, updates and deletes on the table's data pages. init, called through open, follows the
 * definition's continuation pages and reads the header, index headers, column descriptors and
 * names, index entries and long-value maps into columns, indexes and the usage maps.
 * writeDefinition serializes the same layout into a fresh image, allocating new usage-map rows and
 * index root pages, and stores it with writeChained. A row reference is a long holding the page
 * number above the low byte and the slot in it. skipRows, seekRef and collectRefs walk data pages
 * in ownedPageChain order, while writeRecord, updateRecord, readRowBytes and deleteRecord change
 * pages, keep indexes in step and write rowCount back into pageBytes. Nearly every offset and size
 * branches on isZero or isNonZero(databaseVersion).
 */
package com.valsalia.sql.access;

import com.dorlafen.concurrent.ChunkReader;
import com.dorlafen.concurrent.RegionLockHandle;
import com.dorlafen.concurrent.StoreConfig;
import com.dorlafen.global.ArrayCopier;
import com.dorlafen.global.BinaryWriter;
import com.dorlafen.global.ErrorUtil;
import com.dorlafen.global.IntIntMap;
import com.dorlafen.global.IntList;
import com.dorlafen.global.IntObjectMap;
import com.dorlafen.global.LongList;
import com.dorlafen.global.NumberCodec;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectMap;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.sql.AbstractColumn;
import com.valsalia.sql.ColumnFinder;
import com.valsalia.sql.ColumnSet;
import com.valsalia.sql.RowRefList;

import java.sql.SQLException;

class TablePage extends AccessPage {

	/**
	 * Set by init; supplies page size, page allocation and page I/O to every instance method, so
	 * init must run before any of them.
	 */
	protected AccessDatabase database;
	boolean fixedWidth;
	/**
	 * Set only for versions 1, 2, 3 and 5, from the sign-extended short at bytes 2-3 plus 8;
	 * version 0 leaves it at 0.
	 */
	int dataOffset;
	/**
	 * Continuation page numbers in the order init followed them; writeChained reuses them when it
	 * rewrites this definition.
	 */
	IntList usedPages;
	/**
	 * The int at byte 8 of the definition; readIndexFlag treats it as the offset just past the
	 * long-value tail.
	 */
	int recordCount;
	/**
	 * Read from byte 12 (isZero) or 16 (isNonZero); incrementRowCount and decrementRowCount write
	 * it back to the same offset.
	 */
	private int rowCount;
	/**
	 * Once true, countRows(…, true) stops walking the pages and returns the cached count.
	 */
	private boolean rowCountKnown = false;
	/**
	 * The last auto number handed out, stored at byte 16 (isZero) or 20 (isNonZero) of the
	 * definition.
	 */
	int autoNumber;
	/**
	 * The last column in column-number order that is auto-increment with SQL type 4, or null when
	 * none is.
	 */
	ColumnDef autoNumberColumn;
	ColumnDef[] indexedColumns = null;
	int tableType;
	/**
	 * init requires columnCount to be at least fixedColumnCount and columnTotal.
	 */
	int columnCount;
	int fixedColumnCount;
	int columnTotal;
	ColumnDef[] columns = null;
	IndexManager indexes;
	/**
	 * Number of entries in the second index list; init requires it to be at least indexCount.
	 */
	int varColumnCount;
	/**
	 * For each entry of the second index list, the position in the Index array it refers to,
	 * checked by init to lie in [0, indexCount).
	 */
	int[] varColumnOrder;
	int indexCount;
	/**
	 * Usage map whose findNextPage and findPrevPage give the order of the table's data pages;
	 * every row scan follows it.
	 */
	UsageMappedPage ownedPageChain;
	/**
	 * Map of data pages with room for rows; allocateLinkPage searches it and writeRecord and
	 * readRowBytes update it.
	 */
	LargeMapPage linkPage;
	/**
	 * Sum of the lengths of all fixed-length columns, computed by init.
	 */
	int indexDataSize;

	/**
	 * Size/value pairs for the isZero header packed by AccessDatabaseFile.packFields; buildHeader
	 * overwrites entries 9 to 13 in place, so each call's values replace the previous call's.
	 */
	private static int[][] fixedOffsetsAccess = {{1, 2}, {1, 1}, {1, 86}, {1, 67}, {4, 0}, {4, 43}, {4, 0}, {4, 0},
			{1, 78}, {2, 0}, {2, 0}, {2, 0}, {4, 0}, {4, 0}, {4, 0}, {4, 0}};
	protected static final int FORMAT_MARK = 0x0659;
	/**
	 * The isNonZero counterpart; buildHeader overwrites entries 11 to 15.
	 */
	private static int[][] offsetsJet = {{1, 2}, {1, 1}, {2, 4025}, {4, 0}, {4, 63}, {4, FORMAT_MARK}, {4, 0}, {4, 0},
			{4, 1}, {12, 0}, {1, 78}, {2, 0}, {2, 0}, {2, 0}, {4, 0}, {4, 0}, {4, 0}, {4, 0}};
	/**
	 * Columns in ordinal order, rebuilt by init; findColumnByName also uses it as the lock for
	 * building nameLookup.
	 */
	private volatile ColumnSet columnIndexMap;
	private volatile String lowerNameCache;
	/**
	 * Localized column name to ColumnDef for the charset in lowerNameCache; both are reset to null
	 * by init.
	 */
	private volatile ObjectMap nameLookup;

	protected static final int BEFORE_FIRST_REF = 0;
	/**
	 * Equals LAST_PAGE << 8 (0x7FFFFF << 8 = 2147483392), so pageOf returns LAST_PAGE and slotOf
	 * returns 0 for it.
	 */
	protected static final int AFTER_LAST_REF = 2147483392;
	protected static final int FIRST_PAGE = 0;
	protected static final int LAST_PAGE = 8388607;
	/**
	 * Byte offset of the int that setRecordOffsets writes.
	 */
	private static int offsetPos = 8;
	/**
	 * Byte offset of the short setRecordOffsets writes for 4096-byte buffers.
	 */
	private static int lengthPos = 2;

	protected boolean dirty = false;
	protected Object[] insertValues = null;
	protected Object[] updateValues = null;
	protected Object[] oldValues = null;
	protected Object[] keyValues = null;
	/**
	 * Set by init only in the isNonZero layout, when some column reports SQL type 1118.
	 */
	protected boolean hasOleColumn = false;
	protected ColumnDef[] indexedColumnList;
	// referential rules the table's rows are checked against, loaded once per definition
	protected boolean foreignKeysLoaded = false;
	protected Object[] immediateKeys;
	protected Object[] cascadeUpdateKeys;
	protected Object[] cascadeDeleteKeys;
	protected Object[] importedKeys;
	// columns whose value is an expression over the row
	protected ColumnDef[] computedColumns;
	protected boolean cached = true;

	/**
	 * Offset where the index headers begin, as init's header walk shows. isZero: 8 + three ints
	 * (12) + tableType (1) + three shorts (6) + two ints (8) + two map references (8) = 43.
	 * isNonZero adds 4 + 16 bytes, giving 63.
	 */
	protected static int columnCountFieldSize(TablePage Unable) {
		return isZero(Unable.databaseVersion) ? 43 : 63;
	}

	/**
	 * Size of the index header block: 8 bytes per index, or 12 in the isNonZero layout, as init
	 * steps over them.
	 */
	protected static int fixedBytes(TablePage Unable) {
		return Unable.indexCount * (isZero(Unable.databaseVersion) ? 8 : 12);
	}

	/**
	 * Skips the header and index headers, then iColumn descriptors of 18 or 25 bytes. It reads the
	 * byte right after the type byte, or after the type byte and 4-byte mark in the isNonZero
	 * layout, where writeDefinition starts the column number short.
	 */
	protected static int readColumnOffset(TablePage Unable, int iColumn) {
		int start = columnCountFieldSize(Unable) + fixedBytes(Unable)
			+ iColumn * (isZero(Unable.databaseVersion) ? (1 + 1 + 16) : (1 + 4 + 16 + 4));
		return NumberCodec.unsignedByte(Unable.pageBytes[start
			+ (isZero(Unable.databaseVersion) ? 1 : 5)]);
	}

	/**
	 * Total size of the column descriptor block, 18 or 25 bytes per column.
	 */
	protected static int nullFieldBytes(TablePage Unable) {
		return Unable.columnTotal * (isZero(Unable.databaseVersion) ? 18 : 25);
	}

	/**
	 * Walks columnTotal length-prefixed names from offset and returns the bytes covered. For
	 * example, in the isZero layout names of 3 and 5 bytes give 1+3+1+5 = 10; the isNonZero layout
	 * uses 2-byte prefixes.
	 */
	protected static int varLengthSpan(TablePage Unable, int offset) {
		int pos = offset;
		for (int i = 0; i < Unable.columnTotal; ++i) {
			int len;
			if (isZero(Unable.databaseVersion))
				len = NumberCodec.unsignedByte(Unable.pageBytes[pos++]);
			else {
				len = NumberCodec.readInt(Unable.pageBytes, pos, 2);
				pos += 2;
			}
			pos += len;
		}
		return pos - offset;
	}

	/**
	 * Size of the index entry block, 39 or 52 bytes per index, as writeDefinition writes it.
	 */
	protected static int columnMetaBytes(TablePage Unable) {
		return Unable.indexCount * (isZero(Unable.databaseVersion) ? 39 : 52);
	}

	/**
	 * Size of the second index list, 20 or 28 bytes per entry.
	 */
	protected static int varMetaBytes(TablePage Unable) {
		return Unable.varColumnCount * (isZero(Unable.databaseVersion) ? 20 : 28);
	}

	/**
	 * Like varLengthSpan, but over the varColumnCount index names.
	 */
	protected static int varDataSpan(TablePage Unable, int offset) {
		int pos = offset;
		for (int i = 0; i < Unable.varColumnCount; ++i) {
			int len;
			if (isZero(Unable.databaseVersion))
				len = NumberCodec.unsignedByte(Unable.pageBytes[pos++]);
			else {
				len = NumberCodec.readInt(Unable.pageBytes, pos, 2);
				pos += 2;
			}
			pos += len;
		}
		return pos - offset;
	}

	/**
	 * Size of the long-value tail: each long-value column takes a 2-byte column number and two
	 * 4-byte references (10 bytes), plus the 2-byte 0xffff terminator. Two such columns give 22.
	 */
	protected static int indexFlagCount(TablePage Unable) {
		int count = 0;
		for (int i = 0; i < Unable.columns.length; ++i) {
			if (Unable.columns[i].isLongValue())
				++count;
		}
		return count * 10 + 2;
	}

	protected static int readIndexFlag(TablePage Unable, int iColumn) {
		// The tail is taken to end at recordCount, so entry iColumn starts indexFlagCount bytes
		// back plus 10 per entry.
		int offset = Unable.recordCount - indexFlagCount(Unable) + iColumn * 10;
		return NumberCodec.readInt(Unable.pageBytes, offset, 2);
	}

	/**
	 * Adds to list, once each, the name of every index whose columns include position iColumn;
	 * names already in list are skipped before the column search.
	 */
	protected static void markIndexedPages(ObjectArrayList list, TablePage Unable, int iColumn, String charset) {
		if (Unable.indexes != null) {
			for (int i = 0; i < Unable.indexes.indexes.length; ++i) {
				Index index = Unable.indexes.indexes[i];
				String name = index.getName(charset);
				if (list.indexOf(name) < 0) {
					for (int j = 0; j < index.columnPositions.length; ++j) {
						if (iColumn == index.columnPositions[j]) {
							list.add(name);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the owning database's codePage; database is set only by init.
	 */
	protected int getIndexCountA() {
		return database.codePage;
	}

	protected int getIndexCountB() {
		return database.sortOrder;
	}

	protected int getFirstPage() {
		return database.versionFlag;
	}

	protected int getOwnerPage() {
		return database.passwordOffset;
	}

	/**
	 * With update false this returns the stored rowCount as is. With update true the first call
	 * sums getLiveRowCount over every page of ownedPageChain under the lock on this, with a second
	 * check inside so only one thread walks. Later calls return the cached count, which
	 * incrementRowCount and decrementRowCount keep current.
	 */
	protected int countRows(ChunkReader rand, boolean update) throws SQLException {

		if (update) {
			if (!rowCountKnown) {
				synchronized (this) {
					if (!rowCountKnown) {
						int p = 0;
						int amount = 0;
						while ((p = ownedPageChain.findNextPage(p, database, rand)) != LAST_PAGE) {
							amount += getPage(p, rand).getLiveRowCount();
						}
						rowCount = amount;
						rowCountKnown = true;
					}
				}
			}
		}
		return rowCount;
	}

	/**
	 * Linear search mapping a stored column number to its position in columns; an unknown number
	 * throws the invalid-definition error.
	 */
	protected int findColumnIndex(int id) throws SQLException {
		for (int i = 0; i < columns.length; ++i) {
			if (columns[i].getColumnNumber() == id)
				return i;
		}
		throw ErrorUtil.create(
			"An invalid Access table definition page "
				+ pageNumber,
			139264);
	}

	protected TablePage(AccessPage source, int pageNumber, byte[] bytes) throws SQLException {
		super(source, pageNumber, bytes);
	}

	/**
	 * Parses pageBytes into the table's structure; each block must be read in this order because
	 * pos only moves forward and block sizes depend on counts read earlier.
	 */
	protected void init(AccessDatabase owner, ChunkReader rand) throws SQLException {
		database = owner;
		// A definition page must have page type 2; anything else is rejected before any field is
		// read.
		if (getPageType() != 2)
			throw ErrorUtil.create(
				"An invalid Access table definition page "
					+ pageNumber,
				139264);

		switch (databaseVersion) {
			case 0 :
				// The isZero layout carries the two bytes 'V' 'C' at offsets 2-3 instead of a
				// short.
				if (pageBytes[2] != 'V' || pageBytes[3] != 'C') {
					throw ErrorUtil.create(
						"An invalid Access table definition page at "
							+ pageNumber,
						139264);
				}
				break;
			case 1 :
			case 2 :
			case 3 :
			case 5 :
				dataOffset = (short) NumberCodec.readInt(pageBytes, 2, 2) + 8;
				break;
			default :
				break;
		}

		// the definition may continue on further pages, which are appended here
		int next = NumberCodec.readInt(pageBytes, 4, 4);
		usedPages = new IntList(5);
		while (next != 0) {
			// A page number seen twice would make the chain loop forever, so a repeat throws.
			if (usedPages.contains(next)) {
				throw ErrorUtil.create(
					"An invalid Access table definition page "
						+ next,
					139264);
			}

			usedPages.add(next);

			byte[] add = new byte[pageSize];
			database.readPage(next, add, rand);
			// Every continuation page must also start with type 2.
			if (add[0] != 2) {
				throw ErrorUtil.create(
					"Failed to find table definition page " + next,
					139264);
			}

			next = NumberCodec.readInt(add, 4, 4);
			// Grows pageBytes by pageSize - 8 and appends the continuation page without its 8-byte
			// header, so later reads run past page boundaries as one buffer. With pageSize 4096,
			// one continuation gives 8184 bytes.
			pageBytes = ArrayCopier.copyResized(pageBytes, 0, pageBytes.length, pageBytes.length + pageSize - 8);
			ArrayCopier.copy(add, 8, pageBytes, pageBytes.length - pageSize + 8, pageSize - 8);
		}

		int pos = 8;

		recordCount = NumberCodec.readInt(pageBytes, pos, 4);
		pos += 4;

		// The isNonZero layout has a 4-byte field here (writeDefinition puts FORMAT_MARK in it),
		// which shifts rowCount to 16 and autoNumber to 20.
		if (isNonZero(databaseVersion))
			pos += 4;
		rowCount = NumberCodec.readInt(pageBytes, pos, 4);
		pos += 4;
		autoNumber = NumberCodec.readInt(pageBytes, pos, 4);
		pos += 4;

		// Skips the 16 bytes writeDefinition fills with the ints 1, 0, 0, 0.
		if (isNonZero(databaseVersion))
			pos += 16;

		// Only table types 78 and 83 are accepted; any other byte throws.
		switch (tableType = pageBytes[pos]) {
			case 78 :
			case 83 :
				++pos;
				break;
			default :
				throw ErrorUtil.create(
					"An unknown Access database page "
						+ pageNumber,
					139264);
		}

		columnCount = NumberCodec.readInt(pageBytes, pos, 2);
		pos += 2;
		fixedColumnCount = NumberCodec.readInt(pageBytes, pos, 2);
		pos += 2;
		columnTotal = NumberCodec.readInt(pageBytes, pos, 2);
		pos += 2;
		varColumnCount = NumberCodec.readInt(pageBytes, pos, 4);
		pos += 4;
		indexCount = NumberCodec.readInt(pageBytes, pos, 4);
		pos += 4;

		// Rejects counts that cannot describe a table: fewer columns than fixed or listed columns,
		// fewer index-list entries than indexes, no columns, or a negative index count.
		if (columnCount < fixedColumnCount
			|| columnCount < columnTotal
			|| varColumnCount < indexCount || columnTotal < 1 || indexCount < 0) {
			throw ErrorUtil.create(
				"An invalid Access table definition page "
					+ pageNumber,
				139264);
		}

		// Each map is given by a 4-byte reference (slot byte then 3-byte page) that
		// UsageMappedPage and LargeMapPage resolve.
		ownedPageChain = new UsageMappedPage(pageBytes, pos, database, rand);
		pos += 4;
		linkPage = new LargeMapPage(pageBytes, pos, database, rand);
		pos += 4;

		Index[] indices = new Index[indexCount];
		// Each index header is 8 bytes, or 12 in the isNonZero layout, as fixedBytes counts.
		for (int i = 0; i < indexCount; ++i) {
			indices[i] = new Index(this);
			// Remembers where this index's row count lies in pageBytes.
			indices[i].countOffset = pos;
			indices[i].rowCount = NumberCodec.readInt(pageBytes, pos, 4);
			pos += 4;
			indices[i].entryCount = NumberCodec.readInt(pageBytes, pos, 4);
			// Negative counts mark a damaged definition.
			if (indices[i].rowCount < 0 || indices[i].entryCount < 0) {
				throw ErrorUtil.create(
					"An invalid Access table definition page "
						+ pageNumber,
					139264);
			}

			pos += 4;
			if (isNonZero(databaseVersion))
				pos += 4;
		}

		// Descriptors are fixed-size records, 18 bytes or 25 in the isNonZero layout;
		// AccessColumn.readColumnDef decodes each at pos.
		columns = new ColumnDef[columnTotal];
		for (int i = 0; i < columnTotal; ++i) {
			columns[i] = new ColumnDef();
			AccessColumn.readColumnDef(databaseVersion, columns[i], pageBytes, pos);
			if (isZero(databaseVersion))
				pos += 18;
			else {
				pos += 25;
				if (!hasOleColumn)
					hasOleColumn = columns[i].getSqlType() == 1118;
			}
		}

		// Names follow the descriptors in the same order: the isZero layout keeps the raw bytes
		// after a one-byte length, the isNonZero layout decodes text after a two-byte length.
		for (int i = 0; i < columnTotal; ++i) {
			int len;
			if (isZero(databaseVersion))
				len = NumberCodec.unsignedByte(pageBytes[pos++]);
			else {
				len = NumberCodec.readInt(pageBytes, pos, 2);
				pos += 2;
			}
			if (isZero(databaseVersion))
				columns[i].setName(ArrayCopier.copyOfRange(pageBytes, pos, len));
			else
				columns[i].setName(decodeString(pageBytes, pos, len, false));
			pos += len;
		}

		// Reorders columns by column number, so later lookups and fixed offsets follow that order;
		// columnIndex is reused below for the ordinal sort.
		int[] columnIndex = new int[columnTotal];
		for (int i = 0; i < columnTotal; ++i)
			columnIndex[i] = columns[i].getColumnNumber();
		ArrayCopier.sortBy(columnIndex, columns, 0, columnTotal);

		autoNumberColumn = null;
		for (int i = 0; i < columnTotal; ++i) {
			ColumnDef column = columns[i];
			if (column.isAutoIncrement() && (column.getSqlType() == 4)) {
				autoNumberColumn = column;
			}
		}

		// Fixed-length columns with a stored offset of 0 are laid out one after another in
		// column-number order. For example, lengths 4 and 8 both stored as 0 get offsets 0 and 4.
		// fixedIndex numbers all fixed columns from 0.
		int varOffset = 0;
		indexDataSize = 0;
		for (int i = 0, idx = 0; i < columnTotal; ++i) {
			if (columns[i].fixedLength) {
				if (columns[i].fixedOffset == 0) {
					columns[i].fixedOffset = varOffset;
					varOffset += columns[i].getLength();
				}
				indexDataSize += columns[i].getLength();
				columns[i].fixedIndex = idx++;
			}
		}

		// Each index entry has ten 3-byte column slots (2-byte column number, 1 flag byte); 0xffff
		// ends the list early, but pos always advances the full 30 bytes.
		for (int i = 0; i < indexCount; ++i) {
			if (isNonZero(databaseVersion))
				pos += 4;

			IntList columnList = new IntList();
			boolean[] nflags = new boolean[10];
			for (int j = 0; j < 10; ++j) {
				int colInd = NumberCodec.readInt(pageBytes, pos + j * 3, 2);
				if (colInd == 0xffff)
					break;

				columnList.add(findColumnIndex(colInd));

				// A flag byte with bit 0 clear marks that key column descending.
				if ((NumberCodec.unsignedByte(pageBytes[pos + j * 3 + 2]) & 0x01) == 0) {
					indices[i].hasDescending = true;
					nflags[j] = true;
				}
			}
			pos += 10 * 3;

			indices[i].columnPositions = columnList.toArray();

			indices[i].descending = new boolean[indices[i].columnPositions.length];
			indices[i].columnSizes = new int[indices[i].columnPositions.length];
			indices[i].keySize = 0;
			// keySize is the sum of the key columns' storage sizes.
			for (int j = 0; j < indices[i].columnPositions.length; ++j) {
				indices[i].descending[j] = nflags[j];
				indices[i].columnSizes[j] = columns[indices[i].columnPositions[j]].getStorageSize();
				indices[i].keySize += indices[i].columnSizes[j];
			}

			// On a single-column index, type 2 marks the column unique and type 4 marks it primary
			// key.
			if (indices[i].columnPositions.length == 1) {
				switch (indices[i].getIndexType()) {
					case 2 :
						columns[indices[i].columnPositions[0]].setUnique(true);
						break;

					case 4 :
						columns[indices[i].columnPositions[0]].setPrimaryKey(true);
						break;

					default :
						break;
				}
			}

			indices[i].usageMap = new UsageMappedPage(pageBytes, pos, database, rand);
			pos += 4;
			indices[i].firstIndexPage = NumberCodec.readInt(pageBytes, pos, 4);
			pos += 4;

			// The isNonZero entry has 4 bytes before the flags byte and 5 after, bringing it to 52
			// bytes against 39 for isZero.
			if (isZero(databaseVersion)) {
				indices[i].flags = pageBytes[pos++];
			} else {
				pos += 4;
				indices[i].flags = pageBytes[pos++];
				pos += 5;
			}
		}

		// var maps an entry of the second list to the index it names; only recorded entries later
		// set types and names.
		IntIntMap var = new IntIntMap(varColumnCount);
		varColumnOrder = new int[varColumnCount];
		for (int i = 0; i < varColumnCount; ++i) {

			if (isNonZero(databaseVersion))
				pos += 4;
			pos += 4;

			int list = NumberCodec.readInt(pageBytes, pos, 4);
			// The entry's index number must fall inside the Index array read above.
			if (list < 0 || list >= indexCount) {
				throw ErrorUtil.create(
					"An invalid Access table definition page "
						+ pageNumber,
					139264);
			}
			varColumnOrder[i] = list;
			pos += 4;
			indices[list].relationType = pageBytes[pos];
			boolean first = (indices[list].relationType != 0);
			++pos;

			// An entry with relationType 0 is always recorded; a non-zero one only when no earlier
			// recorded entry names the same index.
			boolean used = (!first || var.indexOfValue(list) < 0);
			if (used)
				var.put(i, list);

			// Relation fields are written into the index for every entry, so a later entry naming
			// the same index replaces an earlier one's values.
			indices[list].relatedIndex = NumberCodec.readInt(pageBytes, pos, 4);
			pos += 4;
			indices[list].relatedTablePage = NumberCodec.readInt(pageBytes, pos, 4);
			pos += 4;
			indices[list].cascadeFlags = (short) NumberCodec.readInt(pageBytes, pos, 2);
			pos += 2;
			indices[list].typeFlags = pageBytes[pos];

			// For recorded entries, bit 0 of the type byte gives type 4, otherwise bit 0 of the
			// index flags gives type 2, otherwise type 1.
			if (used) {
				if ((pageBytes[pos] & 1) != 0)
					indices[list].setIndexType(4);
				else if ((indices[list].flags & 1) != 0)
					indices[list].setIndexType(2);
				else
					indices[list].setIndexType(1);
			}
			++pos;

			if (isNonZero(databaseVersion))
				pos += 4;
		}


		for (int i = 0; i < varColumnCount; ++i) {
			int len;
			if (isZero(databaseVersion))
				len = NumberCodec.unsignedByte(pageBytes[pos++]);
			else {
				len = NumberCodec.readInt(pageBytes, pos, 2);
				pos += 2;
			}
			// Names of unrecorded entries are read past but not kept.
			int indexNumber = var.get(i);
			if (indexNumber >= 0) {
				if (isZero(databaseVersion))
					indices[indexNumber].setName(ArrayCopier.copyOfRange(pageBytes, pos, len));
				else
					indices[indexNumber].setName(decodeString(pageBytes, pos, len, false));
			}
			pos += len;
		}

		// With no indexes, indexes stays null, and every caller checks for null before using it.
		if (indices.length != 0)
			indexes = new IndexManager(indices, this, rand);


		// The long-value tail lists column number plus usage and free maps until a 0xffff column
		// number; naming a column that is not a long value throws.
		while ((NumberCodec.readInt(pageBytes, pos, 2)) != 0xffff) {
			pos += 2;

			int col = findColumnIndex(NumberCodec.readInt(pageBytes, pos - 2, 2));
			if (!columns[col].isLongValue()) {
				throw ErrorUtil.create(
					"An invalid Access table definition page "
						+ pageNumber,
					139264);
			}

			columns[col].longValueUsageMap = new UsageMappedPage(pageBytes, pos, database, rand);

			pos += 4;
			columns[col].longValueFreeMap = new LargeMapPage(pageBytes, pos, database, rand);
			pos += 4;
		}


		// Second ordering by ordinal: setPosition numbers columns from 0 in ordinal order and
		// columnIndexMap is filled in that order. For example, ordinals 2, 0, 1 on columns A, B, C
		// give B position 0, C 1 and A 2.
		Integer[] indexCache = new Integer[columnTotal];

		for (int i = 0; i < columnTotal; ++i) {
			columnIndex[i] = columns[i].ordinal;
			indexCache[i] = new Integer(i);
		}
		ArrayCopier.sortBy(columnIndex, indexCache, 0, columnTotal);

		columnIndexMap = new ColumnSet();
		// Clearing the charset and lookup forces findColumnByName to rebuild localized names
		// against the new columns.
		lowerNameCache = null;
		nameLookup = null;
		columnIndexMap.setCapacity(columnTotal);
		for (int i = 0; i < columnTotal; ++i) {
			columns[indexCache[i].intValue()].setPosition(i);
			columnIndexMap.add(columns[indexCache[i].intValue()], null);
		}
	}


	/**
	 * Builds a new definition image in the layout init reads, allocating new usage-map rows and
	 * index root pages on data pages of db. It stores the image with writeChained, then passes the
	 * file positions of relatedTablePage fields to table and flushes it.
	 */
	protected void writeDefinition(
		int defOrder, AccessDatabase db, ChunkReader f, StoreConfig opt, IndexUpdater table,
		boolean keepAutoNumber) throws SQLException {
		BinaryWriter page = new BinaryWriter(db.pageSize);
		// Keeps the current page type byte; the next byte is always 1.
		page.writeByte(pageBytes[0]);
		page.writeByte((byte) 1);

		switch (db.databaseVersion) {
			case 0 :
				page.writeByte((byte) 'V');
				page.writeByte((byte) 'C');
				break;
			case 1 :
			case 2 :
			case 3 :
			case 5 :
				page.writeShort(4025);
				break;
			default :
				break;
		}

		// Next-page pointer, which writeChained fills.
		page.writeInt(0);

		// The value at offset 8 equals columnCountFieldSize; writeChained later overwrites offset
		// 8 with the image length minus 8.
		switch (db.databaseVersion) {
			case 0 :
				page.writeInt(0x2b);
				break;
			case 1 :
			case 2 :
			case 3 :
			case 5 :
				page.writeInt(0x3f);
				break;
			default :
				break;
		}

		if (isNonZero(db.databaseVersion))
			page.writeInt(FORMAT_MARK);

		page.writeInt(0);
		// When keepAutoNumber is true the stored counter is written as 0, otherwise the current
		// autoNumber.
		page.writeInt(keepAutoNumber ? 0 : autoNumber);

		if (isNonZero(db.databaseVersion)) {
			page.writeInt(1);
			page.writeInt(0);
			page.writeInt(0);
			page.writeInt(0);
		}

		page.writeByte((byte) tableType);
		page.writeShort(columnCount);
		page.writeShort(fixedColumnCount);
		page.writeShort(columnTotal);
		page.writeInt(varColumnCount);
		page.writeInt(indexCount);
		// Placeholder for the ownedPageChain reference, overwritten once its row exists.
		page.writeInt(0);

		// An empty in-line usage map row, 133 bytes (isZero) or 69, the same sizes buildBlankPage
		// and buildIndexRoot use.
		byte[] buffer = new byte[isZero(db.databaseVersion) ? 0x85 : 0x45];

		// With no current page and no table, findDataPage skips every search and allocates a new
		// data page.
		DataPage mapPage = findDataPage(buffer.length, null, null, db, f);
		long offset = mapPage.insertRow(buffer, false, db, f);

		// The packed offset is page << 8 | slot; the stored form is the slot byte followed by a
		// 3-byte page.
		byte[] pg2l = new byte[4];
		NumberCodec.writeInt(slotOf(offset), pg2l, 0, 1);
		NumberCodec.writeInt(pageOf(offset), pg2l, 1, 3);
		// Overwrites the zero int written just before. In the isZero layout the header reaches 21
		// after tableType, plus 6 for the three shorts and 8 for the two ints, giving 35 = 0x23.
		// The isNonZero layout gives 0x37. init reads this slot into ownedPageChain. Each
		// reference is one slot byte followed by a three-byte page.
		ArrayCopier.copyInto(
			pg2l,
			page.getBuffer(),
			isZero(db.databaseVersion) ? 0x23 : 0x37);
		page.writeInt(0);

		// Reuses mapPage when it still has room, so both map rows usually share one page.
		DataPage baseUsage = findDataPage(buffer.length, mapPage, null, db, f);
		offset = baseUsage.insertRow(buffer, false, db, f);

		NumberCodec.writeInt(slotOf(offset), pg2l, 0, 1);
		NumberCodec.writeInt(pageOf(offset), pg2l, 1, 3);
		// 0x27 and 0x3b are 4 bytes past the first reference, the slot init reads into linkPage.
		ArrayCopier.copyInto(
			pg2l,
			page.getBuffer(),
			isZero(db.databaseVersion) ? 0x27 : 0x3b);

		// Index headers start zeroed: row count, entry count and, in the isNonZero layout, a third
		// int.
		if (indexCount != 0) {
			for (int i = 0; i < indexCount; ++i) {
				page.writeInt(0);
				page.writeInt(0);
				if (isNonZero(db.databaseVersion))
					page.writeInt(0);
			}
		}

		// Each descriptor is 18 bytes (1+2+2+2+2+1+1+2+1+2+2), or 25 in the isNonZero layout.
		// These are the sizes init steps over and readColumnOffset and nullFieldBytes assume.
		for (int i = 0; i < columnTotal; ++i) {
			ColumnDef def = columns[i];
			page.writeByte(def.accessType);
			if (isNonZero(db.databaseVersion))
				page.writeInt(FORMAT_MARK);
			page.writeShort(def.getColumnNumber());
			page.writeShort(def.varIndex);
			page.writeShort(def.ordinal);
			if (isZero(db.databaseVersion)) {
				page.writeShort(0);
				// Types 2 and 3 store precision and scale here; other types get the fixed bytes 4
				// and 8.
				page.writeByte(
					(byte) (def.getSqlType() == 2
						|| def.getSqlType() == 3
						? def.getPrecision()
						: 4));
				page.writeByte(
					(byte) (def.getSqlType() == 2
						|| def.getSqlType() == 3
						? def.getScale()
						: 8));
				page.writeShort(0xa803);
			} else {
				page.writeByte(
					(byte) (def.getSqlType() == 2
						|| def.getSqlType() == 3
						? def.getPrecision()
						: 4));
				page.writeByte(
					(byte) (def.getSqlType() == 2
						|| def.getSqlType() == 3
						? def.getScale()
						: 8));
				page.writeShort(0);
			}
			page.writeByte(def.flags);
			if (isNonZero(db.databaseVersion)) {
				// Bit 0 records compressedUnicode and bit 0x20 appendOnly.
				int flags1 = 0;
				if (def.compressedUnicode)
					flags1 |= 1;
				if (def.appendOnly)
					flags1 |= 0x20;
				page.writeByte((byte) flags1);

				page.writeInt(0);
			}
			page.writeShort(def.fixedOffset);
			page.writeShort(def.getLength());
		}

		// Column names follow in column order, with a one-byte length and charset bytes (isZero)
		// or a two-byte length and encodeString bytes.
		for (int i = 0; i < columnTotal; ++i) {
			byte[] str;

			String name = columns[i].getName();
			if (isZero(db.databaseVersion)) {
				str = ValueConverter.toBytes(name, opt.charset);
				page.writeByte((byte) str.length);
			} else {
				str = AccessPage.encodeString(name);
				page.writeShort((short) str.length);
			}
			page.write(str);
		}


		DataPage indexPage = null;
		// Each entry is 39 bytes, or 52 in the isNonZero layout (4 + 30 + 4 + 4 + 4 + 1 + 1 + 4),
		// as columnMetaBytes counts and init reads. Unused slots of the ten column slots hold
		// 0xffff, which ends init's loop.
		for (int i = 0; i < indexCount; ++i) {
			int j = 0;

			if (isNonZero(db.databaseVersion))
				page.writeInt(0x783);

			// Key columns are written by column number; the flag byte is 0 for descending and 1
			// for ascending, matching init's bit-0 test.
			for (int k = 0; k < indexes.indexes[i].columnPositions.length; ++k) {
				++j;
				page.writeShort(columns[indexes.indexes[i].columnPositions[k]].getColumnNumber());
				page.writeByte((byte) (indexes.indexes[i].descending[k] ? 0 : 1));
			}
			for (int k = j; k < 10; ++k) {
				page.writeShort(-1);
				page.writeByte((byte) 0);
			}
			// Each index gets a new root page written right away; tmp is its page number.
			byte[] indexBuffer = IndexPage.buildPage(db, (byte) 4, 0, 0, 0, 0, (short) 0);
			int tmp = db.allocatePage(f);
			db.writeEncodedPage(tmp, indexBuffer, f);
			// The in-line usage map row names tmp at offset 1 with byte 5 set to 1; only the first
			// index searches for a page, and later rows go into the same indexPage.
			buffer = buildBlankPage(db, tmp);
			if (indexPage == null)
				indexPage = findDataPage(buffer.length, indexPage, null, db, f);
			offset = indexPage.insertRow(buffer, false, db, f);

			int page0 = slotOf(offset);
			int page1 = pageOf(offset);

			pg2l = new byte[4];
			pg2l[0] = (byte) page0;
			NumberCodec.writeInt(page1, pg2l, 1, 3);

			// The usage-map reference is followed by the root page number, which init reads as
			// firstIndexPage.
			page.write(pg2l);
			page.writeInt(tmp);
			if (isNonZero(db.databaseVersion))
				page.writeInt(0);
			page.writeByte(indexes.indexes[i].flags);
			if (isNonZero(db.databaseVersion)) {
				page.writeByte((byte) 0);
				page.writeInt(0);
			}
		}

		// Related table page to the byte positions in this image where that page number is stored,
		// to be turned into file offsets once the image's page is known.
		IntObjectMap varIndexes = new IntObjectMap(32);
		// Each entry is 20 bytes, or 28 in the isNonZero layout, matching varMetaBytes.
		for (int i = 0; i < varColumnCount; ++i) {
			if (isNonZero(db.databaseVersion))
				page.writeInt(0x783);
			page.writeInt(i);
			page.writeInt(varColumnOrder[i]);

			// varColumnOrder holds values below indexCount, so indexes exists whenever this loop
			// runs.
			Index index = indexes.indexes[varColumnOrder[i]];

			page.writeByte(
				index.relationType);
			page.writeInt(index.relatedIndex);
			if(index.relatedTablePage!=0)
				IndexUpdater.addPendingEntry(varIndexes, index.relatedTablePage, page.size());
			page.writeInt(index.relatedTablePage);
			page.writeShort(index.cascadeFlags);
			page.writeByte(index.typeFlags);

			if (isNonZero(db.databaseVersion))
				page.writeInt(0);
		}

		// Index names over 128 bytes are cut to 128 before their length prefix is written.
		for (int i = 0; i < varColumnCount; ++i) {
			Index index = indexes.indexes[varColumnOrder[i]];

			byte[] s;
			if (isZero(db.databaseVersion)) {
				s = ValueConverter.toBytes(index.getName(opt.charset), opt.charset);
				if (s.length > 128)
					s = ArrayCopier.copyOfRange(s, 0, 128);
				page.writeByte((byte) s.length);
			} else {
				s = AccessPage.encodeString(index.getName(opt.charset));
				if (s.length > 128)
					s = ArrayCopier.copyOfRange(s, 0, 128);
				page.writeShort((short) s.length);
			}
			page.write(s);
		}

		// Appends the long-value tail with new map rows for each long-value column.
		writeIndexLinks(page, baseUsage, db, columns, f, opt);

		// The 0xffff that ends init's long-value loop, then two zero bytes.
		page.writeShort(-1);
		page.append(0);
		page.append(0);

		// No table and page -1 make writeChained allocate every page; it returns the first page
		// number.
		int nUsage = writeChained(null, -1, page.toByteArray(), db, f, opt.charset);

		if (0 != varIndexes.size()) {
			int[] positions = varIndexes.keys();
			for (int i = 0; i < positions.length; ++i) {
				LongList keys = (LongList)varIndexes.get(positions[i]);
				for (int j = 0; j < keys.size(); ++j) {
					long value = keys.get(j);
					// Turns an image position into a file offset in the first page. For example,
					// nUsage 10, pageSize 4096 and position 300 give 41260.
					value = nUsage*db.pageSize + value;
					table.addEntry(value, positions[i],f);
				}
			}
		}

		// Keeps defOrder's top 8 bits and replaces its low 24 with the new page number. For
		// example, 0x05000010 with nUsage 0x20 gives 0x05000020.
		table.flushPending(defOrder, (defOrder & ~0xffffff) | nUsage, f);
	}

	/**
	 * Localized names of an index's key columns in key order.
	 */
	protected String[] columnNames(Index index, String charset) {
		String[] set = new String[index.columnPositions.length];
		for (int j = 0; j < set.length; ++j)
			set[j] = columns[index.columnPositions[j]].getLocalizedName(charset);
		return set;
	}


	/**
	 * Returns the data page that follows rowPage in ownedPageChain, or null when the chain ends
	 * there.
	 */
	protected DataPage findPageAt(int rowPage, ChunkReader f) throws SQLException {
		int nextPage = ownedPageChain.findNextPage(rowPage, database, f);
		if (nextPage == LAST_PAGE)
			return null;
		return getPage(nextPage, f);
	}

	protected synchronized DataPage getPage(int rowPage, ChunkReader f) throws SQLException {

		return AccessDatabase.readDataPage(rowPage, this, database, f);

	}

	/**
	 * Picks the field table for the version and overwrites five values from entry 9 (isZero) or
	 * 11: numUsagePages, numUsagePages minus fillBits, numUsagePages again, then map twice. The
	 * static array is changed in place before packing.
	 */
	protected static byte[] buildHeader(AccessDatabase factory, int numUsagePages, int fillBits, int map) {
		int[][] offsets = AccessPage.isZero(factory.databaseVersion) ? fixedOffsetsAccess : offsetsJet;
		int i = 9;
		if (AccessPage.isNonZero(factory.databaseVersion))
			i += 2;

		offsets[i++][1] = numUsagePages;
		offsets[i++][1] = numUsagePages - fillBits;
		offsets[i++][1] = numUsagePages;

		offsets[i++][1] = map;
		offsets[i++][1] = map;
		return AccessDatabaseFile.packFields(offsets);
	}

	/**
	 * A blank usage-map row whose int at offset 1 is numIndexLevels and whose byte 5 is 1.
	 */
	protected static byte[] buildBlankPage(AccessPage factory, int numIndexLevels) {
		byte[] chunk = new byte[isZero(factory.databaseVersion) ? 0x85 : 0x45];
		NumberCodec.writeInt(numIndexLevels, chunk, 1, 4);
		chunk[1 + 4] = 1;
		return chunk;
	}

	/**
	 * For each long-value column, writes its column number and two new map-row references, the
	 * usage map then the free map, as init's tail loop reads them. ucPage moves forward so the
	 * rows fill one page while it has room.
	 */
	protected static void writeIndexLinks(BinaryWriter page, DataPage ucPage, AccessDatabase database, ColumnDef[] columns, ChunkReader f,
			StoreConfig opt) throws SQLException {
		for (int i = 0; i < columns.length; ++i) {
			ColumnDef column = columns[i];
			if (!column.isLongValue())
				continue;

			byte[] ref = new byte[4];
			byte[] chunk = new byte[isZero(database.databaseVersion) ? 0x85 : 0x45];

			page.writeShort((short) column.getColumnNumber());
			DataPage usage = findDataPage(chunk.length, ucPage, null, database, f);
			long offset = usage.insertRow(chunk, false, database, f);
			NumberCodec.writeInt(slotOf(offset), ref, 0, 1);
			NumberCodec.writeInt(pageOf(offset), ref, 1, 3);
			page.write(ref);

			usage = findDataPage(chunk.length, usage, null, database, f);
			offset = usage.insertRow(chunk, false, database, f);
			NumberCodec.writeInt(slotOf(offset), ref, 0, 1);
			NumberCodec.writeInt(pageOf(offset), ref, 1, 3);
			page.write(ref);
			ucPage = usage;
		}
	}

	/**
	 * Stores bytes as one first page plus continuation pages, splitting blocks off the end. Each
	 * continuation carries pageSize - 8 bytes after an 8-byte header, and each new block's next
	 * pointer is the page written just before it, so the chain reads front to back. With
	 * pageNumber -1 and no table every page is allocated; otherwise the table's own page and its
	 * usedPages are reused.
	 */
	protected static int writeChained(
		TablePage Unable,
		int pageNumber,
		byte[] bytes,
		AccessDatabase database,
		ChunkReader f,
		String charset)
		throws SQLException {

		// Either a new definition (no table, negative page) or a rewrite of the table's own page;
		// other mixes throw.
		if (pageNumber < 0 && Unable != null
			|| pageNumber > 0 && Unable == null
			|| pageNumber > 0 && pageNumber != Unable.pageNumber)
			throw ErrorUtil.create("call parameter error ", 217353);

		int lastNumber = 0;
		int out = 0;

		final int blockSize = database.pageSize - 8;
		int offset = 1;
		int threshold = bytes.length - 8;
		int index = 0;
		IntList pageNumbers = null;

		if (Unable !=null)
			pageNumbers = Unable.usedPages;

		// the tail is split off into continuation pages, last block first
		while (bytes.length > database.pageSize) {
			byte[] partial = new byte[database.pageSize];
			partial[0] = 2;
			partial[1] = 1;

			int start = bytes.length - 1;
			// The start of the last block past the first page. With pageSize 4096 and 10000 bytes:
			// 4096 + (5903/4088)*4088 = 8184, so 1816 bytes go first. The next pass takes
			// 4096..8183 and leaves exactly one page.
			int lOffset = partial.length + ((start - partial.length)/blockSize) * blockSize;
			int mSize = start-lOffset+1;

			ArrayCopier.copy(bytes, lOffset, partial, 8, mSize);

			NumberCodec.writeInt(out, partial, 4, 4);
			// Only the tail block, written first, gets a free-space short (pageSize - its length,
			// 2280 in that example).
			if (offset==1) {
				NumberCodec.writeInt(database.pageSize-mSize, partial, 2, 2);
				offset = 0;
			}
			// A rewrite reuses existing continuation pages in list order and allocates only when
			// more are needed.
			if (pageNumber>=0 && pageNumbers.size()>index)
				out = pageNumbers.get(index);
			else
				out = database.allocatePage(f);
			database.writeEncodedPage(out, partial, f);
			bytes = ArrayCopier.copyOfRange(bytes, 0, lOffset);
			index += 1;
		}
		byte[] partial = new byte[database.pageSize];

		// The first page keeps the image's leading bytes, then gets its next pointer, the
		// free-space short (isNonZero only) and the length minus 8 at offset 8.
		ArrayCopier.copyInto(bytes, partial, 0);
		NumberCodec.writeInt(out, partial, 4, 4);
		if (AccessPage.isNonZero(database.databaseVersion))
			NumberCodec.writeInt(database.pageSize-bytes.length, partial, 2, 2);
		NumberCodec.writeInt(threshold, partial, 8, 4);
		if (pageNumber==-1)
			pageNumber = database.allocatePage(f);
		database.writeEncodedPage(pageNumber, partial, f);

		return pageNumber;
	}


	/**
	 * Asks for bufferSize plus 2 bytes on a page with fewer than 255 rows. It tries currentPage,
	 * then each distinct index usage-map page, then the table's ownedPageChain and linkPage pages.
	 * Failing all, it writes a new data page of type 1 whose free space is pageSize - 10 (isZero)
	 * or - 14. With no table only currentPage or a new page can result.
	 */
	protected static DataPage findDataPage(
		int bufferSize,
		DataPage currentPage,
		TablePage Unable,
		AccessDatabase database,
		ChunkReader f)
		throws SQLException {
		bufferSize = bufferSize + 2;
		if (currentPage != null
			&& currentPage.freeSpace >= bufferSize
			&& currentPage.rowCount < 0xff)
			return currentPage;

		IndexManager indexes = null;
		if (Unable != null)
			indexes = Unable.indexes;
		DataPage best = null;
		IntList checked = new IntList(5);
		byte[] buffer = new byte[database.pageSize];
		// checked stops indexes sharing one usage-map page from reading it twice.
		for (int i = 0; indexes != null && i < indexes.indexes.length; ++i) {
			int page = indexes.indexes[i].usageMap.pageNumber;
			if (!checked.contains(page)) {
				checked.add(page);
				DataPage candidate = AccessDatabase.readDataPage(page, Unable, database, f);
				if (candidate.freeSpace >= bufferSize
					&& candidate.rowCount < 0xff) {
					best = candidate;
					break;
				}
			}
		}

		if (best == null && Unable != null) {
			best = AccessDatabase.readDataPage(Unable.ownedPageChain.pageNumber, Unable, database, f);
			if (best.freeSpace < bufferSize || best.rowCount >= 0xff) {
				best = null;
				// The link page is tried only when it is not the same page just rejected.
				if (Unable.linkPage.pageNumber
					!= Unable.ownedPageChain.pageNumber) {
					DataPage candidate = AccessDatabase.readDataPage(Unable.linkPage.pageNumber, Unable, database, f);
					if (candidate.freeSpace >= bufferSize
						&& candidate.rowCount < 0xff)
						best = candidate;
				}
			}
		}

		if (best == null) {
			buffer[0] = 1;
			buffer[1] = 1;
			NumberCodec.writeInt(
				AccessPage.isZero(database.databaseVersion)
					? database.pageSize - 10
					: database.pageSize - 14,
				buffer,
				2,
				2);

			int page = database.allocatePage(f);
			database.writeEncodedPage(page, buffer, f);
			best = AccessDatabase.readDataPage(page, database, database, f);
		}
		return best;
	}

	/**
	 * Returns a data page with room for length + 2 bytes. A long-value column searches its own
	 * maps from 0 when the row fits in one page (2032 or 4076 bytes) and from LAST_PAGE otherwise.
	 * The table searches ownedPageChain and linkPage, first trying the page remembered in
	 * fillCount. A full page (255 rows or under 6 free bytes) is cleared from the free map with
	 * cached space 0. When the search ends, a new page is allocated and marked in both maps.
	 */
	private static int allocateLinkPage(int length, ColumnDef column, TablePage Unable, ChunkReader f)
		throws SQLException {
		length += 2;

		boolean bs = column != null;
		UsageMappedPage usage;
		LargeMapPage pages;

		if (bs) {
			usage = column.longValueUsageMap;
			pages = column.longValueFreeMap;
		} else {
			usage = Unable.ownedPageChain;
			pages = Unable.linkPage;
		}

		int page = pages.fillCount;

		if (bs) {
			if (length <=
				((isZero(Unable.databaseVersion)) ? 2034 - 2 : 4078 - 2)) {
				page = 0;
			} else {
				page = LAST_PAGE;
			}
		} else if (page > 0) {
			DataPage tmp = Unable.getPage(page, f);
			if ((tmp.rowCount != 255)
				&& (tmp.freeSpace >= 6)) {
				pages.pageCache.put(page, tmp.freeSpace);
				if (tmp.freeSpace >= length)
					return page;
			} else {
				UsageMappedPage.setPageUsed(page, false, pages, Unable.database, f);
				pages.pageCache.put(page, 0);
			}
		}

		while (true) {
			page = pages.findNextPage(page, Unable.database, f);
			if (page == LAST_PAGE) {
				page = Unable.database.allocatePage(f);
				Unable.database.writeEncodedPage(page, DataPage.newPageBytes(Unable, bs), f);
				UsageMappedPage.setPageUsed(page, true, usage, Unable.database, f);
				UsageMappedPage.setPageUsed(page, true, pages, Unable.database, f);
				break;
			}

			// When refreshHeader(true) returns false the cached free space is trusted. For
			// example, a request of 100 needs 102, so a page cached at 80 is skipped without
			// reading it; a negative cache value means it is not known.
			if (!Unable.database.fileHandle.refreshHeader(true)) {
				int cached = pages.pageCache.get(page);
				if (cached >= 0 && cached < length)
					continue;
			}

			DataPage tmp = Unable.getPage(page, f);
			if (tmp.rowCount == 255 || tmp.freeSpace < 6) {
				UsageMappedPage.setPageUsed(page, false, pages, Unable.database, f);
				pages.pageCache.put(page, 0);
				continue;
			}
			pages.pageCache.put(page, tmp.freeSpace);
			if (tmp.freeSpace >= length)
				break;
		}

		// The chosen page becomes the starting guess for the next call.
		pages.fillCount = page;
		return page;
	}

	protected ColumnSet getTableFile() throws SQLException {
		return columnIndexMap;
	}

	/**
	 * Looks up the name in columnIndexMap first. In the isZero layout with a charset, a miss falls
	 * back to localized names, whose map is built under the columnIndexMap lock with a second
	 * check inside. The map is rebuilt when the charset differs, ignoring case. Other cases return
	 * the first lookup's result, which may be null.
	 */
	protected AbstractColumn findColumnByName(String columnName, String charset) {
		AbstractColumn column = columnIndexMap.find(columnName, (StoreConfig) null);
		if (column != null) {
			return column;
		}

		if (isZero(databaseVersion) && charset != null) {
			if (!charset.equalsIgnoreCase(lowerNameCache)) {
				synchronized (columnIndexMap) {
					if (!charset.equalsIgnoreCase(lowerNameCache)) {
						ObjectMap map = new ObjectMap(columns.length, true);
						for (int idx = 0; idx < columns.length; idx++) {
							map.put(columns[idx].getLocalizedName(charset), columns[idx]);
						}
						nameLookup = map;
						lowerNameCache = charset;
					}
				}
			}
			column = (AbstractColumn) nameLookup.get(columnName);
		}
		return column;
	}


	/**
	 * Takes the bits above the slot byte; results above LAST_PAGE are negated so page <= 0 checks
	 * treat them as before the first row. For example, 0x80000000L gives 8388608, returned as
	 * -8388608.
	 */
	protected static int pageOf(long offset) {
		int result = (int) (offset >>> 8);
		if (result > LAST_PAGE) {
			result = -result;
		}
		return result;
	}

	protected static int slotOf(long offset) {
		return (int) (offset & 0xff);
	}

	// page number in the upper bits, slot in the lowest byte
	protected static long packRef(int page, int slot) {
		// Computed in int; LAST_PAGE gives the largest value, AFTER_LAST_REF. For example,
		// packRef(3, 7) = 775.
		return page << 8 | slot;
	}

	/**
	 * Moves delta live rows from ref: negative moves back, positive forward. Before the first row
	 * a forward move scans from slot -1 with delta - 1, since reaching the first row already uses
	 * one step; past the last row a backward move starts from the last slot of the last page.
	 * Moves beyond the table stop at 0 or AFTER_LAST_REF.
	 */
	protected long skipRows(long ref, long delta, ChunkReader f) throws SQLException {
		int page = pageOf(ref);
		int slot = slotOf(ref);

		if (page <= 0) {
			if (delta <= 0)
				return 0;
			else
				return scanForward(0, -1, delta - 1, f);
		} else if (page >= LAST_PAGE) {
			if (delta >= 0)
				return AFTER_LAST_REF;
			else
				return scanBackward(LAST_PAGE, Integer.MAX_VALUE, delta, f);
		} else {
			return delta >= 0
				? scanForward(page, slot, delta, f)
				: scanBackward(page, slot, delta, f);
		}
	}

	/**
	 * Returns the row amount live rows after page/slot, or the first live row at or after slot 0
	 * when slot is negative. For example, from slot -1 with amount 2 on a page whose slot 1 is
	 * deleted: slot 0 leaves 1, slot 2 leaves 0, slot 3 returns.
	 */
	private long scanForward(int page, int slot, long amount, ChunkReader f) throws SQLException {
		// Stepping back one lets findNextPage, asked for the page after page - 1, hand back page
		// itself.
		if (page > 0)
			--page;

		while (true) {
			page = ownedPageChain.findNextPage(page, database, f);
			if (page == LAST_PAGE)
				return AFTER_LAST_REF;
			DataPage dpage = getPage(page, f);

			if (slot < 0)
				slot = 0;
			else {
				if (amount == 0)
					return packRef(page, slot);
				++slot;
				--amount;
			}

			// From slot 0, a page whose rowCount cannot exceed amount is skipped by counting its
			// live rows, which are at most rowCount.
			if (slot == 0 && amount >= dpage.rowCount)
				amount -= dpage.getLiveRowCount();
			else {
				for (int idx = slot; idx < dpage.rowCount; ++idx) {
					if (dpage.isRowActive(idx)) {
						if (--amount < 0)
							return packRef(page, idx);
					}
				}
			}
			slot = -1;
		}
	}

	/**
	 * Mirror of scanForward, walking findPrevPage from the end; reaching page 0 returns the
	 * before-first reference, and a slot past the page is clamped to its last row.
	 */
	private long scanBackward(int page, int slot, long amount, ChunkReader f) throws SQLException {
		if (page < LAST_PAGE)
			++page;

		while (true) {
			page = ownedPageChain.findPrevPage(page, database, f);
			if (page == 0)
				return 0;
			DataPage dpage = getPage(page, f);

			if (slot >= dpage.rowCount)
				slot = dpage.rowCount - 1;
			else {
				if (amount == 0)
					return packRef(page, slot);
				--slot;
			}

			// From the last slot, a page whose rows cannot cover the remaining negative amount is
			// skipped by adding its live rows.
			if (slot == dpage.rowCount - 1 && amount + dpage.rowCount < 0)
				amount += dpage.getLiveRowCount();
			else {
				for (int idx = slot; idx >= 0; --idx) {
					if (dpage.isRowActive(idx)) {
						if (++amount >= 0)
							return packRef(page, idx);
					}
				}
			}
			slot = Integer.MAX_VALUE;
		}
	}

	/**
	 * Normalises a reference whose slot is past its page's rowCount by carrying the excess into
	 * following pages. For example, slot 12 on a page of 10 rows becomes slot 2 on the next page
	 * when that page has more than 2 rows; running off the chain gives AFTER_LAST_REF.
	 */
	private long seekRef(long ref, ChunkReader f) throws SQLException {
		int page = pageOf(ref);
		if (page <= 0)
			return 0;
		else if (page >= LAST_PAGE)
			return AFTER_LAST_REF;
		else {
			int slot = slotOf(ref);
			DataPage dpage = getPage(page, f);
			if (dpage.rowCount > slot)
				return ref;
			else {
				while (dpage.rowCount <= slot) {
					slot -= dpage.rowCount;
					dpage = findPageAt(page, f);
					if (dpage == null)
						break;
					page = dpage.pageNumber;
					if (slot < dpage.rowCount)
						break;
				}

				if (dpage == null)
					return AFTER_LAST_REF;
				else
					return packRef(page, slot);
			}
		}
	}

	/**
	 * Position of a row among live rows: 0 before the first row, countRows + 1 after the last.
	 * Otherwise the live rows of every earlier page plus the countLiveRows(ss) of the row's page.
	 */
	protected int rowCountBefore(long row, ChunkReader f) throws SQLException {
		long ref = seekRef(row, f);

		if (ref == 0) {
			return 0;
		} else if (ref == AFTER_LAST_REF) {
			return countRows(f, true) + 1;
		} else {
			int sp = pageOf(ref);
			int ss = slotOf(ref);

			int pos = 0;
			int page = 0;
			while ((page = ownedPageChain.findNextPage(page, database, f)) != LAST_PAGE) {
				DataPage p = getPage(page, f);
				if (page == sp)
					return pos + p.countLiveRows(ss);
				else
					pos += p.getLiveRowCount();
			}
			return countRows(f, true) + 1;
		}
	}

	/**
	 * Fills rows with up to max references of rows readable from position onward, crossing pages
	 * by ownedPageChain. Each filled slot of rows must already hold a RowState; readRowLayout
	 * writes into it. Returns how many were filled and, when none, puts AFTER_LAST_REF at index 0.
	 */
	protected int collectRefs(long position, RowRefList rows, int max, ChunkReader f) throws SQLException {
		long ref = seekRef(position, f);
		if (ref == 0 || ref == AFTER_LAST_REF) {
			rows.set(0, ref);
			return 0;
		} else {
			int page = pageOf(ref);
			int slot = slotOf(ref);

			if(page> 255){
				return 0;
			}

			DataPage dp = getPage(page, f);
			int pos = 0;
			while (true) {
				for (int i = slot; i < dp.rowCount && pos < max; ++i) {
					// When readRowLayout returns false the slot is skipped and the same RowState
					// is used for the next slot.
					if (dp.readRowLayout((RowState) rows.get(pos), i, this, f)) {
						rows.set(pos, packRef(page, i));
						++pos;
					}
				}
				if (pos >= max || (dp = findPageAt(page, f)) == null)
					break;
				page = dp.pageNumber;
				slot = 0;
			}
			if (pos == 0) {
				rows.set(0, AFTER_LAST_REF);
			}
			return pos;
		}
	}

	/**
	 * Removes the row at ref: deleteRow on its page, then its index entries and one from rowCount.
	 * A page left with at most 254 rows and more than 5 free bytes is marked in linkPage with
	 * cached free space 0. Returns the removed bytes, or null when the reference is out of range
	 * or deleteRow returns null.
	 */
	protected synchronized byte[] readRowBytes(long ref, ChunkReader f, String charset) throws SQLException {
		int pnum = pageOf(ref);
		if (pnum <= 0)
			return null;
		if (pnum >= LAST_PAGE)
			return null;
		else {
			int slot = slotOf(ref);
			DataPage dp = getPage(pnum, f);
			byte[] buffer = dp.deleteRow(slot, this, f);
			if (buffer != null) {
				if (indexes != null) {
					try {
						indexes.deleteRow(ref, buffer, this, f, charset);
					} catch (SQLException se) {
						throw se;
					}
				}
				decrementRowCount(f);
				if (((dp.rowCount <= 254 ? 1 : 0) & (dp.freeSpace > 5 ? 1 : 0)) != 0) {
					UsageMappedPage.setPageUsed(pnum, true, linkPage, database, f);
					linkPage.pageCache.put(pnum, 0);
				}
			}

			return buffer;
		}

	}

	/**
	 * Never goes below 0; writes the new count at byte 12 or 16 of pageBytes and persists those 4
	 * bytes with writePartial, where init reads it.
	 */
	private void decrementRowCount(ChunkReader f) throws SQLException {
		if (rowCount > 0) {
			--rowCount;
			int offset = isZero(databaseVersion) ? 12 : 16;
			NumberCodec.writeInt(rowCount, pageBytes, offset, 4);
			database.writePartial(this, offset, 4, f);
		}
	}

	/**
	 * Skipped for a negative count; otherwise writes and persists the same 4 bytes as
	 * decrementRowCount.
	 */
	private void incrementRowCount(ChunkReader f) throws SQLException {
		if (rowCount >= 0) {
			++rowCount;
			int offset = isZero(databaseVersion) ? 12 : 16;
			NumberCodec.writeInt(rowCount, pageBytes, offset, 4);
			database.writePartial(this, offset, 4, f);
		}
	}

	protected long insertRecord(byte[] bytes, AccessTable bDb, ChunkReader f, String charset) throws SQLException {
		return writeRecord(bytes, false, bDb, f, charset);
	}

	/**
	 * Writes offset as an int at byte 8; a 4096-byte buffer also gets 4096 - offset - 8 as a short
	 * at byte 2. For example, offset 100 gives 3988.
	 */
	protected static void setRecordOffsets(byte[] bytes, int offset) {
		NumberCodec.writeInt(offset, bytes, offsetPos, 4);
		if (bytes.length == 4096) {
			NumberCodec.writeInt(4096 - offset - 8, bytes, lengthPos, 2);
		}
	}

	/**
	 * Places bytes on a page chosen by allocateLinkPage, holding a page lock when bDb is given.
	 * For a new row (isUpdate false) it adds index entries and counts the row; an update only
	 * stores bytes that updateRecord links to. A ref of 0 skips every follow-up step.
	 */
	protected synchronized long writeRecord(byte[] bytes, boolean isUpdate, AccessTable bDb, ChunkReader f,
											String charset) throws SQLException {
		int nPage = allocateLinkPage(bytes.length, null, this, f);

		RegionLockHandle lock = null;
		if (bDb != null) {
			lock = database.fileHandle.lockPage(bDb, nPage, false);
		}

		try{
		DataPage dpage = getPage(nPage, f);
		long ref = dpage.insertRow(bytes, isUpdate, database, f);
		if (ref != 0) {

			if (!isUpdate) {
				if (indexes != null) {
					try {
						indexes.insertRow(ref, bytes, this, f, charset);
					} catch (SQLException se) {
						// An index failure removes the row again, so page and indexes stay
						// consistent before the error propagates.
						dpage.deleteRow(slotOf(ref), this, f);
						throw se;
					}
				}

				incrementRowCount(f);
			}
			// A page that reached 255 rows or has under 6 free bytes leaves the free map.
			if (dpage.rowCount == 255 || dpage.freeSpace < 6)
				UsageMappedPage.setPageUsed(nPage, false, linkPage, database, f);
		}
		return ref;
		}finally {
			RegionLockHandle.release(lock);

		}
	}

	/**
	 * Returns false when a page update reports failure (status < 0), true otherwise. Status 0
	 * means no room: the row is first tried where the slot's forward reference points. Failing
	 * that, newB is written as a new record and the slot gets a 4-byte forward reference to it.
	 * With oldB null the index entries are inserted, otherwise updated.
	 */
	protected synchronized boolean updateRecord(long offset, byte[] oldB, byte[] newB, AccessTable table,
												ChunkReader f,
												String charset) throws SQLException {
		int page = pageOf(offset);
		int slot = slotOf(offset);

		DataPage dp = getPage(page, f);
		int status = 0;
		// The in-place attempt runs only when the growth is below the page's free space. For
		// example, 40 bytes becoming 60 fits with 30 free, since 20 < 30.
		if ((newB.length - dp.getRowLength(slot)) < dp.freeSpace)
			status = dp.updateRow(slot, newB, false, false, (oldB == null) , database, f);
		if (status < 0)
			return false;
		if (status == 0) {
			int[] cPage = dp.getForwardRef(slot);
			if (cPage != null) {
				status = AccessDatabase.readDataPage(cPage[0], this, database, f)
					.updateRow(cPage[1], newB, true, false, false, database, f);
			}
			if (status < 0)
				return false;
			if (status == 0) {
				long newOffset = writeRecord(newB, true, table, f, charset);
				byte[] page2l = new byte[4];
				page2l[0] = (byte) slotOf(newOffset);
				NumberCodec.writeInt(pageOf(newOffset), page2l, 1, 3);
				status = dp.updateRow(slot, page2l, false, true, false, database, f);
			}
		}
		if (status > 0 && indexes != null) {
			if (oldB == null) {
				indexes.insertRow(offset, newB, this, f, charset);
			} else {
				indexes.updateRow(offset, oldB, newB, this, f, charset);
			}
		}
		return true;
	}

	/**
	 * Completes values before encoding. It assigns auto numbers, fills values for
	 * indexedColumnList columns and, on insert, adds defaults and checks null and zero-length
	 * rules. columns and values may be replaced by longer arrays, so the returned encoding covers
	 * the added columns.
	 */
	protected byte[] buildRowValues(
		AbstractColumn[] columns,
		Object[] values, RowState originalRow, AccessTable table, int dbStatus, String charset) throws SQLException {
		if (autoNumberColumn != null) {
			// With a lock store, the stored counter is reread from the file first, so numbers
			// taken by other writers are seen.
			if (database.fileHandle.lockStore != null) {
				int pos = AccessPage.isNonZero(databaseVersion) ? 20 : 16;
				table.getPageAccess().read(pageNumber * pageSize + pos, pageBytes, pos, 4);
				autoNumber = NumberCodec.readInt(pageBytes, pos, 4);
			}
			int originalAutoNumber = autoNumber;
			int autoNumberPos = ColumnFinder.indexOf(columns, autoNumberColumn);
			// Only inserts assign: a missing column is appended with the next number, a null value
			// takes it, and a larger explicit value raises the counter. For example, counter 10
			// and explicit 25 give 25, and the next insert gets 26.
			if (originalRow == null) {
				if (autoNumberPos < 0) {
					columns = (AbstractColumn[])ArrayCopier.append(columns, autoNumberColumn);
					values = ArrayCopier.resize(values, 0, values.length, values.length + 1);
					values[values.length - 1] = new Integer(++autoNumber);
				} else {
					if (values[autoNumberPos] == null) {
						values[autoNumberPos] = new Integer(++autoNumber);
					} else if (autoNumber < ((Number) values[autoNumberPos]).intValue()) {
						autoNumber = ((Number) values[autoNumberPos]).intValue();
					}
				}
				if (originalAutoNumber != autoNumber) {
					int pos = AccessPage.isNonZero(databaseVersion) ? 20 : 16;
					NumberCodec.writeInt(autoNumber, pageBytes, pos, 4);
					database.writePartial(this, pos, 4, table.getPageAccess());
				}
			}
		}
		if (indexedColumnList != null) {
			int originalAutoNumber = autoNumber;
			// Cleared once values has been replaced, so ArrayCopier.copyOf runs at most once and
			// never after an append has already replaced the array.
			int column = 1;
			for (int i = 0; i < indexedColumnList.length; ++i) {
				int idx = ColumnFinder.indexOf(columns, indexedColumnList[i]);
				if (idx >= 0 && values[idx] != null) {
					int value;
					ColumnDef coldef = indexedColumnList[i];
					// The value comes from the referenced column of the original row, or, when
					// that is missing or null, from a new auto number appended for that column.
					if (coldef.referencesColumn) {
						ColumnDef ref = (ColumnDef) findColumnByName(coldef.autoNumberInfo.columnName, charset);
						int icol = ref.getColumnNumber();
						if (originalRow != null && !originalRow.nullFlags[icol]) {
							value = ValueConverter.toInt(
								DataPage.decodeColumn(
									ref,
									originalRow.nullFlags[icol],
									originalRow.buffer,
									originalRow.offsets[icol],
									originalRow.sizes[icol],
									this,
									this, table.getPageAccess()), charset);
						} else {
							columns = (AbstractColumn[])ArrayCopier.append(columns,ref);
							values = ArrayCopier.resize(values, 0, values.length, values.length + 1);
							value = ++autoNumber;
							values[values.length - 1] = new Integer(value);
							column = 0;
						}
						AccessDatabaseFile.saveColumnValue(coldef, value, values[idx], table.store, true);
					} else if (coldef.autoNumberInfo.generator != null) {
						int icol = coldef.getColumnNumber();
						if (originalRow == null || originalRow.nullFlags[icol]) {
							values[idx] = null;
						} else {
							values[idx] = DataPage.decodeColumn(
									coldef,
									originalRow.nullFlags[icol],
									originalRow.buffer,
									originalRow.offsets[icol],
									originalRow.sizes[icol],
									this,
									this, table.getPageAccess());
						}
					} else {
						// Otherwise the original value is kept; on insert or a null original a new
						// auto number is taken and bs tells saveColumnValue so.
						boolean bs = false;
						int icol = coldef.getColumnNumber();
						if (originalRow == null || originalRow.nullFlags[icol]) {
							bs = true;
							value = ++autoNumber;
						} else {
							value = ValueConverter.toInt(
								DataPage.decodeColumn(
									coldef,
									originalRow.nullFlags[icol],
									originalRow.buffer,
									originalRow.offsets[icol],
									originalRow.sizes[icol],
									this,
									this, table.getPageAccess()), charset);
						}
						AccessDatabaseFile.saveColumnValue(coldef, value, values[idx], table.store, bs);
						if(column!=0){
							values = ArrayCopier.copyOf(values);
							column = 0;
						}
						values[idx] = new Integer(value);
					}
				}
			}
			// Persists the counter only when this phase advanced it.
			if (originalAutoNumber != autoNumber) {
				int pos = AccessPage.isNonZero(databaseVersion) ? 20 : 16;
				NumberCodec.writeInt(autoNumber, pageBytes, pos, 4);
				database.writePartial(this, pos, 4, table.getPageAccess());
			}
		}
		// Inserts only: columns with a non-null default that were not given are appended. Type
		// 1117 gets 16 bytes built from page number, rowCount and the current time; expression
		// defaults are evaluated through ValueFactory.
		if (originalRow == null) {
			for (int i = 0; i < columnTotal; ++i) {
				ColumnDef coldef = this.columns[i];
				// marker for a position that has not been looked up yet
				int idx = -80298029;
				if (coldef.hasDefault()) {
					if (coldef.getDefaultValue() != null) {
						idx = ColumnFinder.indexOf(columns, this.columns[i]);
						if (idx < 0) {
							idx = columns.length;
							columns = (AbstractColumn[]) ArrayCopier.append(
									columns, coldef);
							values = ArrayCopier.resize(values, 0, idx, idx + 1);
							if (coldef.getSqlType() == 1117) {
								byte[] guid = new byte[0x10]; 
								NumberCodec.writeLong(pageNumber,guid,0,4);
								NumberCodec.writeLong(rowCount,guid,4,4);
								NumberCodec.writeLong(System.currentTimeMillis(),guid,8,8);
								values[idx] = guid;
							} else {
								values[idx] = coldef.getDefaultValue();
								if ((values[idx] instanceof com.dorlafen.expression.Expression))
									values[idx] = com.valsalia.expression.ValueFactory.convert(values[idx], dbStatus, charset);
							}
						}
					}
				}
				// Columns that are nullable and allow zero length need no checks.
				if (coldef.getNullable() != 0 && coldef.allowZeroLength)
					continue;
				Object value = null;
				if (idx == -80298029) {
					idx = ColumnFinder.indexOf(columns, this.columns[i]);
				}
				if (idx >= 0) {
					value = values[idx];
				}
				// A null value, given or absent, in a column whose getNullable is 0 throws.
				if (coldef.getNullable() == 0 && value == null) {
					throw ErrorUtil.create(
						coldef.getName()
							+ " column doesn't allow null value."
						,
						143360);
				}
				// An empty string in a column of type 12 or -1 that disallows zero length throws.
				if ((!coldef.allowZeroLength)
					&& value instanceof String
					&& ((String) value).length() == 0
					&& (coldef.getSqlType() == 12
					|| coldef.getSqlType() == -1)) {
					throw ErrorUtil.create(
						coldef.getName()
							+ " column doesn't allow zero length."
						,
						143360);
				}
			}
		}
		return encodeRowValues(columns, values, originalRow, table.getPageAccess(), charset);
	}

	/**
	 * Lays out a row: the column count (1 or 2 bytes), the fixed-length area, the variable-length
	 * values, their offsets last first, their count, then the null bitmask. Each value comes from
	 * values when its column is listed, else from originalRow unless null there. A bit per column
	 * number marks present values; for example, columnCount 10 gives 2 bitmask bytes and column 9
	 * sets bit 1 of byte 1.
	 */
	protected byte[] encodeRowValues(
		AbstractColumn[] columnsUserRequestedInColumn,
		Object[] values, RowState originalRow, ChunkReader f, String charset) throws SQLException {
		BinaryWriter Comments = new BinaryWriter(400);
		int p = 0;

		if (isZero(databaseVersion)) {
			Comments.reserve(p + 1)[p] = (byte) columnCount;
			++p;
		} else {
			NumberCodec.writeInt(columnCount, Comments.reserve(p + 2), p, 2);
			p += 2;
		}

		byte[] rawBitmask = new byte[(columnCount + 7) / 8];
		int slots = 0;
		for (int i = 0; i < columnTotal; ++i) {
			ColumnDef coldef = columns[i];
			int icol = coldef.getColumnNumber();
			if (!coldef.fixedLength)
				continue;
			int idx = ColumnFinder.indexOf(columnsUserRequestedInColumn, columns[i]);
			if (idx >= 0) {
				byte[] encoded = DataPage.encodeColumn(coldef, values[idx], this, charset);
				if (encoded != null) {
					ArrayCopier.copy(encoded, 0, Comments.reserve(p + coldef.fixedOffset + encoded.length), p + coldef.fixedOffset, encoded.length);
					rawBitmask[icol / 8] |= (1 << (icol % 8));
				}
			} else if (originalRow != null && !originalRow.nullFlags[icol]) {
				ArrayCopier.copy(originalRow.buffer, originalRow.offsets[icol], Comments.reserve(p + coldef.fixedOffset + originalRow.sizes[icol]),
					p + coldef.fixedOffset, originalRow.sizes[icol]);
				rawBitmask[icol / 8] |= (1 << (icol % 8));
			}
			// The fixed area spans to the furthest fixedOffset + length of any fixed column,
			// present or not.
			if (slots < coldef.fixedOffset + coldef.getLength())
				slots = coldef.fixedOffset + coldef.getLength();
		}
		p += slots;
		Comments.reserve(p);

		if (fixedColumnCount > 0) {
			// Indexed by varIndex of each non-fixed column: its position in columns and in the
			// caller's columns.
			int[][] mappings = new int[fixedColumnCount][];
			for (int i = 0; i < columnTotal; ++i) {
				ColumnDef coldef = columns[i];
				if (!coldef.fixedLength)
					mappings[coldef.varIndex] = new int[] {i, ColumnFinder.indexOf(columnsUserRequestedInColumn, columns[i])};
			}
			int[] positions = new int[fixedColumnCount + 1];
			int[] sizes = new int[fixedColumnCount];
			positions[0] = p;
			for (int i = 0; i < fixedColumnCount; ++i) {
				if (mappings[i] == null)
					continue;
				final int k = mappings[i][0];
				ColumnDef coldef = columns[k];
				int icol = coldef.getColumnNumber();
				positions[coldef.varIndex] = p;
				int idx = mappings[i][1];
				if (idx >= 0) {
					byte[] encoded = DataPage.encodeColumn(coldef, values[idx], this, charset);
					if (encoded != null) {
						if (coldef.isLongValue()) {
							encoded = encodeLongValue(p, encoded, coldef, f, charset);
						}
						ArrayCopier.copy(encoded, 0, Comments.reserve(p + encoded.length), p, encoded.length);
						p += (sizes[coldef.varIndex] = encoded.length);
						rawBitmask[icol / 8] |= (1 << (icol % 8));
					}
				} else if (originalRow != null && !originalRow.nullFlags[icol]) {
					ArrayCopier.copy(originalRow.buffer, originalRow.offsets[icol], Comments.reserve(p + originalRow.sizes[icol]), p,
						originalRow.sizes[icol]);
					p += (sizes[coldef.varIndex] = originalRow.sizes[icol]);
					rawBitmask[icol / 8] |= (1 << (icol % 8));
				}
			}

			// A position left below its predecessor, such as an absent column's, becomes the
			// predecessor plus its size. For example, positions 50, 0 with sizes 10, 0 give 60, so
			// an absent value has length 0.
			for (int i = 1; i < positions.length - 1; ++i) {
				if(positions[i] < positions[i-1])
					positions[i] = positions[i-1]+sizes[i-1];
			}

			positions[positions.length - 1] = p;
			// The isZero layout stores each offset in one byte, so offsets past 255 also need the
			// jump bytes below.
			if (isZero(databaseVersion)) {
				for (int i = positions.length - 1; i >= 0; --i) {
					Comments.reserve(p + 1)[p] = (byte) positions[i];
					++p;
				}
				// rows longer than 256 bytes need a jump table for the one-byte offsets
				if (p + 1 + rawBitmask.length > 256) {
					int j = positions[positions.length-1]>>8;

					// Writes (byte)32767, i.e. 0xFF, when the trailer would carry the row end into
					// another 256-byte block.
					if (j < (positions[positions.length-1] + fixedColumnCount + j + 1 + rawBitmask.length) >> 8) {
						Comments.reserve(p + 1)[p] = (byte)32767;
						++p;
					}

					int q = p;
					Comments.setPosition(p);
					int offset = 0;
					// For each 256 bytes an offset has passed, the index of that offset is
					// inserted at q.
					for (int i = 0; i < positions.length; ++i) {
						int temp = positions[i] - offset * 256;
						while (temp > 255) {
							temp -= 256;
							Comments.insertByte(q, (byte) i);
							++offset;
						}
					}
					p = Comments.size();
				}
				Comments.reserve(p + 1)[p] = (byte) fixedColumnCount;
				++p;
			} else {
				for (int i = positions.length - 1; i >= 0; --i) {
					NumberCodec.writeInt(positions[i], Comments.reserve(p + 2), p, 2);
					p += 2;
				}
				NumberCodec.writeInt(fixedColumnCount, Comments.reserve(p + 2), p, 2);
				p += 2;
			}
		}
		Comments.setPosition(p);
		Comments.write(rawBitmask);

		byte[] bytes = Comments.toByteArray();

		return bytes;
	}

	/**
	 * Returns the 12-byte header stored in the row for a long value; the data goes in line or on
	 * long-value pages. Length goes in bytes 0-3 with flag 0x80 (in line) or 0x40 (one page) ORed
	 * into byte 3. A one-page value stores its row's slot at byte 4 and page at bytes 5-7, and a
	 * chained value stores slot 0 and its first page.
	 */
	private byte[] encodeLongValue(int p, byte[] value, ColumnDef coldef, ChunkReader f, String charset)
		throws SQLException {
		if (value == null)
			return null;

		// short values are stored inline after the 12-byte header
		if (value.length <= 32 && p + value.length < pageSize / 8) {
			byte[] rbDorlafen = new byte[12 + value.length];
			NumberCodec.writeInt(value.length, rbDorlafen, 0, 4);
			rbDorlafen[3] |= 0x80;

			ArrayCopier.copy(value, 0, rbDorlafen, 12, value.length);

			return rbDorlafen;
		}

		switch (coldef.getSqlType()) {
			case -1 :
				// In isNonZero formats, text starting with a Unicode byte order mark is decoded
				// and re-encoded with encodeString.
				if (isNonZero(databaseVersion) && hasUnicodeBom(value)) {
					value = AccessPage.encodeString(
						ValueConverter.toStringValue(decodeString(value, true), charset));
				}
				break;
			default :
				break;
		}
		byte[] rs = new byte[12];
		// Values of 1 GiB or more are refused.
		if (value.length >= 1024 * 1024 * 1024) {
			throw ErrorUtil.create(
				"OLE length can't beyond a maximum length of " + (1024 * 1024 * 1024) + "."
				,
				139264);
		}
		NumberCodec.writeInt(value.length, rs, 0, 4);
		int linkDataBytes = isZero(databaseVersion)
			? 2032
			: 4076;
		// Up to linkDataBytes + 4 bytes go as one row on a single page.
		if (value.length <= linkDataBytes + 4) {
			rs[3] |= 0x40;
			int nPage = allocateLinkPage(value.length, coldef, this, f);
			DataPage aPage = getPage(nPage, f);
			long nOffset = aPage.insertRow(value, false, database, f);
			if (aPage.rowCount == 255 || aPage.freeSpace < 6)
				UsageMappedPage.setPageUsed(nPage, false, coldef.longValueFreeMap, database, f);
			rs[4] = (byte) slotOf(nOffset);
			NumberCodec.writeInt(pageOf(nOffset), rs, 5, 3);
		} else {
			if (isNonZero(databaseVersion))
				linkDataBytes -= 4;

			IntList pages = new IntList();
			// One page per chunk, each taken out of the free map at once so the next allocation
			// picks another page. For example, 5000 bytes with 2032-byte chunks take pages for 0,
			// 2032 and 4064, and the last gets 5000 % 2032 = 936 bytes.
			for (int pos = 0; pos < value.length; pos += linkDataBytes) {
				int nPage = allocateLinkPage(4 + linkDataBytes, coldef, this,
					f);
				UsageMappedPage.setPageUsed(nPage, false, coldef.longValueFreeMap, database, f);
				pages.add(nPage);
			}

			int pos = 0;
			int offset = linkDataBytes;
			int nextPage = 0;
			byte[] chunk = new byte[4 + offset];
			for (int i = 0; i < pages.size(); ++i) {
				int thisPage = pages.get(i);
				if (i == pages.size() - 1) {
					nextPage = 0;
					offset = value.length % linkDataBytes;
					if (offset == 0) {
						offset = linkDataBytes;
					} else {
						chunk = new byte[4 + offset];
					}
				} else {
					nextPage = pages.get(i + 1);
				}

				DataPage aPage = getPage(thisPage, f);
				// Each chunk row starts with a 4-byte header whose bytes 1-3 name the next page, 0
				// for the last.
				NumberCodec.writeInt(nextPage, chunk, 1, 3);
				ArrayCopier.copy(value, pos, chunk, 4, offset);
				aPage.insertRow(chunk, false, database, f);
				pos += offset;
			}
			rs[4] = (byte) 0;
			NumberCodec.writeInt(pages.get(0), rs, 5, 3);

		}
		return rs;
	}

	/**
	 * Parses the definition, then takes table-level settings from the catalog entry when one is
	 * given. fixedWidth needs object type 1 with neither of the flag bits 0x80000000 and 0x2 set.
	 */
	protected void open(
							AccessDatabase database,
							TableInfo table,
							ChunkReader f,
							String charset)
		throws SQLException {
		init(database, f);
		if (table != null) {
			fixedWidth =
				table.objectType == 1
					&& (table.flags & 0x80000002) == 0;
			database.applyProperties(this, table.extraData, charset);
		}
		dirty = false;
	}

	/**
	 * Deletes the row: its index entries first, then the row on its page, and counts it off.
	 * Returns the row's bytes, or null when the row was already gone.
	 */
	protected byte[] deleteRecord(long ref, ChunkReader f, String charset) throws SQLException {
		// A missing row returns null before indexes are touched; index entries are built from
		// these old bytes.
		byte[] old = getPage(pageOf(ref), f).getRow(slotOf(ref), database, f);
		if (old == null) {
			return null;
		}
		if (indexes != null) {
			indexes.deleteRow(ref, old, this, f, charset);
		}
		byte[] deleted = getPage(pageOf(ref), f).deleteRow(slotOf(ref), this, f);
		if (deleted != null) {
			decrementRowCount(f);
		}
		return deleted;
	}

	/** The row count, the indexes as getIndexInfo lists them and the primary key as getPrimaryKeys does. */
	protected com.valsalia.sql.IndexInfo getIndexInfo() throws SQLException {
		// Uses the stored rowCount as is, without recounting through countRows.
		return new com.valsalia.sql.IndexInfo(rowCount,
			indexes == null ? new ObjectArrayList(0) : indexes.getIndexInfo(null, this, false, 51, null),
			indexes == null ? new ObjectArrayList(0) : indexes.getIndexInfo(null, this, false, 52, null));
	}

	/** The auto number the next insert takes, or the last one taken. */
	protected long nextRowIdentity(ChunkReader f, boolean forInsert) {
		// Reads the in-memory counter without the reread from storage that buildRowValues does.
		return forInsert ? autoNumber + 1 : autoNumber;
	}

	/** The row's layout and bytes in a new RowState, or null when the row is deleted. */
	protected Object readRow(long ref, com.valsalia.sql.RowSet fields, int opening, ChunkReader f) throws SQLException {
		RowState state = new RowState(this);
		// Each call builds a new RowState; the row's page and slot come from ref.
		return getPage(pageOf(ref), f).readRowLayout(state, slotOf(ref), this, f) ? state : null;
	}

	/**
	 * The in-line usage map of a new index: the map row type 0, the root page as the first page
	 * the bitmap covers, and the bit of the root page set.
	 */
	protected static byte[] buildIndexRoot(AccessPage page, int rootPage) {
		// 133 bytes in the isZero layout or 69 otherwise, the same size and fields as
		// buildBlankPage.
		byte[] map = new byte[isZero(page.databaseVersion) ? 133 : 69];
		map[0] = 0;
		NumberCodec.writeInt(rootPage, map, 1, 4);
		map[5] = 1;
		return map;
	}
}
