/*
 * Implements a SQL table kept in a local text file whose records are fixed-length rows, chained
 * CSV rows read through CsvFileReader, or variable-length rows read through VariableLengthTable.
 * openTable obtains instances from one shared pool. loadTable opens the data file and, when there
 * are long-value columns, a LobStore, and builds the blank record template. Inserts, updates and
 * deletes either write at once or, for statements of types 2, 4 and 8 under session log mode 0,
 * are logged as RecordChange entries that commitRecord applies or rollbackRecord reverses. Index
 * files sit in a TextIndexSet, and pack, reindex, zap, alterTable and dropIndex rewrite data or
 * index files.
 */
package com.valsalia.sql.text;

import com.dorlafen.global.Defaults;
import com.dorlafen.global.StreamSource;
import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.ObjectUtil;
import com.dorlafen.global.IntList;
import com.dorlafen.global.AbstractObjectList;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueSink;
import com.dorlafen.global.AlterSpec;
import com.dorlafen.global.NameReference;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.StringIntMap;
import com.dorlafen.global.ArraySearch;
import com.dorlafen.global.RowCache;
import com.dorlafen.global.JsonValue;
import com.valsalia.table.TableInfo;
import com.valsalia.concurrent.Cache;
import com.valsalia.concurrent.CharSource;
import com.valsalia.concurrent.LobStore;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.MemoryFile;
import com.valsalia.concurrent.RecordFile;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.concurrent.FileLock;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.global.SQLID;
import com.valsalia.sql.RowBatch;
import com.valsalia.sql.BatchValue;
import com.valsalia.sql.NameResolver;
import com.valsalia.sql.AbstractTable;
import com.valsalia.sql.IndexMap;
import com.valsalia.sql.StatementArgs;
import com.valsalia.sql.ArrayRowBatch;
import com.valsalia.sql.QueryContext;
import com.valsalia.sql.TableOrigin;
import com.valsalia.sql.RowSetRequest;
import com.valsalia.sql.RowSetResult;
import com.valsalia.sql.TableCommand;
import com.valsalia.sql.RecordChange;
import com.valsalia.sql.ResultSetImpl;
import com.valsalia.sql.IndexHandle;
import com.valsalia.sql.RecordKey;
import com.valsalia.sql.ColumnIndexer;
import com.valsalia.sql.Expression;
import com.valsalia.sql.TableBase;
import com.valsalia.sql.TableTransaction;
import com.valsalia.sql.IndexedStatement;
import com.valsalia.sql.IndexEntry;
import com.valsalia.sql.CurrentRecord;
import com.valsalia.sql.ColumnDefinition;
import com.valsalia.sql.IndexMove;
import com.valsalia.sql.common.Column;
import com.valsalia.xml.parse.XmlParser;
import com.dorlafen.json.parse.JsonParser;
import com.valsalia.expr.Expressions;
import com.valsalia.value.ValueConverter;
import com.valsalia.value.IndexEntrySorter;

import java.io.Serializable;
import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * Table over local text files with fixed-length, chained (CSV) or variable-length records.
 */
class TextTable extends AbstractTable {
	/**
	 * One pool shared by every instance, created with a RowSourceFactory and keyed by lookupKey of
	 * the table file. openTable and truncateTable go through it, and clearSharedPool empties it
	 * for all tables at once.
	 */
	private static transient Cache sharedPool = new Cache(new RowSourceFactory());
	/**
	 * Open index files of this table, or null when there are none. initIndexes sets it only for
	 * non-chained tables outside MemoryFile; closeIndexSet sets it back to null.
	 */
	protected TextIndexSet indexSet;

	/**
	 * Record store opened by loadTable. For chained tables it is wrapped in a CsvFileReader and
	 * for variable-length tables in a VariableLengthTable, so code that sees hasChainedRecords()
	 * true casts it to CsvFileReader. It is null once closed.
	 */
	private RecordFile dataFile = null;

	/**
	 * Table description: offset is the length of one record in bytes, blockSize the header bytes
	 * before record 1, a non-null options marks chained records, and commentsAllowed makes the
	 * last byte of each record a flag, 0x20 for live and 0x2A for deleted.
	 */
	protected CsvTableInfo layout = null;

	/**
	 * Holds the record being filled while value-source columns are written in updateIndexes, and
	 * also serves as the monitor for those writes. loadTable creates it once and keeps it across
	 * reloads.
	 */
	private CurrentRecord updateGuard = null;
	/**
	 * Positions in layout.columns of non-generated columns whose value source is not their default
	 * value. It stays null when there are none, and then updateIndexes does nothing.
	 */
	private int[] indexedColumns = null; // columns whose values come from a value source
	/**
	 * One flag per column. A set flag makes the next updateIndexes call leave that column's bytes
	 * alone and clear the flag, so each flag skips exactly one write.
	 */
	private boolean[] skipFlags = null; // don't update(skip) these columns in updateIndexes()
	/**
	 * Count used for chained and variable-length tables, whose record count can't be worked out
	 * from the file length. fetchRows lowers the real count to index - 1 when a read past the last
	 * record returns nothing.
	 */
	private static final int UNLIMITED_COUNT = 0x3FFFFFFF; // for chained or variable-length tables
	/**
	 * Cached record count. refreshRecordCount(true, …) recomputes it from the file length,
	 * allocateRecord raises it by one, and fetchRows or reindex lower it after a short read.
	 */
	private int recordCount = 0;

	// empty record template, built in loadTable()
	private RecordKey rowBuffer = null;

	/**
	 * Store for long column values that don't fit inline. It is the persistent .lob file when
	 * useLobFile() holds and a temporary file otherwise; closeInternal deletes a temporary one.
	 */
	protected LobStore lobFile = null;

	/**
	 * Returns the same pool as getSharedPool, so every instance shares the one cache.
	 */
	protected Cache getCache() {
		return sharedPool;
	}

	protected static Cache getSharedPool() {
		return sharedPool;
	}

	/**
	 * Returns the layout when it is set and has either no options or options.enabled true; in
	 * every other case it returns null.
	 */
	public Object getLayoutIfOpen() {
		return layout != null && (layout.options == null || layout.options.enabled) ? (Object) layout : null;
	}

	protected static final void clearSharedPool() {
		sharedPool.clear();
	}

	/**
	 * Asks the pool for the table under lookupKey(tableFile, timeout) and passes the file, options
	 * and database for building it. A TextTable or BinaryFileTable is returned as it comes. The
	 * pool's TimeoutFlag becomes a timeout error that quotes ctx.timeout. Any other result means
	 * no structure is known for the file, and the error tells the caller to run CREATE TABLE once.
	 */
	protected static final Object openTable(int timeout,
			VirtualFile tableFile, CsvOptions options, TextDatabase tdb, int recordLimit,
			ConnectionConfig ctx)
			throws SQLException {
		String keyString = lookupKey(tableFile, timeout);
		Object fromPool = sharedPool.get(keyString, timeout,
				new Object[] {tableFile, options, tdb},
				recordLimit, ctx);
		if (fromPool instanceof TextTable) {
			return (TextTable) fromPool;
		} else if (fromPool instanceof BinaryFileTable) {
			return (BinaryFileTable) fromPool;
		} else if (fromPool == SQLID.TimeoutFlag) {
			throw SqlErrors.create("Timeout Interrupted Exception: beyond " + ctx.timeout +
					" msecs to open a table of " + tableFile.getName() + ".", 721152);
		} else {
			throw SqlErrors.create("The table structure of Text Table " + tableFile + " is unknown."
					+ " Please use CREATE TABLE to define a table structure once.",
					212992);
		}
	}

	/**
	 * @see AbstractTable#close()
	 */
	public void close() throws SQLException {
		// The base table closes before the files. indexMap is cleared in finally even when closing
		// fails, so the next initIndexes call builds a new map.
		try {
			super.close();
			closeInternal();
		} finally {
			indexMap = null;
		}
	}

	/**
	 * lifecycleState is 4 while closing and goes back to 1 in finally. Each file reference is
	 * nulled in its own finally so a failed close leaves no stale handle. Errors from the lob
	 * store are swallowed so the index files still get closed.
	 */
	private synchronized void closeInternal() throws SQLException {
		try {
			lifecycleState = 4;
			if (dataFile != null) {
				try {
					dataFile.close();
				} finally {
					dataFile = null;
				}
			}
			if (lobFile != null) {
				try {
					VirtualFile tmpFile = lobFile.getFile();
					lobFile.closeLob();
					// A temporary lob store (not a persistent .lob file) has no use once closed,
					// so its file is deleted here; a persistent .lob file is kept.
					if (!useLobFile()) { // remove lob's tmpFile
						tmpFile.delete();
					}
				} catch (Exception e) {
				} finally {
					lobFile = null;
				}
			}
			closeIndexSet();
		} finally {
			lifecycleState = 1;
		}
	}

	/**
	 * Errors while closing the index files are ignored so that the base class still closes its own
	 * index state.
	 */
	protected void closeIndexSet() {
		if (indexSet != null) {
			try {
				indexSet.close();
			} catch (Exception e) {
			} finally {
				indexSet = null;
			}
		}
		super.closeIndexSet();
	}

	/**
	 * @see AbstractTable#hasChainedRecords()
	 */
	protected boolean hasChainedRecords() {
		// Chained (CSV) records are marked only by a non-null layout.options. The casts of
		// dataFile to CsvFileReader elsewhere depend on this test.
		return layout.options != null;
	}

	/**
	 * For each value-source column, makes newKey the current record of updateGuard and writes that
	 * column into newKey's bytes with ColumnInfo.writeValue at the column's offset and length with
	 * sql type 64. A column whose skip flag is set is left unchanged and its flag is cleared.
	 * Callers run this before the record is written or indexed.
	 */
	private void updateIndexes(int recordNumber, RecordKey newKey, String encoding)
			throws SQLException {
		if (indexedColumns != null) {
			synchronized (updateGuard) {
				updateGuard.setCurrentRecord(recordNumber, newKey);
				for (int i = 0; i < indexedColumns.length; i++) {
					int idx = indexedColumns[i];
					if (skipFlags[idx]) {
						skipFlags[idx] = false;
					} else {
						ColumnInfo column = layout.columns[idx];
						ColumnInfo.writeValue(newKey.getBytes(), column.offset, column.getLength(),
								column, 64, encoding);
					}
				}
			}
		}
	}

	/**
	 * @see AbstractTable#readColumn(RecordKey, ColumnDefinition, int, String)
	 */
	protected Object readColumn(RecordKey record, ColumnDefinition columnRef, int sqlType, String encoding)
			throws SQLException {
		// The column is replaced by its base column before the cast to ColumnInfo, so the offset
		// and length read below belong to the base column.
		columnRef = columnRef.getBaseColumn();
		ensureOpen();

		ColumnInfo column = (ColumnInfo) columnRef;
		int pos = column.offset;
		// Stuffed columns hold a tagged inline value or a pointer, decoded by readLobBytes. The
		// bytes are then returned by sql type: the first group returns them raw, 1132 and 1133 are
		// parsed as JSON text, 2003 goes through ValueConverter with the column's class name, 2009
		// is parsed as XML with a lenient retry, and any other type is wrapped by
		// ObjectUtil.asBytesValue.
		if (column.isStuffed()) {
			byte[] buffer = readLobBytes(record.getBytes(), pos);
			switch (column.getSqlType()) {
				case -4:
				case -1:
				case 2004:
				case 2005:
					return buffer;
				case 1132:
				case 1133:
					return JsonParser.parse(ObjectUtil.asString(buffer, encoding), false, false);
				case 2003:
					return ValueConverter.convert(column.getClassName(), buffer, false, encoding);
				case 2009: {
					String xmlText = ObjectUtil.asString(buffer, encoding);
					if (xmlText != null) {
						try {
							return XmlParser.parse(xmlText);
						} catch (SQLException ex) {
							return XmlParser.parseLenient(xmlText);
						}
					}
					return null;
				}
				default:
					return ObjectUtil.asBytesValue(buffer);
			}
		} else {
			// Other columns are decoded in place from their fixed slice of the record.
			return ColumnInfo.toValue(record.getBytes(), pos, column.getLength(), column, sqlType,
					encoding);
		}
	}

	/**
	 * Decodes a stuffed column whose tag byte is at i. Tag 0 means null, or empty bytes when the
	 * next byte is 0x20. A tag from 1 to 19 is an inline length, so tag 5 returns bytes i+1 to
	 * i+5. A negative tag is followed by an 8-byte position and a 3-byte length inside the data
	 * file. Any other tag, such as the 0x14 that writeColumnBytes writes, is followed by a 4-byte
	 * location in the lob store.
	 */
	private byte[] readLobBytes(byte[] recordBytes, int i) throws SQLException {
		byte[] buffer;
		// the first byte tells how the value is stored
		byte b = recordBytes[i];
		if (b == 0) {
			if (recordBytes[i + 1] == 0x20) {
				buffer = Defaults.EMPTY_BYTES;
			} else {
				buffer = null;
			}
		} else if (b < 0x14 && b > 0) { // short value stored inline
			buffer = ArraySearch.slice(recordBytes, i + 1, b);
		} else if (b < 0) { // stored inside the chained data file
			long pos = ByteUtil.readLong(recordBytes, i + 1, 8);
			int len = ByteUtil.readInt(recordBytes, i + 9, 3);
			// This branch needs dataFile to be a CsvFileReader, so a negative tag only works in
			// chained tables.
			buffer = ((CsvFileReader) dataFile).readLob(pos, len);
		} else {
			buffer = lobFile.readLob(ByteUtil.readInt(recordBytes, i + 1, 4));
		}
		return buffer;
	}

	/**
	 * Only stores the layout. No file is opened until loadTable runs.
	 */
	protected TextTable(String table, VirtualFile fc, CsvTableInfo ti, int lockType, int isolation,
			int timeout, int recordLimit, int indexLazy)
			throws SQLException {
		super(table, fc, lockType, isolation, timeout, recordLimit, indexLazy);
		layout = ti;
	}

	/**
	 * upgrade an RecordFile from r to rw mode.
	 *
	 * @param timeout milliseconds
	 */
	public synchronized void upgradeAccess(int timeout) throws SQLException {
		// The lob store and the index files are switched only when the data file reports that it
		// could be upgraded. Any failure is rethrown with the table name.
		try {
			ensureOpen();
			if (dataFile.canUpgrade(timeout)) {
				if (lobFile != null) {
					lobFile.setLobMode(timeout);
				}
				if (indexSet != null) {
					indexSet.setIndexMode(timeout);
				}
			}
		} catch (SQLException e) {
			throw SqlErrors.create("Failed to upgrade the access mode of " + getTableName()
					+ " table from \"r\" to \"rw\"", e);
		}
	}

	private void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}

	/**
	 * @see AbstractTable#getRowLength()
	 */
	protected int getRowLength() {
		// Each record occupies layout.offset bytes, and recordOffset, fetchRows and
		// refreshRecordCount all use this length.
		return layout.offset;
	}

	/**
	 * A persistent ".lob" file is kept only for fixed-length tables with LOB columns outside
	 * MemoryFile.
	 */
	protected boolean useLobFile() {
		// Chained tables keep long values in the data file itself, and MemoryFile tables are
		// excluded too; both get a temporary store from loadTable instead.
		return !hasChainedRecords() && layout.quotedValues &&
				!(getFile() instanceof MemoryFile);
	}

	/**
	 * Opens the data file and the lob store and prepares the record template.
	 *
	 * @param timeout milliseconds
	 */
	protected void loadTable(int timeout, ConnectionConfig ctx)
			throws SQLException {
		try {
			// A lob store is needed for quoted or stuffed columns. The temporary kind is created
			// with LobStore.header(0) as its contents and opened with a fixed argument of 3 in
			// place of the caller's timeout.
			if (layout.quotedValues || layout.stuffedColumns) { // TEXT,BLOB,OBJECT or VARIABLE
				if (useLobFile()) {
					VirtualFile tmpFile = getFile().withExtension("lob");
					lobFile = new LobStore(tmpFile, timeout, getLockType(), ctx);
				} else {
					VirtualFile tmpFile = FileFactory.createTemp("HXTT", ctx);
					FileFactory.create(tmpFile, LobStore.header(0), getLockType(), ctx);
					lobFile = new LobStore(tmpFile, 3, getLockType(), ctx);
				}
			}
			// The connection charset becomes the table encoding before any columns are registered
			// or decoded.
			encoding = ctx.charset;
			dataFile = FileFactory.open(tableFile, timeout, getLockType(), ctx);
			// The wrapper chosen here sets how record numbers map to bytes. Chained and
			// variable-length tables start at UNLIMITED_COUNT because their count can't come from
			// the file length, while fixed-length tables compute it now.
			if (hasChainedRecords()) { // choose a CSV file reader
				dataFile = new CsvFileReader(dataFile, tableFile, layout, lobFile, timeout,
						getLockType(), ctx, false);
				setRecordCount(UNLIMITED_COUNT);
			} else if (layout.stuffedColumns) { // VARIABLE
				dataFile = new VariableLengthTable(dataFile, tableFile, layout, lobFile, timeout,
						getLockType(), ctx);
				setRecordCount(UNLIMITED_COUNT);
			} else {
				refreshRecordCount(true, ctx.timeout);
			}

			// recordBuffer is the blank record used for inserts and for rolling back inserts. It
			// gets the live flag when commentsAllowed and each column's non-null default at its
			// offset.
			recordBuffer = new byte[layout.offset];
			if (layout.commentsAllowed) {
				recordBuffer[layout.offset - 1] = (byte) 0x20; // record not deleted
			}
			if (updateGuard == null) {
				updateGuard = new CurrentRecord(this);
			}
			// Columns are registered with the column layout first, and pageIndex then takes the
			// layout's size; getRecordLimit returns that value.
			columnLayout().addColumns(layout.columns, encoding);
			layout.pageIndex = columnLayout().getSize();
			IntList sourcedColumns = new IntList(layout.columns.length);
			TableInfo callback = new TableInfo(getTableName());
			// Generated columns get nothing. A column whose value source is not its default is
			// remembered in sourcedColumns and bound through ColumnIndexer to updateGuard and this
			// table. Otherwise a non-null default is copied into the template at the column's
			// offset.
			for (int i = 0; i < layout.columns.length; i++) {
				ColumnInfo cdf = layout.columns[i];
				if (!cdf.isGenerated) {
					if (cdf.getValueSource() != null &&
							cdf.getValueSource() != cdf.defaultValue) {
						sourcedColumns.add(i);
						ColumnIndexer.index(cdf.getValueSource(), updateGuard, this,
								callback);
					} else if (cdf.defaultValue != null) {
						System.arraycopy(cdf.defaultValue, 0, recordBuffer, layout.columns[i].offset,
								layout.columns[i].getLength());
					}
				}
			}
			if (sourcedColumns.size() > 0) {
				indexedColumns = sourcedColumns.toArray();
			}
			// Skip flags are allocated again on every load, so no pending skip survives a reload
			// such as the one in pack.
			skipFlags = new boolean[layout.columns.length];

			// rowBuffer is built from ArraySearch.prepareBytes(recordBuffer). When commentsAllowed
			// it carries the deleted marker in its last byte, and insert and update logging use it
			// as the before image of a new row.
			byte[] newBytes = ArraySearch.prepareBytes(recordBuffer);
			if (layout.commentsAllowed) { // template marked as deleted
				newBytes[getRowLength() - 1] = (byte) 0x2A;
			}
			rowBuffer = createRecordKey(newBytes);
		} catch (SQLException e) {
			throw SqlErrors.create(
					"Failed to load table " + getTableName() + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Empties the table and returns the count it had. The count is first refreshed from the file
	 * length. The data file is then cut back to its blockSize header, the count is set to 0, the
	 * lob store is reset, and every index in indexSet goes to updateIndexes to match the empty
	 * table before the listener is flushed.
	 */
	protected int zap(String encoding)
			throws SQLException {
		ensureOpen();
		try {
			int count = refreshRecordCount(true, 0);
			dataFile.truncate(layout.blockSize);
			setRecordCount(0);
			if (lobFile != null) {
				lobFile.resetLobs();
			}
			if (indexSet != null) {
				int[] indexNumbers = new int[indexSet.indexes2.length];
				for (int j = 0; j < indexNumbers.length; j++) {
					indexNumbers[j] = j;
				}
				indexSet.updateIndexes(indexNumbers, getLockType(), encoding);
			}
			if (indexListener != null) {
				indexListener.flush();
			}
			return count;
		} catch (SQLException e) {
			throw SqlErrors.create("Failed to zap table " + getTableName() + ":" + e.getMessage(),
					e);
		}
	}

	/**
	 * Returns 0 without doing anything when the file is missing and force is set, or when the
	 * schema registry has no entry for the table key. A missing file without force is an error,
	 * and so is a directory. Otherwise the table is opened with a record limit of 1, prepared, its
	 * indexes opened, and zapped. release runs in finally even when zap fails.
	 */
	protected static final int truncateTable(boolean force, VirtualFile tableFile, CsvOptions cri,
			TextDatabase tdb, int timeout, ConnectionConfig ctx, String encoding)
			throws SQLException {
		if (!tableFile.exists()) {
			if (force) {
				return 0;
			}
			throw SqlErrors.create(
					"Failed to truncate table " + tableFile + " because it doesn't exist.",
					212992);
		} else if (!tableFile.isFile()) {
			throw SqlErrors.create(
					"Failed to truncate table " + tableFile +
							" because it is a directory, not a file.", 212992);
		}
		TextTable tnx = null;
		int recordLimit = 1;
		try {
			String keyString = lookupKey(tableFile, timeout);
			if (tdb.schemaRegistry.lookup(keyString) == null) {
				return 0; // done
			}
			tnx = (TextTable) openTable(timeout, tableFile, cri, tdb, recordLimit, ctx);
			tnx.prepare(recordLimit, ctx);
			tnx.initIndexes(true, recordLimit, ctx);
			return tnx.zap(encoding);
		} finally {
			if (tnx != null) {
				tnx.release(recordLimit, -1);
				tnx = null;
			}
		}
	}

	/**
	 * Re-writes table and indexFiles removing deleted records.
	 */
	protected int pack(String encoding, RowBatch spec, int timeout,
			ConnectionConfig ctx)
			throws SQLException {
		ensureOpen();
		VirtualFile newLobFile = null;
		LobStore newLobStore = null;
		VirtualFile tempFile = null;
		RecordFile writer = null;
		try {
			// lobColumns ends up holding the positions of stuffed columns, trimmed to the number
			// found. With five columns where 1 and 3 are stuffed, it becomes {1, 3}.
			int[] lobColumns = null;
			if (lobFile != null) {
				newLobFile = lobFile.openLobFile(getLockType(), ctx);
				newLobStore = new LobStore(newLobFile, timeout, getLockType(), ctx);
				lobColumns = new int[layout.columns.length];
				int j = 0;
				for (int i = 0; i < layout.columns.length; i++) { // collect lob columns
					if (layout.columns[i].isStuffed()) {
						lobColumns[j++] = i;
					}
				}
				if (lobColumns.length != j) {
					lobColumns = ArraySearch.copyOf(lobColumns, 0, j);
				}
			}
			// A header block, when there is one, is copied unchanged so that record offsets in the
			// new file still follow recordOffset.
			long pointer = 0;
			tempFile = tableFile.createTemp("TMPP", "bin");
			writer = FileFactory.open(tempFile, 0, getLockType(), ctx);
			if (layout.blockSize > 0) {
				byte[] cnts = new byte[layout.blockSize];
				dataFile.readAt(0L, cnts, 0, layout.blockSize);
				pointer = writer.appendBytes(pointer, cnts);
			}
			// The writer gets the same wrapper that loadTable would choose, pointed at the new lob
			// store, so rows written through it store their long values the same way.
			if (hasChainedRecords()) {
				writer = new CsvFileReader(writer, tempFile, layout, newLobStore, timeout,
						getLockType(), ctx,
						false);
			} else if (layout.stuffedColumns) {// VARIABLE
				writer = new VariableLengthTable(writer, tempFile, layout, newLobStore, timeout,
						getLockType(), ctx);
			}

			int deleteCount = 0;
			// Records are read one at a time into row 0 of spec. When the loop reaches the last
			// known record the count is refreshed, so records appended meanwhile are still copied.
			// A read that returns nothing ends the loop.
			int length = refreshRecordCount(true, ctx.timeout);
			for (int i = 1; i <= length; i++) {
				if (i + 1 > length) {
					length = refreshRecordCount(true, ctx.timeout);
				}
				int count = fetchRows(null, i, 1, spec, 0);
				if (count < 1) {
					break;
				}
				// Empty or deleted records are only counted. For a live record, each long value is
				// read from the old store and written into the new one, which rewrites the tag
				// bytes inside the record before the record is appended at pointer.
				if (isEmptyRecord(spec, 0)) {
					deleteCount++;
				} else {
					if (lobColumns != null) { // write LOB bytes to the new LobStore file
						for (int j = 0; j < lobColumns.length; j++) {
							byte[] buffer =
									readLobBytes(spec.rows[0].getBytes(), layout.columns[lobColumns[j]].offset);
							writeColumnBytes(spec.rows[0].getBytes(), 0, newLobStore,
									layout.columns[lobColumns[j]], buffer, timeout);
						}
					}
					writer.writeAt(pointer, spec.rows[0].getBytes(), 0, layout.offset);
					pointer += layout.offset;
				}
			}
			// Both the writer and the data file are closed before any delete or rename.
			writer.close();
			writer = null;
			dataFile.close(); // rename() need closing first
			dataFile = null;
			// deleteCount decides whether the new files replace the old ones. A chained table, or
			// a lob file larger than the new one, forces replacement by setting it to 1, so the
			// method can return 1 even when no record was dropped.
			if (deleteCount == 0 && hasChainedRecords()) {
				deleteCount = 1; // to save space
			}
			if (deleteCount == 0 && lobFile != null && lobFile.getFile().length() > newLobFile.length()) {
				deleteCount = 1; // to save space
			}
			// The old table file is deleted and the temp file takes its name. When nothing changed
			// the temp copy is discarded.
			if (deleteCount > 0) {
				tableFile.delete();
				tempFile.renameTo(tableFile);
			} else {
				tempFile.delete(); // no change at all
			}
			tempFile = null;

			// The lob files follow the same choice as the data file: the new store replaces the
			// old one only when the table file was replaced.
			if (lobFile != null) {
				VirtualFile tmpFile = lobFile.getFile();
				lobFile.closeLob();
				lobFile = null;
				newLobStore.closeLob();
				newLobStore = null;
				if (deleteCount > 0) {
					tmpFile.delete();
					newLobFile.renameTo(tmpFile);
				} else {
					newLobFile.delete();
				}
				newLobFile = null;
			}
			// loadTable reopens the files under their usual names and rebuilds the template and
			// record count.
			loadTable(timeout, ctx); // reopen the packed table
			// Index entries hold record numbers, and dropping records shifts those numbers. So
			// every index is emptied with updateIndexes and then rebuilt by reindex, and the
			// listener is flushed.
			if (deleteCount > 0) { // rebuild indexes
				if (indexSet != null) {
					int[] indexNumbers = new int[indexSet.indexes2.length];
					for (int j = 0; j < indexNumbers.length; j++) {
						indexNumbers[j] = j;
					}
					indexSet.updateIndexes(indexNumbers, getLockType(), ctx.charset);
					reindex(indexSet.indexes2, timeout, getLockType(), ctx);
				}
				if (indexListener != null) {
					indexListener.flush();
					return deleteCount;
				}
			}
			return deleteCount;
		} catch (SQLException e) {
			throw SqlErrors.create("Failed to pack table " + getTableName() + ":" + e.getMessage(),
					e);
		} finally {
			// Temporary files that were not handed over are closed and removed.
			if (writer != null) {
				try {
					writer.close();
				} catch (SQLException ignored) {
				}
			}
			if (tempFile != null) {
				tempFile.delete();
			}
			if (newLobStore != null) {
				try {
					newLobStore.closeLob();
				} catch (SQLException ignored) {
				}
			}
			if (newLobFile != null) {
				newLobFile.delete();
			}
		}
	}

	/**
	 * Re-creates the given index files from the records of this table.
	 */
	protected void reindex(VirtualFile[] tnxFiles, int timeout, int lockType,
			ConnectionConfig ctx)
			throws SQLException {
		ensureOpen();
		// The open index set is closed first. A new TextIndexSet over the given files does the
		// rebuild and is closed in finally, and initIndexes then reopens the indexes for normal
		// use.
		closeIndexSet();
		TextIndexSet ts = null;
		try {
			ts = new TextIndexSet(this, null, tnxFiles, timeout, lockType, ctx);
			int length = refreshRecordCount(true, ctx.timeout);
			RecordKey regulatedKey = new RecordKey(getRowLength());
			// Every index in every file gets its own full scan of the data file, starting right
			// after the header.
			for (int i = 0; i < ts.records.length; i++) {
				for (int j = 0; j < ts.records[i].length; j++) {
					IndexEntry index = ts.records[i][j];
					dataFile.seek(layout.blockSize);
					int[] keyLength = Defaults.KEY_LENGTHS;
					// Each sorter entry is the encoded key followed by the record number in 4
					// bytes. With a 10-byte key, record 7 is written at bytes 10 to 13 of a
					// 14-byte entry.
					int writeLength = index.keyLength + 4; // key followed by a 4-byte record number
					byte[] buffer = new byte[writeLength];
					IndexEntrySorter writer = new IndexEntrySorter(index.getKeyDescriptor(), writeLength,
							index.keyLength, null, null, null, 4, keyLength, null, new CharSource(""),
							ctx, ctx.charset);

					// A short read marks the real end of the data, so the record count drops to
					// the last complete record.
					for (int i1 = 1; i1 <= length; i1++) {
						if (dataFile.read(regulatedKey.getBytes(), 0, getRowLength()) <
								getRowLength()) {
							setRecordCount(i1 - 1);
							break;
						}
						ts.lock.setCurrentRecord(i1, regulatedKey);
						// Deleted records are skipped. A record enters the index only when the
						// index has no filter or its filter matches while this record is current
						// in ts.lock.
						if (!isRecordDeleted(regulatedKey)) {
							if (index.filter == null || Expressions.matches(index.filter, ctx.sessionFlags, ctx.charset)) {
								Object regulatedValue = Expressions.evaluate(index.expression, ctx.sessionFlags, ctx.charset);
								byte[] entryBytes = index
										.encodeKey(regulatedValue, ctx.sessionFlags, ctx.charset);
								System.arraycopy(entryBytes, 0, buffer, 0, entryBytes.length);
								ByteUtil.writeInt(i1, buffer, entryBytes.length, 4);
								writer.append(buffer, ctx.sessionFlags);
							}
						}
					}
					// The sorter is flushed before the index is reset, and it fills the index only
					// when it holds at least one entry.
					writer.flush(ctx.sessionFlags);
					// The index is emptied, then refilled when at least one entry was written.
					index.reset();
					if (writer.size() > 0) {
						index.rebuildFrom(writer);
					}
					writer.close();
					writer = null;
				}
			}
		} catch (SQLException e) {
			throw SqlErrors.create("Failed to reindex table " + getTableName() + ":" + e.getMessage(),
					e);
		} finally {
			if (ts != null) {
				ts.close();
			}
		}
		initIndexes(true, timeout, ctx);
	}

	/**
	 * @return the new record number of this record in this table file
	 */
	private synchronized int allocateRecord(int timeout)
			throws SQLException {
		// Appends a slot: the count is refreshed from the file length and raised by one, so with
		// 10 records the new record is number 11. The method is synchronized so that two callers
		// on this instance can't get the same number.
		int lastRecordNumber = refreshRecordCount(true, timeout) + 1;
		setRecordCount(lastRecordNumber);
		return lastRecordNumber;
	}

	// Sql Select/Update/Delete Operations Implementations

	protected int insertRow(TableCommand source, ColumnDefinition[] fields, Object[] values,
			StatementArgs callback, ConnectionConfig ctx, String encoding)
			throws SQLException {
		ensureOpen();
		int resolution = ctx.timeout;
		TableTransaction session = source.getTransaction();
		boolean isShared;
		// Statement types 2, 4 and 8 defer the write when the session's logMode is 0. With any
		// other logMode those types fall through to default, so they and every other type write at
		// once with isShared set to true.
		switch (source.getStatementType()) {
			case 2:
			case 4:
			case 8:
				if (session.logMode == 0) {
					isShared = false;
					break;
				}
			default:
				isShared = true;
				break;
		}
		// A new record built from recordBuffer gets the supplied values and is then finished by
		// prepareRecordKey for the statement type.
		RecordKey rowBuffer = createRecordKey(recordBuffer);
		assignColumns(rowBuffer, fields, values, resolution, encoding);
		prepareRecordKey(rowBuffer, source.getStatementType(), ctx);
		FileLock lock = null;
		int recordNumber;
		// An immediate write takes the statement lock, allocates the next record number and locks
		// that record. A deferred write uses the number the IndexedStatement hands out.
		if (isShared) {
			isShared = true;
			lockStatement(source);
			recordNumber = allocateRecord(resolution);
			lock = acquireRecordLock(session, recordNumber, false, resolution);
		} else {
			recordNumber = ((IndexedStatement) source).getNextRecord();
		}
		try {
			try { // write once
				// Value-source columns are filled before any index keys are computed, so the
				// indexes see their final values.
				updateIndexes(recordNumber, rowBuffer, encoding);
				if (indexSet != null) {
					indexSet.insertRows(source, recordNumber, null, rowBuffer, resolution, ctx.sessionFlags,
							encoding);
				}
				// Only a positive record number gets index keys and a file write. A duplicate key
				// in insertKey stops the insert before the data file is touched.
				if (recordNumber > 0) {
					if (indexSet != null) {
						try {
							indexSet.insertKey(recordNumber, rowBuffer, resolution, ctx.sessionFlags,
									encoding);
						} catch (SQLException ex) {
							SQLException e = SqlErrors.create("Failed to insert new record into table " +
									getTableName() + " because of duplicate key or" + " corrupted index file:" + ex
									.getMessage(), 143360);
							e.setNextException(ex);
							throw e;
						}
					}
					// The record goes at blockSize + (n - 1) * offset; see recordOffset.
					dataFile.write(recordOffset(recordNumber), rowBuffer.getBytes());
					if (indexListener != null) {
						indexListener
								.indexChange(recordNumber, rowBuffer, ctx.sessionFlags, encoding);
					}
				}
				// Under logMode 0, types 2, 4 and 8 record an IndexMove from the empty template to
				// the new row and then fall through to case 1, which logs a change of type 62 that
				// holds the record lock. Setting lock to null hands it to that change, so finally
				// does not release it.
				if (session.logMode == 0) {
					switch (source.getStatementType()) {
						case 2:
						case 4:
						case 8:
							((IndexedStatement) source).addMove(62, new IndexMove(recordNumber,
									this.rowBuffer, rowBuffer));
						case 1:
							session.addChange(new RecordChange(source, lock, 62, recordNumber, null,
									rowBuffer, ctx.sessionFlags,
									ctx.timeout, encoding));
							lock = null; // for finally{} clause: not to release
							break;
						default:
							break;
					}
					if (isShared) {
						finishStatement(source);
					}
				}
				// When row ids are requested, the record number is added as a one-column _rowid_
				// row. The list and its column descriptor are created on first use.
				if (StatementArgs.hasRowId(callback)) {
					if (callback.rowIds == null) {
						callback.rowIdColumn = new Column(null, 0, "_rowid_",
								4, 0, 11, 0, 0,
								null);
						callback.rowIds = new ObjectArrayList(1);
					}
					callback.rowIds.add(new Object[] {ObjectUtil.toInteger(recordNumber),});
				}
				return recordNumber;
			} catch (SQLException e) {
				throw SqlErrors.create(
						"Failed to insert a new record into  table " + getTableName() + ":" + e.getMessage(),
						e);
			}
		} finally {
			// Runs on success and on failure. A lock handed to a RecordChange was set to null
			// before this point.
			releaseRecordLock(recordNumber, lock);
		}
	}

	/**
	 * Byte position of record n, counting from 1. With blockSize 100 and offset 50, record 3
	 * starts at 100 + 2 * 50 = 200. The cast to long keeps large record numbers from overflowing
	 * int.
	 */
	private long recordOffset(int n) {
		return layout.blockSize + ((long) (n - 1)) * layout.offset;
	}

	public RowBatch openCursor(TableOrigin c, int timeout)
			throws SQLException {
		return super.openCursor(c, timeout);
	}

	/**
	 * Reads up to length records starting at index into cache and returns how many were read.
	 */
	protected int fetchRows(TableTransaction session, int index, int length,
			RowBatch cache,
			int timeout) throws SQLException {
		// The number of rows actually read is returned and can be less than length at the end of
		// the data.
		ensureOpen();
		// For sessions of kind 2, 4 or 8 with a non-chained cache, each requested record is first
		// checked for a lock held by someone else, and the read fails if one is found.
		if (session != null) {
			switch (session.kind) {
				case 2:
				case 4:
				case 8:
					if (!cache.chained) {
						for (int k = 0; k < length; k++) {
							if (isLockedByOther(session, index + k, timeout)) {
								throw SqlErrors
										.create("Failed to read Record of " + (index + k) + " in "
												+ getTableName() + " since it has been locked by another process",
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
			int k;
			// There are three read paths. A session reading a fixed-length chained table lets
			// CsvFileReader fill the cache with decoded columns. A non-chained table reads raw
			// records at recordOffset. Any other chained read also reads raw records per offset
			// through the reader.
			if (session != null && hasChainedRecords() && layout.options.fixedLength) {
				k = ((CsvFileReader) dataFile)
						.fetch(index, length, cache, layout.columns, 64, null);
			} else if (layout.options == null) {
				k = 0;
				for (; k < length; k++) {
					int n = dataFile.readAt(recordOffset(index), cache.rows[k].getBytes(), 0,
							layout.offset);
					// A short read ends the batch. The only partial read that still counts is a
					// final record exactly 2 bytes short, in a headerless table whose last column
					// is the 2-byte _StuffedColumn: with offset 52, a read of 50 bytes counts as a
					// record.
					if (n < layout.offset) {
						// accept a final record that lacks its two-byte stuffed column
						if (n + 2 == layout.offset && layout.blockSize == 0 &&
								layout.columns[layout.columns.length - 1].getLength() == 2 &&
								layout.columns[layout.columns.length - 1].getName()
										.equals("_StuffedColumn")) {
							k++;
						}
						break;
					}
					index++;
				}
			} else {
				k = 0;
				for (; k < length; k++, index++) {
					if (dataFile.readAt(recordOffset(index), cache.rows[k].getBytes(), 0,
							layout.offset) < layout.offset) {
						break;
					}
				}
			}
			// Reading nothing means index is past the end, so the count is lowered to index - 1.
			// Otherwise warnings gathered by the CSV reader move into the cache and are cleared.
			if (k < 1) {
				setRecordCount(index - 1);
			} else if (hasChainedRecords()) {
				SQLWarning ex = ((CsvFileReader) dataFile).getSqlWarnings();
				if (ex != null) {
					cache.appendWarning(ex);
					((CsvFileReader) dataFile).clearSqlWarnings();
				}
			}
			return k;
		} catch (SQLException e) {
			throw SqlErrors.create("Failed to go Record " + index + " of table " + getTableName() + ":"
					+ e.getMessage(), e);
		}
	}

	public void commitRecord(RecordChange record)
			throws SQLException {
		// Applies a logged change to the files. Only statement types 2, 4 and 8 log changes this
		// way, so other types return at once. Change types follow the writers: 62 is an insert, 65
		// an update, 66 a delete and -66 a recall. oldKey is the image written on commit and
		// newKey the one restored on rollback, as the writes below show.
		switch (record.statement.getStatementType()) {
			case 2:
			case 4:
			case 8:
				break;
			default:
				return;
		}
		ensureOpen();
		lockStatement(record.statement);
		int old = record.recordNumber;
		// An insert gets its final record number and lock only now. old keeps the number used
		// while the change was pending, both for insertRows and for restoring the change on
		// failure.
		if (record.changeType == 62) {
			record.recordNumber = allocateRecord(record.timeout);
			record.lock = acquireRecordLock(record.statement.getTransaction(), record.recordNumber,
					false,
					record.timeout);
		}
		try {

			// Index work comes before the data write, so an index failure leaves the data file
			// untouched.
			if (indexSet != null) {
				try {
					if (record.changeType != 66) {
						indexSet.insertRows(record.statement, old, record.newKey, record.oldKey,
								record.timeout, record.sessionFlags, record.sqlText);
					}
					switch (record.changeType) {
						case -66:
						case 62:
							indexSet.insertKey(record.recordNumber, record.oldKey, record.timeout,
									record.sessionFlags, record.sqlText);
							break;
						case 65:
							indexSet.updateKey(record.recordNumber, record.newKey, record.oldKey,
									record.timeout, record.sessionFlags, record.sqlText);
							break;
						case 66:
							indexSet.deleteKey(record.recordNumber, record.newKey, record.timeout,
									record.sessionFlags, record.sqlText);
							break;
						default:
							break;
					}
				} catch (SQLException ex) {
					SQLException e = SqlErrors.create("Failed to commit Record " + record.recordNumber +
							" of table " + getTableName() + " because of index issues:" + ex.getMessage(),
							262144);
					e.setNextException(ex);
					throw e;
				}
			}
			int recordNumber2 = 0;
			// Chained updates are written under the table monitor. The CSV reader may put the row
			// under another number, reported in lastRowNumber, which is read and reset at once.
			// Fixed-length updates fall through to the plain write below.
			switch (record.changeType) {
				case 65: {
					if (hasChainedRecords()) {
						synchronized (this) {
							dataFile.writeAt(recordOffset(record.recordNumber), record.oldKey.getBytes(), 0,
									layout.offset);
							if (((CsvFileReader) dataFile).lastRowNumber > 0) {
								recordNumber2 = ((CsvFileReader) dataFile).lastRowNumber;
								((CsvFileReader) dataFile).lastRowNumber = 0;
							}
						}
						break;
					} // falls through for fixed-length records
				}
				case -66:
				case 62:
				case 66:
					dataFile.writeAt(recordOffset(record.recordNumber), record.oldKey.getBytes(), 0,
							layout.offset);
					break;
				default:
					break;
			}
			finishStatement(record.statement);
			// The listener is told after finishStatement. A chained row that moved becomes a
			// removal at the old number and an addition at the new one.
			if (indexListener != null) {
				switch (record.changeType) {
					case -66:
					case 62:
						indexListener.indexChange(record.recordNumber, record.oldKey, record.sessionFlags, record.sqlText);
						break;
					case 65:
						if (recordNumber2 > 0) {
							indexListener
									.indexRemove(record.recordNumber, record.newKey, record.sessionFlags, record.sqlText);
							indexListener
									.indexChange(recordNumber2, record.oldKey, record.sessionFlags, record.sqlText);
						} else {
							indexListener
									.indexUpdate(record.recordNumber, record.newKey, record.oldKey, record.sessionFlags,
											record.sqlText);
						}
						break;
					case 66:
						indexListener.indexRemove(record.recordNumber, record.newKey, record.sessionFlags, record.sqlText);
						break;
					default:
						break;
				}
			}
		} catch (SQLException ex) {
			// On failure an insert releases its new lock and takes back its old number, so a later
			// commit allocates a fresh one.
			if (record.changeType == 62) {
				releaseRecordLock(record.recordNumber, record.lock);
				record.lock = null;
				record.recordNumber = old;
			}
			SQLException e = SqlErrors.create(
					"Failed to commit Record " + record.recordNumber + " of table " + getTableName() + ":" +
							ex.getMessage(), 262144);
			e.setNextException(ex);
			throw e;
		}
	}

	public void rollbackRecord(RecordChange record, boolean undo)
			throws SQLException {
		// For types 2, 4 and 8 without undo, the change goes back to the IndexedStatement and its
		// lock is released, with nothing written. With undo, or for any other type, the index and
		// data changes are reversed below.
		switch (record.statement.getStatementType()) {
			case 2:
			case 4:
			case 8:
				if (!undo) {
					((IndexedStatement) record.statement).rollbackChange(record);
					releaseRecordLock(record.recordNumber, record.lock);
					record.lock = null;
					return;
				}
				break;
			default:
				break;
		}
		ensureOpen();
		lockStatement(record.statement);
		try {
			if (indexSet != null) {
				try {
					// Each index step mirrors commitRecord in reverse: inserted or recalled rows
					// lose their key, updates switch back to the earlier key, and deleted rows get
					// theirs back.
					if (record.changeType != 62 && record.changeType != -66) {
						indexSet.insertRows(record.statement, record.recordNumber, record.oldKey, record.newKey,
								record.timeout, record.sessionFlags, record.sqlText);
					}
					switch (record.changeType) {
						case -66:
						case 62:
							indexSet.deleteKey(record.recordNumber, record.oldKey, record.timeout,
									record.sessionFlags, record.sqlText);
							break;
						case 65:
							indexSet.updateKey(record.recordNumber, record.oldKey, record.newKey,
									record.timeout, record.sessionFlags, record.sqlText);
							break;
						case 66:
							indexSet.insertKey(record.recordNumber, record.newKey, record.timeout,
									record.sessionFlags, record.sqlText);
							break;
						default:
							break;
					}
				} catch (SQLException ex) {
					SQLException e = SqlErrors.create("Failed to rollback Record " + record.recordNumber +
							" of table " + getTableName() + " because of index issues:" + ex.getMessage(),
							262144);
					e.setNextException(ex);
					throw e;
				}
			}
			// Inserted or recalled records are overwritten with the blank recordBuffer. Updated or
			// deleted records get newKey written back.
			switch (record.changeType) {
				case -66:
				case 62:
					// restore the empty record
					dataFile.writeAt(recordOffset(record.recordNumber), recordBuffer, 0, layout.offset);
					break;
				case 65:
				case 66:
					dataFile.writeAt(recordOffset(record.recordNumber), record.newKey.getBytes(), 0,
							layout.offset);
					break;
				default:
					break;
			}
			finishStatement(record.statement);
			if (indexListener != null) {
				switch (record.changeType) {
					case -66:
					case 62:
						indexListener
								.indexRemove(record.recordNumber, record.oldKey, record.sessionFlags, record.sqlText);
						break;
					case 65:
						indexListener
								.indexUpdate(record.recordNumber, record.oldKey, record.newKey, record.sessionFlags,
										record.sqlText);
						break;
					case 66:
						indexListener
								.indexChange(record.recordNumber, record.newKey, record.sessionFlags, record.sqlText);
						break;
					default:
						break;
				}
			}
		} catch (SQLException ex) {
			SQLException e = SqlErrors.create(
					"Failed to rollback Record " + record.recordNumber + " of table " + getTableName() + ":" +
							ex.getMessage(), 262144);
			e.setNextException(ex);
			throw e;
		} finally {
			// The lock is released here whether the rollback succeeded or failed.
			releaseRecordLock(record.recordNumber, record.lock);
			record.lock = null;
		}
	}

	/**
	 * @see AbstractTable#updateRow(TableCommand, int, Object,
	 * Object[], Object[], int[], boolean, ConnectionConfig, String)
	 */
	protected boolean updateRow(TableCommand statement, int recordNumber, Object fields,
			Object[] newValues,
			Object[] sourceValues, int[] abort, boolean fromListener, ConnectionConfig ctx, String encoding)
			throws SQLException {
		// A call from the listener first deletes the row. With no new values that delete is the
		// whole update, and its result is returned.
		if (fromListener) {
			boolean recordKey = deleteRow(statement, recordNumber, false, ctx, encoding);
			if (newValues.length == 0) {
				return recordKey;
			}
		}
		ensureOpen();

		TableTransaction session = statement.getTransaction();
		boolean isShared;
		// Same deferral rule as insertRow: types 2, 4 and 8 under logMode 0 defer the write, and
		// everything else writes at once.
		switch (statement.getStatementType()) {
			case 2:
			case 4:
			case 8:
				if (session.logMode == 0) {
					isShared = false;
					break;
				}
			default:
				isShared = true;
				break;
		}

		RecordKey oldKey = newRecordKey();
		RecordKey newKey = newRecordKey();
		if (isShared) {
			lockStatement(statement);
		}
		FileLock lock = null;
		// A record number below 1, or one checkRecordNumber rejects, is an error only for
		// immediate writes. A deferred write goes ahead without a record lock.
		if (recordNumber >= 1 && checkRecordNumber(recordNumber, ctx)) {
			lock = acquireRecordLock(session, recordNumber, false, ctx.timeout);
		} else if (isShared) {
			throw SqlErrors.create(
					"Failed to update data because of an invalid record number: " + recordNumber + "!",
					393216);
		}
		try {
			// An immediate write reads the current bytes and caches them when the read is
			// complete. A deferred one registers the key with the IndexedStatement.
			readRecordInto(statement, recordNumber, newKey, isShared);
			oldKey.copyFrom(newKey);
			ColumnDefinition[] fieldArray;
			if (fields instanceof ColumnDefinition[]) {
				fieldArray = (ColumnDefinition[]) fields;
				// abort lists the positions whose sourceValues are evaluated into newValues now.
				if (abort != null) {
					for (int i = 0; i < abort.length; i++) {
						newValues[abort[i]] =
								Expressions.evaluate(sourceValues[abort[i]], ctx.sessionFlags, encoding);
					}
				}
			} else {
				// A ColumnDefinition[][] holds column groups. A single-column group takes its value as
				// is. A larger group needs an Object[] of exactly its length. All groups are
				// flattened into parallel field and value arrays. Capacity is taken from fa[0], so
				// at least one group is expected.
				ColumnDefinition[][] fa = (ColumnDefinition[][]) fields;
				if (abort != null) {
					for (int i = 0; i < abort.length; i++) {
						// A BatchValue source is asked for as many values as its column group has
						// columns.
						if (sourceValues[abort[i]] instanceof BatchValue) {
							BatchValue bv = (BatchValue) sourceValues[abort[i]];
							newValues[abort[i]] = bv.get(fa[abort[i]].length, ctx.sessionFlags, encoding);
						} else {
							newValues[abort[i]] =
									Expressions.evaluate(sourceValues[abort[i]], ctx.sessionFlags, encoding);
						}
					}
				}
				ObjectArrayList tempFields = new ObjectArrayList(fa.length * fa[0].length);
				ObjectArrayList tempValues = new ObjectArrayList(fa.length * fa[0].length);
				for (int i = 0; i < fa.length; i++) {
					if (fa[i].length == 1) {
						tempFields.add(fa[i][0]);
						tempValues.add(newValues[i]);
					} else {
						if (!(newValues[i] instanceof Object[])) {
							throw SqlErrors.create(
									"Update batch column list need " + fa[i].length + " values",
									139299);
						}
						Object[] vs = (Object[]) newValues[i];
						if (vs.length != fa[i].length) {
							throw SqlErrors.create("The value count of update batch column list should be " +
									fa[i].length + ", not " + vs.length, 139299);
						}
						for (int j = 0; j < fa[i].length; j++) {
							tempFields.add(fa[i][j]);
							tempValues.add(vs[j]);
						}
					}
				}
				fieldArray = new ColumnDefinition[tempFields.size()];
				tempFields.copyTo(fieldArray);
				newValues = tempValues.toArray();
			}
			// Columns whose stored value already equals the new one are removed, and i steps back
			// after each removal so the shifted element is checked too. When none remain, nothing
			// is written and true is returned.
			for (int i = 0; i < fieldArray.length; i++) { // remove unchanged items
				if (ObjectUtil.equalValues(readColumn(oldKey, fieldArray[i], ctx.sessionFlags, encoding),
						newValues[i], false, encoding)) {
					fieldArray =
							(ColumnDefinition[]) ArraySearch.removeAt(fieldArray, i);
					newValues = ArraySearch.removeAt(newValues, i);
					i--;
				}
			}
			if (fieldArray.length == 0) {
				return true;
			}
			assignColumns(newKey, fieldArray, newValues, ctx.timeout, encoding);
			prepareRecordKey(newKey, statement.getStatementType(), ctx);
			// The encoded bytes can still match after assignment, and then nothing is written
			// either.
			if (oldKey.equals(newKey)) {
				return true;
			}
			if (indexSet != null) {
				indexSet.insertRows(statement, recordNumber, oldKey, newKey, ctx.timeout, ctx.sessionFlags,
						encoding);
			}
			// recordNumber2 is set only when a chained write moved the row to another number, as
			// in commitRecord.
			int recordNumber2 = 0;
			// An immediate write updates only the indexes over the changed columns, then writes
			// the new bytes. A moved chained row is reported to the listener as a removal plus an
			// addition; otherwise as a column update.
			if (isShared) {
				if (indexSet != null) {
					indexSet.updateRecordsLocked(indexSet.selectIndexes(this, fieldArray, true),
							recordNumber, oldKey,
							newKey, ctx.timeout, ctx.sessionFlags, encoding);
				}
				if (hasChainedRecords()) {
					synchronized (this) {
						dataFile.write(recordOffset(recordNumber), newKey.getBytes());
						if (((CsvFileReader) dataFile).lastRowNumber > 0) {
							recordNumber2 = ((CsvFileReader) dataFile).lastRowNumber;
							((CsvFileReader) dataFile).lastRowNumber = 0;
						}
					}
				} else {
					dataFile.write(recordOffset(recordNumber), newKey.getBytes());
				}
				if (indexListener != null) {
					if (recordNumber2 > 0) {
						indexListener.indexRemove(recordNumber, oldKey, ctx.sessionFlags, encoding);
						indexListener
								.indexChange(recordNumber2, newKey, ctx.sessionFlags, encoding);
					} else {
						indexListener
								.indexUpdateColumns(indexListener.selectIndexes(this, fieldArray, false),
										recordNumber, oldKey, newKey, ctx.sessionFlags, encoding);
					}
				}
			}
			// Under logMode 0, types 2, 4 and 8 record IndexMoves, case 1 skips them, and other
			// types leave the labelled block without logging. A moved row is logged as a delete
			// (66) at the old number plus an insert (62) at the new number with its own new lock;
			// otherwise it is one update (65). lock is then set to null so finally leaves it with
			// the change.
			if (session.logMode == 0) {
				addChanges:
				{
					switch (statement.getStatementType()) {
						case 1:
							break;
						case 2:
						case 4:
						case 8:
							if (recordNumber2 > 0) {
								((IndexedStatement) statement).addMove(66, new IndexMove(recordNumber,
										oldKey, (RecordKey) rowBuffer.clone()));
								((IndexedStatement) statement).addMove(62, new IndexMove(recordNumber2,
										rowBuffer, newKey));
								break;
							}
							((IndexedStatement) statement).addMove(65, new IndexMove(recordNumber,
									oldKey, newKey));
							break;
						default:
							break addChanges;
					}
					if (recordNumber2 > 0) {
						session.addChange(new RecordChange(statement, lock, 66, recordNumber, oldKey,
								(RecordKey) rowBuffer
										.clone(), ctx.sessionFlags, ctx.timeout, encoding));
						session.addChange(new RecordChange(statement,
								acquireRecordLock(session, recordNumber2, false, ctx.timeout), 62,
								recordNumber2, null, newKey, ctx.sessionFlags,
								ctx.timeout, encoding));
					} else {
						session.addChange(new RecordChange(statement, lock, 65, recordNumber, oldKey,
								newKey, ctx.sessionFlags, ctx.timeout, encoding));
					}
					lock = null; // to prevent releasing
				}
				if (isShared) {
					finishStatement(statement);
				}
			}
			return true;
		} finally {
			releaseRecordLock(recordNumber, lock);
		}
	}

	/**
	 * @see AbstractTable#deleteRow(TableCommand, int, boolean,
	 * ConnectionConfig, String)
	 */
	protected boolean deleteRow(TableCommand statement, int recordNumber, boolean undo,
			ConnectionConfig ctx, String encoding)
			throws SQLException {
		// Marks a record deleted when undo is true and live again when it is false, as the flag
		// byte and messages show. It returns undo unchanged when the record is already in the
		// wanted state.
		ensureOpen();
		TableTransaction session = statement.getTransaction();
		RecordKey oldKey = new RecordKey(getRowLength());
		RecordKey newKey = new RecordKey(getRowLength());
		boolean isShared;
		// An immediate write takes the statement lock inside the switch, before the record number
		// is checked.
		switch (statement.getStatementType()) {
			case 2:
			case 4:
			case 8:
				if (session.logMode == 0) {
					isShared = false;
					break;
				}
			default:
				isShared = true;
				lockStatement(statement);
				break;
		}

		FileLock lock = null;
		if (recordNumber >= 1 && checkRecordNumber(recordNumber, ctx)) {
			lock = acquireRecordLock(session, recordNumber, false, ctx.timeout);
		} else if (isShared) {
			throw SqlErrors.create(
					"Failed to " + (undo ? "delete" : "recall") +
							" because of an invalid record number: " + recordNumber + "!",
					393216);
		}
		try {
			readRecordInto(statement, recordNumber, newKey, isShared);
			// A record already deleted (for a delete) or still live (for a recall) is not written again.
			if (undo == isEmptyBytes(newKey.getBytes(), 0, getRowLength())) {
				return undo;
			}
			oldKey.copyFrom(newKey); // prepare for update index/undo
			// With commentsAllowed only the flag byte changes: 0x2A marks deleted and 0x20 live,
			// and a variable-length table first resets the record to the blank template. Without
			// commentsAllowed the whole record becomes the blank template.
			if (layout.commentsAllowed) {
				if (layout.stuffedColumns) {
					newKey.setBytes(recordBuffer);
				}
				newKey.getBytes()[getRowLength() - 1] = (byte) (undo ? 0x2A : 0x20);
			} else {
				newKey.setBytes(recordBuffer);
			}

			// For an immediate write the old key leaves the indexes in both directions, the record
			// is written, and the listener is told the old key is gone.
			if (isShared) {
				if (indexSet != null) {
					try {
						indexSet
								.deleteKey(recordNumber, oldKey, ctx.timeout, ctx.sessionFlags, encoding);
					} catch (SQLException ex) {
						SQLException e = SqlErrors.create(
								"Failed to " + (undo ? "delete" : "recall") + " Record " + recordNumber +
										" of table " + getTableName() + " because of index issues:" + ex
										.getMessage(), 143360);
						e.setNextException(ex);
						throw e;
					}
				}
				dataFile.write(recordOffset(recordNumber), newKey.getBytes());
				if (indexListener != null) {
					indexListener.indexRemove(recordNumber, oldKey, ctx.sessionFlags, encoding);
				}
			}

			// As in insertRow, types 2, 4 and 8 record a move and fall through to log a
			// RecordChange of 66 for a delete or -66 for a recall, which takes over the lock.
			if (session.logMode == 0) {
				switch (statement.getStatementType()) {
					case 2:
					case 4:
					case 8:
						((IndexedStatement) statement)
								.addMove(undo ? 66 : -66, new IndexMove(recordNumber, oldKey,
										newKey));
					case 1:
						session
								.addChange(new RecordChange(statement, lock, undo ? 66 : -66,
										recordNumber, oldKey, newKey, ctx.sessionFlags,
										ctx.timeout, encoding));
						lock = null; // for finally{} clause: not to release
						break;
					default:
						break;
				}
				if (isShared) {
					finishStatement(statement);
				}
			}
			return true;
		} catch (SQLException ex) {
			throw SqlErrors.create(
					"Failed to " + (undo ? "delete" : "recall") + " Record " + recordNumber + " of table " +
							getTableName() + ":" + ex.getMessage(), ex);
		} finally {
			releaseRecordLock(recordNumber, lock);
		}
	}

	/**
	 * Stores a long value in its slot at offset + column.offset. null gets tag 0 then 0, and empty
	 * bytes get tag 0 then 32, which readLobBytes reads as empty. Under 20 bytes the value goes
	 * inline after a length tag, so three bytes become 3 followed by those bytes. Longer values go
	 * to the lob store, and the slot gets tag 0x14 plus the 4-byte location.
	 */
	private static void writeColumnBytes(byte[] buffer, int offset, LobStore lobFile,
			ColumnInfo column, byte[] cs, int timeout)
			throws SQLException {
		int index = offset + column.offset;
		if (cs == null || cs.length == 0) {
			buffer[index] = 0;
			buffer[index + 1] = cs == null ? (byte) 0 : (byte) 32;
		} else {
			if (cs.length < 20) { // short values are stored inline
				buffer[index] = (byte) cs.length;
				System.arraycopy(cs, 0, buffer, index + 1, cs.length);
			} else {
				int loc = lobFile.write(column.getSqlType(), cs, 0, cs.length, false, timeout);
				buffer[index] = (byte) 0x14;
				System.arraycopy(ByteUtil.toBytes(loc), 0, buffer, index + 1, 4);
			}
		}
	}

	/**
	 * Converts the value for the column's type, then stores it with this table's lob store taking
	 * any value of 20 bytes or more.
	 */
	protected void setColumnValue(RecordKey intBuffer, ColumnDefinition columnRef, Object value,
			int timeout, String encoding)
			throws SQLException {
		writeColumnBytes(intBuffer.getBytes(), 0, lobFile, (ColumnInfo) columnRef,
				toColumnBytes(value, (ColumnInfo) columnRef, encoding), timeout);
	}

	/**
	 * @see AbstractTable#putColumn(RecordKey, ColumnDefinition, Object,
	 * String)
	 */
	protected void putColumn(RecordKey newRecord, ColumnDefinition columnRef, Object value, String encoding)
			throws SQLException {
		// Fixed-slot columns are encoded in place by ColumnInfo.putValue at the column's offset
		// and length.
		ColumnInfo.putValue(newRecord.getBytes(), ((ColumnInfo) columnRef).offset,
				columnRef.getLength(),
				(ColumnInfo) columnRef, value, encoding);
	}

	/**
	 * null is accepted only for the listed long-value types and comes back as null. Byte arrays
	 * pass through as given. Other values are converted by type, and an unlisted type is rejected
	 * with or without a value.
	 */
	private static final byte[] toColumnBytes(Object value, ColumnInfo column, String encoding)
			throws SQLException {
		byte[] buffer = null;
		if (value == null) {
			switch (column.getSqlType()) {
				case -4:
				case -1:
				case 1132:
				case 1133:
				case 2000:
				case 2003:
				case 2004:
				case 2005:
				case 2009:
					break;
				default:
					throw SqlErrors
							.create("column " + column.getName() + " can't accept " + value +
									" as value because it has an unkown type '" + column.getSqlType() + "'.",
									139264);
			}
		} else if (value instanceof byte[]) {
			buffer = (byte[]) value;
		} else {
			switch (column.getSqlType()) {
				case -4:
				case -1:
				case 2004:
				// The first group uses ObjectUtil.toBytes, and its error is replaced by one naming
				// the column and the value's class.
				case 2005: {
					try {
						buffer = ObjectUtil.toBytes(value, encoding);
					} catch (SQLException e) {
						throw SqlErrors.create(
								"column " + column.getName() + " can't accept " + value.getClass().getName() + ": " +
										value + " as value.", 139264);
					}
				}
				break;
				// JSON types parse any value that is not already a JsonValue from its string form,
				// then store the text of the parsed value.
				case 1132:
				case 1133:
					if (!(value instanceof JsonValue)) {
						value = JsonParser.parse(ObjectUtil.asString(value, encoding), false, false);
					}
					buffer = ObjectUtil.toBytes(value.toString(), encoding);
					break;
				// Serializable values are serialized with ObjectUtil.serialize and an argument of
				// 1024. Other values fall back to toBytes, and if that fails buffer stays null and
				// an error follows.
				case 2000: {
					if (value instanceof Serializable) {
						buffer = ObjectUtil.serialize((Serializable) value, 1024);
					} else {
						try {
							buffer = ObjectUtil.toBytes(value, encoding);
						} catch (SQLException e) {
						}
					}
					if (buffer == null) {
						throw SqlErrors.create(
								"column " + column.getName() + " can't accept " + value.getClass().getName() + ": " +
										value + " as value.", 139264);
					}
				}
				break;
				// The value is converted to the column's class by ValueConverter and stored as the
				// string form of the result.
				case 2003:
					buffer = ObjectUtil
							.toBytes(ObjectUtil.asString(ValueConverter
									.convert(column.getClassName(), value, false, encoding), encoding), encoding);
					break;
				// A StreamSource is written into a ValueSink, and any write error is rethrown as
				// an Error. Other values go through the same strict-then-lenient XML parse as
				// readColumn. The bytes stored are the result's toString.
				case 2009: {
					if (value instanceof StreamSource) {
						ValueSink writer = new ValueSink();
						try {
							((StreamSource) value).writeTo(null, writer, encoding);
						} catch (SQLException e) {
							throw new Error(e.getMessage());
						}
						value = writer;
					} else {
						value = ObjectUtil.asString(value, encoding);
						try {
							value = XmlParser.parse((String) value);
						} catch (SQLException e) {
							value = XmlParser.parseLenient((String) value);
						}
					}
					buffer = ObjectUtil.toBytes(value.toString(), encoding);
					break;
				}
				default:
					throw SqlErrors
							.create("column " + column.getName() + " can't accept " + value +
									" as value because it has an unkown type '" + column.getSqlType() + "'.",
									139264);
			}
		}
		return buffer;
	}

	/**
	 * Returns null when initIndexes opened no index files, as for chained or MemoryFile tables.
	 */
	protected TextIndexSet openIndexSet(int lockType, ConnectionConfig ctx)
			throws SQLException {
		initIndexes(true, lockType, ctx);
		return indexSet;
	}

	/**
	 * The map is created lazily with a 200-row cache and filled once. RECNO() as -2 and _rowid_ as
	 * -1 go in first. Index files are opened only for non-chained tables on file systems other
	 * than MemoryFile that support indexes.
	 */
	protected void initIndexes(boolean useIndexFile, int timeout, ConnectionConfig ctx)
			throws SQLException {
		if (!useIndexFile) {
			return;
		} else if (indexMap == null) {
			indexMap = new IndexMap();
			rowCache = new RowCache(200);
		}
		// Only an empty map is filled, so repeated calls do nothing until close sets indexMap to
		// null.
		if (useIndexFile && indexMap.size() == 0) {
			ensureOpen();
			synchronized (indexMap) {
				indexMap.clear();
				indexMap.put("RECNO()", -2);
				indexMap.put("_rowid_", -1);
				if (getFile().supportsIndexes() && !hasChainedRecords() &&
						!(getFile() instanceof MemoryFile)) {
					indexSet = TextIndexSet.open(this, indexMap, timeout, getLockType(), ctx);
				}
			}
		}
	}

	/**
	 * An empty list stands for a table with no index set.
	 */
	protected ObjectArrayList getIndexRows(int limit, boolean forUpgrade)
			throws SQLException {
		return (indexSet == null) ? new ObjectArrayList(0) : indexSet.getIndexInfo(limit, forUpgrade);
	}

	/**
	 * Returns the record count, recomputed from the data length when force is set.
	 */
	public int refreshRecordCount(boolean force, int timeout)
			throws SQLException {
		// The count is the data length after the header divided by the record length, rounded
		// down. A headerless non-chained table whose last column is the 2-byte _StuffedColumn also
		// counts a final record that is 2 bytes short. With offset 52 and 258 bytes: 258 / 52 = 4,
		// 258 % 52 = 50 and 260 % 52 = 0, so the count is 5.
		if (force) {
			int c = (int) ((dataFile.getDataLength() - layout.blockSize) / layout.offset);
			if (layout.options == null && layout.blockSize == 0 &&
					layout.columns[layout.columns.length - 1].getLength() == 2 &&
					layout.columns[layout.columns.length - 1].getName().equals("_StuffedColumn") &&
					dataFile.getDataLength() % layout.offset != 0 &&
					(dataFile.getDataLength() + 2) % layout.offset == 0) { // last record lacks its stuffed column
				c++;
			}
			// Data shorter than the header would give a negative count, which becomes 0. Without
			// force the cached count is returned as it is.
			if (c < 0) {
				c = 0;
			}
			setRecordCount(c);
		}
		return recordCount;
	}

	/**
	 * Return whether the record number is valid.
	 */
	protected boolean isValidRecord(int recordNumber, ReaderState base, ConnectionConfig ctx)
			throws SQLException {
		// Chained tables let the CSV reader judge the number. Other tables accept any number up to
		// the cached count, without reading the file length again.
		if (dataFile instanceof CsvFileReader) {
			return ((CsvFileReader) dataFile).isValid(recordNumber, base);
		}
		int recordCnt = refreshRecordCount(false, ctx.timeout);
		return (recordNumber <= recordCnt);
	}

	/**
	 * Whether the cached record is deleted or empty.
	 */
	protected final boolean isEmptyRecord(RowBatch cache, int k) throws SQLException {
		// With commentsAllowed only the flag byte counts, and 42 marks the record deleted.
		// Otherwise a record is empty when every column slot is empty per ColumnInfo.isEmpty and
		// no column is flagged null in the cache while holding a value. Non-chained tables ignore
		// _StuffedColumn.
		byte[] bytes = cache.rows[k].getBytes();
		int pos = 0;
		if (layout.commentsAllowed) {
			return bytes[pos + layout.offset - 1] == 42;
		} else if (hasChainedRecords()) {
			for (int i = 0; i < layout.columns.length; i++) {
				ColumnInfo cdf = layout.columns[i];
				if (cache.isNull[k][i] && cache.values[k][i] != null ||
						!ColumnInfo.isEmpty(bytes, pos + cdf.offset, cdf.getLength(), cdf)) {
					return false;
				}
			}
		} else {
			for (int i = 0; i < layout.columns.length; i++) {
				ColumnInfo cdf = layout.columns[i];
				if ("_StuffedColumn".equalsIgnoreCase(cdf.getName())) {
					continue;
				}
				if (cache.isNull[k][i] && cache.values[k][i] != null ||
						!ColumnInfo.isEmpty(bytes, pos + cdf.offset, cdf.getLength(), cdf)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Same test on raw bytes without the cache's decoded values. null bytes count as empty, and
	 * deleteRow uses the result to see whether a record is already in the wanted state.
	 */
	protected boolean isEmptyBytes(byte[] bytes, int pos, int length) throws SQLException {
		if (bytes == null) {
			return true;
		} if (layout.commentsAllowed) {
			return bytes[pos + layout.offset - 1] == 42;
		} if (hasChainedRecords()) {
			for (int i = 0; i < layout.columns.length; i++) {
				ColumnInfo cdf = layout.columns[i];
				if (!ColumnInfo.isEmpty(bytes, pos + cdf.offset, cdf.getLength(), cdf)) {
					return false;
				}
			}
		} else {
			for (int i = 0; i < layout.columns.length; i++) {
				ColumnInfo cdf = layout.columns[i];
				if ("_StuffedColumn".equalsIgnoreCase(cdf.getName())) {
					continue;
				}
				if (!ColumnInfo.isEmpty(bytes, pos + cdf.offset, cdf.getLength(), cdf)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Returns the pageIndex that loadTable took from the column layout size. alterTable passes it
	 * to ArrayRowBatch.
	 */
	public int getRecordLimit() {
		return layout.pageIndex;
	}

	protected ColumnDefinition findColumn(NameResolver callback, NameReference cpi)
			throws SQLException {
		// The trimmed retry applies only to non-empty single-part names; qualified names are never
		// trimmed.
		ColumnDefinition column = super.findColumn(callback, cpi);
		// retry with the name trimmed when it has leading or trailing blanks
		if (column == null && cpi.getPartCount() == 1 && cpi.getLastPart().length() > 0 &&
				(
						((cpi.getLastPart().charAt(0) == ' ')) || ((cpi.getLastPart().charAt(cpi.getLastPart().length() - 1) == ' ')))) {
			column = super.findColumn(callback, new NameReference(cpi.getLastPart().trim()));
		}
		return column;
	}

	/**
	 * When the CSV reader names its own encoding, that encoding replaces the given one. The
	 * returned TextRowSet gets the reader, or null for other tables, and starts in state 1.
	 */
	protected Expression openIndexCursor(
			QueryContext c, TableInfo table, int lockType, ColumnDefinition columnRef, String encoding)
			throws SQLException {
		ensureOpen();
		if (dataFile instanceof CsvFileReader) {
			String alternate = ((CsvFileReader) dataFile).encodingName;
			if (alternate != null) {
				encoding = alternate;
			}
		}
		TextRowSet behavior = new TextRowSet(
				dataFile instanceof CsvFileReader ? (CsvFileReader) dataFile : null, c, table, lockType,
				columnRef, encoding);
		behavior.setState(1);
		return behavior;
	}

	/**
	 * Locks the byte range of a record in the data file.
	 */
	protected FileLock lockRecord(Object session, int recordNumber, boolean shared, int timeout)
			throws SQLException {
		// Locks a byte range of the data file worked out by lockOffset and lockLength, so the lock
		// type must be one they accept.
		return getDataFile().lockRange(session, lockOffset(recordNumber), lockLength(recordNumber), shared,
				timeout);
	}

	/**
	 * Record n locks one byte at 1000000000 + n, so record 5 locks byte 1000000005. Record 0 locks
	 * 1000000000 bytes from 1000000001, a range that covers the bytes of records 1 to 999999999.
	 * Only lock types 4096 and 8192 are accepted.
	 */
	private long lockOffset(int recordNumber) throws SQLException {
		switch (getLockType()) {
			case 4096:
			case 8192: { // byte-range lock
				return (recordNumber == 0 ? 1000000001L : 1000000000L + recordNumber);
			}
			default: {
				throw SqlErrors.create("An unknown lock type:" + getLockType(), 393216);
			}
		}
	}

	/**
	 * The length matching lockOffset: one byte per record, or 1000000000 bytes for record 0.
	 */
	private long lockLength(int recordNumber) throws SQLException {
		switch (getLockType()) {
			case 4096:
			case 8192: { // byte-range lock
				return recordNumber == 0 ? 1000000000L : 1;
			}
			default: {
				throw SqlErrors.create("An unknown lock type:" + getLockType(), 393216);
			}
		}
	}

	/**
	 * Fails with an error when the file status is closed or the data file has been released,
	 * rather than returning null.
	 */
	private RecordFile getDataFile() throws SQLException {
		if (fileStatus.isClosed()
				|| dataFile == null) {
			throw SqlErrors.create(
					"Failed to access table " + getTableName() + " for it has been closed.",
					393216);
		}
		return dataFile;
	}

	/**
	 * A lock the base class grants is enough. Otherwise the data file tries the same range
	 * lockRecord would use, passing true for the shared argument.
	 */
	protected boolean tryLockRecord(int recordNumber)
			throws SQLException {
		ensureOpen();
		if (super.tryLockRecord(recordNumber)) {
			return true;
		} else {
			return dataFile.tryLockRange(lockOffset(recordNumber), lockLength(recordNumber), true);
		}
	}

	protected RowSetResult openRowSet(int op, RowSetRequest request, Object[] key, String indexName,
			ConnectionConfig ctx,
			String columnName)
			throws SQLException {
		// Entries that are IndexHandles go to the base class. An IndexEntry from the text index
		// files is read under the lock from index.lock(true, …), which is released in finally. The
		// result type is 79 when the entry's first null flag is set and 78 otherwise.
		Object idx = indexMap.getEntry(op);
		if (idx instanceof IndexHandle) {
			return super.openRowSet(op, request, key, indexName, ctx, columnName);
		} else {
			int indexType = 78;
			IndexEntry index = (IndexEntry) idx;
			if (index.nullFlags[0]) {
				indexType = 79;
			}
			FileLock lock = index.lock(true, ctx.timeout);
			try {
				return new ResultSetImpl(
						indexName, index.openRowSet(request, (byte[][]) key), indexType);
			} finally {
				FileLock.release(lock);
			}
		}
	}

	protected int lookupIndex(int timeout, String columnName, Object[] key)
			throws SQLException {
		// Returns 0 with no index map and 2 for RECNO() or _rowid_, which initIndexes stored as -2
		// and -1. An unknown name gives a key lookup when a key is given and 0 otherwise. A known
		// index gives its entry count.
		ensureOpen();
		if (indexMap == null) {
			return 0;
		} else {
			int indexType = indexMap.indexOf(columnName);
			if (indexType < 0) {
				if (indexType == -2 || indexType == -1) { // RECNO() or _rowid_ case
					return 2;
				} else if (key != null) {
					return lookupIndexByKey(timeout, columnName, key, 0);
				} else {
					return 0;
				}
			} else {
				Object index = indexMap.getEntry(indexType);
				if (index instanceof IndexEntry) {
					return ((IndexEntry) index).entryCount;
				}
				return ((IndexHandle) index).getCount();
			}
		}
	}

	private void readRecordInto(TableCommand source, int recordNumber, RecordKey record, boolean doRead)
			throws SQLException {
		// With doRead the record is read and cached only when the full length came back. Otherwise
		// it is read when the number is positive and registered with the IndexedStatement for a
		// deferred write.
		int writeLength = getRowLength();
		if (doRead) {
			if (dataFile.readAt(recordOffset(recordNumber), record.getBytes(), 0,
					writeLength) == writeLength) {
				cacheRecord(recordNumber, record);
			}
		} else {
			if (recordNumber > 0) {
				dataFile.readAt(recordOffset(recordNumber), record.getBytes(), 0, writeLength);
			}
			((IndexedStatement) source).addKey(recordNumber, record, writeLength);
		}
	}

	/**
	 * Only non-CSV tables outside MemoryFile have index files. With neither a key nor an
	 * index list, all companion files are removed. Otherwise the named file is used, with ".tnx"
	 * appended when there is no dot four characters from the end: "ab" becomes "ab.tnx", while
	 * "ab.tnx" keeps its name. Removing one name from a multi-index file is refused. Returns the
	 * number of files deleted.
	 */
	protected static final int dropIndex(VirtualFile tableFile, CsvOptions options, TextDatabase tdb,
			boolean idx, String key, ObjectArrayList indexFile, int timeout,
			ConnectionConfig ctx, String encoding)
			throws SQLException {
		TextTable tnx = null;
		int recordLimit = 1;
		try {
			// Only a TextTable from the pool is handled, and its index set is closed before any
			// file is removed; anything else returns 0.
			Object fromPool = openTable(timeout, tableFile, options, tdb, recordLimit, ctx);
			if (fromPool instanceof TextTable) {
				tnx = (TextTable) fromPool;
				tnx.prepare(recordLimit, ctx);
				tnx.closeIndexSet();
			} else {
				return 0;
			}
			ObjectArrayList reclaimedFiles = new ObjectArrayList(5);
			// CSV tables (options set) and MemoryFile tables have no index files, so nothing is
			// deleted for them. The local lobFile holds an index file name.
			if (options == null && !(tnx.getFile() instanceof MemoryFile)) {
				String lobFile = key;
				if (lobFile == null) {
					if (indexFile == null) {
						BinaryFileTable.removeCompanionFiles(reclaimedFiles, tableFile, timeout, ctx, true);
					} else {
						lobFile = (String) indexFile.get2(0) + "." + "tnx";
					}
				} else if (lobFile.length() < 5 ||
						lobFile.charAt(lobFile.length() - 4) != '.') { // no extension given
					lobFile += "." + "tnx";
				}
				if (lobFile != null) {
					VirtualFile txtFile = tableFile.resolveSibling(lobFile);
					if (!txtFile.exists()) {
						if (idx) {
							return 0;
						} else {
							throw SqlErrors.create(
									"Failed to drop index from " + txtFile + " because it doesn't exist.",
									393216);
						}
					} else if (indexFile != null && (key != null || indexFile.size() != 1)) {
						// An explicit key, or a list holding other than exactly one name, would
						// remove only part of a file, so the drop is refused.
						throw SqlErrors.create(
								"Now Text can't remove one index name from an index file",
								393216);
					}
					reclaimedFiles.add(txtFile);
					// The .tns sibling and the index file are passed to TableBase.dropIndex; every
					// file collected is deleted below.
					TableBase.dropIndex(tableFile.withExtension("tns"), txtFile, timeout, ctx.charset);
				}
			}
			for (int i = 0; i < reclaimedFiles.size(); i++) {
				((VirtualFile) reclaimedFiles.get2(i)).delete();
			}
			return reclaimedFiles.size();
		} catch (SQLException e) {
			throw SqlErrors
					.create("Failed to drop index file for " + e.getMessage(), e);
		} finally {
			if (tnx != null) {
				tnx.release(recordLimit, -1);
				tnx = null;
			}
		}
	}

	protected int alterTable(CsvOptions cri, TextDatabase tdb, AlterSpec change,
			int recordLimit, int timeout,
			ConnectionConfig ctx)
			throws SQLException {
		// Rebuilds the table under a new column list. It returns 1 when no change is given and -1
		// when every column would be dropped; otherwise it returns the value from defineView.
		ensureOpen();
		AbstractObjectList addh = (AbstractObjectList) change.get(94); // renamed columns
		AbstractObjectList chah =
				(AbstractObjectList) change.get(93); // added columns
		AbstractObjectList modh =
				(AbstractObjectList) change.get(96); // modified columns
		AbstractObjectList drh = (AbstractObjectList) change.get(67); // dropped columns
		if (addh == null && chah == null && modh == null && drh == null) {
			return 1;
		}
		// pairs of {new definition, existing column}
		ObjectArrayList rejects = new ObjectArrayList(layout.columns.length + 5);
		StringIntMap aMap = new StringIntMap(5, true);

		// rejects begins with one pair per existing column, at that column's index. aMap maps the
		// names of added columns to their pair index so that later modifications or drops can find
		// them.
		for (int i = 0; i < layout.columns.length; i++) {
			rejects.add(new
					Object[] {null, layout.columns[i]});
		}
		// Renames change the live column definitions right away. An unknown source name or a
		// target name already in use is refused.
		if (addh != null) {
			for (int i = 0; i < addh.size(); i++) {
				String[] names = (String[]) addh.get2(i);
				ColumnDefinition cdf = columnByName(names[0]);
				if (cdf == null) {
					throw SqlErrors.create("Invalid column: " + names[0], 213249);
				} else if (columnByName(names[1]) != null) {
					throw SqlErrors.create("Duplicated column name: " + names[1], 213249);
				}
				cdf.rename(names[1]);
				columnLayout().renameColumn(names[0], cdf);
			}
		}
		// Adding a name that was already added replaces the earlier definition instead of adding a
		// second pair.
		if (chah != null) {
			for (int i = 0; i < chah.size(); i++) {
				ColumnDefinition cdf = (ColumnDefinition) chah.get2(i);
				if (columnByName(cdf.getName()) != null) {
					throw SqlErrors
							.create("Refuse to add an existed column " + cdf.getName(), 213249);
				}
				int idx = aMap.indexOfName(cdf.getName());
				if (idx < 0) {
					aMap.put(cdf.getName(), rejects.size());
					rejects.add(new Object[] {cdf, null});
				} else {
					((Object[]) rejects.get2(idx))[0] = cdf;
				}
			}
		}
		// A modification sets the new definition of an existing or just-added column, and an
		// unknown name is refused.
		if (modh != null) {
			for (int i = 0; i < modh.size(); i++) {
				ColumnDefinition cdf = (ColumnDefinition) modh.get2(i);
				ColumnDefinition colDf = columnByName(cdf.getName());
				Object[] aArray;
				if (colDf != null) {
					aArray = (Object[]) rejects.get2(colDf.index());
				} else {
					int idx = aMap.indexOfName(cdf.getName());
					if (idx < 0) {
						throw SqlErrors.create(
								"Refuse to modify an inexistent column " + cdf.getName(),
								213249);
					}
					aArray = (Object[]) rejects.get2(idx);
				}
				aArray[0] = cdf;
			}
		}
		// A dropped column's pair becomes {null, null} and is removed below. Walking backwards
		// keeps the indexes of pairs not yet visited valid.
		if (drh != null) {
			for (int i = 0; i < drh.size(); i++) {
				String column = (String) drh.get2(i);
				ColumnDefinition cdf = columnByName(column);
				Object[] aArray;
				if (cdf != null) {
					aArray = (Object[]) rejects.get2(cdf.index());
				} else {
					int idx = aMap.indexOfName(column);
					if (idx < 0) {
						throw SqlErrors.create("Refuse to drop an inexistent column " + column,
								213249);
					}
					aArray = (Object[]) rejects.get2(idx);
				}
				aArray[1] = null;
				aArray[0] = null; // <null,null>
			}
		}
		for (int i = rejects.size() - 1; i >= 0; i--) {
			Object[] cseq = (Object[]) rejects.get2(i);
			if (cseq[0] == null && cseq[1] == null) {
				rejects.deleteAt(i); // <null,null>
			}
		}
		if (rejects.size() == 0) {
			return -1;
		}

		AbstractObjectList newFs = new ObjectArrayList(rejects.size());
		IntList kept = new IntList(layout.columns.length);
		IntList declare = new IntList(layout.columns.length);
		// newFs takes, in order, each old column cloned when unchanged or its new definition, then
		// each added column. kept holds the positions in the new list of carried-over columns and
		// declare their old positions. Dropping column 1 of three gives kept {0, 1} and declare
		// {0, 2}.
		for (int i = 0; i < rejects.size(); i++) {
			Object[] pair = (Object[]) rejects.get2(i);
			if (pair[1] != null) { // old column
				ColumnInfo old = (ColumnInfo) pair[1];
				if (pair[0] == null) {
					newFs.add(old.clone());
				} else {
					newFs.add(pair[0]);
				}
				kept.add(i);
				declare.add(old.index());
			} else {
				newFs.add(pair[0]);
			}
		}
		int[] declare2 = kept.toArray();
		Object[] newValues = new Object[declare2.length];

		// A temp file beside the table gets the new definition from BinaryFileTable.defineView,
		// and its table is opened from the pool to receive the rows.
		VirtualFile tableFile2 = tableFile.createTemp("TMPA", tableFile.getExtension());
		int length = BinaryFileTable
				.defineView(true, true, tableFile2, cri, tdb, newFs, timeout, ctx);

		TextTable tnx = null;
		try {
			tnx = (TextTable) openTable(timeout, tableFile2, cri, tdb, recordLimit, ctx);
			tnx.prepare(recordLimit, ctx);
			RowBatch cache = new ArrayRowBatch(1, getRecordLimit(), getRowLength());
			int recordCnt = refreshRecordCount(false, ctx.timeout);
			RecordKey oldKey = tnx.createRecordKey(tnx.recordBuffer);
			ColumnDefinition[] fields = ColumnDefinition.subset(tnx.layout.columns, declare2);
			// The count is refreshed on reaching the last known record, as in pack. Each row that
			// reads back has its kept columns decoded, then is assigned, finished, numbered with
			// the new table's next record and written there.
			for (int i = 1; i <= recordCnt; i++) {
				if (i + 1 > recordCnt) {
					recordCnt = refreshRecordCount(true, ctx.timeout);
				}
				int count = fetchRows(null, i, 1, cache, 0);
				if (count > 0) {
					for (int j = 0; j < declare.size(); j++) {
						ColumnInfo column = layout.columns[declare.get(j)];
						newValues[j] = readColumn(cache.rows[0], column, ctx.sessionFlags, encoding);
						// Bytes are converted when the column's SQL type changed, so the new
						// column receives a value of its own type.
						if (newValues[j] instanceof byte[] && tnx.layout.columns[declare2[j]]
								.getSqlType() != column.getSqlType()) {
							newValues[j] = ValueConverter.convert(tnx.layout.columns[declare2[j]].getSqlType(),
									newValues[j], 1, ctx.charset);
						}
					}
					tnx.assignColumns(oldKey, fields, newValues, ctx.timeout, ctx.charset);
					prepareRecordKey(oldKey, 0, ctx);
					count = tnx.allocateRecord(ctx.timeout);
					tnx.updateIndexes(count, oldKey, ctx.charset);
					tnx.dataFile.write(tnx.recordOffset(count), oldKey.getBytes());
				}
			}
			// The old lob file is deleted, and the new table's lob file is renamed next to the
			// original table file, keeping its own extension.
			if (lobFile != null) {
				VirtualFile lobFile2 = lobFile.getFile();
				lobFile.closeLob();
				lobFile = null;
				lobFile2.delete();
			}
			if (tnx.lobFile != null) {
				VirtualFile lobFile2 = tnx.lobFile.getFile();
				tnx.lobFile.closeLob();
				tnx.lobFile = null;
				lobFile2.renameTo(tableFile.withExtension(lobFile2.getExtension()));
			}
		} finally {
			if (tnx != null) {
				tnx.release(recordLimit, -1);
				tnx = null;
			}
		}
		// The data file is closed before the original is deleted and the temp file takes its name,
		// and this table's dataFile stays null afterwards.
		dataFile.close();
		dataFile = null; // close before renaming
		tableFile.delete();
		tableFile2.renameTo(tableFile);
		tableFile2 = null;
		return length;
	}
}
