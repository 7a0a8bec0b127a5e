/*
 * Stores a text table as fixed-length records of definition.eolLength bytes after a header of
 * definition.recordStart bytes. CSV and variable-length tables are wrapped in CsvTable or
 * VliTable, which give the same record-offset view. Open tables are shared through a static
 * ObjectPool keyed by file path and storage type. A caller gets one from openTable, and initialize
 * then loads it lazily, moving loadState from 1 to 2 to 3. Inserts, updates and deletes either
 * write the file at once or, under isolation 2, 4 or 8 at nest level 0, only log row images;
 * commitRecord later applies those images and rollbackRecord undoes them. LOB columns keep values
 * under 20 bytes inside the record and larger ones in a companion LobFile.
 */
package com.valsalia.sql.text;

import com.valsalia.datetime.FixedByteCodec;
import com.valsalia.datetime.IntPairMap;
import com.valsalia.concurrent.AccessBase;
import com.valsalia.concurrent.OpenContext;
import com.valsalia.concurrent.LobFile;
import com.valsalia.concurrent.ObjectPool;
import com.valsalia.concurrent.RegionLock;
import com.valsalia.concurrent.StoreFactory;
import com.valsalia.concurrent.FileNode;
import com.valsalia.engine.KeySorter;
import com.valsalia.expression.ValueUtil;
import com.valsalia.global.ByteArrays;
import com.valsalia.global.IndexDefaults;
import com.valsalia.global.KeyCache;
import com.valsalia.global.NameIndexMap;
import com.valsalia.global.NumberBytes;
import com.valsalia.global.ObjectList;
import com.valsalia.global.RowBitmap;
import com.valsalia.global.ResultRows;
import com.valsalia.global.RowCollector;
import com.valsalia.global.SQLState;
import com.valsalia.global.TypeCandidates;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.BitmapRowSet;
import com.valsalia.sql.ChangeRecord;
import com.valsalia.sql.Column;
import com.valsalia.sql.ConnectionHandle;
import com.valsalia.sql.CursorOwner;
import com.valsalia.sql.DeferredCommit;
import com.valsalia.sql.FilterColumn;
import com.valsalia.sql.FormulaEvaluator;
import com.valsalia.sql.IndexTag;
import com.valsalia.sql.ListRowSet;
import com.valsalia.sql.LockedChange;
import com.valsalia.sql.MemoryIndex;
import com.valsalia.sql.RecordBase;
import com.valsalia.sql.RecordChange;
import com.valsalia.sql.RowBuffer;
import com.valsalia.sql.RowImage;
import com.valsalia.sql.TableBase;
import com.valsalia.sql.TransactionContext;
import com.valsalia.sql.TransactionalConnection;
import com.valsalia.sql.ValueSource;
import com.valsalia.sql.common.BaseColumn;
import com.valsalia.sql.common.ColumnScope;

import java.io.File;
import java.io.Serializable;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Types;

// Text table stored as fixed-length records, optionally with a LOB companion file.
class TextTableStore extends TableBase {

// 共享的已打开表缓存
	private static transient ObjectPool sharedLocks = new ObjectPool(
		new TextCursorFactory());

	/**
	 * The opened store of the table file, replaced by a CsvTable or VliTable wrapper in load; it
	 * is null while the table is unloaded, and getDataFile then throws.
	 */
	private AccessBase dataFile = null;
	/**
	 * Layout of the table: the columns, recordStart (header bytes), eolLength (bytes per record)
	 * and fieldCount; a non-null owner marks CSV format.
	 */
	private CsvContext definition = null;
	/**
	 * Evaluator for formula default columns, created once by load and locked on in updateIndexes,
	 * because all callers share it.
	 */
	private FormulaEvaluator rowWriter = null;
	/**
	 * Scratch record buffer, reused in place only at isolation 0; other levels allocate a fresh
	 * array per call so that logged row images are not overwritten.
	 */
	private byte[] oldRecord;
	/**
	 * Shared scratch record used at isolation 0 by insertRecord, updateRecord and deleteRecord,
	 * and always by the synchronized commitRecord and rollbackRecord to hold the current on-disk
	 * bytes.
	 */
	private byte[] recordBuffer;
	/**
	 * Positions in definition.columns of formula columns, whose default value is the same object
	 * as their value; null when the table has none.
	 */
	private int[] pendingColumns = null;
	/**
	 * One flag per column; a set flag makes updateIndexes skip that column once and clear the
	 * flag, instead of copying its value.
	 */
	private boolean[] nullFlags = null;
	/**
	 * Column name lookup used by getColumnOrdinal and indexOfColumn; rebuilt by load and set to
	 * null by close.
	 */
	private volatile NameIndexMap columnIndex = null;
	/**
	 * Pairs each column's array position with its visible ordinal; stuffed columns get no pair.
	 */
	private IntPairMap columnMap = null;
	/**
	 * Cached record count; load sets 1073741823 for CSV and variable-length tables without
	 * scanning them.
	 */
	private int recordCount = 0;
	private int loadState = 1; //1-uninitialized, 2-loading, 3-loaded, 4-unloading
	/**
	 * Companion LOB store, opened by load only when definition.headerRead or definition.trimSpaces
	 * is set.
	 */
	private LobFile lobFile = null;
	/**
	 * Index files of the table, opened by openIndexes when the location supports indexes, and
	 * closed and set to null by closeIndexes.
	 */
	private TextIndexSet indexSet = null;

	/**
	 * Every instance returns the same static pool, so a given key yields one shared table object
	 * across connections.
	 */
	protected ObjectPool getTableCache() {
		return sharedLocks;
	}

	protected static ObjectPool tableCache() {
		return sharedLocks;
	}

	/** The key of a table file in the shared table cache: its absolute path and storage type. */
	protected static String getTableKey(FileNode table, int storageType) {
		// The same file opened with two storage types gives two separate cache entries.
		return table.getFile().getAbsolutePath() + '|' + storageType;
	}

	public Object getStructure() {
		// No structure is exposed before a definition exists, or when a CSV owner is marked as not
		// reusable.
		if (definition == null || definition.owner != null && !definition.owner.reusable) return null;
		return definition;
	}

// 清空共享的表缓存
	protected static final void clearTableCache() {
		// Drops every cached table entry; it does not close tables already handed out.
		sharedLocks.clear();
	}

// 打开指定表,不会创建表结构
	protected static final Object openTable(int nim,
		FileNode table, CsvFormat format, CsvDatabase database, int timeout,
		OpenContext openTableOptions)
		throws SQLException {

		// The pool receives the table, format and database as the arguments for creating the entry
		// when none is cached, plus the timeout and options for waiting on it.
		String key = getTableKey(table, nim);
		Object o = sharedLocks.acquire(key, nim, new Object[] {
			table, format, database}
			, timeout, openTableOptions
			);

		// Either store class is returned as is; any other non-null object is treated as a
		// timed-out wait, and null means no table structure is known for the file.
		if (o instanceof TextTableStore) {
			return (TextTableStore) o;
		} else if (o instanceof TextFileTable) {
			return (TextFileTable) o;
		} else if (o != null) {
			throw SQLState.SQLException(
				"Timeout Interrupted Exception: beyond " + openTableOptions.timeout + " msecs to open a table of " + table.getPath() + ".", 721152);
		} else {
			throw SQLState.SQLException(
				"The table structure of Text Table " + table + " is unknown. Please use CREATE TABLE to define a table structure once.", 212992);
		}
	}

	/**
	 * unload runs even when super.close throws, and the file, name map and index names are cleared
	 * even when unload throws.
	 */
	public void close() throws SQLException {
		try {
			try {
				super.close();
			} finally {
				unload();
			}
		} finally {
			tableFile = null;
			columnIndex = null;
			indexNames = null;
		}
	}

	/**
	 * loadState is 4 while files are released, so initialize will not start a load meanwhile, and
	 * it returns to 1 in every case, so a later initialize reloads.
	 */
	private synchronized void unload() throws SQLException {
		try {
			loadState = 4;
			if (dataFile != null) {
				try {
					dataFile.release();
				} finally {
					dataFile = null;
				}
			}
			// The LOB store is deleted after closing when the table is CSV, or variable-length
			// with a "VLL" extension; errors while closing or deleting it are ignored so that the
			// indexes still get closed.
			if (lobFile != null) {
				try {
					FileNode f = lobFile.getFile();
					lobFile.close();
					if (definition != null && (isCsvFormat() || definition.trimSpaces && "VLL".equals(f.getExtension()))) {
						f.delete();
					}
				} catch (Exception e) {

				} finally {
					lobFile = null;
				}
			}
			closeIndexes();
		} finally {
			loadState = 1;
		}
	}

	/**
	 * Requires definition to be set; it is a plain test of whether a CSV owner is attached.
	 */
	public boolean isCsvFormat() {
		return definition.owner != null;
	}

	/**
	 * Runs only when the table has formula columns: the evaluator computes record j from b, and
	 * each formula column's value is then written into b at the column's offset, unless its null
	 * flag is set, in which case the flag is only cleared.
	 */
	private void updateIndexes(byte[] b, int j, String encoding) throws SQLException {
		if (pendingColumns != null) {
			synchronized (rowWriter) {
				rowWriter.evaluate(j, b, 0);
				for (int ptr, i = 0; i < pendingColumns.length; i++) {
					ptr = pendingColumns[i];
					if (nullFlags[ptr]) {
						nullFlags[ptr] = false;
					} else {
						TextColumn col = definition.columns[ptr];
						TextColumn.copyValue(b, col.precision, col.getLength(), col, 0, encoding);
					}
				}
			}
		}
	}

	/**
	 * An unknown name yields a negative value that is passed through as is; a found entry is
	 * translated to the visible ordinal through columnMap.
	 */
	protected int getColumnOrdinal(RecordBase dr, String columnName) throws SQLException {
		int i = columnIndex.get(columnName);
		if (i >= 0) {
			return columnMap.getValue(i);
		}

		return i;
	}

	protected ValueSource newRowSet(RecordBase statement,
		int recordNumber, String encoding) throws SQLException {
		// The statement serves as both cursor owner and column scope; the column position comes
		// from columnMap.getKey for the given number.
		return createCursor(statement, recordNumber, statement, columnMap.getKey(recordNumber), encoding);
	}

	protected int indexOfColumn(String cs) {
		return columnIndex.get(cs);
	}

	/**
	 * A stuffed column is unwrapped to the text column it wraps, since readValue reads the record
	 * layout of a TextColumn.
	 */
	protected Object readColumnValue(byte[] b, int j, BaseColumn col, int recordNumber, String encoding) throws SQLException {
		if (col instanceof StuffedColumn) {
			col = ( (StuffedColumn) col).column;
		}

		return readValue(b, j, (TextColumn) col, recordNumber, encoding);
	}

	/**
	 * j points at the column's marker byte: 0 means null; 1 to 19 is the length of an inline value
	 * that follows, so marker 5 returns bytes j+1 to j+5; a negative marker is followed by an
	 * 8-byte offset and a 3-byte size in the CSV data file; any other marker is followed by a
	 * 4-byte record number in the LOB file.
	 */
	private byte[] readLob(byte[] b, int j) throws SQLException {
		byte marker = b[j];
		byte[] lob;

// 解析生成字段值
		if (marker == 0) {
			lob = null;
		} else if (marker < 20 && marker > 0) {
			lob = ByteArrays.subArray(b, j + 1, marker);
		} else if (marker < 0) {
			long offset = NumberBytes.readLong(b, j + 1, 8);
			int size = NumberBytes.readInt(b, j + 9, 3);
			CsvTable csvDataFile = (CsvTable) dataFile;
			lob = csvDataFile.readAt(offset, size);
		} else {
			int offset = NumberBytes.readInt(b, j + 1, 4);
			lob = lobFile.read(offset);
		}
		return lob;
	}

	private Object readValue(byte[] b, int j, TextColumn col,
		int recordNumber, String encoding) throws SQLException {
		// Throws once the table is closed, before any byte of b is read.
		checkOpen();

// 解析生成字段值
		j += col.precision;
		if (col.lobType) {
			byte[] lob = readLob(b, j);
			// Binary and character LOB types return the raw bytes; any other LOB-stored type is
			// rebuilt from its bytes by ValueConverter.
			switch (col.getSqlType()) {
				case Types.LONGVARBINARY:
				case Types.LONGVARCHAR:
				case Types.BLOB:
				case Types.CLOB:
					return lob;
				default:
					return ValueConverter.fromBytes(lob);
			}
		} else {
			return (TextColumn.fromBytes(b, j, col.getLength(), col, recordNumber, encoding));
		}
	}

// 构造函数
	protected TextTableStore(String table, FileNode f,
		CsvContext t, int nim, int tm1, int tm2, int id, int tm4)
		throws SQLException {

		// Only the file, names and mode values are stored here; files are opened later by
		// initialize through load.
		super(table, f, nim, tm1, tm2, id, tm4);
		definition = t;
	}

// 若需要,则初始化对象
	protected synchronized void initialize(OpenContext timeouts)
		throws SQLException {

		// A closed table fails here before the load state is examined.
		checkOpen();

		int i = 0;
		// Returns at once when loaded (3); starts a load when unloaded (1); in any other state it
		// waits in steps of 20 ms.
		for (; ; ) {
			if (loadState == 3) break;
			if (loadState == 1) {
				loadState = 2;
				boolean loaded = false;
				try {
					load(timeouts);
					loaded = true;
				} finally {
					// A failed load sets the state back to 1, so the next call tries again instead
					// of waiting for a load that will never finish.
					loadState = loaded ? 3 : 1;
				}
				break;
			}

			try {
				Thread.sleep(20L);
				// i counts nominal sleep time, and an interrupted sleep still adds 20; with a
				// timeout of 100 the sixth wait makes i 120 and throws.
				i += 20;
			} catch (InterruptedException ex) {

			}

			if (i > timeouts.timeout) {
				throw SQLState.SQLException(
					"Timeout Interrupted Exception: beyond " + timeouts.timeout + " msecs to initialize a table of " + getTableName() + ".", 721152);
			}
		}
	}

	public synchronized void setAccessMode(int id) throws SQLException {
		try {
			// switchMode is called only when the mode differs; when it returns false, the table,
			// LOB file and index modes all stay unchanged.
			if (accessMode != id && dataFile.switchMode(id)) {
				checkOpen();
				accessMode = id;
				if (lobFile != null) {
					lobFile.setAccessMode(id);
				}
				if (indexSet != null) {
					indexSet.setAccessMode(id);
				}
			}
		} catch (SQLException e) {
			// Any failure, including a closed table, is reported as a failed switch from "r" to
			// "rw", with the cause chained as the next exception.
			SQLException ne = SQLState.SQLException(
				"Failed to upgrade the access mode of " + getTableName() + " table from \"r\" to \"rw\"",
				393216);
			ne.setNextException(e);
			throw ne;
		}
	}

	private void setRecordCount(int recordCountNew) {
		this.recordCount = recordCountNew;
	}

// 返回记录结构大小
	protected int getRecordSize() {
		// Bytes per record, eolLength; this is also the size of every record buffer this class
		// allocates.
		return definition.eolLength;
	}

	public int getColumnCount() {
		// Counts only non-stuffed columns, as recounted by load.
		return (definition.fieldCount);
	}

	private void load(OpenContext timeouts) throws SQLException {
		try {
			// A fixed-length table with headerRead gets a persistent LOB file beside the table;
			// CSV and variable-length tables get a temporary file from the options, which is
			// opened once through StoreFactory and released before LobFile opens it with mode 3.
			if (definition.headerRead || definition.trimSpaces) {
				if (!isCsvFormat() && definition.headerRead) {
					FileNode lob = getLocation().withExtension("LOB");
					lobFile = new LobFile(lob, accessMode, lockType, timeouts);

				} else {
					File file = timeouts.getFile();
					FileNode tmp = new FileNode(file);
					StoreFactory.open(tmp, LobFile.modeFor(0), lockType, timeouts).release();
					lobFile = new LobFile(tmp, 3, lockType, timeouts);

				}

			}

			// Options' encoding becomes the table's default before any file is opened.
			defaultEncoding = timeouts.encoding;
			dataFile = StoreFactory.open(tableFile, accessMode, lockType, timeouts);

			// CSV and variable-length wrappers get the count 1073741823 without a scan;
			// getRecordCount(true, ...) later replaces it with a count measured from the wrapper's
			// end, while fixed-length tables are counted from the file size now.
			if (isCsvFormat()) {
				dataFile = new CsvTable(dataFile, tableFile, definition, lobFile, accessMode, lockType, timeouts);
				setRecordCount(1073741823);
			} else if (definition.trimSpaces) {
				dataFile = new VliTable(dataFile, tableFile, definition, lobFile, accessMode, lockType, timeouts);
				setRecordCount(1073741823);
			} else {
				getRecordCount(true, timeouts.timeout);
			}

			// Template for an empty record: constant defaults are copied into it at each column's
			// offset, and formula columns are registered with rowWriter instead.
			blankRecord = new byte[definition.eolLength];

			if (rowWriter == null) {
				rowWriter = new FormulaEvaluator(this);
			}
			TypeCandidates formulaColumns = new TypeCandidates(definition.columns.length);
			ColumnScope cols = new ColumnScope(getTableName());

			int column = 0;
			for (int offset = 0; column < definition.columns.length; offset += 32, column++) {
				// Hidden columns contribute neither a default nor a formula to the template.
				if (!definition.columns[column].hidden) {

					// Reference equality between the default and the value marks a formula column;
					// a value that is only equal in content is copied as a constant.
					if (definition.columns[column].getDefaultValue() != null && definition.columns[column].getDefaultValue() == definition.columns[column].value) {
						formulaColumns.add(column);
						registerFormula(definition.columns[column].getDefaultValue(), rowWriter, this, cols);
					} else if (definition.columns[column].value != null) {
						System.arraycopy(definition.columns[column].value, 0, blankRecord,
							definition.columns[column].precision,
							definition.columns[column].getLength());

					}
				}
			}

			if (formulaColumns.size() > 0) {
				pendingColumns = formulaColumns.toArray();
			}

			nullFlags = new boolean[definition.columns.length];

			// Name map sized at four times the column count; the second argument is passed as
			// given.
			columnIndex = new NameIndexMap(definition.columns.length << 2, true);
			columnMap = new IntPairMap(definition.columns.length);

			// fieldCount is recomputed from zero, so a repeated load, as after packTable, does not
			// double it.
			definition.fieldCount = 0;
			for (int i = 0; i < definition.columns.length; i++) {
				if ("_StuffedColumn".equalsIgnoreCase(definition.columns[i].typeName)) {
					// The stored name is replaced by the literal itself so that isBlankRow and
					// isBlankRecord can test it with != by reference; string literals are
					// interned, so every match then shares one instance. Stuffed columns get no
					// name entry and no visible ordinal, so fieldCount counts only the other
					// columns.
					definition.columns[i].typeName = "_StuffedColumn";
				} else {
					columnIndex.put(definition.columns[i].typeName, definition.columns[i].length);
					// Visible ordinals are dense: with columns a, a stuffed column and b, a maps
					// to 0 and b, at position 2, maps to 1.
					columnMap.put(i, definition.fieldCount);
					definition.fieldCount++;
				}
			}

			// Both scratch buffers are sized to one record, matching what writeRecord reads.
			oldRecord = new byte[definition.eolLength];
			recordBuffer = new byte[definition.eolLength];

			// Wrappers receive the blank template, with its default bytes, for rows they have to
			// fill in.
			if (isCsvFormat()) {
				((CsvTable) dataFile).setEmptyRow(blankRecord);
			} else if (definition.trimSpaces) {
				((VliTable) dataFile).setRowBuffer(blankRecord);
			}
		} catch (SQLException e) {
			// Every load failure is rethrown as one error with the cause chained, so callers see a
			// single message naming the table.
			SQLException ne = SQLState.SQLException(
				"Failed to load table " + getTableName() + "! For more information, please use SQLException.getNextException().",
				393216);
			ne.setNextException(e);
			throw ne;
		}
	}

////////////////////////////////////////////////////////////////////////////
	protected int zapTable(String encoding) throws SQLException {

		// Throws at once on a closed table, before the count is taken or the file is truncated.
		checkOpen();

		try {
			// The returned count is measured from the file before truncation, so it includes blank
			// records.
			int i = getRecordCount(false, 0);
			// Truncating at recordStart keeps the header and drops every record.
			dataFile.truncateAt(definition.recordStart);
			setRecordCount(0);
			if (lobFile != null) {
				lobFile.clear();
			}
			if (indexSet != null) {
				// Every index file is reset, so no key refers to a removed record.
				int[] all = new int[indexSet.files.length];
				for (int j = 0; j < all.length; j++) {
					all[j] = j;
				}
				indexSet.reset(all, lockType, encoding);
			}
			if (recordCache != null) {
				recordCache.clear();
			}
			return i;
		} catch (SQLException e) {
			SQLException ne = SQLState.SQLException(
				"Failed to zap table " + getTableName() + "! For more information, please use SQLException.getNextException().",
				393216);
			ne.setNextException(e);
			throw ne;
		}
	}

	/**
	 * A missing file returns 0 when ignoreMissingTable is set, and throws otherwise; a directory
	 * always throws.
	 */
	protected static final int truncateTable(boolean ignoreMissingTable,
		FileNode table, CsvFormat format, CsvDatabase database, int nim, OpenContext openTableOptions, String encoding) throws SQLException {

		if (!table.exists()) {
			if (ignoreMissingTable) {
				return 0;
			} else {
				throw SQLState.SQLException(
					"Failed to truncate table " + table + " because it doesn't exist.",
					212992);
			}
		}

		if (!table.isFile()) {
			throw SQLState.SQLException(
				"Failed to truncate table " + table + " because it is a directory, not a file.",
				212992);
		}

		TextTableStore target = null;
		try {
			String key = getTableKey(table, nim);
			// Only a table already in the shared cache is truncated; when no entry exists the file
			// is left untouched and 0 is returned.
			if (tableCache().contains(key)) {
				// A wait of 1 is passed, so a busy entry fails fast instead of blocking.
				target = (TextTableStore) openTable(nim, table, format,
					database, 1, openTableOptions);
			} else {
				return 0;
			}

			// Loading and opening the indexes first lets zapTable reset the index files along with
			// the data.
			target.initialize(openTableOptions);
			target.openIndexes(true, openTableOptions);
			return target.zapTable(encoding);
		} finally {
			if (target != null) {
				// The table is released even when zapTable throws.
				target.release(1, -1);
				target = null;
			}
		}
	}

	/**
	 * Copies only non-blank records into a new file, with LOB values rewritten into a new LOB
	 * file, then swaps the new files in and returns the number of blank records removed, forced to
	 * at least 1 when files were replaced.
	 */
	protected int packTable(String encoding, int step,
		RowBuffer recordPointer, OpenContext timeouts) throws SQLException {

		checkOpen();
		try {
			FileNode f = null;
			LobFile lobFileTmp = null;
			int[] lobColumns = null;
			// Only LOB columns need rewriting; their positions are gathered, and the array is cut
			// down to the j found.
			if (lobFile != null) {
				f = lobFile.createTempFile(lockType, timeouts);
				lobFileTmp = new LobFile(f,
					accessMode, lockType, timeouts);

				lobColumns = new int[definition.columns.length];
				int j = 0;
				for (int k = 0; k < definition.columns.length; k++) {
					if (definition.columns[k].lobType) {
						lobColumns[j] = k;
						j++;
					}
				}
				if (lobColumns.length != j) {
					lobColumns = ByteArrays.slice(lobColumns, 0, j);
				}
			}

			int i = 0;
			// New data goes to a temporary file beside the table, which is renamed over the table
			// only when something changed.
			FileNode f1 = tableFile.createTemp("TMPP", "BIN");
			AccessBase tableNew = StoreFactory.open(f1, accessMode, lockType, timeouts);
			int saveRecord = 0;
			try {
			// The header of recordStart bytes is read from the old file and given to the new store
			// at offset 0; i then points past it.
			if (definition.recordStart > 0) {
				byte[] header = new byte[definition.recordStart];
				dataFile.readAtRange(0L, header, 0, definition.recordStart);
				tableNew.readFully(i, header);
				i += header.length;
			}

			if (isCsvFormat()) {
				tableNew = new CsvTable(tableNew, f1, definition, lobFileTmp, accessMode, lockType,
					timeouts);
			} else if (definition.trimSpaces) {
				tableNew = new VliTable(tableNew, f1, definition, lobFileTmp, accessMode, lockType,
					timeouts);
			}

			int recs = 0;
			// k is measured again once the last batch starts, so records appended during the pack
			// are still copied.
			int k = getRecordCount(true, timeouts.timeout);
			byte[] b = recordPointer.data;
			for (int j = 1; j <= k; j += step) {
				if (j + step > k) {
					k = getRecordCount(true, timeouts.timeout);
				}

				// Each batch reads up to step records into recordPointer.data; with dbLevel null
				// no lock check runs and raw bytes are read.
				int j1 = readRecords(null, j, step, recordPointer, 0);
				int begin = 0;
				int count = 0;
				// Non-blank records are moved forward within the buffer; with step 4 and records
				// blank, A, blank, B, A moves to offset 0 and B to eolLength, begin becomes 2 *
				// eolLength, and saveRecord rises by 2.
				for (int m = 0, base = 0; m < j1; m++, base += definition.eolLength) {
					if (isBlankRow(recordPointer, m)) {
						saveRecord++;
					} else {
						FixedByteCodec.move(b, base, begin, definition.eolLength);
						count++;
						recs++;
						begin += definition.eolLength;
					}
				}

				if (lobColumns != null) {
					for (int m = 0, base = 0; m < count; m++, base += definition.eolLength) {
						for (int n = 0; n < lobColumns.length; n++) {
							// Each LOB is read from the old LOB file or data file and stored again
							// in the new LOB file, so the record's marker points into the new
							// file.
							byte[] lob = readLob(b, base + definition.columns[lobColumns[n]].precision);
							writeLobValue(b, base, lobFileTmp, definition.columns[lobColumns[n]], lob, timeouts.timeout);
						}
					}
				}

				tableNew.writeAt(i, b, 0, begin);
				i += begin;
			}
			tableNew.release();
			tableNew = null;
			} catch (SQLException e) {
				try {
					tableNew.release();
				} finally {
					if (lobFileTmp != null) {
						lobFileTmp.close();
					}
				}
				throw e;
			}

			// The old store is released before the rename; dataFile stays null until load reopens
			// it.
			dataFile.release();
			dataFile = null;

			// A CSV file is always replaced, even with no blank records.
			if (saveRecord == 0 && isCsvFormat()) {
				saveRecord = 1;
			}

			// A shorter new LOB file is reason enough to swap, even without blank records.
			if (saveRecord == 0 && lobFile != null && lobFile.getFile().length() > f.length()) {
				saveRecord = 1;
			}

			// With nothing to gain the new file is deleted and the original is kept unchanged.
			if (saveRecord > 0) {
				tableFile.delete();
				f1.renameTo(tableFile);
			} else {
				f1.delete();
			}

			if (lobFile != null) {
				FileNode oldLob = lobFile.getFile();
				lobFile.close();
				lobFile = null;
				lobFileTmp.close();
				if (saveRecord > 0) {
					oldLob.delete();
					f.renameTo(oldLob);
				} else {
					f.delete();
				}
			}

			// load reopens the data and LOB files, whichever copies are now in place.
			load(timeouts);

			// Record numbers change once blank records are removed, so every index is reset and
			// rebuilt and the cache is cleared.
			if (saveRecord > 0) {
				if (indexSet != null) {
					int[] all = new int[indexSet.files.length];
					for (int j = 0; j < all.length; j++) {
						all[j] = j;
					}
					indexSet.reset(all, lockType, timeouts.encoding);
					reindexTable(indexSet.files, lockType, timeouts);
				}

				if (recordCache != null) {
					recordCache.clear();
				}
			}
			return saveRecord;
		} catch (SQLException e) {
			SQLException ne = SQLState.SQLException(
				"Failed to pack table " + getTableName() + "! For more information, please use SQLException.getNextException().",
				393216);
			ne.setNextException(e);
			throw ne;
		}
	}

	/**
	 * Rebuilds each tag of the given index files by scanning every record from recordStart,
	 * skipping blank and filtered-out records, sorting key plus record number, and loading the
	 * sorted keys into the tag's tree; the table's own indexes are closed during the rebuild and
	 * reopened afterwards.
	 */
	protected void reindexTable(FileNode[] indexFiles,
		int nim, OpenContext timeouts) throws SQLException {
		checkOpen();
		closeIndexes();

		TextIndexSet indexesLocal = null;
		try {
			indexesLocal = new TextIndexSet(this,
									  null, null, indexFiles, 1, nim,
									  timeouts);
			// beforeCount is taken once; a short read below stops the scan earlier and lowers the
			// cached count.
			int beforeCount = getRecordCount(true, timeouts.timeout);
			byte[] b = new byte[getRecordSize()];
			int i = 0;
			int j, k;

			for ( ; i < indexesLocal.tags.length; i++) {
				for (j = 0; j < indexesLocal.tags[i].length; j++) {
					IndexTag index = indexesLocal.tags[i][j];
					// Each tag rescans the file from the first record.
					dataFile.seek(definition.recordStart);
					int[] levels = IndexDefaults.sortLevels;

					// Each sort entry is the key followed by a 4-byte record number; with
					// keyLength 10 entries are 14 bytes, with the number at bytes 10 to 13.
					k = index.keyLength + 4;
					byte[] key = new byte[k];
					KeySorter idx = new KeySorter(
						index.keyType == 1 ? 83 : 91,
						k, index.keyLength, 4, levels, null, timeouts
						);

					for (k = 1; k <= beforeCount; k++) {
						// A short read marks the end of the data, so the count becomes the number
						// of full records read.
						if (dataFile.read(b, 0, getRecordSize()) < getRecordSize()) {
							setRecordCount(k - 1);
							break;

						}

						// The evaluator is loaded with record k before the blank test, so the
						// filter and key expression see this record.
						indexesLocal.evaluator.evaluate(k, b, 0);
						if (isBlankRecord(b, 0)) { //skip blank record
							continue;
						}

						if (index.filter != null) {
// skip records that don't match the index filter
							if (!ValueUtil.isTrue(index.filter, 1,
								timeouts.encoding)) {
								continue;
							}
						}
						byte[] keyValue = index.toKey(ValueUtil.evaluate(index.expression, 1,
							timeouts.encoding), timeouts.encoding);

						System.arraycopy(keyValue, 0, key, 0, keyValue.length);

						// The record number is written right after the key bytes, which assumes
						// toKey returns no more than keyLength bytes.
						NumberBytes.writeInt(k, key, keyValue.length, 4);

						idx.add(key, 1, timeouts.encoding);
					}
					idx.finish(1, timeouts.encoding);
					// The tree is always cleared, and reloaded only when at least one key was
					// collected.
					index.clear();
					if (idx.size() > 0) {
						index.getTree().load(idx);
					}
					idx.close();
					idx = null;
				}
			}
		} catch (SQLException e) {
			SQLException ne = SQLState.SQLException(
				"Failed to reindex table " + getTableName() + "! For more information, please use SQLException.getNextException().",
				393216);
			ne.setNextException(e);
			throw ne;
		} finally {
			// The locally opened index set is closed even when the rebuild fails.
			if (indexesLocal != null) {
				indexesLocal.close();
			}
		}

		openIndexes(true, timeouts);
	}

////////////////////////////////////////////////////////////////////////////
	protected synchronized int insertRecord(ConnectionHandle connection,
		int[] columnIndices, Object[] values, Object[] expressions, OpenContext timeouts,
		String encoding) throws SQLException {
		// A closed table fails before any buffer or lock is touched.
		checkOpen();

		int timeout = timeouts.timeout;
		byte[] b;
		int i;
		TransactionContext dbLevel = connection.getTransaction();
		RegionLock lock = null;

		// At isolation 0 the shared buffer is used; other levels get their own array, since it may
		// be kept as a row image.
		if (dbLevel.isolation == 0) {
			b = recordBuffer;
		} else {
			b = new byte[recordBuffer.length];
		}

		// b starts from fillBlank; the columns listed then overwrite their parts.
		fillBlank(b);

		int ncols = columnIndices.length;
		// values[index] goes to the column at columnIndices[index], so both arrays must have the
		// same length.
		for (int index = 0; index < ncols; index++) {
			writeValue(b, columnIndices[index], values[index], timeout, encoding);
		}

		// At isolation 2, 4 or 8 at nest level 0 the number comes from the connection, with no
		// lock and no writable check; every other case, including nested levels, falls through to
		// take the next number after the current count and lock it.
		switch (dbLevel.isolation) {
			case 2:
			case 4:
			case 8:
				if (dbLevel.nestLevel == 0) {
					i = ((TransactionalConnection) connection).nextRecordNumber();
					break;
				}
			default:
				checkWritable(connection);

				// The count is measured from the file; with 9 records the new record is 10, at
				// offset recordStart + 9 * eolLength.
				i = getRecordCount(true, timeout) + 1;
				setRecordCount(i);
				lock = acquireRecordLock(dbLevel, i, false, timeout);
				break;
		}

		try {
			try {
				// Formula columns are filled in before any key is built from b.
				updateIndexes(b, i, encoding);

				if (indexSet != null) {
					indexSet.checkChange(connection, i, null, b, timeout, encoding);
				}
				// Only a positive number is indexed and written now; keys are added before
				// dataFile.readFully is called with b, so a duplicate key stops the insert first.
				if (i > 0) {
					if (indexSet != null) {
						try {
							indexSet.addKeys(i, b, 0, timeout, encoding);
						} catch (SQLException e) {
							SQLException ne = SQLState.SQLException(
								"Failed to insert new record into table " + getTableName() + " because of duplicate key or corrupted index file. For more information, please use SQLException.getNextException().",
								143360);

							ne.setNextException(e);
							throw ne;
						}
					}
					dataFile.readFully(recordOffset(i), b);
					if (recordCache != null) {
						recordCache.put(i, b, 0, encoding); //Cache data of inserted record
					}
				}

				// Only the outermost level logs: isolation 1 records a change, 2, 4 and 8 also
				// keep a row image against the blank template, and any other level returns without
				// logging.
				if (dbLevel.nestLevel == 0) {
					switch (dbLevel.isolation) {
						case 1:
							break;
						case 2:
						case 4:
						case 8:
							((TransactionalConnection) connection).addRowImage( (new RowImage(i, blankRecord, b)));
							break;
						default:
							return i;
					}

					dbLevel.addChange((RecordChange) new ChangeRecord(connection,
						68, i, null, b, timeout, encoding));
				}

				return i;
			} catch (SQLException e) {
				SQLException ne = SQLState.SQLException(
					"Failed to insert a new record into  table " + getTableName() + "! For more information, please use SQLException.getNextException().",
					393216);
				ne.setNextException(e);
				throw ne;
			}
		} finally {
			// Runs on every path; lock is null when no lock was taken.
			releaseRecordLock(i, lock);
		}
	}

	/**
	 * Record numbers start at 1; with recordStart 64 and eolLength 100, record 3 starts at 264.
	 * The long cast keeps large record numbers from overflowing int.
	 */
	private long recordOffset(int i) {
		return definition.recordStart + (long) (i - 1) * definition.eolLength;
	}

	/**
	 * Reads up to timeoutsCount records starting at record i into recordPointer.data and returns
	 * how many were read.
	 */
	protected int readRecords(TransactionContext dbLevel, int i, int timeoutsCount, RowBuffer recordPointer, int nim) throws
		SQLException {
		checkOpen();

		int count = 0;
		if (dbLevel != null) {
			switch (dbLevel.isolation) {
				case 2:
				case 4:
				case 8:
					// At isolation 2, 4 or 8 every record in the range is checked first, and the
					// first one locked by another holder aborts the whole read.
					if (!recordPointer.skipLockCheck) {
						for (count = 0; count < timeoutsCount; count++) {

							if (isLockedByOther(dbLevel, i + count, nim)) {
								throw SQLState.SQLException(
									"Failed to read Record of " + (i + count) + " in " + getTableName() + " since it has been locked by another process",
									721152);
							}
						}
					}
					break;
				default:
					break;
			}
		}

		try {
			// A quoted CSV read through a transaction is parsed into rows by the wrapper;
			// otherwise raw bytes are read and a partial trailing record is dropped, so 250 bytes
			// with eolLength 100 give 2.
			if (dbLevel != null && isCsvFormat() && definition.owner.quoteByte != null) {
				count = ( (CsvTable) dataFile).readRows(i, timeoutsCount, recordPointer, definition.columns,
											   0, null);
			} else {
				count = dataFile.readAtRange(recordOffset(i), recordPointer.data, 0,
					timeoutsCount * definition.eolLength) / definition.eolLength;
			}
			// Reading nothing at i means the table ends before i, so the cached count drops to i -
			// 1.
			if (count < 1) {
				setRecordCount(i - 1);
			} else {
				// Warnings collected by a trimming CSV wrapper are moved to the buffer and
				// cleared, so each is reported once.
				if (isCsvFormat() && (definition.owner.trimmed ||
							 definition.owner.lastFlag)) {
					CsvTable csvDataFile = (CsvTable) dataFile;
					SQLWarning warn = csvDataFile.
						getWarning();
					if (warn != null) {
						recordPointer.addWarning(warn);
						csvDataFile.clearWarnings();
					}
				}
			}

			return count;
		} catch (SQLException e) {
			SQLException ne = SQLState.SQLException(
				"Failed to go Record " + i + " of table " + getTableName() + "! For more information, please use SQLException.getNextException().",
				393216);
			ne.setNextException(e);
			throw ne;
		}
	}

////////////////////////////////////////////////////////////////////////////

	public boolean recoverRecord(ChangeRecord change) throws SQLException {

		// Only isolation 2, 4 or 8 does any work; every path returns true.
		TransactionContext dbLevel = change.connection.getTransaction();

		switch (dbLevel.isolation) {
			case 2:
			case 4:
			case 8:
				checkOpen();
				int recordNumber = change.recordNumber;

				// An inserted row has no record to lock yet, so nothing is restored for it.
				if (change.type == 68) { //INSERT
					return true;
				}

				// The record is locked again for the transaction, and the change is registered as
				// held only when the lock was obtained.
				if (acquireRecordLock(change.connection.getTransaction(), change.recordNumber, false, change.timeout) != null) {
					dbLevel.addLocked((LockedChange) change);
				}

				break;
			default:
		}

		return true;
	}

	/**
	 * Applies one logged change at isolation 2, 4 or 8 and does nothing at other levels; the
	 * current bytes must still match the logged old image, the indexes are updated, the new image
	 * is written, and the cache is kept in step.
	 */
	public synchronized void commitRecord(ChangeRecord change) throws SQLException {
		TransactionContext dbLevel = change.connection.getTransaction();

		switch (dbLevel.isolation) {
			case 2:
			case 4:
			case 8:
				checkOpen();

				checkWritable(change.connection);

				// recordNumber keeps the number the change was logged with; for an insert,
				// change.recordNumber is replaced by the next number after the current count.
				int recordNumber = change.recordNumber;

				if (change.type == 68) {
					change.recordNumber = getRecordCount(true, change.timeout) + 1;
					setRecordCount(change.recordNumber);
				}

				RegionLock lock = acquireRecordLock(change.connection.getTransaction(), change.recordNumber, false, change.timeout);

				try {
					// Current bytes are read into recordBuffer and compared with the logged old
					// image; any difference means another writer changed the row, and the commit
					// fails.
					if (recordNumber > 0) {
						writeRecord(change.connection, change.recordNumber, recordBuffer, true);

						if (!ByteArrays.contentEquals(recordBuffer, change.oldData)) {
							throw SQLState.SQLException(
								"Failed to commit Record " + change.recordNumber + " of table " + getTableName() + " for that row has been modified by other transaction or process.",
								262144);

						}

					}

					if (indexSet != null) {
						try {
							// Uniqueness is checked for every type except DELETE (71).
							if (change.type != 71) {
								indexSet.checkChange(change.connection, recordNumber,
									change.oldData, change.newData, change.timeout,
									change.encoding);

							}
							switch (change.type) {
								case 68: //INSERT
								case -71: //RECALL
									indexSet.addKeys(change.recordNumber, change.newData,
										0, change.timeout, change.encoding);

									break;
								case 70: //UPDATE
									indexSet.updateKeys(change.recordNumber, recordBuffer,
										0, change.newData, 0, change.timeout,
										change.encoding);

									break;
								case 71: //DELETE
									indexSet.removeKeys(change.recordNumber, recordBuffer,
										0, change.timeout, change.encoding);

									break;
								default:
									break;
							}
						} catch (SQLException e) {
							SQLException ne = SQLState.SQLException(
								"Failed to commit Record " + change.recordNumber + " of table " + getTableName() + " because of index issues. For more information, please use SQLException.getNextException().",
								262144);
							ne.setNextException(e);
							throw ne;
						}
					}
					switch (change.type) {
						case -71: //RECALL
						case 68: //INSERT
						case 70: //UPDATE
						case 71: //DELETE
							// All four types write newData in full; for DELETE that is the blank
							// image logged by deleteRecord.
							dataFile.writeAt(recordOffset(change.recordNumber), change.newData,
								0, definition.eolLength);

							break;
						default:
					}
					if (recordCache != null) {
						switch (change.type) {
							case -71: //RECALL
							case 68: //INSERT
								recordCache.put(change.recordNumber, change.newData, 0,
									change.encoding); //Cache data of inserted record

								break;
							case 70: //UPDATE
								recordCache.update(change.recordNumber, recordBuffer,
									 0, change.newData, 0, change.encoding);
								break;
							case 71: //DELETE
								recordCache.remove(change.recordNumber, recordBuffer, 0,
									change.encoding);
								break;
							default:
								break;
						}
					}
				} catch (SQLException e) {
					// A failed insert gets its logged number back, so a retry sees the same state
					// as before.
					if (change.type == 68) { //restore the original record number
						change.recordNumber = recordNumber;
					}
					SQLException ne = SQLState.SQLException(
						"Failed to commit Record " + change.recordNumber + " of table " + getTableName() + "! For more information, please use SQLException.getNextException().",
						262144);
					ne.setNextException(e);
					throw ne;
				} finally {
					// A committed insert, whose number is non-negative, is completed through the
					// DeferredCommit transaction with its logged number, and otherwise the lock is
					// released.
					if (change.type == 68 && change.recordNumber >= 0) {
						((DeferredCommit) dbLevel).finishInsert(recordNumber, change);
					} else {
						releaseRecordLock(recordNumber, lock);
					}
				}
				break;
			default:
		}
		return;
	}

	/**
	 * At isolation 2, 4 or 8 a non-local rollback is handed to the connection to run later; in
	 * every other case the change is undone on disk at once.
	 */
	public synchronized void rollbackRecord(ChangeRecord change, boolean local) throws SQLException {

		switch (change.connection.getTransaction().isolation) {
			case 2:
			case 4:
			case 8:
				if (local) {
					break;
				}
				((TransactionalConnection) change.connection).deferRollback(change);
				return;

			default:
		}

		checkOpen();

		checkWritable(change.connection);

		RegionLock lock = acquireRecordLock(change.connection.getTransaction(), change.recordNumber, false, change.timeout);

		try {

			// The row must still hold the image this change wrote; otherwise another writer
			// changed it and the rollback fails.
			dataFile.readAt(recordOffset(change.recordNumber), recordBuffer);
			if (!ByteArrays.contentEquals(recordBuffer,
							   change.newData)) {
				throw SQLState.SQLException(
					"Failed to rollback Record " + change.recordNumber + " of table " + getTableName() + " for that row has been modified by other transaction or process.",
					262144);

			}

			if (indexSet != null) {
				try {
					// Uniqueness is checked only when old data returns (UPDATE, DELETE), from
					// newData back to oldData.
					if (change.type != 68 && change.type != -71) { //INSERT && RECALL
						indexSet.checkChange(change.connection, change.recordNumber,
							change.newData, change.oldData, change.timeout,
							change.encoding);

					}

					switch (change.type) {
						case 68: //INSERT
						case -71: //RECALL
							indexSet.removeKeys(change.recordNumber, recordBuffer,
								0, change.timeout, change.encoding);
							break;

						case 70: //UPDATE
							indexSet.updateKeys(change.recordNumber, recordBuffer,
								0, change.oldData, 0, change.timeout,
								change.encoding);
							break;
						case 71: //DELETE
							indexSet.addKeys(change.recordNumber, change.oldData,
								0, change.timeout, change.encoding);
							break;
						default:
							break;
					}

				} catch (SQLException e) {
					SQLException ne = SQLState.SQLException(
						"Failed to rollback Record " + change.recordNumber + " of table " + getTableName() + " because of index issues. For more information, please use SQLException.getNextException().",
						262144);
					ne.setNextException(e);
					throw ne;
				}
			}

			// Inserted and recalled rows go back to the blank template; updated and deleted rows
			// get their old image back.
			switch (change.type) {
				case 68: //INSERT
				case -71: //RECALL
					dataFile.writeAt(recordOffset(change.recordNumber), blankRecord, 0,
						definition.eolLength);
					break;
				case 70: //UPDATE
				case 71: //DELETE
					dataFile.writeAt(recordOffset(change.recordNumber), change.oldData,
						0, definition.eolLength);
					break;
				default:
			}

			if (recordCache != null) {
				switch (change.type) {
					case 68: //INSERT
					case -71: //RECALL
						recordCache.remove(change.recordNumber, recordBuffer, 0,
							change.encoding);

						break;
					case 70: //UPDATE
						recordCache.update(change.recordNumber, recordBuffer, 0,
							change.oldData, 0, change.encoding);
						break;
					case 71: //DELETE
						recordCache.put(change.recordNumber, change.oldData, 0,
							change.encoding);

						break;
					default:
						break;
				}
			}

		} catch (SQLException e) {
			SQLException ne = SQLState.SQLException(
				"Failed to rollback Record " + change.recordNumber + " of table " + getTableName() + "! For more information, please use SQLException.getNextException().",
				262144);
			ne.setNextException(e);
			throw ne;
		} finally {
			releaseRecordLock(change.recordNumber, lock);
		}
	}

	/**
	 * Reads the current record, applies the given column values, and either writes it, with
	 * indexes and cache updated, or, under isolation 2, 4 or 8 at nest level 0, only logs old and
	 * new images; a recall first runs deleteRecord with delete false.
	 */
	protected synchronized boolean updateRecord(ConnectionHandle connection, int recordNumber, RowBuffer recordPointer,
		int[] columnIndices,
		Object[] values, Object[] columnExpressions,
		int[] fixedColumnIndices, boolean recall, int nim, int timeouts, String encoding) throws SQLException {

		if (recall) {
			boolean b = deleteRecord(connection, recordNumber, false, timeouts, encoding);
			if (values.length == 0) {   //RECALL only
				return b;
			}
		}

		checkOpen();

		RegionLock lock = null;
		byte[] b, oldb;

		TransactionContext dbLevel = connection.getTransaction();
		// At isolation 0 the shared buffers are reused; after writeValue, oldb holds the new bytes
		// and b the old ones.
		if (dbLevel.isolation == 0) {
			b = oldRecord;
			oldb = recordBuffer;
		} else {
			b = new byte[oldRecord.length];
			oldb = new byte[recordBuffer.length];
		}

		boolean cool = false;

		// cool selects the direct path: every case except isolation 2, 4 or 8 at nest level 0
		// writes the file now, after a writable check.
		switch (dbLevel.isolation) {
			case 2:
			case 4:
			case 8:
				if (dbLevel.nestLevel == 0) {
					cool = false;
					break;
				}
			default:
				cool = true;
				checkWritable(connection);
				break;
		}

		if (cool) {
			// On the direct path the number must lie between 1 and the cached count.
			if (recordNumber < 1 || recordNumber > getRecordCount(false, timeouts)) {
				throw SQLState.SQLException(
					"Failed to update data because of an invalid record number: " + recordNumber + "!",
					393216);
			}
			lock = acquireRecordLock(dbLevel, recordNumber, false, timeouts);
		}

		try {
			// oldb receives the current bytes, from the file alone on the direct path, or from the
			// file and the connection's pending data on the deferred path.
			writeRecord(connection, recordNumber, oldb, cool);

			// The old bytes are kept in b and in the cursor's current row, whose row is then
			// marked.
			System.arraycopy(oldb, 0, b, 0, b.length);
			System.arraycopy(oldb, 0, recordPointer.data, recordPointer.currentRow * recordPointer.rowSize,
				recordPointer.rowSize);
			recordPointer.markRows(recordPointer.currentRow, 1);

			// Columns listed as fixed have their values computed from their expressions before
			// writing.
			if (fixedColumnIndices != null) {
				for (int i = 0; i < fixedColumnIndices.length; i++) {
					values[fixedColumnIndices[i]] = ValueUtil.evaluate(
						columnExpressions[fixedColumnIndices[i]], nim,
						encoding);
				}
			}

			for (int i = 0; i < columnIndices.length; i++) {
				writeValue(oldb, columnIndices[i], values[i], timeouts, encoding);
			}

			// If the bytes did not change, nothing is written or logged, and the result is still
			// true.
			if (ByteArrays.contentEquals(b, oldb)) {
				return true;
			}

			if (indexSet != null) {
				indexSet.checkChange(connection, recordNumber, b, oldb, timeouts, encoding);
			}

			if (cool) {
				if (indexSet != null) {
					// Index keys are updated only for the columns written: the old row comes from
					// the cursor buffer and the new one from oldb.
					indexSet.updateColumnKeys(columnMask(columnIndices, true), recordNumber,
						recordPointer.data,
						recordPointer.currentRow * recordPointer.rowSize, oldb, 0, timeouts, encoding);
				}
				dataFile.readFully(recordOffset(recordNumber), oldb);
				if (recordCache != null) {
					recordCache.updateColumns(columnMask(columnIndices, false), recordNumber,
						recordPointer.data,
						recordPointer.currentRow * recordPointer.rowSize, oldb, 0, encoding);

				}
			}

			// Logging matches insertRecord: type 70 with the old image b and the new image oldb.
			if (dbLevel.nestLevel == 0) {
				switch (dbLevel.isolation) {
					case 1:
						break;
					case 2:
					case 4:
					case 8:
						((TransactionalConnection) connection).addRowImage( (new RowImage(recordNumber, b, oldb)));
						break;
					default:
						return true;
				}

				dbLevel.addChange((RecordChange) new ChangeRecord(connection,
					70, recordNumber, b, oldb, timeouts, encoding));

			}

			return true;
		} finally {
			releaseRecordLock(recordNumber, lock);
		}
	}

	/**
	 * With delete true, blanks the record and removes its keys; with delete false (recall), it
	 * reads the record and returns false. Under isolation 2, 4 or 8 at nest level 0 the change is
	 * only logged.
	 */
	protected synchronized boolean deleteRecord(ConnectionHandle connection, int recordNumber, boolean delete,
		int timeouts, String encoding)
		throws SQLException {
		checkOpen();

		RegionLock lock = null;
		byte[] newb, blank;
		TransactionContext dbLevel = connection.getTransaction();

		// At other levels the blank image is copied, so the logged change owns its own array.
		if (dbLevel.isolation == 0) {
			newb = recordBuffer;
			blank = blankRecord;
		} else {
			newb = new byte[recordBuffer.length];
			blank = ByteArrays.copy(blankRecord);
		}

		boolean flush = false;
		switch (dbLevel.isolation) {
			case 2:
			case 4:
			case 8:
				if (dbLevel.nestLevel == 0) {
					flush = false;
					break;
				}
			default:
				flush = true;
				checkWritable(connection);
				break;
		}

		if (flush) {
			if (recordNumber < 1 || recordNumber > getRecordCount(false, timeouts)) {
				throw SQLState.SQLException(
					"Failed to " + (delete ? "delete" : "recall") + " because of an invalid record number: " + recordNumber + "!",
					393216);
			}
			lock = acquireRecordLock(dbLevel, recordNumber, false, timeouts);
		}

		try {
			try {
				writeRecord(connection, recordNumber, newb, flush);

				// A recall returns false here, and deleting an already blank record returns true,
				// with nothing changed in either case.
				if (!delete || isBlankRecord(newb, 0)) {
					return delete;
				}

				if (flush) {
					if (indexSet != null) {
						try {
							// Keys are removed using the old bytes in newb before the blank
							// template is handed to dataFile.readFully.
							indexSet.removeKeys(recordNumber, newb, 0, timeouts, encoding);
						} catch (SQLException e) {
							SQLException ne = SQLState.SQLException(
								"Failed to " + (delete ? "delete" : "recall") + " Record " + recordNumber + " of table " + getTableName() + " because of index issues. For more information, please use SQLException.getNextException().",
								143360);
							ne.setNextException(e);
							throw ne;
						}
					}
					dataFile.readFully(recordOffset(recordNumber), blankRecord);
					if (recordCache != null) {
						recordCache.remove(recordNumber, newb, 0, encoding);
					}
				}

				if (dbLevel.nestLevel == 0) {
					switch (dbLevel.isolation) {
						case 1:
							break;
						case 2:
						case 4:
						case 8:
							((TransactionalConnection) connection).addRowImage( (new RowImage(recordNumber, newb, blankRecord)));

							break;

						default:
							return true;
					}

					// The change logs the old bytes and the blank image, as 71 for delete or -71
					// for recall.
					dbLevel.addChange((RecordChange) new ChangeRecord(connection,
						delete ? 71 : -71, recordNumber,
						newb, blank, timeouts, encoding));
				}

				return true;
			} catch (SQLException e) {
				SQLException ne = SQLState.SQLException(
					"Failed to " + (delete ? "delete" : "recall") + " Record " + recordNumber + " of table " + getTableName() + "! For more information, please use SQLException.getNextException().",
					393216);
				ne.setNextException(e);
				throw ne;
			}
		} finally {
			releaseRecordLock(recordNumber, lock);
		}
	}

// LOB值少于20字节时直接存入记录,否则写入LOB文件并存储其编号
	private static void writeLobValue(byte[] b, int j, LobFile lobFile, TextColumn col, byte[] lob, int timeout) throws SQLException {
		// Markers written here match readLob: 0 for null, a length of 1 to 19 followed by the
		// bytes, or 20 followed by 4 bytes of LOB record number. A 19-byte value stays inline,
		// while a 20-byte one goes to the file.
		j += col.precision;

		if (lob == null) {
			b[j] = 0;
		} else if (lob.length < 20) {
			b[j] = (byte) lob.length;
			System.arraycopy(lob, 0, b, j + 1, lob.length);
		} else {
			int recnoLob;
			recnoLob = lobFile.store(col.getSqlType(), lob, timeout);
			b[j] = 20;
			// Only the first 4 bytes of the encoded record number are copied after the marker.
			System.arraycopy(NumberBytes.toBytes(recnoLob), 0, b, j + 1, 4);
		}
	}

	private void writeValue(byte[] b, int n, Object value, int timeout, String encoding) throws SQLException {
		if (definition.columns[n].lobType) {
			// The offset 0 means b holds exactly one record.
			writeLobValue(b, 0, lobFile, definition.columns[n], convertValue(value,
				definition.columns[n].typeName,
				definition.columns[n].getSqlType(), encoding), timeout);
		} else {
			TextColumn col = definition.columns[n];
			TextColumn.copyObject(b, col.precision, col.getLength(), col, value, encoding);

		}
	}

// 将字段值转换为字节数据
	private static final byte[] convertValue(Object columnValue,
		String columnName, int sqlType, String encoding) throws SQLException {
		// The result is the LOB byte value: null is allowed only for the five LOB-like types, and
		// writeLobValue turns it into marker 0.
		byte[] cellValue = null;

		if (columnValue == null) {
			switch (sqlType) {
				case Types.LONGVARBINARY:
				case Types.LONGVARCHAR:
				case Types.JAVA_OBJECT:
				case Types.BLOB:
				case Types.CLOB:
					break;

				default:
					throw SQLState.SQLException(
						"column " + columnName + " can't accept " + columnValue + " as value because it has an unkown type '" + sqlType + "'.",
						139264);
			}
		} else if (columnValue instanceof byte[]) {
			// A byte array is stored as given, whatever the SQL type.
			cellValue = (byte[]) columnValue;
		} else {
			switch (sqlType) {
				case Types.LONGVARBINARY:
				case Types.LONGVARCHAR:
				case Types.BLOB:
				case Types.CLOB:
					try {
						cellValue = ValueConverter.toBytes(columnValue, encoding);
					} catch (SQLException e) {
						throw SQLState.SQLException("column " + columnName + " can't accept " + columnValue.getClass().getName() + ": " + columnValue + " as value.", 139264);
					}
					break;
				case Types.JAVA_OBJECT:

					// Serializable objects are serialized, with 1024 passed to the serializer;
					// others fall back to toBytes, and a failure there leaves cellValue null,
					// which is then reported.
					if (columnValue instanceof Serializable) {
						cellValue = ValueConverter.serialize( (Serializable) columnValue, 1024);
					} else {
						try {
							cellValue = ValueConverter.toBytes(columnValue, encoding);
						} catch (SQLException e) {

						}
					}

					if (cellValue == null) {
						throw SQLState.SQLException("column " + columnName + " can't accept " + columnValue.getClass().getName() + ": " + columnValue + " as value.", 139264);
					}
					break;

				default:
					throw SQLState.SQLException(
						"column " + columnName + " can't accept " + columnValue + " as value because it has an unkown type '" + sqlType + "'.",
						139264);
			}
		}

		return cellValue;
	}

////////////////////////////////////////////////////////////////////////////

	protected TextIndexSet getIndexSet(OpenContext openTableOptions)
		throws SQLException {
		// Opens the indexes if needed, then returns the index set, which is null when the location
		// has no index support.
		openIndexes(true, openTableOptions);
		return indexSet;
	}

	/**
	 * With create false nothing happens; otherwise the index list is built once, while indexes is
	 * null, and a later call reuses it until closeIndexes clears it.
	 */
	protected synchronized void openIndexes(boolean create, OpenContext openTableOptions) throws SQLException {
		if (!create) {
			return;
		}

		if (indexNames == null) {
			indexNames = new NameIndexMap(5);
			keyCache = new KeyCache(200);
		}

		if (create && indexes == null) {
			checkOpen();

			synchronized (indexNames) {
				// Two pseudo index names always exist: RECNO() as -2 and _rowid_ as -1;
				// getColumnType treats both as record-number lookups.
				indexNames.clear();
				indexNames.put("RECNO()", -2);
				indexNames.put("_rowid_", -1);

				indexOrder = null;
				ObjectList found = new ObjectList(5);

				if (getLocation().hasIndexSupport()) {
					indexSet = TextIndexSet.open(this, found, indexNames,
						accessMode, lockType, openTableOptions);

				}
				// Any extra indexes are added to the found list after the index files.
				addIndexes(found, openTableOptions);
				indexes = found.toArray();
			}
		}

		return;
	}

	/**
	 * Errors while closing the index files are ignored; clearing the names and list lets
	 * openIndexes rebuild them.
	 */
	private void closeIndexes() {
		if (indexSet != null) {
			try {
				indexSet.close();
			} catch (Exception d) {
			} finally {
				indexSet = null;
			}
		}

		if (recordCache != null) {
			recordCache.close();
			recordCache = null;
		}
		indexNames = null;
		indexes = null;
	}

	protected ObjectList listIndexFiles(int type, boolean includeAll)
		throws SQLException {
		// Without index files an empty list is returned, never null.
		return indexSet == null ? (new ObjectList(1)) : indexSet.listFiles(type, includeAll);
	}

	/**
	 * With takeFast false the cached count is returned as it stands: the value load set for CSV or
	 * variable-length tables, or one lowered by readRecords or reindexTable.
	 */
	public int getRecordCount(boolean takeFast, int timeout) throws SQLException {

		if (takeFast) {
			// Integer division drops a partial trailing record: length 1050, header 64 and record
			// size 100 give 9. A file shorter than its header gives 0. The result replaces any
			// cached count, including the CSV and variable-length placeholder.
			// A CSV or variable-length table's rows are counted on its fixed-length image.
			long end = dataFile instanceof CsvTable ? ((CsvTable) dataFile).getEndOffset()
				: dataFile instanceof VliTable ? ((VliTable) dataFile).getLastPosition() : dataFile.size();
			int recs = (int) ( (end - definition.recordStart) / definition.eolLength);
			if (recs < 0) {
				recs = 0;
			}
			setRecordCount(recs);
		}
// 返回记录个数
		return recordCount;
	}

	/**
	 * A buffered row is blank only when no column has an assigned non-null value and every
	 * column's bytes are blank; CSV tables check stuffed columns too, while other formats skip
	 * them.
	 */
	protected final boolean isBlankRow(RowBuffer recordPointer, int i) {
		byte[] oldb = recordPointer.data;
		int base = i * recordPointer.rowSize;
		if (isCsvFormat()) {
			for (int j = 0; j < definition.columns.length; j++) {
				TextColumn col = definition.columns[j];
				if (! (!recordPointer.assigned[i][j] || recordPointer.values[i][j] == null) || !TextColumn.isBlank(oldb, base + col.precision, col.getLength(), col)) {
					return false;
				}
			}
			return true;
		}

		for (int j = 0; j < definition.columns.length; j++) {
			TextColumn col = definition.columns[j];
			if (col.typeName != "_StuffedColumn") {
				if (! (!recordPointer.assigned[i][j] || recordPointer.values[i][j] == null) || !TextColumn.isBlank(oldb, base + col.precision, col.getLength(), col)) {
					return false;
				}
			}
		}

		return true;
	}

	protected boolean isBlankRecord(byte[] b, int off) throws SQLException {
		// A null record counts as blank; otherwise the same column test as isBlankRow runs on raw
		// bytes at offset off.
		if (b == null) {
			return true;
		}

		if (isCsvFormat()) {
			for (int j = 0; j < definition.columns.length; j++) {
				TextColumn col = definition.columns[j];
				if (!TextColumn.isBlank(b, off + col.precision, col.getLength(), col)) {
					return false;
				}
			}

			return true;
		}

		for (int j = 0; j < definition.columns.length; j++) {
			TextColumn col = definition.columns[j];
			if (col.typeName != "_StuffedColumn") {
				if (!TextColumn.isBlank(b, off + col.precision, col.getLength(), col)) {
					return false;
				}
			}
		}

		return true;
	}

// 根据字段序列值，获取字段属性
	protected BaseColumn getColumn(int i) {
		return definition.columns[i];
	}

	protected ValueSource createCursor(CursorOwner connection, int recordNumber, ColumnScope scope, int offset, String encoding) throws SQLException {
		checkOpen();

		// A CSV wrapper with its own charset overrides the encoding passed in.
		if (dataFile instanceof CsvTable) {
			String charset = ( (CsvTable) dataFile).charset;
			if (charset != null) {
				encoding = charset;
			}
		}

		// The cursor wraps the column at offset and is given the CSV wrapper, or null for other
		// formats; it is set to access mode 1.
		StuffedColumn cursor = new StuffedColumn(dataFile instanceof CsvTable ? (CsvTable) dataFile : null,
			connection, recordNumber, scope,
			definition.columns[offset], encoding);
		cursor.setAccessMode(1);
		return cursor;
	}

	protected RegionLock lockRecord(Object connection, int recordNumber, boolean shared, int timeout) throws SQLException {

		// getDataFile throws on a closed table, so a lock is never taken on a released store.
		return getDataFile().lockRegion(
			connection, getLockOffset(recordNumber),
			getLockLength(recordNumber), shared,
			timeout);
	}

	/**
	 * Only lock type 4096 is supported; record n locks the single byte at 1000000000 + n, so
	 * record 5 locks byte 1000000005. Record 0 starts at 1000000001 and, with the length below,
	 * covers records 1 to 1000000000.
	 */
	private long getLockOffset(int recordNumber) throws SQLException {
		switch (lockType) {
			case 4096:
				return (recordNumber == 0) ? 1000000001L : 1000000000L + recordNumber;
			default:
				throw SQLState.SQLException("An unknown lock type:" + lockType, 393216);
		}
	}

	private long getLockLength(int recordNumber) throws SQLException {
		switch (lockType) {
			case 4096:
				return (recordNumber == 0) ? 1000000000L : 1;
			default:
				throw SQLState.SQLException("An unknown lock type:" + lockType, 393216);
		}
	}

	/**
	 * The field is read once, so the closed test and the returned store are the same object even
	 * if unload clears dataFile meanwhile.
	 */
	private AccessBase getDataFile() throws SQLException {
		AccessBase current = dataFile;
		if (isClosed() || current == null) {
			throw SQLState.SQLException(
				"Failed to access table " + getTableName() + " for it has been closed.",
				393216);
		}

		return current;
	}

	protected boolean isRecordLocked(int recordNumber) throws SQLException {
		checkOpen();
		if (super.isRecordLocked(recordNumber)) {
			return true;
		}
		// After the base check, the file's byte lock for the record is tested without acquiring
		// it.
		return dataFile.testLock(getLockOffset(recordNumber),
			getLockLength(recordNumber), false);
	}

	protected byte[][] getIndexKeys(int formulaColumns, Object connection, String encoding) throws SQLException {
		// formulaColumns is used as a position in indexes; memory indexes and index tags each
		// supply their own keys.
		if (indexes[formulaColumns] instanceof MemoryIndex) {
			return ( (MemoryIndex) indexes[formulaColumns]).keysOf(connection, encoding);
		} else {
			return ( (IndexTag) indexes[formulaColumns]).keysOf(connection, encoding);
		}
	}

	protected Column searchIndex(int formulaColumns,
		FilterColumn expression,
		byte[][] keys, String encoding, int timeout, boolean cursorRelative) throws SQLException {

		RowCollector queryPointer;
		if (cursorRelative) {
			// A cursor-relative search collects rows in a bitmap sized to the cached count;
			// otherwise in a list.
			queryPointer = new RowBitmap(getRecordCount(false, timeout));
		} else {
			queryPointer = new TypeCandidates(5);
		}

		int nim = 89;
		if (indexes[formulaColumns] instanceof MemoryIndex) {
			MemoryIndex memoryIndex = (MemoryIndex) indexes[formulaColumns];
			// A memory index is searched only through the record cache; with no cache the result
			// stays empty.
			if (recordCache != null) {
				recordCache.search(memoryIndex, queryPointer,
					expression, keys, timeout);
			}
		} else {
			IndexTag e = (IndexTag) indexes[formulaColumns];
			// 89 or 90, for a unique tag, is passed on to the ListRowSet and is not used for
			// bitmap results.
			if (e.unique) {
				nim = 90;
			}
			// The tree is searched under a shared lock on the tag, which is released even when the
			// search throws.
			RegionLock lock = e.lock(true, timeout);
			try {
				e.getTree().search(queryPointer,
					expression, keys);
			} finally {
				RegionLock.release(lock);
			}
		}

		if (cursorRelative) {
			return (new BitmapRowSet(encoding,
				(RowBitmap) queryPointer));
		} else {
			return new ListRowSet(encoding,
				(TypeCandidates) queryPointer, nim);
		}
	}

	protected int getColumnType(int formulaColumns, String columnName, Object[] expressions) throws SQLException {
		checkOpen();

		// Returns 0 before any index names exist; an unknown name with expressions given is loaded
		// once and looked up again.
		if (indexNames == null) {
			return 0;
		}

		int nim = indexNames.get(columnName);
		if (nim < 0 && expressions != null) {
			loadIndex(columnName, expressions);
			nim = indexNames.get(columnName);
		}
		if (nim < 0) {
			// The pseudo names RECNO() and _rowid_ give 2; any other unknown name gives 0, an
			// index tag gives its key type, and any other index gives 1.
			if (nim == -2 || nim == -1) {
				return 2;
			}

			return 0;
		}

		if (indexes[nim] instanceof IndexTag) {
			return ( (IndexTag) indexes[nim]).keyType;
		} else {
			return 1;
		}
	}

	private void writeRecord(ConnectionHandle connection, int recordNumber,
		byte[] b, boolean writeDataFile) throws SQLException {

		// On the direct path b receives the record's bytes from the file, and readAtRecord runs
		// only when a full record was read.
		if (writeDataFile) {
			if (dataFile.readAt(recordOffset(recordNumber), b) == b.length) {
				readAtRecord(recordNumber, b);
			}

		} else {
			// On the deferred path the file is read only for a positive number, so a new row
			// starts from whatever b held; the connection's readPending then gets the number and
			// the buffer.
			if (recordNumber > 0) {
				dataFile.readAt(recordOffset(recordNumber), b);
			}

			( (TransactionalConnection) connection).readPending(recordNumber, b);
		}
	}


	/**
	 * INSERT of rows into the table in file: each row of dataRows (an Object[]) gives the values of
	 * the columns columnNames lists, comma-separated (all the table's columns in order when null),
	 * as a new record.
	 *
	 * @return the number of records added
	 */
	protected static final int insertRows(FileNode file, CsvFormat format, CsvDatabase database, boolean quiet,
		String columnNames, ResultRows dataRows, int openFlag, OpenContext openTableOptions, String encoding)
		throws SQLException {
		com.valsalia.sql.common.TableSpec spec = new com.valsalia.sql.common.TableSpec();
		spec.setName(file.getTableName());
		Object opened = TextTable.open(new com.valsalia.sql.SessionContext(database), file, format, database, spec,
			3, openFlag, openTableOptions, 0, false);
		// Any result other than a TextTable means the table opened read-only; it is released
		// before the error is thrown.
		if (!(opened instanceof TextTable)) {
			((TextResultSet) opened).releaseTable(-1);
			throw SQLState.SQLException("Table " + file.getTableName() + " is opened read-only.", 393216);
		}
		TextTable table = (TextTable) opened;
		try {
			TextTableStore store = table.getDataStore();
			TextColumn[] columns = store.definition.columns;
			ObjectList indices = new ObjectList();
			String[] names = columnNames == null ? null : columnNames.split(",");
			// With no column list every non-stuffed column is used, in table order.
			for (int i = 0; names == null && i < columns.length; i++) {
				if (columns[i].typeName != "_StuffedColumn") indices.add(Integer.valueOf(i));
			}
			for (int n = 0; names != null && n < names.length; n++) {
				int i = 0;
				while (i < columns.length && !columns[i].typeName.equalsIgnoreCase(names[n].trim())) i++;
				if (i == columns.length) {
					throw SQLState.SQLException("Column " + names[n].trim() + " isn't in table " + file.getTableName() + ".", 393216);
				}
				indices.add(Integer.valueOf(i));
			}
			int[] columnIndices = new int[indices.size()];
			for (int i = 0; i < columnIndices.length; i++) columnIndices[i] = ((Integer) indices.get(i)).intValue();
			for (int r = 0; r < dataRows.size(); r++) {
				Object[] row = (Object[]) dataRows.get(r);
				// Each row is cut or padded with nulls to the number of columns: with columns "a,
				// b", a 3-value row uses its first two values, and a 1-value row gives b null.
				store.insertRecord(table.getConnectionHandle(), columnIndices,
					java.util.Arrays.copyOf(row, columnIndices.length), null, openTableOptions, encoding);
			}
			// Returns the number of input rows, which is also the number of insertRecord calls
			// made.
			return dataRows.size();
		} finally {
			// The table is released whether or not every row was inserted.
			com.valsalia.sql.CursorMerger.release(table, -1);
		}
	}

	protected static final int dropIndex(FileNode table, CsvFormat format, CsvDatabase database,
		boolean ignoreMissing, String indexName, ObjectList indices, int nim,
		OpenContext openTableOptions,
		String encoding) throws SQLException {

		// Whether format is present selects the index file extension.
		boolean cdx = format != null;
		ObjectList files = new ObjectList(5);

		// With no name and no list, all related index files of the table are collected; with a
		// list, the first name plus the extension is used.
		if (indexName == null) { //Drop all indexes
			if (indices == null) {
				TextTable.addRelatedTables(files, table, cdx,
					nim, openTableOptions, true);
			} else {
				indexName = (String) indices.get(0) + "." + TextIndexSet.extension(cdx);
			}
		} else if (indexName.length() < 5 || indexName.charAt(indexName.length() - 4) != '.') {
			indexName = indexName + "." + TextIndexSet.extension(cdx);
		}

		if (indexName != null) {
			FileNode index = table.resolve(indexName);
			if (!index.exists()) {
				if (ignoreMissing) {
					return 0;
				} else {
					throw SQLState.SQLException("Failed to drop index from " + index + " because it doesn't exist.", 393216);
				}
			}

			// Dropping from a name list fails once the file is found, since single names cannot be
			// removed from an index file.
			if (indices != null) {
				throw SQLState.SQLException(
					"Now Text can't remove one index name from an index file"
					, 393216);
			}
			files.add(index);
		}

		TextTableStore t = null;

		try {
			Object t0 = openTable(nim, table, format,
				database, 1, openTableOptions);
			// Only a TextTableStore has its indexes closed and files deleted; any other opened
			// object returns 0 with nothing deleted.
			if (t0 instanceof TextTableStore) {
				t = (TextTableStore) t0;
				t.initialize(openTableOptions);
				t.closeIndexes();

				for (int i = 0; i < files.size(); i++) {
					( (FileNode) files.get(i)).delete();
				}
				// The count is the number of files handed to delete, not a confirmed count of
				// removed files.
				return files.size();
			}
			return 0;
		} catch (SQLException e) {
			SQLException ne = SQLState.SQLException(
				"Failed to drop index file for " + e.getMessage(), 393216
				);
			ne.setNextException(e);
			throw ne;
		} finally {
			if (t != null) {
				// The table is released even when loading or deleting fails.
				t.release(1, -1);
				t = null;
			}
		}
	}

}
