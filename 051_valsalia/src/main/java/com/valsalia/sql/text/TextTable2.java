/*
 * Stores and edits a table of fixed-length records in a data file, with an optional companion file
 * for large column values, and shares open tables through a static cache. Opening goes through
 * openTable, then initialize and loadTable, which wrap the data file, build the blank default
 * record and map column names to positions. Each record starts at the header length plus (record
 * number − 1) × record length, and acquireLock refreshes the cached record count from the file
 * size. Inserts, updates, deletes and recalls update the indexes before writing the data file.
 * Under some connection lock levels they are instead kept as snapshots and log entries, which
 * deleteRecord later writes and updateRecord reverses. The state field keeps one thread loading or
 * closing the files at a time.
 */
package com.valsalia.sql.text;

import com.valsalia.concurrent.DbFile;
import com.valsalia.concurrent.FileAccess;
import com.valsalia.concurrent.FileRegionLock;
import com.valsalia.concurrent.LargeObjectFile;
import com.valsalia.concurrent.ResourceCache;
import com.valsalia.d.ColumnKeyBuilder;
import com.valsalia.d.ColumnRef;
import com.valsalia.d.CastExpr;
import com.valsalia.d.Expr;
import com.valsalia.d.ExprList;
import com.valsalia.d.FunctionExpr;
import com.valsalia.d.IndexBuilder;
import com.valsalia.d.UnaryExpr;
import com.valsalia.d.ValueUtil;
import com.valsalia.d.WrapperExpr;
import com.valsalia.global.ByteArrayCopier;
import com.valsalia.global.ByteConverter;
import com.valsalia.global.CountedList;
import com.valsalia.global.FileList;
import com.valsalia.global.IntBitSet;
import com.valsalia.global.IntSequence;
import com.valsalia.global.IntVisitor;
import com.valsalia.global.Listener;
import com.valsalia.global.LockTable;
import com.valsalia.global.ObjectUtil;
import com.valsalia.global.OpenOptions;
import com.valsalia.global.SQLState;
import com.valsalia.sql.BaseTable;
import com.valsalia.sql.BitCacheEntry;
import com.valsalia.sql.CacheEntry;
import com.valsalia.sql.ColumnMeta;
import com.valsalia.sql.Connection;
import com.valsalia.sql.LogEntry;
import com.valsalia.sql.LogRecord;
import com.valsalia.sql.RecordChange;
import com.valsalia.sql.RecordTransaction;
import com.valsalia.sql.RecordWriter;
import com.valsalia.sql.RowCacheEntry;
import com.valsalia.sql.RowSet;
import com.valsalia.sql.RowSnapshot;
import com.valsalia.sql.SharedConnection;
import com.valsalia.sql.Table;
import com.valsalia.sql.UniqueChecker;
import com.valsalia.sql.common.ColumnType;
import com.valsalia.sql.common.ObjectId;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * Instances come from tableCache under a key built from the file and the access mode; the fields
 * below hold per-open state that flush and closeFiles clear.
 */
class TextTable2 extends BaseTable {
	/**
	 * Keeps the tables which have been opened at least once, in order to
	 * speed up opening a Text table.
	 */
	private static transient ResourceCache tableCache = new ResourceCache(
			new TableLoader());
	
	/**
	 * The open data file, replaced in loadTable by a LobDataFile or RecordDataFile wrapper for
	 * compressed or variable-length tables; it is null while closed, which getLockManager reports
	 * as a closed table.
	 */
	private FileAccess dataFile = null;

	/** physical structure of data */
	private TableStructure structure = null;

	/**
	 * Shared row holder that index and default expressions are bound to; writeLobs loads the new
	 * record into it and reindexTable reads records straight into its row data. loadTable
	 * recreates it only when its row length no longer matches the structure.
	 */
	private Table rowBuffer2 = null;

	/**
	 * scanRecords copies the record here before writing columns, so comparing it with currentRow
	 * shows whether anything changed; it also becomes the old image in snapshots and log records.
	 */
	private byte[] originalRow; // the raw data of original buffer

	/**
	 * Scratch record read from the file and then modified, shared by scanRecords, prepareScan,
	 * deleteRecord and updateRecord, which are all synchronized on the table.
	 */
	private byte[] currentRow; // the raw data of received data

	/**
	 * Stays null when no column has an expression default, and writeLobs then does nothing.
	 */
	private int[] lobColumns = null; // columns whose defaults are expressions

	// columns whose default evaluation is skipped once
	private boolean[] skipFlags = null;

	/**
	 * Maps column names to column positions; loadTable builds it without the stuffed column, and
	 * findColumn turns an out-of-range lookup into null.
	 */
	private Listener columnIndex = null;

	/**
	 * Cached record count; acquireLock(true, …) recomputes it from the file size, an append sets
	 * it to the new record number, and a read past the end lowers it.
	 */
	private int recordCount = 0;

	/**
	 * Holds one of the four constants below; a thread in initialize that finds LOADING or CLOSING
	 * sleeps until the state becomes LOADED or CLOSED.
	 */
	private int state = CLOSED;

	/**
	 * -1 means not yet computed; getAllRowRefs then stores the number of distinct index entries
	 * registered over all columns.
	 */
	transient int cachedRefCount = -1;

	// constants for state fields
	private static final int CLOSED = 1;

	private static final int LOADING = 2;

	private static final int LOADED = 3;

	private static final int CLOSING = 4;

	/**
	 * Companion file for large values, or the CSL or VLL file of compressed or variable-length
	 * tables; it is null when the structure uses none of these.
	 */
	private LargeObjectFile lobFile = null;
	/**
	 * The open index set; while it is null, every index step in the write paths is skipped.
	 */
	private TextIndexes indexSet = null;

	
	/**
	 * Snapshot of the index entries listed by TextIndexes.openIndexes; encodeKey, openIndexScan
	 * and lockModeOf index it by the position that resources.indexOf returns, and while it is
	 * non-null openIndexes does not reopen the indexes.
	 */
	private transient Object[] indexDefs = null;
	/**
	 * One list of index entries per column whose expression reads that column; the extra slot at
	 * getPendingCount() holds entries registered for the whole table.
	 */
	private transient CountedList[] rowRefs = null;
	

	protected ResourceCache getManager() {
		return tableCache;
	}
	
	protected static ResourceCache getSharedCache() {
		return tableCache;
	}

	public Object getAttachment() {
		return structure;
	}

	/**
	 * Clears the shared table cache.
	 */
	protected static final void clearSharedCache() {
		tableCache.clear();
	}

	/**
	 * Loads or reuses the table through the shared cache, passing the file and CSV format to the
	 * loader. The kind of result decides the outcome: a TextTable2 is returned, any other non-null
	 * object means the lock wait ran past options.lockWaitTime, and null means no structure is
	 * known for the file.
	 */
	protected static final TextTable2 openTable(
		int accessMode,
		DbFile file,
		CsvFormat spec,
		int lockTimeout,
		OpenOptions options)
		throws SQLException {
		// The access mode is part of the key, so the same file opened in different modes gets
		// separate cache entries.
		String key = buildPathKey(file, accessMode);

		Object entry =
			tableCache.load(key, accessMode, new Object[] { file, spec }, lockTimeout, options);

		if (entry instanceof TextTable2) // return a cacheable table
			{
			return (TextTable2) entry;
			} else // timeout
			if (entry != null) {
				throw SQLState.SQLException("Timeout Interrupted Exception: "
						+ "beyond " + options.lockWaitTime
						+ " msecs to open a table of " + file.getBaseName()
						+ ".", 721152);
			} else // no table structure known
				{
				throw SQLState.SQLException("The table structure of Text Table "
						+ file
						+ " is unknown. Please use CREATE TABLE to define a table structure once.",
						212992);
			}
	}

	/**
	 * Closes the table files and releases the table's resources.
	 */
	public void flush() throws SQLException {
		// The parent flush runs before the files close, and the references are cleared in finally,
		// so a failed close still leaves no connection, index map or registrations behind.
		try {
			super.flush();
			closeFiles();
		} finally {
			// release resources
			connection = null;
			columnIndex = null;
			indexDefs = null;
			resources = null;
			rowRefs = null;
		}
	}

	/**
	 * CLOSING makes threads in initialize wait, and the finally block resets the state to CLOSED
	 * even if a release fails, so the next initialize loads again.
	 */
	private synchronized void closeFiles() throws SQLException {
		try {
			state = CLOSING;

			// The field is cleared in finally, so a failed release leaves no handle that
			// getLockManager would still accept.
			if (dataFile != null) {
				try {
					dataFile.release();
				} finally {
					dataFile = null;
				}
			}

			// Errors while closing or deleting the companion file are swallowed, so closeIndexes
			// still runs.
			if (lobFile != null) {
				try {
					// The file name is taken before close because the deletion below needs it
					// afterwards.
					DbFile tmp = lobFile.getLob();
					lobFile.close();

					// the companion file of compressed or variable-length
					// tables is deleted after closing
					if (structure != null && 
							(hasLobs() ||
							 (structure.variableLength && "VLL".equals(tmp.getExtension()))))
						DbFile.deleteFile(tmp);
				} catch (Exception e) {} finally {
					lobFile = null;
				}
			}

			closeIndexes();

		}// try
		finally {
			state = CLOSED;
		}
	}

	/**
	 * A table counts as compressed, with its values in a CSL file and its data file wrapped in
	 * LobDataFile, exactly when the structure has a compression setting.
	 */
	protected boolean hasLobs() {
		return structure.compression != null;
	}

	/**
	 * Loads the raw row into rowBuffer2 as record recNo, so that expression defaults bound to
	 * rowBuffer2 by prepareDefaults see this row. For each column with an expression default, a
	 * set skip flag is cleared and the column is left alone once; otherwise the column's slot in
	 * tmp is rewritten through TableDef.writeValue.
	 */
	private void writeLobs(byte[] tmp, int recNo, String tag) throws SQLException {
		if (lobColumns != null) {
			// rowBuffer2 is shared by every default and index expression, so its row is loaded and
			// used under its own lock.
			synchronized (rowBuffer2) {
				rowBuffer2.setRecord(recNo, tmp, 0);
				for (int i = 0; i < lobColumns.length; i++) {
					int index = lobColumns[i];
					if (skipFlags[index] == true) {
						skipFlags[index] = false;
					} else {
						TableDef item = structure.columns[index];
						TableDef.writeValue(tmp, item.offset, item.getSize(), item, 0, tag);
					}
				}
			}
		}
	}

	private TableDef findColumn(String columnName) throws SQLException {
		try {
			// An unknown name yields an out-of-range position, and the catch below turns that into
			// null for resolveIndexColumn.
			return structure.columns[columnIndex.indexOf(columnName)];
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
		}
	}

	protected Object evaluateColumn(RowSet rowSet, ColumnType columnDef, int type, String tag)
			throws SQLException {
		// Cursors wrap their column definition, so it is unwrapped before the read.
		if (columnDef instanceof TextRecordSet)
			columnDef = ((TextRecordSet) columnDef).definition;
		return readColumn(rowSet, (TableDef) columnDef, type, tag);
	}

	protected Object readColumn(RowSet rowSet, TableDef columnDef, int type, String tag)
			throws SQLException {
		checkOpen();

		byte[] tmp = rowSet.data;
		// Byte offset of the column within the row set, for example position 2, row length 100 and
		// column offset 10 give 210.
		int offset = rowSet.position * rowSet.rowLength + columnDef.offset;
		if (columnDef.isLob) {
			byte[] objBytes;
			// first byte: 0 is null, 1..19 an inline length, negative a
			// position in the data file, otherwise a record of the LOB file
			int firstByte = tmp[offset];
			if (firstByte == 0) {
				objBytes = null;
			} else if (firstByte < 20 && firstByte > 0) {
				objBytes = ByteArrayCopier.copy(tmp, offset + 1, firstByte);
			} else {
				if (firstByte < 0) {
					// A negative marker is followed by an 8-byte file position and a 3-byte
					// length, read back through the LobDataFile wrapper of compressed tables.
					long pos = ByteConverter.readLong(
						tmp,
						offset + 1,
						8);

					int len = ByteConverter.readInt(
						tmp,
						offset + 9,
						3);

					objBytes = ((LobDataFile) dataFile).readLob(pos, len);
				} else {
					// Any first byte of 20 or more means a 4-byte record number in the LOB file
					// follows, matching the marker 20 that writeValue writes.
					objBytes =
						lobFile.readRecord(ByteConverter.readInt(tmp, offset + 1, 4));
				}
			}

			// The two type codes that toBytes converts with ObjectUtil.toBytes come back as raw
			// bytes; every other LOB type is deserialized.
			switch (columnDef.getType()) {
				case -4 :
				case -1 :
					return objBytes;
				default :
					return ObjectUtil.deserialize(objBytes);
			}
		} else
			return TableDef.readValue(
				tmp,
				offset,
				columnDef.getSize(),
				columnDef,
				type,
				tag);
	}

	protected TextTable2(
		String tableName,
		DbFile file,
		TableStructure structure,
		int mode,
		int lockType,
		int userTimeout,
		int entryCount)
		throws SQLException {
		// Only the structure is kept here; the files are opened later, when initialize(true) calls
		// loadTable.
		super(tableName, file, mode, lockType, userTimeout, entryCount);
		this.structure = structure;
	}

	protected synchronized void initialize(boolean open, OpenOptions options) throws SQLException {
		// With open true, this loops until the table is LOADED. The first thread to see CLOSED
		// loads the files, and the others poll every 20 ms until options.lockWaitTime is passed;
		// with a wait time of 100 the sixth sleep brings the total to 120 and the timeout is
		// thrown. With open false the files are closed.
		checkOpen();

		if (open) {
			int timeElapsed = 0;

			while (true) {
				if (state == LOADED)
					break;
				else if (state == CLOSED) {
					state = LOADING;
					try {
						loadTable(options);
						state = LOADED;
					} finally {
						// A failed load returns to CLOSED, so the next call loads again.
						if (state == LOADING)
							state = CLOSED;
					}
					break;
				}
				// another thread is loading or closing the table

				try {
					// An interrupted sleep skips the increment, so it does not count toward the
					// wait limit.
					Thread.sleep(20); // wait for 0.02 sec
					timeElapsed += 20;
				} catch (InterruptedException e) {}

				// give up when over the maximum waiting time
				if (timeElapsed > options.lockWaitTime)
					throw SQLState.SQLException("Timeout Interrupted Exception: "
							+ "beyond " + options.lockWaitTime
							+ " msecs to initialize a table of " + getName2()
							+ ".", 721152);
			}
		} else
			closeFiles();
	}

	/**
	 * Calculates how many records should be read into a buffer for each
	 * reading, aiming at multiples of 512 bytes.
	 */
	protected int calcBufferRows() {
		// The first loop grows the row count until one more record would reach 512 bytes. For a
		// record length of 100 it stays at 8, and the second loop then goes from 8 (800 % 512 =
		// 288) to 9 (900 % 512 = 388). For a length of 40 the first loop reaches 12, and 480
		// already ends the second loop.
		int rows = 8;
		while ((rows + 1) * getEntryCount() < 512)
			rows++;
		// Adds rows until the last 512-byte block is at least three-quarters full, up to 50 rows,
		// and skips this step when the record length modulo 512 is 8 or less.
		while (getEntryCount() % 512 > 8 &&
				(rows * getEntryCount()) % 512 < 384 && rows < 50)
			rows++;
		return rows;
	}

	/**
	 * 
	 * @throws SQLException
	 * 				 fails to upgrade the access mode to <code>lockMode_</code>
	 */
	protected synchronized void lockTable(int lockMode_)
			throws SQLException {
		// The timeout field holds the access mode now applied. Nothing changes when the table is
		// already in lockMode_ or the data file lacks that flag; otherwise the mode is stored and
		// passed on to the LOB file and the indexes.
		checkOpen();
		try {

			if (timeout == lockMode_ // it needs not be re-locked
					|| !dataFile.hasFlag(lockMode_))
				return;
			timeout = lockMode_;

			if (lobFile != null)
				lobFile.setMode(lockMode_);
			if (indexSet != null)
				indexSet.refresh(lockMode_);

		} catch (SQLException e) {
			// Any failure is rethrown as one upgrade error with the cause chained as its next
			// exception.
			SQLException sqle =
				SQLState.SQLException(
					"Failed to upgrade the access mode of " + getName2()
							+ " table from \"r\" to \"rw\"",
					393216);

			sqle.setNextException(e);
			throw sqle;
		}
	}

	public int getRefCount() {
		// Returns the cached count without reading the file; acquireLock(true, …) refreshes it.
		return recordCount;
	}

	private void setRecordCount(int count) {
		this.recordCount = count;
	}

	/**
	 * @return the length of one record in bytes
	 */
	public int getEntryCount() {
		// The record length in bytes, also used as the row length of buffers and as the file
		// stride.
		return structure.recordLength;
	}

	public int getPendingCount() {
		// The count of named columns, excluding the stuffed column, set by loadTable; it is also
		// the whole-table slot of rowRefs.
		return structure.columnCount;
	}

	/**
	 * Opens the LOB file, the data file and the other auxiliary units.
	 * It is called by initialize and packTable.
	 * 
	 * @see #initialize
	 */
	private void loadTable(OpenOptions options) throws SQLException {
		try {
			// A companion file is opened only for structures that use a LOB file or
			// variable-length records.
			if (structure.usesLobFile || structure.variableLength) 
			{ // Lob or Memo Field
				DbFile tmp;
				// Plain LOB tables open the LOB-tagged file in the current mode. Compressed tables
				// use a CSL file and variable-length tables a VLL file, each created with an empty
				// header if missing and opened with mode 3.
				if (!hasLobs() && structure.usesLobFile) {
					tmp = getDbFile().withTag("LOB", false);
					lobFile = new LargeObjectFile(
						tmp, timeout, lockMode, options);

				} else {
					tmp = getDbFile().withTag(
						hasLobs() ? "CSL" : "VLL", false);

					if (!DbFile.exists(tmp, lockMode))
						DbFile.writeAll(
							tmp,
							LargeObjectFile.createHeader(0),
							lockMode,
							options);
					lobFile =
						new LargeObjectFile(tmp, 3, lockMode, options);
				}
			}

			// else lobFile would be null;

			dataFile = DbFile.open(connection, timeout, lockMode, options);

			// The wrapper takes the companion file and the structure, so column values go through
			// it instead of the raw file.
			if (hasLobs())
				dataFile =
					new LobDataFile(
						dataFile,
						connection,
						structure,
						lobFile,
						timeout,
						lockMode,
						options);
			else if (structure.variableLength)
				dataFile =
					new RecordDataFile(
						dataFile,
						connection,
						structure,
						lobFile,
						timeout,
						lockMode,
						options);

			// refresh the record count
			acquireLock(true, options.lockWaitTime);

			// rowBuffer2 survives reopening unless the record length changed, in which case a
			// correctly sized one is made.
			if ((rowBuffer2 == null
					|| rowBuffer2.rows.rowLength != structure.recordLength))
				rowBuffer2 = new Table(this);

			// create the raw-data cache objects
			originalRow = new byte[structure.recordLength];
			// The buffers are sized from the structure here, so they match after every load,
			// including the reload at the end of packTable.
			currentRow = new byte[structure.recordLength];

			// Blank record filled with constant defaults; it is handed to the data file wrappers
			// below, and prepareScan and updateRecord write it over records.
			rowBuffer = new byte[structure.recordLength];

			// Collects the positions of columns whose default is an expression, which writeLobs
			// handles at insert time.
			IntSequence lobColumns_ =
				new IntSequence(structure.columns.length);
			ObjectId resourceID = new ObjectId(getName2());

			for (int i = 0, offset = 0; i < structure.columns.length; i++, offset += 32) {
				// fill columns with defaults if given
				if (!structure.columns[i].skipDefault) {
					if (structure.columns[i].defaultBytes != null) {
						System.arraycopy(
							structure.columns[i].defaultBytes,
							0,
							rowBuffer,
							structure.columns[i].offset,
							structure.columns[i].getSize());
					} else if (structure.columns[i].defaultExpr != null) {
						lobColumns_.add(i);
						// Binding happens at load time, so a default that names an unknown column
						// fails the load with an SQLException.
						prepareDefaults(structure.columns[i].defaultExpr, this, resourceID);
					}
				}
			}

			if (lobColumns_.size() > 0)
				lobColumns = lobColumns_.toArray();

			skipFlags = new boolean[structure.columns.length];

			// The name map and column count are rebuilt on each load. Stuffed columns are left out
			// of both, so getPendingCount counts only real columns.
			columnIndex = new Listener(structure.columns.length, true);
			structure.columnCount = 0;
			for (int i = 0; i < structure.columns.length; i++) {
				// Assigning the literal makes the == tests in checkRecord and applyRowBytes match,
				// since equal string literals are the same interned object.
				if ("_StuffedColumn".equalsIgnoreCase(structure.columns[i].name))
					structure.columns[i].name = "_StuffedColumn";
				else {
					columnIndex.add(structure.columns[i].name, structure.columns[i].index);
					structure.columnCount++;
				}
			}
			// The wrappers receive the blank record built above.
			if (hasLobs())
				((LobDataFile) dataFile).setBlankRecord(rowBuffer);
			else if (structure.variableLength)
				((RecordDataFile) dataFile).setBlankRecord(rowBuffer);
		} catch (SQLException e) {
			// Every load failure is reported as one error with the cause chained.
			SQLException sqle =
				SQLState.SQLException(
					"Failed to load table " + getName2()
							+ "! For more information, "
							+ "please use SQLException.getNextException().",
					393216);
			sqle.setNextException(e);
			throw sqle;
		}
	}

	/**
	 * Removes all records of the table and rebuilds its indexes.
	 * 
	 * @return the record count before truncating
	 */
	protected int lookupIndex(String indexName, String comment) throws SQLException {
		// Despite its name, this method empties the table: the data file is cut back to its
		// header, the record count is set to zero, the LOB file is reset and all indexes are
		// rebuilt. It returns the cached count from before, which is not refreshed from the file.
		checkOpen();
		
		try {
			int count = acquireLock(false, 0);

			dataFile.setLengthSyncTo(structure.headerLength);

			setRecordCount(0);
			if (lobFile != null)
				lobFile.reset();

			if (indexSet != null) {
				// Every index file is rebuilt, numbered 0 to n − 1, with comment passed as the
				// last argument.
				int[] indexIds_ = new int[indexSet.indexFiles.length];
				for (int i = 0; i < indexIds_.length; i++)
					indexIds_[i] = i;
				indexSet.rebuildIndexes(
					indexName,
					indexIds_,
					lockMode,
					comment);
			}

			return count;
		} catch (SQLException e) {
			SQLException sqle =
				SQLState.SQLException(
					"Failed to zap table " + getName2()
							+ "! For more information, "
							+ "please use SQLException.getNextException().",
					393216);
			sqle.setNextException(e);
			throw sqle;
		}
	}

	protected int packTable(
		String indexName,
		String comment,
		int packingUnitRows,
		RowSet temp,
		OpenOptions options)
		throws SQLException {
		// Compacts the table by copying the records that are not blank into a temporary file,
		// together with their LOB values, and then swapping it in for the original. It returns how
		// many records were dropped.
		checkOpen();
		DbFile tmpLOB = null;
		LargeObjectFile tmpLOBFile = null;
		DbFile tmpFile = null;
		FileAccess outFile = null;
		try {

			// collect the LOB columns first
			int[] columnMap = null;
			// For LOB tables, a new LOB file receives the values of the kept records, and
			// columnMap lists the LOB column positions.
			if (lobFile != null) {
				// LOB file to hold the copied records
				tmpLOB = lobFile.createTemplate(lockMode, options);
				tmpLOBFile = new LargeObjectFile(tmpLOB, timeout, lockMode, options);

				columnMap = new int[structure.columns.length];
				int n = 0;
				for (int i = 0; i < structure.columns.length; i++)
					if (structure.columns[i].isLob)
						columnMap[n++] = i;
				// The map is cut to the LOB columns found; for five columns with LOB values at 1
				// and 3 it becomes {1, 3}.
				if (columnMap.length != n)
					columnMap =
						ByteArrayCopier.truncate(
							columnMap,
							n);
			}
			// get the header bytes from the original file.
			byte[] meta = new byte[structure.headerLength];
			// The header is copied unchanged, so the packed file keeps the same layout.
			dataFile.readAt(0L, meta, 0, structure.headerLength);

			// create the temporary data file
			int cur = 0;
			// The temporary file is created next to the table's own file.
			tmpFile = DbFile.of("TMPP", "BIN", connection.getParentFile());
			outFile = DbFile.open(tmpFile, timeout, lockMode, options);
			if (hasLobs())
				outFile =
					new LobDataFile(
						outFile,
						tmpFile,
						structure,
						tmpLOBFile,
						timeout,
						lockMode,
						options);
			else if (structure.variableLength)
				outFile =
					new RecordDataFile(
						outFile,
						tmpFile,
						structure,
						tmpLOBFile,
						timeout,
						lockMode,
						options);

			// ------ copy header bytes from original file:
			outFile.writeAt(cur, meta);
			cur += meta.length;

			int written = 0;
			int backupDeleted = 0;
			int currentRows =
				acquireLock(true, options.lockWaitTime);
			byte[] tmp = temp.data;
			// Reads proceed in batches of packingUnitRows starting at record 1. The count is
			// refreshed before the last batch so records appended meanwhile are included; with 100
			// rows and batches of 30 the refresh happens at p = 91.
			for (int p = 1; p <= currentRows; p += packingUnitRows) {
				if (p + packingUnitRows > currentRows) {
					currentRows =
						acquireLock(true, options.lockWaitTime);
				}

				// A null connection skips the transaction lock checks in readRecords.
				int readed = readRecords(null, p, packingUnitRows, temp, 0);

				// move the records which are kept to the front of the buffer
				int outRows = 0;
				int inOffset = 0;
				int outOffset = 0;
				// Kept records are shifted forward inside the same buffer; outOffset never passes
				// inOffset, so no unread record is overwritten. With 3 records where the middle
				// one is blank, the third moves to the second slot.
				for (int i = 0; i < readed; i++, inOffset += structure.recordLength) {
					if (checkRecord(temp, i)) // is to be removed
						backupDeleted++;
					else {
						ByteArrayCopier.copy(tmp, inOffset, tmp, outOffset, structure.recordLength);
						outOffset += structure.recordLength;
						outRows++;
						written++;
					}
				}// for

				// The column's bytes are read as a LOB record number; each value found is copied
				// into the new LOB file and its new record number replaces the pointer.
				if (columnMap != null) {
					int r, c;
					for (r = 0, inOffset = 0; r < outRows; r++, inOffset +=
						structure.recordLength) {
						for (c = 0; c < columnMap.length; c++) {
							// copy lobs into the new LOB file
							byte[] lob =
								lobFile.readRecord(
									ByteConverter.readInt(
										tmp,
										inOffset + structure.columns[columnMap[c]].offset,
										structure.columns[columnMap[c]]
												.getSize()));
							if (lob != null) {
								// refresh the pointer within the record
								System.arraycopy(
									ByteConverter.intToBytes(
										tmpLOBFile.writeRecord(
											structure.columns[columnMap[c]].getType(),
											lob,
											options.lockWaitTime)),
									0,
									tmp,
									inOffset + structure.columns[columnMap[c]].offset,
									structure.columns[columnMap[c]].getSize());

							}
						}
					}
				}

				// Only the bytes of the kept records are written, and the cursor advances by the
				// same amount.
				outFile.writeAt(cur, tmp, 0, outOffset);
				cur += outOffset; // refresh cursor
			}// for

			// close original data file(s) at first!
			DbFile memoFile1 = null;
			DbFile memoFile2 = null;
			if (hasLobs()) {
				memoFile1 = ((LobDataFile) dataFile).getCompanionFile();
				memoFile2 = ((LobDataFile) outFile).getCompanionFile();
			} else if (structure.variableLength) {
				memoFile1 = ((RecordDataFile) dataFile).getCompanionFile();
				memoFile2 = ((RecordDataFile) outFile).getCompanionFile();
			}
			// Both handles are released before the files are deleted and renamed.
			outFile.release();
			outFile = null;

			dataFile.release();
			dataFile = null;

			// The copy is handed over before the original goes, so a failed rename keeps it.
			DbFile packedFile = tmpFile;
			// Clearing tmpFile stops the finally block from deleting the packed copy once it has
			// been handed over.
			tmpFile = null;
			DbFile.deleteFile(connection);
			packedFile.renameTo(connection);
			// The companion files are swapped in the same way as the data file.
			if (memoFile1 != null) {
				DbFile.deleteFile(memoFile1);
				memoFile2.renameTo(memoFile1);
			}

			// lobfile must be closed before re-opening
			if (tmpLOBFile != null) {
				// The old LOB file is closed and deleted, and the packed one renamed to its name;
				// tmpLOB is cleared so finally keeps it.
				DbFile lobTemplate = lobFile.getLob();
				lobFile.close();
				lobFile = null;

				tmpLOBFile.close();
				tmpLOBFile = null;

				DbFile packedLob = tmpLOB;
				tmpLOB = null;
				DbFile.deleteFile(lobTemplate);
				packedLob.renameTo(lobTemplate);
				lobTemplate = null;
			}

			// Reloading opens the swapped files and resets the buffers and the record count.
			loadTable(options);

			// Record numbers changed, so every index is rebuilt and then refilled from the data.
			if (indexSet != null) {
				int[] indexIds_ = new int[indexSet.indexFiles.length];
				for (int i = 0; i < indexIds_.length; i++)
					indexIds_[i] = i;
				indexSet.rebuildIndexes(
					indexName,
					indexIds_,
					lockMode,
					options.encoding);
				reindexTable(indexSet.indexFiles, lockMode, options);
			}

			// The return value is the count of records dropped as blank.
			return backupDeleted;
		} catch (SQLException e) {
			SQLException sqle =
				SQLState.SQLException(
					"Failed to pack table " + getName2()
							+ "! For more information, "
							+ "please use SQLException.getNextException().",
					393216);
			sqle.setNextException(e);
			throw sqle;
		} finally {
			// Temporary files that were not handed over are closed and removed.
			if (outFile != null)
				try {
					outFile.release();
				} catch (Exception e) {}
			if (tmpFile != null)
				try {
					DbFile.deleteFile(tmpFile);
				} catch (Exception e) {}
			if (tmpLOBFile != null)
				try {
					tmpLOBFile.close();
				} catch (Exception e) {}
			if (tmpLOB != null)
				try {
					DbFile.deleteFile(tmpLOB);
				} catch (Exception e) {}
		}
	}

	protected void reindexTable(
		DbFile[] indexFiles,
		int lockMode,
		OpenOptions options)
		throws SQLException {
		// The current indexes are closed first, because the index files are rebuilt through a
		// separate TextIndexes context.
		checkOpen();

		closeIndexes();

		TextIndexes context = null;
		try {

			context =
				new TextIndexes(
					this,
					rowBuffer2,
					null,
					null,
					indexFiles,
					1,
					lockMode,
					options);
			IndexEntry item;
			// The record count is refreshed, and each index is filled by reading every record in
			// sequence into rowBuffer2.
			int currentRows = acquireLock(true, options.lockWaitTime);

			for (int c = 0; c < context.entries.length; c++) {
				for (int i = 0; i < context.entries[c].length; i++) {
					item = context.entries[c][i];

					// Every index restarts its scan at the first record, just after the header.
					dataFile.seek(structure.headerLength);

					int[] childLevel = new int[0];

					// key bytes followed by the record number
					int recordLen = item.keyLength + 4;

					byte[] record = new byte[recordLen];
					// The builder kind depends on item.mode, and each key is followed by its
					// 4-byte record number.
					IndexBuilder builder =
						new IndexBuilder(
							item.mode == 1
									? 76
									: 82,
							recordLen,
							item.keyLength,
							4,
							childLevel,
							null,
							options);

					// A short read means the file ended early, so the record count becomes the
					// number of records read.
					for (rowBuffer2.recordNumber = 1; rowBuffer2.recordNumber <= currentRows; rowBuffer2.recordNumber++) {
						// read a record but no need lock
						if (dataFile.read(rowBuffer2.rows.data, 0, getEntryCount()) < getEntryCount()) {
							setRecordCount(rowBuffer2.recordNumber - 1);
							break;
						}

						// Blank records are skipped. The filter and the key expression are
						// evaluated against rowBuffer2, which holds the current record.
						if (!checkRecord(rowBuffer2.rows, 0)) {
							if (item.filter == null
									|| ValueUtil.isTrue(item.filter, 1, options.encoding)) {
								Object key =
									ValueUtil.evaluate(
										item.expression,
										1,
										options.encoding);
								byte[] tmp = item.toKey(key, options.encoding);
								// The record number is written right after the key bytes, at the
								// key's actual length.
								System.arraycopy(tmp, 0, record, 0, tmp.length);
								ByteConverter.writeInt(
									rowBuffer2.recordNumber,
									record,
									tmp.length,
									4);

								builder.addKey(record, 1, options.encoding);
							}
						}
					}
					
					// flush residual records
					builder.flush(1, options.encoding);
					if (builder.size() > 0)
						item.store.add(builder);
					builder.close();
					builder = null;
				}
			}
		} catch (SQLException e) {
			SQLException sqle =
				SQLState.SQLException(
					"Failed to reindex table " + getName2()
							+ "! For more information, "
							+ "please use SQLException.getNextException().",
					393216);
			sqle.setNextException(e);
			throw sqle;
		} finally {
			// The context is closed even on failure, and the regular index set is reopened only
			// after a successful rebuild.
			if (context != null)
				context.close();
		}

		openIndexes(true, options);

	}

	protected void updateIndexes(
		String name,
		IndexEntry index,
		Object oldColumnVal,
		Object newColumnVal)
		throws SQLException {
		// Binds the old and new expressions of an index to this table and registers the index
		// under each column they read. If either expression holds an index function, the index is
		// also registered for the whole table.
		checkOpen();

		ObjectId resourceID = new ObjectId(getName2());
		boolean modifiedIndexes =
			updateIndexEntries(
				oldColumnVal,
				this,
				resourceID,
				name,
				index,
				oldColumnVal,
				newColumnVal);

		if (newColumnVal != null)
			modifiedIndexes |=
				updateIndexEntries(
					newColumnVal,
					this,
					resourceID,
					name,
					index,
					oldColumnVal,
					newColumnVal);

		if (modifiedIndexes)
			addToIndex(getPendingCount(), index); // attach to the whole table
	}

	/**
	 * Binds the column references of an index expression to this table and
	 * registers the index for each referenced column.
	 * 
	 * @return true if the index has to be registered for the whole table
	 */
	private static boolean updateIndexEntries(
		Object obj,
		TextTable2 other,
		ObjectId resourceID,
		String columnName,
		IndexEntry item,
		Object oldVal,
		Object newVal)
		throws SQLException {
		// Walks an expression tree. Column references are bound and the index is registered under
		// their column; the result is true if any index function is found. Index function
		// arguments are not walked further.
		boolean hasIndex = false;
		if (obj instanceof Expr) {
			if (obj instanceof ColumnRef)
			{
				ColumnRef col = (ColumnRef) obj;
				// A reference that cannot be resolved fails with an error naming the index and
				// both expressions.
				int index = resolveIndexColumn(col, other, resourceID);
				if (index < 0) {
					throw SQLState.SQLException(
						"Index "
								+ columnName
								+ " should have an invalid index expression "
								+ oldVal
								+ (newVal == null
										? ""
										: " for " + newVal)
								+ ", since failed to parse " + col.getName()
								+ " !",
						213249);

				} else
					other.addToIndex(index, item);
			} else if (obj instanceof FunctionExpr) {
				FunctionExpr exp = (FunctionExpr) obj;

				if (FunctionExpr.isIndexFunction(exp)) {
					applyIndexMode(exp, other.rowBuffer2);
					hasIndex = true;
				} else
					hasIndex =
						updateIndexEntries(
							exp.getArguments(),
							other,
							resourceID,
							columnName,
							item,
							oldVal,
							newVal);

			} else if (obj instanceof WrapperExpr)
			hasIndex =
				updateIndexEntries(
					((WrapperExpr) obj).getInner(),
					other,
					resourceID,
					columnName,
					item,
					oldVal,
					newVal);

			else if (obj instanceof ColumnKeyBuilder) {
				ColumnKeyBuilder opera = (ColumnKeyBuilder) obj;
				// The non-short-circuit | makes sure both operands are walked even when the left
				// one already found an index function.
				hasIndex =
					hasIndex
							| updateIndexEntries(
								opera.left,
								other,
								resourceID,
								columnName,
								item,
								oldVal,
								newVal)
							| updateIndexEntries(
								opera.right,
								other,
								resourceID,
								columnName,
								item,
								oldVal,
								newVal);
			} else if (obj instanceof UnaryExpr) {
				UnaryExpr single = (UnaryExpr) obj;
				hasIndex =
					updateIndexEntries(
						single.operand,
						other,
						resourceID,
						columnName,
						item,
						oldVal,
						newVal);
			} else if (obj instanceof ExprList) {
				ExprList tuple = (ExprList) obj;
				for (int i = 0; i < tuple.items.length; i++) {
					hasIndex |=
						updateIndexEntries(
							tuple.items[i],
							other,
							resourceID,
							columnName,
							item,
							oldVal,
							newVal);
				}
			} else if (obj instanceof CastExpr)
			{

				hasIndex =
					updateIndexEntries(
						((CastExpr) obj).getOperand(),
						other,
						resourceID,
						columnName,
						item,
						oldVal,
						newVal);
			}
		}
		return hasIndex;
	}

	/*
	 * Binds the column references of a default expression to this table.
	 * @throws SQLException when a referenced column does not exist.
	 */
	private static void prepareDefaults(Object obj, TextTable2 other,
			ObjectId resourceID) throws SQLException {
		// Binds the column references of a default expression the same way as updateIndexEntries,
		// but registers no index.
		boolean hasIndex = false;

		if (obj instanceof Expr) {
			if (obj instanceof ColumnRef)
			{
				ColumnRef col = (ColumnRef) obj;
				int index = resolveIndexColumn(col, other, resourceID);

				if (index < 0)
					throw SQLState.SQLException("Default "
							+ obj
							+ " is an invalid expression since failed to parse "
							+ col.getName() + " !",
							213249);
			} else if (obj instanceof FunctionExpr) {
				FunctionExpr exp = (FunctionExpr) obj;
				if (FunctionExpr.isIndexFunction(exp)) {
					applyIndexMode(exp, other.rowBuffer2);
					hasIndex = true;
				} else
					prepareDefaults(exp.getArguments(), other, resourceID);

			} else if (obj instanceof WrapperExpr)
			prepareDefaults(((WrapperExpr) obj).getInner(), other, resourceID);
			else if (obj instanceof ColumnKeyBuilder) {
				ColumnKeyBuilder opera = (ColumnKeyBuilder) obj;
				prepareDefaults(opera.left, other, resourceID);
				prepareDefaults(opera.right, other, resourceID);
			} else if (obj instanceof UnaryExpr) {
				UnaryExpr single = (UnaryExpr) obj;
				prepareDefaults(single.operand, other, resourceID);
			} else if (obj instanceof ExprList) {
				ExprList tuple = (ExprList) obj;
				prepareDefaults(tuple.items, other, resourceID);
			} else if (obj instanceof CastExpr)
			{
				prepareDefaults(((CastExpr) obj).getOperand(), other, resourceID);
			}
		} else if (obj instanceof Object[]) {
			// Function arguments and list items arrive here as arrays and are walked one element
			// at a time.
			Object[] arr = (Object[]) obj;
			for (int i = 0; i < arr.length; i++)
				prepareDefaults(arr[i], other, resourceID);
		}
	}

	private static int resolveIndexColumn(ColumnRef col, TextTable2 other,
			ObjectId resourceID) throws SQLException {
		// Stays -1 when the column cannot be resolved, which callers turn into an error.
		int index = -1;

		String colName = col.getName();
		String tableName = other.getName2();

		// A qualified name is accepted: for table "orders" and "ORDERS.id", the character after
		// the prefix is '.' and the prefix matches ignoring case, so the ColumnRef itself is
		// renamed to "id" and looked up again.
		TableDef columnDef = other.findColumn(colName);
		// allows column names like "TableName.ColumnName"
		if (columnDef == null && colName.length() > tableName.length() + 1
				&& colName.charAt(tableName.length()) == '.'
				&& tableName.equalsIgnoreCase(colName.substring(0, tableName
						.length()))) {
			col.setName(colName.substring(tableName.length() + 1));
			columnDef = other.findColumn(col.getName());
		}

		if (columnDef != null) {
			// The assignment inside the argument list records the column position as the return
			// value while binding the reference to a cursor on that column.
			col.bind(other.createCursor(resourceID,
					index = columnDef.index, other.rowBuffer2, -1,
					null));
		}
		return index;
	}

	private static void applyIndexMode(FunctionExpr exp, Connection conn)
			throws SQLException {
		// Only the two function ids below are configured against the row holder; any other
		// function is left as it is.
		switch (exp.getFunctionId()) {
		case 66:
		case 74:
			exp.configure(1, conn);
		}
	}

	/**
	 * Adds the index entries registered for a column to <code>result</code>.
	 */
	private void collectIndexRows(int columnIndex, CountedList result) {
		// Does nothing when no entry is registered for the column, and adds only index entries not
		// already present.
		if (rowRefs == null || rowRefs[columnIndex] == null)
			return;

		Object obj;
		for (int i = 0; i < rowRefs[columnIndex].size(); i++) {
			obj = rowRefs[columnIndex].get(i);
			if ((obj instanceof IndexEntry) && !result.contains(obj))
				result.add(obj);
		}
	}

	private void addToIndex(int index, Object indexKey) {
		// Null keys are ignored. The array is sized for every column plus the whole-table slot,
		// and the same key is never registered twice under one column.
		if (indexKey == null)
			return;

		if (rowRefs == null)
			rowRefs = new CountedList[getPendingCount() + 1];

		if (rowRefs[index] == null)
			rowRefs[index] = new FileList(8);

		if (!rowRefs[index].contains(indexKey)) {
			rowRefs[index].add(indexKey);
		}
	}

	/**
	 * Returns the index entries registered for the whole table. The count of
	 * distinct entries over all columns is cached for sizing.
	 */
	private CountedList getAllRowRefs() {
		// The count is computed once. For column 0 holding A and column 1 holding A and B, the raw
		// total is 3, and the dedupe below reduces it to 2.
		if (cachedRefCount < 0) {
			cachedRefCount = 0;
			
			if (rowRefs != null)
				for (int i = 0; i < rowRefs.length; i++)
					if (rowRefs[i] != null)
						cachedRefCount += rowRefs[i].size();			
			
			if(cachedRefCount > 1) {
				// count distinct entries only
				CountedList flags = new FileList(cachedRefCount);
				
				for (int i = 0; i < rowRefs.length; i++) {
					if (rowRefs[i] == null)
						continue;
					
					for (int j = 0; j < rowRefs[i].size(); j++) {
						Object ref = rowRefs[i].get(j);
						if (!flags.contains(ref))
							flags.add(ref);
					}
				}// for i

				cachedRefCount = flags.size();
			}
		}

		// Only the whole-table entries are copied here; callers add column-specific entries with
		// collectIndexRows. A positive count implies rowRefs is non-null, so the indexing below is
		// reached only when the array exists.
		CountedList all = new FileList(cachedRefCount);

		if (cachedRefCount > 0 && rowRefs[getPendingCount()] != null)
			for (int i = 0; i < rowRefs[getPendingCount()].size(); i++)
				all.add(rowRefs[getPendingCount()].get(i));

		return all;
	}

	/**
	 * Inserts a new record built from <code>rawRow</code> and the given
	 * column values.
	 * 
	 * @return the record number of the new record
	 */
	protected synchronized int readRowValues(RecordWriter parent, byte[] rawRow,
			int[] columnIndexes, Object[] row, Object[] defaultRow, int userLockTimeout, String comment)
			throws SQLException {

		// Inserts one record. The given values are written into rawRow first, then the record
		// number is chosen, expression defaults are applied, the indexes are updated, the row is
		// written, and under commit mode 0 a log entry is added.
		checkOpen();
		for (int i = 0; i < columnIndexes.length; i++) {
			writeColumn(rawRow, columnIndexes[i], row[i], userLockTimeout, comment);
		}

		FileRegionLock rowLock = null;

		int recNo;
		SharedConnection conn = parent.getConnection();
		// For these lock levels with commit mode 0, the transaction supplies the record number,
		// and the file is neither counted nor locked here.
		switch (conn.lockLevel) {
		case 2:
		case 4:
		case 8:
			if (conn.commitMode == 0) {
				// the record number is assigned by the transaction
				recNo = ((UniqueChecker) parent).nextRecordNumber();
				break;// switch
			}
			// else continue to
		default:
			// Otherwise the record is appended: with 41 records in the file it gets number 42, and
			// the count is raised at once so the next insert gets 43.
			prepareWrite(parent);

			int count = acquireLock(true, userLockTimeout);
			recNo = count + 1;

			setRecordCount(recNo);
			rowLock = lockRecord(conn, recNo, false, userLockTimeout);
		}

		try
		{
			
			writeLobs(rawRow, recNo, comment);

			if (indexSet != null)
				indexSet.insertChecked(parent, recNo, rawRow, 0, userLockTimeout, comment);
		
			
			// Index entries and the data write happen only for a positive record number.
			if (recNo > 0) {
				if (indexSet != null)
					try {
						indexSet.insertAll(recNo, rawRow, 0, userLockTimeout, comment);
					} catch (SQLException e) {
						SQLException sqle = SQLState.SQLException(
								"Failed to insert new record into table "
										+ getName2()
										+ " because of duplicate key or corrupted index file. For more information, "
										+ "please use SQLException.getNextException().",
								143360);
						sqle.setNextException(e);
						throw sqle;
					}

				// The record is written at its fixed slot computed from the record number.
				dataFile.writeAt(getRecordOffset2(recNo), rawRow);
			}

			// state of transaction shall be reconciled!
			if (conn.commitMode == 0) {
				switch (conn.lockLevel) {
				case 1:
					break;
				case 2:
				case 4:
				case 8:
					((UniqueChecker) parent).addSnapshot(new RowSnapshot(recNo, rowBuffer,rawRow));
					break;
				default:
					return recNo;
				}

				conn.addLog(
					(LogRecord) new RecordChange(
						parent,
						61,
						recNo,
						rowBuffer,
						rawRow,
						userLockTimeout,
						comment));
			}
		} catch (SQLException e) {
			SQLException sqle = SQLState.SQLException(
					"Failed to insert a new record into  table " + getName2()
							+ "! For more information, "
							+ "please use SQLException.getNextException().",
					393216);
			sqle.setNextException(e);
			throw sqle;
		} finally {
			// Runs on every path; rowLock is null when the transaction supplied the record number.
			unlockRecord(recNo, rowLock);
		}

		return recNo;
	}

	private long getRecordOffset2(int recNo) {
		// For a header of 64 bytes and records of 100 bytes, record 42 starts at 64 + 41 × 100 =
		// 4164.
		return structure.headerLength + (recNo - 1)
				* structure.recordLength;
	}

	/**
	 * @return the count of records read
	 * @throws SQLException
	 * 				fails to jump to specified position of the file.
	 */
	protected int readRecords(SharedConnection conn, int recNo, int reads, RowSet temp,
			int userLockTimeout) throws SQLException {
		checkOpen();

		// At these lock levels each requested record is checked first, and the read fails if
		// waitForRecord reports the record held by another transaction.
		if (conn != null)
			switch (conn.lockLevel) {
			case 2:
			case 4:
			case 8:
				// records locked by another transaction can't be read
				for (int i = 0; i < reads; i++) {
					if (waitForRecord(conn, recNo + i, userLockTimeout))
					throw SQLState.SQLException("Failed to read Record of "
							+ (recNo + i) + " in " + getName2()
							+ " since it has been locked by another process",
							270338);
				}
				break;
			default:
				break;
			}

		try {
			// Bytes read are divided by the record length, so a partial trailing record is not
			// counted; 250 bytes of 100-byte records give 2.
			int r = dataFile.readAt(
				getRecordOffset2(recNo),
				temp.data,
				0,
				reads * structure.recordLength)
					/ structure.recordLength;

			// Reading nothing lowers the cached count to the records before recNo.
			if (r < 1)
				// no rows are returned
				setRecordCount(recNo - 1);

			return r;
		} catch (SQLException e) {
			SQLException sqle = SQLState.SQLException(
					"Failed to go Record " + recNo + " of table " + getName2()
							+ "! For more information, "
							+ "please use SQLException.getNextException().",
					393216);
			sqle.setNextException(e);
			throw sqle;
		}
	}

	protected FileAccess getLockManager() throws SQLException {
		// The table counts as closed if its lock is closed or its data file is gone.
		if (lock.isClosed() || dataFile == null)
			throw SQLState.SQLException("Failed to access table "
					+ getName2() + " for it has been closed.",
					393216);
		return dataFile;
	}

	/*
	 * Links the change with the log of its connection when the record is
	 * locked by a transaction.
	 */
	public boolean addRecord(RecordChange deletion) throws SQLException
	{
		// At lock levels 2, 4 and 8, every change except an insert locks its record and is linked
		// into the connection's log if the lock was obtained. The method returns true in every
		// case.
		SharedConnection conn = deletion.writer.getConnection();

		switch (conn.lockLevel) {
		case 2:
		case 4:
		case 8:
		{
			checkOpen();

			int currentRows = deletion.recordNumber;
			switch (deletion.operation) {
			case 61:
				return true;
			}
			
			if (lockRecord(deletion.writer.getConnection(),deletion.recordNumber, false, deletion.timeout) != null)
				conn.linkEntry((LogEntry) deletion);
			return true;
		}
		default:
			return true;
		}
	}

	/**
	 * Commits a logged change of a record into the data file and indexes.
	 */
	public synchronized void deleteRecord(RecordChange deletion) throws SQLException
	{

		// Applies a logged change to the file, and only for lock levels 2, 4 and 8. The stored old
		// image is checked against the file first, then the indexes are updated and the new image
		// is written.
		SharedConnection conn = deletion.writer.getConnection();
		switch (conn.lockLevel) {
		case 2:
		case 4:
		case 8:
			break;
		default:
			return;
		}
		
		checkOpen();

		prepareWrite(deletion.writer);

		// record number before the commit
		int currentRows = deletion.recordNumber;
		// An insert gets its final slot only now, as one past the refreshed count, and the count
		// is raised to match.
		if (deletion.operation == 61) {
			// an inserted record gets its final position now
			deletion.recordNumber =
				acquireLock(true, deletion.timeout) + 1;
			setRecordCount(deletion.recordNumber);
		}

		FileRegionLock rowLock = lockRecord(deletion.writer.getConnection(),deletion.recordNumber, false, deletion.timeout);

		try
		{
			// Existing records are reread, and a mismatch with the logged old image means another
			// writer changed the row, so the commit fails.
			if (currentRows > 0) {

				readRecord(deletion.writer,deletion.recordNumber, currentRow,true);

				if (ByteArrayCopier.compare(currentRow, deletion.oldData)
						!= 0) {
					throw SQLState.SQLException("Failed to commit Record "
							+ deletion.recordNumber
							+ " of table "
							+ getName2()
							+ " for that row has been modified by other transaction or process.",
							262144);
				}
			}

			if (indexSet != null)
				try {
					// Each change type updates the indexes in its own way; deletions skip the
					// insertChecked step.
					if (deletion.operation != 64)
						indexSet.insertChecked(
							deletion.writer,currentRows,deletion.newData, 0, deletion.timeout,
							deletion.comment);

					switch (deletion.operation) {
					case -64:
					case 61:
						indexSet.insertAll(
							deletion.recordNumber,deletion.newData, 0, deletion.timeout,
							deletion.comment);
						break;
					case 63:
						indexSet.update(
							deletion.recordNumber,
							currentRow,
							0,
							deletion.newData,0,
                            deletion.timeout,
							deletion.comment);
						break;
					case 64:
						indexSet.insert(
							deletion.recordNumber,
							currentRow,
							0,deletion.timeout, deletion.comment);
						break;
					default:
						break;
					}

				} catch (SQLException e) {
					SQLException sqle = SQLState.SQLException("Failed to commit Record "
							+ deletion.recordNumber
							+ " of table "
							+ getName2()
							+ " because of index issues. For more information, "
							+ "please use SQLException.getNextException().",
							262144);
					sqle.setNextException(e);
					throw sqle;
				}

			// write into file at last
			switch (deletion.operation) {
			case -64:
			case 61:
			case 63:
			case 64:
				dataFile.writeAt(getRecordOffset2(deletion.recordNumber),deletion.newData, 0, structure.recordLength);
				break;
			default:
				break;
			}

		} catch (SQLException e) {
			// A failed insert gets its original record number back, so the log entry keeps its
			// earlier identity.
			if (deletion.operation == 61) {
				deletion.recordNumber = currentRows;
			}
			SQLException sqle = SQLState.SQLException("Failed to commit Record "
					+ deletion.recordNumber + " of table " + getName2()
					+ "! For more information, "
					+ "please use SQLException.getNextException().",
					262144);
			sqle.setNextException(e);
			throw sqle;
		} finally {
			// Inserts on a transaction connection hand the unlock to the transaction, and every
			// other change releases its lock here.
			if (deletion.operation == 61 && deletion.recordNumber>= 0
					&& conn.lockLevel != 0
					&& conn.lockLevel != 1) {
				((RecordTransaction) conn).deferUnlock(currentRows,deletion);
			} else
				unlockRecord(currentRows, rowLock);
		}
	}

	/**
	 * Rolls back a logged change of a record in the data file and indexes.
	 */
	public synchronized void updateRecord(RecordChange update, 
			boolean internalTransaction)
            throws SQLException {
		
		// At lock levels 2, 4 and 8, a change outside an internal transaction is only queued on
		// the writer; otherwise it is reversed here.
		switch(update.writer.getConnection().lockLevel) {
		case 2:
		case 4:
		case 8:
			if(!internalTransaction) {
				((UniqueChecker)update.writer).addChange(update);
				return;
			}
			break;
		default:
			break;
		}
		
		checkOpen();

		prepareWrite(update.writer);
		
		FileRegionLock rowLock = lockRecord(update.writer.getConnection(),update.recordNumber, false, update.timeout);

		try
		{
			// The file must still hold the image this change wrote, or the rollback fails as a
			// conflict.
			dataFile.readAt(getRecordOffset2(update.recordNumber),currentRow);

			if (ByteArrayCopier.compare(currentRow, update.newData) != 0) {
				throw SQLState.SQLException("Failed to rollback Record "
						+ update.recordNumber + " of table " + getName2()
						+ " for that row has been modified by other transaction or process.",
						262144);
			}

			if (indexSet != null) {
				try {
					if (update.operation != 61
							&& update.operation != -64)
						indexSet.insertChecked(
							update.writer,update.recordNumber,update.oldData, 0,update.timeout, update.comment);

					// Each change type reverses its index entries in its own way; inserts and
					// recalls skip insertChecked.
					switch (update.operation) {
						
					case -64:
					case 61:
						indexSet.insert(
							update.recordNumber,
							currentRow,
							0,
                            update.timeout,
							update.comment);
						break;
					case 63:
						indexSet.update(
							update.recordNumber,
							currentRow,
							0,
							update.oldData,0,
                            update.timeout,
							update.comment);
						break;
					case 64:
						indexSet.insertAll(
							update.recordNumber,update.oldData, 0,update.timeout, update.comment);
						break;
					default:
						break;
					}
				} catch (SQLException e) {
					SQLException sqle = SQLState.SQLException("Failed to rollback Record "
							+ update.recordNumber + " of table " + getName2()
							+ " because of index issues. For more information, "
							+ "please use SQLException.getNextException().",
							262144);
					sqle.setNextException(e);
					throw sqle;
				}
			}

			// Inserts and recalls are overwritten with the blank record, while updates and deletes
			// get their old image back.
			switch (update.operation) {
			case -64:
			case 61:
				dataFile.writeAt(getRecordOffset2(update.recordNumber), rowBuffer, 0, structure.recordLength);
				break;
			case 63:
			case 64:
				dataFile.writeAt(getRecordOffset2(update.recordNumber), update.oldData, 0,structure.recordLength);
				break;
			default:
				break;
			}

		} catch (SQLException e) {
			SQLException sqle = SQLState.SQLException("Failed to rollback Record "
					+ update.recordNumber + " of table " + getName2()
					+ "! For more information, "
					+ "please use SQLException.getNextException().",
					262144);
			sqle.setNextException(e);
			throw sqle;

		} finally {
			unlockRecord(update.recordNumber, rowLock);
		}
	}

	/**
	 * Updates columns of a record.
	 * 
	 * @return true unless only a recall was done and nothing is to update
	 */
	protected synchronized boolean scanRecords(
		RecordWriter parent,
		int recNo,
		RowSet temp,
		int[] columnIndexes,
		Object[] defaultRow,
		Object[] newRow,
		int[] newColumnIndexes,
		boolean removeCurrent,
		int type,
		int userLockTimeout,
		String comment)
		throws SQLException {

		// With removeCurrent, prepareScan runs first, with isDeletion false; when no columns are
		// to be set, its result is returned directly.
		if (removeCurrent) {
			boolean isDeleted =
				prepareScan(parent, recNo, false, userLockTimeout, comment);
			if (defaultRow.length == 0) // no columns to update...
				return isDeleted;
		}

		checkOpen();

		FileRegionLock commitLock = null;
		SharedConnection conn = parent.getConnection();
		boolean diff;
		
		// diff is false only for lock levels 2, 4 and 8 under commit mode 0, where the transaction
		// keeps the change. All other cases fall through to an immediate write.
		switch (conn.lockLevel) {
		case 2:
		case 4:
		case 8:
			if(conn.commitMode == 0) {
				diff = false; // the change is kept by the transaction
				break;
			}
		default:
			diff = true;
			prepareWrite(parent);
		}

		if (diff) {

			// Immediate writes require a record number within the cached count.
			if (recNo < 1 || recNo > getRefCount()) {
				throw SQLState.SQLException(
					"Failed to update data"
						+ " because of an invalid record number: "
						+ recNo
						+ "!",
					393216);
			}

			commitLock = lockRecord(conn, recNo, false, userLockTimeout);
		}

		try {

			// With diff true the record comes from the file, otherwise from the writer's
			// transaction view.
			readRecord(parent,recNo, currentRow,diff);

			// The unchanged record is kept both in originalRow and in the caller's row set, which
			// updateEntries later uses as the old image.
			System.arraycopy(
				currentRow,
				0,
				originalRow,
				0,
				originalRow.length);
			System.arraycopy(
				currentRow,
				0,
				temp.data,
				temp.position * temp.rowLength,
				temp.rowLength);
			temp.resetRows(temp.position, 1);

			// Listed expressions are evaluated into defaultRow before the column values are
			// written.
			if (newColumnIndexes != null) {
				for (int i = 0; i < newColumnIndexes.length; i++)
					defaultRow[newColumnIndexes[i]] =
						ValueUtil.evaluate(
							newRow[newColumnIndexes[i]],
							type,
							comment);
			}

			// defaultRow[i] goes into column columnIndexes[i].
			for (int i = 0; i < columnIndexes.length; i++) {
				writeColumn(currentRow, columnIndexes[i], defaultRow[i],userLockTimeout, comment);
			}

			// nothing changed
			if (ByteArrayCopier.compare(originalRow, currentRow) == 0)
				return true;

			if (indexSet != null)
				indexSet.insertChecked(parent, recNo, currentRow, 0,userLockTimeout, comment);

			if (diff) {
				
				// Only the indexes registered for the whole table or for a changed column are
				// updated.
				if (indexSet != null) {
					CountedList allIndexes;
					allIndexes = getAllRowRefs();
					for (int i = 0; i < columnIndexes.length; i++) {
						collectIndexRows(columnIndexes[i], allIndexes);
					}
					indexSet.updateEntries(
						allIndexes,
						recNo,
						temp.data,
						temp.position * temp.rowLength,
						currentRow,
						0, userLockTimeout, comment);
				}

				dataFile.writeAt(getRecordOffset2(recNo), currentRow);

			}

			// state of transaction shall be reconciled!
			if (conn.commitMode == 0) {
				switch (conn.lockLevel) {
				case 1:
					break;
				case 2:
				case 4:
				case 8:
					((UniqueChecker) parent).addSnapshot(new RowSnapshot(recNo, originalRow, currentRow));
					break;
				default:
					return true;
				}

				// add log entry into transaction
				conn.addLog(
					(LogRecord) new RecordChange(
						parent,
						63,
						recNo,
						originalRow,
						currentRow,
						userLockTimeout, comment));
			}

		} finally {
			// Runs on every path; commitLock is null for deferred changes.
			unlockRecord(recNo, commitLock);
			temp.resetRows(temp.position, 1);
		}// finally

		return true;
	}// scanRecords

	/**
	 * Deletes or recalls a record.
	 */
	protected synchronized boolean prepareScan(
		RecordWriter parent,
		int recNo,
		boolean isDeletion,
		int userLockTimeout,
		String comment)
		throws SQLException {

		// Marks a record deleted by writing the blank record over it, with the same
		// immediate-or-deferred choice as scanRecords.
		checkOpen();

		FileRegionLock commitLock = null;
		SharedConnection conn = parent.getConnection();
		boolean diff;
		
		switch (conn.lockLevel) {
		case 2:
		case 4:
		case 8:
			if(conn.commitMode == 0) {
				diff = false; // the change is kept by the transaction
				break;
			}
		default:
			diff = true;
			prepareWrite(parent);
		}

		if (diff) {

			if (recNo < 1 || recNo > getRefCount()) {
				throw SQLState.SQLException(
					"Failed to "
						+ (isDeletion ? "delete" : "recall")
						+ " because of an invalid record number: "
						+ recNo
						+ "!",
					393216);
			}

			commitLock = lockRecord(conn, recNo, false, userLockTimeout);
		}

		try {
			readRecord(parent,recNo, currentRow,diff);

			// True when every column of the record is blank.
			boolean inUse =
				applyRowBytes(currentRow, 0);
			// A recall returns false at once, and deleting an already blank record returns true.
			// Past this point the record is being deleted and is not blank.
			if (!isDeletion || inUse)
				return isDeletion;

			if (indexSet != null && !isDeletion)
				indexSet.insertChecked(parent, recNo, currentRow, 0,userLockTimeout, comment);

			if (diff) {
			
			if (indexSet != null)
				try {
					// For a deletion, the record's index entries go through indexSet.insert.
					if (isDeletion)
						indexSet.insert(recNo, currentRow, 0,userLockTimeout, comment);
					else
						indexSet.insertAll(recNo, currentRow, 0,userLockTimeout, comment);
				} catch (SQLException e) {
					SQLException sqle = SQLState.SQLException("Failed to "
							+ (isDeletion ? "delete" : "recall") + " Record "
							+ recNo + " of table " + getName2()
							+ " because of index issues."
							+ " For more information, "
							+ "please use SQLException.getNextException().",
							143360);
					sqle.setNextException(e);
					throw sqle;
				}

			// write into file at last
			dataFile.writeAt(getRecordOffset2(recNo), rowBuffer);
			}
			
			// state of transaction shall be reconciled!
			if (conn.commitMode == 0) {
				switch (conn.lockLevel) {
				case 1:
					break;
				case 2:
				case 4:
				case 8:
					((UniqueChecker) parent).addSnapshot(new RowSnapshot(recNo, currentRow, rowBuffer));
					break;
				default:
					return true;
				}
				conn.addLog(
					(LogRecord) new RecordChange(
						parent,
						isDeletion ? 64 : -64,
						recNo,
						currentRow,
						rowBuffer,
						userLockTimeout, comment));
			}
		} catch (SQLException e) {
			SQLException sqle = SQLState.SQLException("Failed to "
					+ (isDeletion ? "delete" : "recall") + " Record " + recNo
					+ " of table " + getName2()
					+ "! For more information, "
					+ "please use SQLException.getNextException().",
					393216);
			sqle.setNextException(e);
			throw sqle;

		} finally {
			unlockRecord(recNo, commitLock);
		}
		
		return true;
	}

	private static void writeValue(
		byte[] data,
		LargeObjectFile lob,
		TableDef column,
		byte[] bytes,
		int userLockTimeout, String comment)
		throws SQLException {
		// short values are stored inline after a length byte, longer ones
		// in the LOB file with a record index
		if (bytes == null) {
			// A zero marker stores null; nothing follows it.
			data[column.offset] = (byte) 0;
			return;
		} else if (bytes.length < 20) {
			// Values under 20 bytes are stored inline: 7 bytes give the marker 7 followed by the
			// bytes at offsets +1 to +7.
			data[column.offset] = (byte) bytes.length; // save length
			// byte
			System.arraycopy(
				bytes,
				0,
				data,
				column.offset + 1,
				bytes.length);

		} else {
			// lengthy objects should be written into Lob file
			int index =
				lob.writeRecord(column.getType(), bytes,userLockTimeout);
			// Marker 20 plus a 4-byte record number in the LOB file; readColumn reads any marker
			// of 20 or more this way.
			data[column.offset] = (byte) 20;
			System.arraycopy(
				ByteConverter.intToBytes(index),
				0,
				data,
				column.offset + 1,
				4);
		}

	}

	/**
	 * Writes <code>obj</code> into the specified column of a raw row.
	 */
	private void writeColumn(
		byte[] row,
		int columnIndex,
		Object obj,
		int userLockTimeout, String comment)
		throws SQLException {


		// LOB columns are converted to bytes and stored with a marker; the comment argument serves
		// as the charset for that conversion.
		if (structure.columns[columnIndex].isLob) {
			writeValue(
				row,
				lobFile,
				 structure.columns[columnIndex],
				 toBytes( obj, structure.columns[columnIndex].name,
					structure.columns[columnIndex].getType(), comment),
					userLockTimeout, comment);
		} else {
			TableDef column = structure.columns[columnIndex];
			// Other columns are encoded in place by TableDef.
			TableDef.writeValue(row, column.offset, column.getSize(), column, obj, comment);
		}

	}
	
	private final static byte[] toBytes(
			Object data,
			String columnName,
			int type,
			String commonCharset)
			throws SQLException {
		byte[] bytes = null;
		// Null is accepted only for the five LOB type codes below and gives null bytes, which
		// writeValue stores as the zero marker.
		if (data == null) {

			switch (type) {
			// null value can be assigned to these types
				case -4:
				case -1:
				case 2000:
				case 2004:
				case 2005:
					break;
				default:
					throw SQLState.SQLException(
							"column "
							+ columnName
							+ " can't accept "
							+ data
							+ " as value"
							+ " because it has an unkown type '"
							+ type
							+ "'.",
											139264);
			}

			} else

				if (data instanceof byte[]) {
					// A byte array is used as it is, for any type code.
					bytes = (byte[]) data;

				} else {
					switch (type) {
					case -4:
					case -1:
						try {
							bytes = ObjectUtil.toBytes(data,commonCharset);
							break;
						} catch (SQLException e) {
							throw SQLState.SQLException(
									"column "
									+ columnName
									+ " can't accept "
									+ data.getClass().getName()
									+ ": "
									+ data
									+ " as value.",
															139264);
						}
					case 2000:
					case 2004:
					case 2005:
						// Serializable values are serialized; others go through
						// ObjectUtil.toBytes, whose failure is swallowed and then caught by the
						// null check below.
						if (data instanceof Serializable) {
							bytes =
								ObjectUtil.serialize(
									(Serializable) data,
									1024);
						} else {
							try {
								bytes = ObjectUtil.toBytes(data, commonCharset);
							} catch (SQLException ex) {
								// checked below
							}
						}
						if (bytes == null)
							throw SQLState.SQLException(
									"column "
									+ columnName
									+ " can't accept "
									+ data.getClass().getName()
									+ ": "
									+ data
									+ " as value.",
															139264);
						break;
						default :
							throw SQLState.SQLException(
									"column "
									+ columnName
									+ " can't accept "
									+ data
									+ " as value"
									+ " because it has an unkown type '"
									+ type
									+ "'.",
											139264);
					}
				}
		return bytes;
	}

	protected TextIndexes getIndexSet(OpenOptions options) throws SQLException {
		// Opens the indexes if needed before returning them; the result stays null when no index
		// is defined.
		openIndexes(true, options);
		return indexSet;
	}
	
	protected synchronized void openIndexes(boolean needsUpdate,
			OpenOptions options) throws SQLException {
		checkOpen();

		// Nothing happens unless an update is requested. The indexes are opened only while
		// indexDefs is null.
		if(!needsUpdate)
			return;

		// The name map and the entry cache are created lazily, on first use.
		if (resources == null) {
			resources = new Listener(5);
			entryCache = new LockTable(20);
		}
		
		if (needsUpdate && indexDefs == null) {
			synchronized(resources) {
				resources.clear();

				// record number is a virtual column
				resources.add("RECNO()", -2);
				resources.add("_rowid_", -1);

				CountedList list = new FileList(5);

				// Registrations are cleared before reopening, so openIndexes records them again
				// through the list.
				rowRefs = null;
				indexSet =
						TextIndexes.openIndexes(
								this,
								rowBuffer2,
								list,
								resources,
								timeout,
								lockMode,
								options);
				
				// Positions in this snapshot match the positions that resources returns for index
				// names.
				indexDefs = list.snapshot();
			}
		}
	}

	private void closeIndexes() {
		if (indexSet != null) {
			try {
				// Close errors are ignored and the field is cleared anyway.
				indexSet.close();
			} catch (Exception e) {} finally {
				indexSet = null;
			}
		}
		
		// openIndexes recreates the map, along with a fresh entry cache, on its next call.
		resources = null;		
	}

	protected FileList getIndexCursor(
			int indexOrderIndex,
			boolean byPosition)
					throws SQLException {
		// Without indexes, a one-slot empty list acts as the cursor.
		return indexSet == null
				? new FileList(1) : // serves for an empty cursor
				indexSet.getIndexInfo(
						indexOrderIndex, byPosition);
	}

	/*
	 * Refreshes the record count from the data file size if asked, and
	 * returns the record count.
	 */
	public int acquireLock(boolean canKindOfOperationTruncateFile,
			int userLockTimeOut) throws SQLException {
		// With true the count is recomputed from the file size: 4264 bytes, a header of 64 and
		// records of 100 give 42. A file shorter than its header gives 0. With false the cached
		// count is returned unchanged.
		if (canKindOfOperationTruncateFile) {
			int count = (int) (dataFile.size()
					- structure.headerLength) / structure.recordLength;
			if (count < 0)
				count = 0;
			setRecordCount(count);
		}

		return getRefCount();
	}

	/*
	 * Returns true when every column of the row is blank, which marks a
	 * deleted record. Changed values held by the row set count as non-blank.
	 */
	protected final boolean checkRecord(RowSet rows,
			int offset) {
		byte[] binDataBytes = rows.data;
		// offset is a row index here, multiplied by the row length.
		int start = offset * rows.rowLength;
		if (hasLobs()) {

			for (int i = 0; i < structure.columns.length; i++) {
				TableDef column = structure.columns[i];
				// A pending value that is changed and non-null makes the row count as non-blank,
				// even if its stored bytes are blank.
				if (rows.changed[offset][i]
						&& rows.values[offset][i] != null)
					return false;

				else if (!TableDef.isBlank(
						binDataBytes,
						start + column.offset, column.getSize(),
						column)) {
					return false;
				}
			}

			return true;
		} else { // skip the stuffed column

			for (int i = 0; i < structure.columns.length; i++) {
				TableDef column =  structure.columns[i];
				// Only non-compressed tables skip the stuffed column when checking.
				if (column.name == "_StuffedColumn")
					continue;
				if (rows.changed[offset][i]
						&& rows.values[offset][i] != null)
					return false;

				else if (!TableDef.isBlank(
						binDataBytes,
						start + column.offset, column.getSize(),
						column)) {
					return false;
				}
			}

			return true;
		}
	}

	/*
	 * Returns true when every column of the raw row is blank.
	 */
	protected boolean applyRowBytes(byte[] binDataBytes,
			int offset)
					throws SQLException {
		// Unlike checkRecord, offset here is a byte offset into binDataBytes, and pending values
		// are not considered.
		if (hasLobs()) {

			for (int i = 0; i < structure.columns.length; i++) {
				TableDef column =
					                  structure.columns[i];

				if (!TableDef.isBlank(
						binDataBytes,
						offset + column.offset, column.getSize(),
						column)) {
					return false;
				}
			}

			return true;
		} else { // skip the stuffed column

			for (int i = 0; i < structure.columns.length; i++) {
				TableDef column =
					                  structure.columns[i];
				if (column.name == "_StuffedColumn")
					continue;

				if (!TableDef.isBlank(
						binDataBytes,
						offset + column.offset, column.getSize(),
						column)) {
					return false;
				}
			}

			return true;
		}
	}

	protected ColumnType getColumnType(int index) {
		// Returns the column definition at a structure position.
		return  structure.columns[index];
	}

	protected TextRecordSet createCursor(
			ObjectId resourceID,
			int version,
			Connection conn,
			int rowTimeout,
			String comment)
					throws SQLException {
		checkOpen();
		// The version argument is used as the column position, and the cursor is put in fetch mode
		// 1.
		TextRecordSet table = new TextRecordSet(conn, resourceID,  structure.columns[version],  rowTimeout,
				comment);
		table.setFetchMode(1);
		return table;
	}
	
	protected long getRecordOffset(int recNo) throws SQLException {
		// Only lock mode 1024 is handled, and it uses the fixed-slot layout; any other mode
		// throws.
		switch (lockMode) {
		case 1024:
			return getRecordOffset2(recNo);
		}

		throw SQLState.SQLException(
			"An unknown lock type:" + lockMode,
			393216);
	}

	protected long getRecordLength(int recNo) throws SQLException {
		switch (lockMode) {
		case 1024:
			return structure.recordLength;
		}

		throw SQLState.SQLException(
			"An unknown lock type:" + lockMode,
			393216);
	}

	protected boolean isRecordLocked(int recNo) throws SQLException {
		checkOpen();
		// The base class is checked first, then a lock on the record's byte range in the data
		// file.
		if(super.isRecordLocked(recNo))
			return true;
		return dataFile.testLock(getRecordOffset(recNo), getRecordLength(recNo), false);
	}

	protected byte[][] encodeKey(int index, Object value, String comment)
			throws SQLException {
		// index is a position in indexDefs, as lockModeOf resolves it.
		return ((IndexEntry) indexDefs[index]).encodeKeys(
				value, comment);
	}

	protected CacheEntry openIndexScan(
			int indexOrderIndex, ColumnMeta column, byte[][] keys,
			String columnName, int order, boolean byPosition)
					throws SQLException {
		IndexEntry item =
				(IndexEntry) indexDefs[indexOrderIndex];

		IntVisitor values ;
		// A position lookup collects matches in a bit set sized to the record count; otherwise in
		// a growable sequence starting at 32 entries.
		if(byPosition)
			values = new IntBitSet(getRefCount());
		else
			values = new IntSequence(32);
		
		item.getTree().search(values, column, keys);
		if(byPosition)
			return new BitCacheEntry(columnName, (IntBitSet)values);
		else
			return new RowCacheEntry(
					columnName, (IntSequence)values, item.byIdentity
					? 81 : 80);
	}
	
	protected int lockModeOf(String columnName) throws SQLException {
		checkOpen();
		
		// The two virtual columns, at -2 and -1, give 2; any other negative result gives 0; a real
		// index gives its own mode.
		int index = resources.indexOf(columnName);
		if (index < 0)
			switch (index) {
			case -2:
			case -1:
				return 2;
			}
		else
			return ((IndexEntry) indexDefs[index]).mode;

		return 0;
	}
	
	private void readRecord(RecordWriter parent,int recordNo, byte[] output, boolean transaction) throws SQLException {
		// A transactional read takes the bytes from the file and passes them on only when a full
		// record was read. Otherwise a positive record number is read from the file first, and the
		// writer's loadRecord always receives the buffer.
		if(transaction) {
			if(dataFile.readAt(getRecordOffset2(recordNo),output) 
					== output.length)
				dispatchRowUpdate(recordNo, output);
		} else {
			if(recordNo > 0) {
				dataFile.readAt(getRecordOffset2(recordNo),output);
			}
			((UniqueChecker) parent).loadRecord(recordNo, output);
		}
	}
}
