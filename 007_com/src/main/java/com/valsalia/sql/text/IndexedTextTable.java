/*
 * Stores a SQL table in one file of fixed-length rows, either as raw bytes or through a CsvTable
 * or FixedRecordTable wrapper, and keeps a static pool of opened tables and table definitions
 * shared by all instances. Row n starts at fieldIndex + (n - 1) * lineNumber, values of 20 bytes
 * or more go to a separate lob store, and when the structure is stuffed a trailing status byte of
 * 42 marks a blank row. For session types 2, 4 and 8 with transaction state 0, insertRow,
 * updateRow and deleteRow leave the disk alone and record IndexChange entries; applyOption later
 * writes those entries and applyFlag writes the old bytes back. Index files named in a catalog are
 * opened lazily by setReadOnlyFlags and updated before each data write, while packTable and
 * rebuildIndexes rewrite the data and index files from the current rows. doInitialize must run
 * before the row methods, which call ensureOpen first.
 */
package com.valsalia.sql.text;

import com.dorlafen.concurrent.AbstractFile;
import com.dorlafen.concurrent.ExecutionContext;
import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.FileHandle;
import com.dorlafen.concurrent.FileObject;
import com.dorlafen.concurrent.FileAccess;
import com.dorlafen.concurrent.LobStore;
import com.dorlafen.concurrent.LockHandle;
import com.dorlafen.concurrent.ObjectPool;
import com.dorlafen.concurrent.FtpFile;
import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.EmptyArrays;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.Expression;
import com.dorlafen.global.IntList;
import com.dorlafen.global.Sentinels;
import com.dorlafen.global.StreamSource;
import com.dorlafen.global.TextBuffer;
import com.dorlafen.global.ValueUtil;
import com.dorlafen.json.JsonNode;
import com.dorlafen.json.parse.JsonParser;
import com.valsalia.country.ExternalSorter;
import com.valsalia.country.Operators;
import com.valsalia.country.ValueConverter;
import com.valsalia.sql.AbstractTable;
import com.valsalia.sql.BaseConnection;
import com.valsalia.sql.TableStatementBase;
import com.valsalia.sql.RowCacheTable;
import com.valsalia.sql.BytesValue;
import com.valsalia.sql.CachedRowSet;
import com.valsalia.sql.ColumnSpec;
import com.valsalia.sql.FormatSettings;
import com.valsalia.sql.CursorUtil;
import com.valsalia.sql.IndexCatalog;
import com.valsalia.sql.IndexChange;
import com.valsalia.sql.IndexDefinition;
import com.valsalia.sql.IndexRoot;
import com.valsalia.sql.IndexScan;
import com.valsalia.sql.IndexSet;
import com.valsalia.sql.ObjectCache;
import com.valsalia.sql.ResultHolder;
import com.valsalia.sql.ResultSource;
import com.valsalia.sql.ResultStore;
import com.valsalia.sql.ResultValue;
import com.valsalia.sql.BinaryColumn;
import com.valsalia.sql.RowHandle;
import com.valsalia.sql.RowKeyUtil;
import com.valsalia.sql.RowRef;
import com.valsalia.sql.SubqueryValue;
import com.valsalia.sql.TableCatalog;
import com.valsalia.sql.TableFile;
import com.valsalia.sql.TableIndexer;
import com.valsalia.sql.TransactionManager;
import com.valsalia.sql.ValueMap;
import com.valsalia.sql.WrappedColumn;
import com.valsalia.xml.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * Keeps the data file, lob store, row template and index set in instance fields, so every method
 * that rewrites a file (packTable, renameStorage, dropFiles) has to null and reopen them itself.
 */
class IndexedTextTable extends TableIndexer {
	
	/**
	 * One pool for every instance, keyed by TextConnection.formatKey; it holds opened tables and,
	 * after createTable, bare TextTableInfo definitions, and its tryLock and unlock calls guard a
	 * key while a definition is written.
	 */
	private static transient ObjectPool tableCache = new ObjectPool(
		new ResultResolver());
	
	/**
	 * The open data file; doInitialize may replace the plain handle with a CsvTable or
	 * FixedRecordTable wrapping it, and several methods cast it back to CsvTable whenever
	 * hasOverflowColumn is true.
	 */
	private FileHandle dataStore = null;
	/**
	 * Column layout shared with the pool: column offsets, row length (lineNumber), data start
	 * (fieldIndex) and the stuffed, stuffedMode and quoted flags.
	 */
	protected TextTableInfo structure = null;
	/**
	 * RowHandle bound to this table, against which doInitialize binds expression defaults;
	 * updateIndexes loads each new row into it under its monitor before those defaults are
	 * written.
	 */
	private RowHandle recordLocks = null;
	/**
	 * Template row of structure.lineNumber bytes holding the constant defaults, with a trailing 32
	 * when stuffed; insertRow starts from it, and deleteRow and applyFlag copy it over a row.
	 */
	private byte[] recordBuffer = null;
	/**
	 * Wrapped template whose trailing byte doInitialize sets to 42 when stuffed; used as the empty
	 * side of RowRef and IndexChange records for inserts and for rows an update moves.
	 */
	private BytesValue currentRecord = null;
	/**
	 * Positions of non-lob columns whose default is an expression rather than constant bytes; null
	 * when there are none, in which case updateIndexes does nothing.
	 */
	private int[] indexedColumns = null;
	/**
	 * One flag per column; a set flag makes updateIndexes skip that column's default once and
	 * clear the flag.
	 */
	private boolean[] skipFlags = null;
	/**
	 * 2^30 - 1; doInitialize uses the same value as the record count of wrapped stores, whose rows
	 * are not counted from the file length.
	 */
	private static final int MAX_RECORD_NUMBER = 1073741823;
	/**
	 * Last counted number of rows, refreshed by computeOffset(true, ...) and nextRecordNumber and
	 * lowered when a read finds the data ends early.
	 */
	private long recordCount = 0L;
	/**
	 * Present when the structure is quoted or in stuffedMode; either the table's persistent "lob"
	 * child file or a temporary file removed when the table closes.
	 */
	protected LobStore lobStore = null;
	/** The connection's character set, taken when the table is initialized. */
	private String encoding = null;
	/**
	 * Signature that opens a binary data file; readStructure compares the first HEADER.length
	 * bytes with it and buildHeader copies it to offset 0, so its length must stay below 128,
	 * where the format byte goes.
	 */
	private static final byte[] HEADER = "Acme's Binary Data File\r\nPlease don't modify manually any byte, otherwise it's possible to lose data!\r\n"
		.getBytes();
	/**
	 * Format byte values at offset 128 that readStructure accepts; FORMAT_EXTENDED, the one
	 * buildHeader writes, gives each row a trailing status byte.
	 */
	private static final byte FORMAT_BASIC = 15;
	protected static final byte FORMAT_EXTENDED = 16;
	
	/**
	 * The count is returned unchanged; this table type applies no adjustment.
	 */
	protected final long rowCount(long rows) throws SQLException {
		return rows;
	}
	
	/**
	 * Adds the change to the base and clamps at zero, so a base of 3 with rows of -5 gives 0
	 * rather than -2.
	 */
	protected final long countRows(TableStatementBase stmt, long baseCount,
		long rows) throws SQLException {
		long c = baseCount + rows;
		if (c < 0L)
			c = 0L;
		return c;
	}
	
	protected ObjectPool getTableCache() {
		return tableCache;
	}
	
	protected static ObjectPool getSharedTableCache() {
		return tableCache;
	}
	
	/**
	 * Hands out the structure for reuse only when the table is unformatted or its format options
	 * allowed caching; otherwise null, so the caller must read the definition again.
	 */
	public Object getCachedStructure() {
		if ((structure != null)
		&& ((structure.formatOptions == null) || structure.cacheable)) {
			return structure;
		}
		return null;
	}
	
	/**
	 * Empties the pool shared by all instances, which affects every connection that opened a table
	 * through this class.
	 */
	protected static final void clearSharedCache() {
		tableCache.clear();
	}
	
	/**
	 * Looks up or opens a table through the shared pool under the connection's format key and
	 * returns it as whichever table class the pool produced.
	 */
	protected static final Object openCachedTable(int mode, FileObject file,
		TextFormatOptions formatOptions, TextConnection conn, int seq,
		ConnectOptions context) throws SQLException {
		// The key combines file, mode and format options, so the same file opened with other
		// options gets its own pool entry.
		String key = conn.formatKey(file, mode, formatOptions);
		Object result = tableCache.acquire(key, mode, new Object[] {
			file, formatOptions, conn
		}, seq, context);
		if ((result instanceof IndexedTextTable)) {
			return (IndexedTextTable) result;
		}
		if ((result instanceof TextTable)) {
			return (TextTable) result;
		}
		// The pool reports a lock wait past context.lockTimeout with this sentinel instead of an
		// exception.
		if (result == Sentinels.TIMEOUT) {
			throw ExceptionFactory.create("Timeout Interrupted Exception: beyond "
				+ context.lockTimeout + " msecs to open a table of "
				+ file.getName() + ".", 721152);
		}
		// Any other result means the pool had no definition for the file, which only CREATE TABLE
		// supplies.
		throw ExceptionFactory.create("The table structure of Text Table "
			+ file + " is unknown. Please use CREATE TABLE to define a "
			+ "table structure once.", 212992);
	}
	
	/**
	 * The buffer is cleared in finally, so the next setReadOnlyFlags call rebuilds the
	 * pseudo-column map and the index set even when closing a file fails.
	 */
	public void reset() throws SQLException {
		try {
			super.reset();
			releaseFiles();
		} finally {
			setBuffer((ValueMap) null);
		}
	}
	
	/**
	 * Closes the data file, lob store and index set; state stays 4 during the close and returns to
	 * 1 afterwards, even on failure.
	 */
	private synchronized void releaseFiles() throws SQLException {
		try {
			this.state = 4;
			if (this.dataStore != null)
				try {
					this.dataStore.close();
				} finally {
					this.dataStore = null;
				}
			// Errors while closing the lob store are swallowed so the index set is still closed by
			// closeResources.
			if (this.lobStore != null)
				try {
					FileObject lobFile = this.lobStore.getFile();
					this.lobStore.close();
					// A lob store that needsLobFile rejects was created on a temporary file in
					// doInitialize, so its file is deleted here rather than kept.
					if (!needsLobFile()) {
						lobFile.delete();
					}
				} catch (Exception ignored) {
				} finally {
					this.lobStore = null;
				}
			closeResources();
		} finally {
			this.state = 1;
		}
	}
	
	/**
	 * Closing the index set may fail silently; the field is nulled either way so setReadOnlyFlags
	 * will open a fresh one.
	 */
	protected void closeResources() {
		if (this.indexes != null)
			try {
				this.indexes.close();
			} catch (Exception ignored) {
			} finally {
				this.indexes = null;
			}
		super.closeResources();
	}
	
	protected com.dorlafen.sql.Column[] getColumnsForAlter() {
		return this.structure.columns;
	}
	
	/**
	 * A table has an overflow column exactly when it has format options, which is also when
	 * doInitialize wraps the data file in a CsvTable.
	 */
	protected boolean hasOverflowColumn() {
		return this.structure.formatOptions != null;
	}
	
	/**
	 * Puts the new row into recordLocks and writes each expression default from indexedColumns
	 * into it; the monitor on recordLocks keeps two inserts from evaluating defaults against each
	 * other's row.
	 */
	private void updateIndexes(long rowNum, BytesValue newRecord, String sql)
		throws SQLException {
		if (this.indexedColumns != null) {
			synchronized (this.recordLocks) {
				this.recordLocks.setRow(rowNum, newRecord);
				for (int i = 0; i < this.indexedColumns.length; i++) {
					int n = this.indexedColumns[i];
					// A set skip flag leaves the caller's value in place and is cleared, so it
					// applies to one insert only.
					if (!this.skipFlags[n]) {
						Column column = this.structure.columns[n];
						Column.writeDefault(newRecord.getBytes(),
							column.offset, column.getLength(), column, 64, sql);
					} else {
						this.skipFlags[n] = false;
					}
				}
			}
		}
	}
	
	/**
	 * Decodes one column from a stored row: binary columns are resolved to their bytes first, the
	 * rest are read in place at the column's offset and length.
	 */
	protected Object readColumnValue(Object data, com.dorlafen.sql.Column column, int timeZone,
		String formatPatterns) throws SQLException {
		byte[] bytes = BytesValue.unwrapBytes(data);
		com.dorlafen.sql.Column real = column.unwrap();
		ensureOpen();
		Column col = (Column) real;
		int fp = col.offset;
		if (col.isBinary()) {
			byte[] blob = readColumnBytes(bytes, fp);
			// java.sql.Types LONGVARBINARY, LONGVARCHAR, BLOB and CLOB return the raw bytes.
			switch (col.getType()) {
			case -4:
			case -1:
			case 2004:
			case 2005:
				return blob;
			// These three codes are stored as text and parsed back into a JsonNode tree.
			case 1132:
			case 1133:
			case 1134:
				return JsonParser.parse(
					ValueUtil.decodeString(blob, formatPatterns), false, false);
			// SQLXML values are decoded to a string and parsed.
			case 2009:
				String value = ValueUtil.decodeString(blob, formatPatterns);
				return XmlUtils.parseValue(value, null);
			// ARRAY values are cast back from their stored bytes.
			case 2003:
				return Operators.castToArray(null, blob, false,
					formatPatterns);
			}
			// Any other binary type is restored by ValueUtil.decodeValue, the counterpart of the
			// serialized form encodeColumn uses for JAVA_OBJECT.
			data = ValueUtil.decodeValue(blob);
			return data;
		}
		// Fixed-width columns are decoded with the connection's time zone and format patterns.
		return Column.toObject(bytes, fp, col.getLength(), col, timeZone,
			formatPatterns);
	}
	
	/**
	 * A column value is either inline (length byte below 20), stored in the
	 * delimited data file (negative marker) or stored in the lob file.
	 */
	private byte[] readColumnBytes(byte[] data, int fp) throws SQLException {
		byte[] blob;
		// A zero length byte means null unless the next byte is 32, which writeColumn writes for
		// an empty array.
		if (data[fp] == 0) {
			if (data[(fp + 1)] == 32)
				blob = EmptyArrays.EMPTY_BYTES;
			else
				blob = null;
		} else if ((data[fp] < 20) && (data[fp] > 0)) {
			// Lengths 1 to 19 are inline: for "abc" the row holds 3 then the three bytes, and
			// those bytes are copied out.
			blob = ArgumentUtil.copyOfRange(data, fp + 1, data[fp]);
		} else if (data[fp] < 0) {
			// The negative marker is followed by an 8-byte position and a 4-byte length that the
			// CsvTable store reads back.
			long pos = ByteCodec.readLong(data, fp + 1, 8);
			int len = ByteCodec.readInt(data, fp + 9, 4);
			blob = ((CsvTable) this.dataStore).readBytes(pos, len);
		} else {
			// Any other marker, 20 as writeColumn writes it, is followed by a 4-byte index into
			// the lob store.
			blob = this.lobStore
				.load(ByteCodec.readInt(data, fp + 1, 4));
		}
		return blob;
	}
	
	/**
	 * Only records the structure; files are opened later by doInitialize.
	 */
	protected IndexedTextTable(String tableName, FileObject file, TextTableInfo info, int readMode, int writeMode, int accessMode, int lockType) throws SQLException {
		super(tableName, file, readMode, writeMode, accessMode, lockType);
		this.structure = info;
	}
	
	/**
	 * Raises the data file from read to read-write access within the timeout; the lob store and
	 * index set are raised only when the data file actually changed mode.
	 */
	public synchronized void setTimeout(int timeout) throws SQLException {
		try {
			ensureOpen();
			if (this.dataStore.upgradeMode(timeout)) {
				if (this.lobStore != null) {
					this.lobStore.upgradeMode(timeout);
				}
				if (this.indexes != null) {
					this.indexes.resetIndexes(timeout, null);
				}
			}
		} catch (SQLException e) {
			throw ExceptionFactory.wrap("Failed to upgrade the access mode of "
				+ getTableName() + " table from \"r\" to \"rw\"", e);
		}
	}
	
	private void setRecordCount(long num) {
		this.recordCount = num;
	}
	
	protected int getKeyLength() {
		return this.structure.lineNumber;
	}
	
	/**
	 * A persistent "lob" file is used only for unformatted, quoted tables on a file type other
	 * than AbstractFile; all other lob stores live in temporary files.
	 */
	protected boolean needsLobFile() {
		return (!hasOverflowColumn()) && this.structure.quoted
			&& (!(getFile() instanceof AbstractFile));
	}
	
	/**
	 * Opens the lob store and data file, picks the record wrapper, and builds the row template and
	 * default bindings every row method relies on.
	 */
	protected void doInitialize(int serId, ConnectOptions context)
		throws SQLException {
		try {
			// Quoted tables hold inline-or-lob binary columns and stuffedMode tables hold lob
			// columns, so both need a lob store.
			if ((this.structure.quoted) || (this.structure.stuffedMode)) {
				if (needsLobFile()) {
					FileObject lobFile = getFile().getChild("lob");
					this.lobStore = new LobStore(lobFile, serId, getLockType(),
						context);
				} else {
					// The temporary file is given an empty lob header first and opened in mode 3,
					// so it starts as an empty store.
					FileObject lobFile = FileAccess.createTempFile("Acme",
						context);
					FileAccess.prepare(lobFile, LobStore.getHeader(0),
						getLockType(), context);
					this.lobStore = new LobStore(lobFile, 3, getLockType(),
						context);
				}
			}
			// Kept for copyRecords, which decodes source columns with it.
			this.encoding = context.encoding;
			if (this.table.getSize() < 1048576L) {
				this.dataStore = FileAccess.open(this.table, serId,
					getLockType(), context);
			} else {
				this.dataStore = FileAccess.open(this.table, serId,
					getLockType(), context);
			}
			// Wrapped stores find rows themselves, so the record count is set to the maximum and
			// advanceTo asks the wrapper instead.
			if (hasOverflowColumn()) {
				this.dataStore = new CsvTable(this.dataStore, this.table,
					this.structure, this.lobStore, serId, getLockType(),
					context, false);
				setRecordCount(1073741823L);
			} else if (this.structure.stuffedMode) {
				this.dataStore = new FixedRecordTable(this.dataStore,
					this.table, this.structure, this.lobStore, serId,
					getLockType(), context);
				setRecordCount(1073741823L);
			} else {
				// A plain file is counted from its length, with the header skipped.
				computeOffset(true, context.lockTimeout);
			}
			// Template row: constant defaults go here, and every insert copies from it.
			this.recordBuffer = new byte[this.structure.lineNumber];
			// The trailing status byte starts as 32, a live row; 42 marks a blank one.
			if (this.structure.stuffed) {
				this.recordBuffer[(this.structure.lineNumber - 1)] = 32;
			}
			// Created once and kept across re-initializations, such as the one packTable triggers.
			if (this.recordLocks == null) {
				this.recordLocks = new RowHandle(this);
			}
			// structure.rowCount holds the column count from here on; getColumnCount returns it.
			getSqlCache().setColumns(this.structure.columns, this.encoding);
			this.structure.rowCount = getSqlCache().getColumnCount();
			IntList indexList = new IntList(this.structure.columns.length);
			
			Expression sql = new Expression(getTableName());
			// Lob columns get no default; others either copy their constant bytes into the
			// template or, when the default is an expression, are bound and listed for
			// updateIndexes.
			for (int i = 0; i < this.structure.columns.length; i++) {
				Column column = this.structure.columns[i];
				if (!column.isLob) {
					if ((column.getDefaultValue() == null)
						|| (column.getDefaultValue() == column.bytes)) {
						if (column.bytes != null) {
							System.arraycopy(column.bytes, 0, this.recordBuffer,
								this.structure.columns[i].offset,
								this.structure.columns[i].getLength());
						}
					} else {
						// Only the position is kept; the value is computed per row against
						// recordLocks.
						indexList.add(i);
						CursorUtil.bindExpression(null, column
							.getDefaultValue(), this, this.recordLocks, sql,
							context);
					}
				}
			}
			if (indexList.size() > 0) {
				this.indexedColumns = indexList.toArray();
			}
			this.skipFlags = new boolean[this.structure.columns.length];
			// This wrapped copy of the template serves as the empty side of insert and move
			// records.
			this.currentRecord = wrapBytes(this.recordBuffer);
			if (this.structure.stuffed) {
				this.currentRecord.getBytes()[(getKeyLength() - 1)] = 42;
			}
		} catch (SQLException e) {
			throw ExceptionFactory.wrap("Failed to load table "
				+ getTableName() + ": " + e.getMessage(), e);
		}
	}
	
	/**
	 * Empties the table by cutting the data file back to its header, emptying the lob store and
	 * index entries and resetting the cursor; returns the record count held before.
	 */
	protected long zapRecords(String generator, String sql)
		throws SQLException {
		ensureOpen();
		try {
			long total = this.recordCount;
			// fieldIndex is the header length, so the header and column definitions survive.
			this.dataStore.truncate(this.structure.fieldIndex);
			setRecordCount(0L);
			if (this.lobStore != null) {
				this.lobStore.truncate();
			}
			if (this.indexes != null) {
				this.indexes.deleteIndexes(generator, null, this);
			}
			if (getCursor() != null) {
				getCursor().reset();
			}
			return total;
		} catch (SQLException e) {
			throw ExceptionFactory.wrap("Failed to zap table "
				+ getTableName() + ":" + e.getMessage(), e);
		}
	}
	
	/**
	 * Empties a table by file without an open statement; a file with no cached definition is left
	 * alone and reports 0.
	 */
	protected static final long zapTable(boolean ifExists, FileObject file,
		TextFormatOptions formatOptions, TextConnection table,
		int serId, ConnectOptions context, String sql)
		throws SQLException {
		if (!AbstractTable.checkExists(21, ifExists, file)) {
			return 0L;
		}
		IndexedTextTable textTable = null;
		int mode = 1;
		try {
			String key = table.formatKey(file, serId, formatOptions);
			// Nothing is opened unless CREATE TABLE already defined this table on the connection.
			if (table.nameResolver.getFromCache(key) == null) {
				return 0L;
			}
			textTable = (IndexedTextTable) openCachedTable(serId, file,
				formatOptions, table, mode, context);
			textTable.initialize(mode, context);
			textTable.setReadOnlyFlags(true, false, mode, context);
			return textTable.zapRecords(file.getName(), sql);
		} finally {
			if (textTable != null) {
				textTable.release(mode, -1);
				textTable = null;
			}
		}
	}
	
	/**
	 * Rewrites the data file without blank rows into a temporary file, re-stores live lob values
	 * into a fresh lob file, and swaps both in when anything changed.
	 */
	protected int packTable(String generator, ResultStore block,
		int serId, ConnectOptions context) throws SQLException {
		ensureOpen();
		FileObject tempLobFile = null;
		FileObject tempDataFile = null;
		FileHandle tempDataStore = null;
		LobStore tempLobStore = null;
		try {
			int[] lobColumnIndexes = null;
			// Only binary columns can point into the lob store, so only their positions are
			// collected; the array is trimmed to the count found.
			if (this.lobStore != null) {
				tempLobFile = this.lobStore
					.createTempFile(getLockType(), context);
				tempLobStore = new LobStore(tempLobFile, serId,
					getLockType(), context);
				lobColumnIndexes = new int[this.structure.columns.length];
				int index = 0;
				for (int i = 0; i < this.structure.columns.length; i++) {
					if (this.structure.columns[i].isBinary()) {
						lobColumnIndexes[index] = i;
						index++;
					}
				}
				if (lobColumnIndexes.length != index) {
					lobColumnIndexes = ArgumentUtil.truncateInts(
						lobColumnIndexes, 0, index);
				}
			}
			long curPos = 0L;
			// The header bytes before fieldIndex are copied first, so row offsets in the new file
			// match the layout.
			tempDataFile = this.table.getTempFile("TMPP", "bin");
			tempDataStore = FileAccess.open(tempDataFile, 0,
				getLockType(), context);
			if (this.structure.fieldIndex > 0) {
				byte[] sb = new byte[this.structure.fieldIndex];
				this.dataStore.readAt(0L, sb, 0, this.structure.fieldIndex);
				curPos = tempDataStore.append(curPos, sb);
			}
			// The temporary file gets the same wrapper as the live one, so rows are written in the
			// same format.
			if (hasOverflowColumn()) {
				tempDataStore = new CsvTable(tempDataStore, tempDataFile,
					this.structure, tempLobStore, serId, getLockType(),
					context, false);
			} else if (this.structure.stuffedMode) {
				tempDataStore = new FixedRecordTable(tempDataStore,
					tempDataFile, this.structure, tempLobStore, serId,
					getLockType(), context);
			}
			int count = 0;
			long maxCount = computeOffset(true, context.lockTimeout);
			// Counts removed rows; when the loop reaches the last known row it recounts, so rows
			// appended meanwhile are still copied.
			for (int i = 1; i <= maxCount; i++) {
				if (i + 1 > maxCount) {
					maxCount = computeOffset(true, context.lockTimeout);
				}
				fetchRows(null, i, block, 1, context);
				if (block.getMode() < 1) {
					break;
				}
				// A blank row is skipped and counted as removed.
				if (isRowNull(block)) {
					count++;
				} else {
					// Each lob value is read from the old store and written again into the row
					// bytes, so the row now points into the temporary lob store.
					if (lobColumnIndexes != null) {
						for (int j = 0; j < lobColumnIndexes.length; j++) {
							byte[] value = readColumnBytes(block.getBlock(0),
								this.structure.columns[lobColumnIndexes[j]].offset);
							writeColumn(block.getBlock(0), 0, tempLobStore,
								this.structure.columns[lobColumnIndexes[j]],
								value, context.lockTimeout);
						}
					}
					tempDataStore.writeRange(curPos, block.getBlock(0), 0,
						this.structure.lineNumber);
					curPos += this.structure.lineNumber;
				}
			}
			tempDataStore.close();
			tempDataStore = null;
			this.dataStore.close();
			this.dataStore = null;
			// Formatted tables are always swapped, as is a lob file that would shrink, even when
			// no row was removed.
			if ((count == 0) && (hasOverflowColumn())) {
				count = 1;
			}
			if ((count == 0) && (this.lobStore != null)
				&& (this.lobStore.getFile().getSize() > tempLobFile
					.getSize())) {
				count = 1;
			}
			// With count 0 the original files stay and the temporary copies are deleted.
			if (count > 0) {
				this.table.delete();
				tempDataFile.moveInto(this.table);
			} else {
				tempDataFile.delete();
			}
			tempDataFile = null;
			if (this.lobStore != null) {
				FileObject lobFile = this.lobStore.getFile();
				this.lobStore.close();
				this.lobStore = null;
				tempLobStore.close();
				tempLobStore = null;
				if (count > 0) {
					lobFile.delete();
					tempLobFile.moveInto(lobFile);
				} else {
					tempLobFile.delete();
				}
				tempLobFile = null;
			}
			// Reopens everything from the swapped files; indexes and cursors are rebuilt only when
			// the data changed.
			doInitialize(serId, context);
			if (count > 0) {
				reindex(generator, null, serId, context);
				if (getCursor() != null) {
					getCursor().reset();
				}
			}
			return count;
		} catch (SQLException e) {
			throw ExceptionFactory.wrap("Failed to pack table "
				+ getTableName() + ":" + e.getMessage(), e);
		} finally {
			// Reached with open temporary stores only after a failure, in which case their files
			// are deleted.
			if (tempDataStore != null) {
				try {
					tempDataStore.close();
					tempDataFile.delete();
				} catch (Exception ignored) {
				}
			}
			if (tempLobStore != null) {
				try {
					tempLobStore.close();
					tempLobFile.delete();
				} catch (Exception ignored) {
				}
			}
		}
	}
	
	/**
	 * Refills every index node by scanning all rows in file order, sorting the keys externally and
	 * binding them to the node.
	 */
	protected void rebuildIndexes(FileObject[] files, ConnectOptions context)
		throws SQLException {
		ensureOpen();
		// The table's own index set is closed first, since a new IndexSet is opened over the given
		// files.
		closeResources();
		IndexSet indexSet = null;
		try {
			indexSet = new IndexSet(this, null, files, 1, getLockType(),
				context);
			long recordCount = computeOffset(true, context.lockTimeout);
			BytesValue currentRow = newEmptyPage();
			for (int i = 0; i < indexSet.indexNodes.length; i++) {
				for (int j = 0; j < indexSet.indexNodes[i].length; j++) {
					IndexScan scan = indexSet.indexNodes[i][j];
					// Each node rescans the data from the first row, so a table with k nodes is
					// read k times.
					this.dataStore.seek(this.structure.fieldIndex);
					int[] pos = EmptyArrays.EMPTY_INTS;
					short valueLength = scan.getPointerSize();
					// Each sort entry is the encoded key followed by the record number in the
					// node's pointer size; with a 10-byte key and 4-byte pointer, entries are 14
					// bytes.
					int lineNumber = scan.keyLength + valueLength;
					byte[] key = new byte[lineNumber];
					ExternalSorter keys = new ExternalSorter(scan.getIndex(),
						lineNumber, scan.keyLength, null, null, null,
						valueLength, pos, null, new ExecutionContext(""), context,
						context.encoding);
					for (long recNo = 1L; recNo <= recordCount; recNo += 1L) {
						int n = this.dataStore.readNext(
							currentRow.getBytes(), 0, getKeyLength());
						// A short read means the file ends early; the record count is lowered to
						// the rows read and the scan stops.
						if (n < getKeyLength()) {
							setRecordCount(recNo - 1L);
							break;
						}
						updateRecordOnDisk(recNo, currentRow);
						// Blank rows are left out; a row is indexed only when the node has no
						// filter or its filter evaluates true.
						if (!isNull(currentRow)) {
							if ((scan.getSecondValue() == null)
								|| (Operators.asBoolean(scan.getSecondValue(),
									context.mode, context.encoding))) {
								Object value = Operators.resolve(
									scan.getExpressionValue(), context.mode,
									context.encoding);
								byte[] ba = scan.encodeKey(value,
									context.encoding);
								System.arraycopy(ba, 0, key, 0, ba.length);
								// The record number is written straight after the encoded key
								// bytes.
								ByteCodec.writeLong(recNo, key, ba.length,
									valueLength);
								keys.appendRow(key, context.mode);
							}
						}
					}
					keys.finish(context.mode);
					// A node whose scan produced no keys keeps its existing contents.
					if (keys.getRowCount() > 0L) {
						scan.clear();
						scan.bindKey(keys);
					}
					keys.release();
					keys = null;
				}
			}
		} catch (SQLException e) {
			throw ExceptionFactory.wrap("Failed to reindex table "
				+ getTableName() + ":" + e.getMessage(), e);
		} finally {
			if (indexSet != null) {
				indexSet.close();
			}
		}
	}
	
	/**
	 * Reserves the next row number under the whole-table lock (row 0 covers the full lock range):
	 * recounts the file, adds one and stores the result as the record count.
	 */
	private synchronized long nextRecordNumber(int seq)
		throws SQLException {
		LockHandle handle = acquireLock(null, 0L, false, seq);
		try {
			long result = computeOffset(true, seq) + 1L;
			setRecordCount(result);
			return result;
		} finally {
			releaseLock(0L, handle);
		}
	}
	
	/**
	 * Inserts a row, writing it to disk at once or, for deferred sessions, only recording it;
	 * returns the row number used.
	 */
	protected long insertRow(RowCacheTable session, long baseCount,
		com.dorlafen.sql.Column[] columns, Object[] values, ResultHolder holder,
		ConnectOptions context, String sql) throws SQLException {
		ensureOpen();
		int seq = context.lockTimeout;
		TransactionManager transaction = session.getOwner();
		boolean check = true;
		// Types 2, 4 and 8 with transaction state 0 defer the write; every other case falls
		// through to the immediate path.
		switch (session.getType()) {
		case 2:
		case 4:
		case 8:
			if (transaction.state == 0) {
				check = false;
				break;
			}
		default:
			check = true;
			break;
		}
		// The row starts from the template, so omitted columns keep their defaults.
		BytesValue currentPage = wrapBytes(this.recordBuffer);
		setColumns(currentPage, columns, values, seq, sql);
		writeRecord(currentPage, session.getType(), context);
		LockHandle handle = null;
		long newBase;
		// Immediate inserts take a real row number and lock it; deferred inserts take a temporary
		// id from the CachedRowSet, and applyOption assigns the real number later.
		if (check) {
			check = true;
			closeCursorsExcept(session);
			newBase = nextRecordNumber(seq);
			handle = acquireLock(transaction, newBase, false, seq);
		} else {
			newBase = ((CachedRowSet) session).nextTempId();
		}
		try {
			try {
				// Expression defaults are applied before the index set sees the row, so index keys
				// use final values.
				updateIndexes(newBase, currentPage, sql);
				if (this.indexes != null) {
					this.indexes.insertEntry(session, this, newBase, null,
						currentPage, seq, sql);
				}
				// Only a positive row number goes through the index record step and the disk
				// write; index errors there abort before any bytes are written.
				if (newBase > 0L) {
					if (this.indexes != null) {
						try {
							this.indexes.deleteRecord(this, newBase, currentPage,
								seq, sql);
						} catch (SQLException e) {
							SQLException e2 = ExceptionFactory.create("Failed to insert new record into table "
								+ getTableName()
								+ " because of duplicate key"
								+ " or corrupted index file:" + e.getMessage(),
								143360);
							e2.setNextException(e);
							throw e2;
						}
					}
					long newPos = rowOffset(newBase);
					this.dataStore.writeAt(newPos, currentPage.getBytes());
					if (getCursor() != null) {
						getCursor().fireBefore(newBase, currentPage, sql);
					}
				}
				// With transaction state 0 the insert is also logged: types 2, 4 and 8 fall
				// through from addRow to addOperation, while type 1 only adds the operation.
				if (transaction.state == 0) {
					switch (session.getType()) {
					case 2:
					case 4:
					case 8:
						((CachedRowSet) session)
							.addRow(68, new RowRef(newBase,
								this.currentRecord, currentPage));
					case 1:
						transaction.addOperation(new IndexChange(session,
							handle, 68, newBase, null, currentPage,
							context.lockTimeout, sql));
						break;
					default:
						break;
					}
					if (check) {
						incrementOpenCount(session);
					}
				}
				// When the caller asked for generated keys, each inserted row number is collected
				// under a single BIGINT column named __rowid__.
				if (ResultHolder.hasData(holder)) {
					if (holder.rowSource == null) {
						holder.metaTable = new com.dorlafen.sql.Column(null, 0,
							"__rowid__", -5, 0, 11, 0, 0, null);
						holder.rowSource = new ExprList(1);
					}
					holder.rowSource.add(new Object[] {
						ValueUtil.longToValue(newBase)
					});
				}
				return newBase;
			} catch (SQLException e) {
				throw ExceptionFactory.wrap(
					"Failed to insert a new record into  table "
					+ getTableName() + ":" + e.getMessage(), e);
			}
		} finally {
			releaseLock(newBase, handle);
		}
	}
	
	/**
	 * Byte position of a 1-based row: with fieldIndex 200 and lineNumber 50, row 3 starts at 200 +
	 * 2 * 50 = 300.
	 */
	private long rowOffset(long rows) {
		return this.structure.fieldIndex + (rows - 1L)
			* this.structure.lineNumber;
	}
	
	/**
	 * Returns true when the row number lies beyond the last row.
	 */
	public boolean advanceTo(long rows, ConnectOptions context)
		throws SQLException {
		if ((this.dataStore instanceof CsvTable))
			return !((CsvTable) this.dataStore).ensureRowAvailable(rows);
		if ((this.dataStore instanceof FixedRecordTable))
			return !((FixedRecordTable) this.dataStore).ensureRowAvailable(rows);
		// The cached count is checked first and the file is measured again only when that count is
		// too small.
		return (rows > computeOffset(false, context.lockTimeout))
			&& (rows > computeOffset(true, context.lockTimeout));
	}
	
	/**
	 * Reads up to limit rows starting at offset into block, stamping each with its row number; an
	 * empty result lowers the record count to offset - 1.
	 */
	protected void fetchRows(TableStatementBase source, long offset,
		ResultStore block, int limit, ConnectOptions context) throws SQLException {
		ensureOpen();
		TransactionManager transaction = source == null ? null : source
			.getOwner();
		// For transaction modes 2, 4 and 8 with nothing pending in the block, a row locked by
		// another session makes the read fail instead of returning its bytes.
		if (transaction != null) {
			switch (transaction.mode) {
			case 2:
			case 4:
			case 8:
				if (block.hasPending()) {
					break;
				}
				for (int i = 0; i < limit; i++) {
					boolean locked = waitForLock(transaction, offset + i,
						context.lockTimeout);
					if (locked) {
						throw ExceptionFactory.create("Failed to read Record of "
							+ (offset + i)
							+ " in " + getTableName()
							+ " since it has been locked by"
							+ " another process", 721152);
					}
				}
				break;
			default:
				break;
			}
		}
		long rows = offset;
		try {
			// records beyond 2047 are not read
			if (rows > 2047L)
				return;
			if ((transaction == null) || (!hasOverflowColumn())
				|| (!this.structure.formatOptions.fixedLength)) {
				// Plain files are read row by row at their offsets until limit rows are filled or
				// a read comes up short.
				if (this.structure.formatOptions == null) {
					block.setMode(0);
					for (; block.getMode() < limit; rows += 1L) {
						int read = this.dataStore.readAt(rowOffset(rows), block
							.getBlock(block.getMode()), 0,
							this.structure.lineNumber);
						if (read < this.structure.lineNumber) {
							// the last line may lack its two-byte line end
							if ((read + 2 != this.structure.lineNumber)
								|| (this.structure.fieldIndex != 0)
								|| (this.structure.columns[(this.structure.columns.length - 1)]
									.getLength() != 2)
								|| (!this.structure.columns[(this.structure.columns.length - 1)]
									.getName().equals("_StuffedColumn")))
								break;
							// The last line may be accepted as a row here, but the loop stops
							// after it.
							block.advance();
							break;
						}
						block.setLong(block.getMode(), rows);
						block.advance();
					}
				} else {
					// Formatted tables read outside a fixed-length transaction use the same offset
					// loop, with no short-line case.
					block.setMode(0);
					while (block.getMode() < limit) {
						int read = this.dataStore.readAt(rowOffset(rows), block
							.getBlock(block.getMode()), 0,
							this.structure.lineNumber);
						if (read < this.structure.lineNumber)
							break;
						block.setLong(block.getMode(), rows);
						rows += 1L;
						block.advance();
					}
				}
			} else {
				((CsvTable) this.dataStore).fetchRows(rows, limit, block,
					this.structure.columns, context.mode, context.encoding);
			}
			// No row read means the data ends before offset, so the count shrinks to offset - 1.
			if (block.getMode() < 1) {
				setRecordCount(rows - 1L);
			} else if (hasOverflowColumn()) {
				// Warnings the CsvTable gathered while parsing are moved onto the block and
				// cleared, so each is reported once.
				SQLWarning warning = ((CsvTable) this.dataStore)
					.currentWarning();
				if (warning != null) {
					block.setWarning(warning);
					((CsvTable) this.dataStore).resetWarning();
				}
			}
		} catch (SQLException e) {
			throw ExceptionFactory.wrap("Failed to go Record " + rows
				+ " of table " + getTableName() + ":" + e.getMessage(), e);
		}
	}
	
	/**
	 * Commits one deferred change for session types 2, 4 and 8: updates the indexes, writes the
	 * row bytes and notifies the cursor; other session types do nothing here.
	 */
	public void applyOption(IndexChange change) throws SQLException {
		switch (change.connection.getType()) {
		case 2:
		case 4:
		case 8:
			ensureOpen();
			closeCursorsExcept(change.connection);
			// The temporary key is kept so it can be restored if the commit fails.
			long keyValue = change.getKeyAsLong();
			// An insert (68, the code insertRow records) receives its real row number and lock
			// now, replacing the temporary id.
			if (change.operation == 68) {
				change.keyValue = ValueUtil.toRecordNumber(nextRecordNumber(change
					.sequence));
				change.lockHandle = acquireLock(change.connection.getOwner(),
					change.keyValue, false, change.sequence);
			}
			try {
				// Index updates run before the data write, so an index failure leaves the file
				// unchanged.
				if (this.indexes != null) {
					try {
						if (change.operation != 72) {
							this.indexes.insertEntry(change.connection, this,
								keyValue, change.getOldRow(),
								change.getNewRow(), change.sequence,
								change.description);
						}
						switch (change.operation) {
						case -72:
						case 68:
							this.indexes.deleteRecord(this,
								change.getKeyAsLong(), change.getNewRow(),
								change.sequence, change.description);
							break;
						case 71:
							this.indexes.updateRecord(this,
								change.getKeyAsLong(), change.getOldRow(),
								change.getNewRow(), change.sequence,
								change.description);
							break;
						case 72:
							this.indexes.deleteEntry(this,
								change.getKeyAsLong(), change.getNewRow(),
								change.sequence, change.description);
						}
					} catch (SQLException e) {
						SQLException e2 = ExceptionFactory.create("Failed to commit Record "
							+ change.keyValue
							+ " of table "
							+ getTableName()
							+ " because of index issues:" + e.getMessage(),
							262144);
						e2.setNextException(e);
						throw e2;
					}
				}
				// Set when a CsvTable update moves the row: overflowPos holds the new position and
				// is reset to 0 so the next write does not see it.
				long rowNum = 0L;
				switch (change.operation) {
				case -72:
				case 68:
				case 72:
					this.dataStore.writeRange(rowOffset(change.getKeyAsLong()),
						change.getNewBytes(), 0, this.structure.lineNumber);
					break;
				case 71:
					// The write and the overflowPos read happen under the table monitor, so
					// another update cannot take this row's position.
					if (hasOverflowColumn()) {
						synchronized (this) {
							this.dataStore.writeRange(
								rowOffset(change.getKeyAsLong()),
								change.getNewBytes(), 0,
								this.structure.lineNumber);
							if (((CsvTable) this.dataStore).overflowPos > 0L) {
								rowNum = ((CsvTable) this.dataStore).overflowPos;
								((CsvTable) this.dataStore).overflowPos = 0L;
							}
						}
					} else {
						this.dataStore.writeRange(
							rowOffset(change.getKeyAsLong()),
							change.getNewBytes(), 0,
							this.structure.lineNumber);
					}
				}
				incrementOpenCount(change.connection);
				if (getCursor() != null) {
					switch (change.operation) {
					case -72:
					case 68:
						getCursor().fireBefore(change.getKeyAsLong(),
							change.newRow, change.description);
						break;
					case 71:
						// A moved row is reported as removed at its old number and added at its
						// new one; otherwise as one change.
						if (rowNum > 0L) {
							getCursor().fireAfter(change.getKeyAsLong(),
								change.oldRow, change.description);
							getCursor().fireBefore(rowNum, change.newRow,
								change.description);
							break;
						}
						getCursor().fireAll(change.getKeyAsLong(),
							change.oldRow, change.newRow,
							change.description);
						break;
					case 72:
						getCursor().fireAfter(change.getKeyAsLong(),
							change.oldRow, change.description);
					}
				}
			} catch (SQLException e) {
				// A failed insert gives up its reserved number and lock and gets its temporary key
				// back, so it can be committed again.
				if (change.operation == 68) {
					releaseLock(change.keyValue, change.lockHandle);
					change.lockHandle = null;
					change.keyValue = ValueUtil.toRecordNumber(keyValue);
				}
				SQLException e2 = ExceptionFactory.create("Failed to commit Record "
					+ change.keyValue
					+ " of table "
					+ getTableName()
					+ ":" + e.getMessage(), 262144);
				e2.setNextException(e);
				throw e2;
			}
		}
	}
	
	/**
	 * Undoes one change; for session types 2, 4 and 8 an unfinished change is handed back to the
	 * CachedRowSet and only its lock is released.
	 */
	public void applyFlag(IndexChange change, boolean finished)
		throws SQLException {
		switch (change.connection.getType()) {
		case 2:
		case 4:
		case 8:
			if (!finished) {
				((CachedRowSet) change.connection).updateRow(change);
				releaseLock(change.keyValue, change.lockHandle);
				change.lockHandle = null;
				return;
			}
			break;
		default:
			break;
		}
		// Index changes are undone before the row bytes are restored, so an index failure stops
		// the rollback before the file changes.
		ensureOpen();
		closeCursorsExcept(change.connection);
		try {
			if (this.indexes != null) {
				try {
					if ((change.operation != 68)
						&& (change.operation != -72)) {
						this.indexes.insertRecord(change.connection, this,
							change.keyValue, change.newRow, change.oldRow,
							change.sequence, change.description);
					}
					switch (change.operation) {
					case -72:
					case 68:
						this.indexes.deleteEntry(this, change.getKeyAsLong(),
							change.newRow, change.sequence,
							change.description);
						break;
					case 71:
						this.indexes.updateRecord(this, change.getKeyAsLong(),
							change.newRow, change.oldRow, change.sequence,
							change.description);
						break;
					case 72:
						this.indexes.deleteRecord(this, change.getKeyAsLong(),
							change.oldRow, change.sequence, change.description);
					}
				} catch (SQLException e) {
					SQLException e2 = ExceptionFactory.create("Failed to rollback Record "
						+ change.keyValue
						+ " of table "
						+ getTableName()
						+ " because of index issues:" + e.getMessage(),
						262144);
					e2.setNextException(e);
					throw e2;
				}
			}
			// An insert (68) or recall (-72) is overwritten with the template; an update (71) or
			// delete (72) gets its old bytes back.
			switch (change.operation) {
			case -72:
			case 68:
				this.dataStore.writeRange(rowOffset(change.getKeyAsLong()),
					this.recordBuffer, 0, this.structure.lineNumber);
				break;
			case 71:
			case 72:
				this.dataStore.writeRange(rowOffset(change.getKeyAsLong()),
					change.getOldBytes(), 0, this.structure.lineNumber);
			}
			incrementOpenCount(change.connection);
			if (getCursor() != null)
				switch (change.operation) {
				case -72:
				case 68:
					getCursor().fireAfter(change.getKeyAsLong(),
						change.newRow, change.description);
					break;
				case 71:
					getCursor().fireAll(change.getKeyAsLong(),
						change.newRow, change.oldRow, change.description);
					break;
				case 72:
					getCursor().fireBefore(change.getKeyAsLong(), change.oldRow,
						change.description);
				}
		} catch (SQLException e) {
			SQLException e2 = ExceptionFactory.create("Failed to rollback Record "
				+ change.keyValue
				+ " of table "
				+ getTableName()
				+ ":" + e.getMessage(), 262144);
			e2.setNextException(e);
			throw e2;
		} finally {
			// The row lock is released whether or not the rollback succeeded.
			releaseLock(change.keyValue, change.lockHandle);
			change.lockHandle = null;
		}
	}
	
	/**
	 * Updates one row and returns its number; with seq true the row is deleted first and an empty
	 * column list ends there.
	 */
	protected long updateRow(RowCacheTable session, long baseCount,
		Object sample, Object[] columns, Object[] replacements, int[] values,
		boolean seq, ConnectOptions context, String sql) throws SQLException {
		if (seq) {
			deleteRow(session, baseCount, false, context, sql);
			if (columns.length == 0) {
				return baseCount;
			}
		}
		ensureOpen();
		TransactionManager transaction = session.getOwner();
		boolean check = true;
		// Same immediate-or-deferred choice as insertRow: types 2, 4 and 8 with transaction state
		// 0 defer the write.
		switch (session.getType()) {
		case 2:
		case 4:
		case 8:
			if (transaction.state == 0) {
				check = false;
				break;
			}
		default:
			check = true;
			break;
		}
		BytesValue sourceRow = newEmptyPage();
		BytesValue targetRow = newEmptyPage();
		if (check) {
			closeCursorsExcept(session);
		}
		LockHandle handle = null;
		// Rows inside the file are locked; for a deferred session an out-of-range number goes
		// ahead without a lock and checkRecord takes the row from the CachedRowSet.
		if ((baseCount >= 1L) && (!advanceTo(baseCount, context))) {
			handle = acquireLock(transaction, baseCount, false, context.lockTimeout);
		} else if (check) {
			throw ExceptionFactory.create("Failed to update data because of an invalid record number: "
				+ baseCount + "!", 393216);
		}
		try {
			checkRecord(session, baseCount, sourceRow, check);
			
			// The target starts as a copy of the source, so columns not assigned keep their
			// current bytes.
			targetRow.assign(sourceRow);
			com.dorlafen.sql.Column[] metaColumns;
			// A flat column array is the plain SET form: each listed expression is resolved into
			// the value at the same position.
			if ((sample instanceof com.dorlafen.sql.Column[])) {
				metaColumns = (com.dorlafen.sql.Column[]) sample;
				if (values != null)
					for (int i = 0; i < values.length; i++) {
						Object value = Operators.resolve(
							replacements[values[i]], context.mode, sql);
						columns[values[i]] = value;
					}
			} else {
				// Otherwise each entry is a column group, and a group of two or more takes an
				// Object[] of matching length.
				com.dorlafen.sql.Column[][] mTables = (com.dorlafen.sql.Column[][]) sample;
				if (values != null)
					for (int i = 0; i < values.length; i++) {
						Object cvalue;
						// A subquery value produces one row whose width matches the group.
						if ((replacements[values[i]] instanceof SubqueryValue)) {
							SubqueryValue sv = (SubqueryValue) replacements[values[i]];
							
							cvalue = sv.getRowValues(
								mTables[values[i]].length, context.mode, sql);
						} else {
							cvalue = Operators.resolve(
								replacements[values[i]], context.mode, sql);
						}
						columns[values[i]] = cvalue;
					}
				// Groups are flattened: for SET (a, b) = (1, 2) the lists become a, b and 1, 2, so
				// the later steps see one value per column.
				ExprList assigmentlist = new ExprList(
					mTables.length * mTables[0].length);
				ExprList valuelist = new ExprList(mTables.length
					* mTables[0].length);
				for (int i = 0; i < mTables.length; i++) {
					if (mTables[i].length == 1) {
						assigmentlist.add(mTables[i][0]);
						valuelist.add(columns[i]);
					} else {
						if (!(columns[i] instanceof Object[])) {
							throw ExceptionFactory.create("Update batch column list need "
								+ mTables[i].length + " values", 139299);
						}
						Object[] cvalues = (Object[]) columns[i];
						if (cvalues.length != mTables[i].length) {
							throw ExceptionFactory.create("The value count of update batch column list should be "
								+ mTables[i].length
								+ ", not "
								+ cvalues.length, 139299);
						}
						for (int j = 0; j < mTables[i].length; j++) {
							assigmentlist.add(mTables[i][j]);
							valuelist.add(cvalues[j]);
						}
					}
				}
				metaColumns = new com.dorlafen.sql.Column[assigmentlist.size()];
				assigmentlist.copyTo(metaColumns);
				columns = valuelist.toArray();
			}
			// skip columns whose value does not change
			for (int i = 0; i < metaColumns.length; i++) {
				Object a = readColumnValue(sourceRow, metaColumns[i],
					context.mode, sql);
				if (ValueUtil.compareEquals(a, columns[i], false, sql)) {
					metaColumns = (com.dorlafen.sql.Column[]) ArgumentUtil
						.removeAt(metaColumns, i);
					columns = ArgumentUtil.removeAt(columns, i);
					// Removing an element shifts the rest left, so the index steps back to check
					// the element that moved into this slot.
					i--;
				}
			}
			// Nothing changed, so no write, lock record or index update is made.
			if (metaColumns.length == 0) {
				return baseCount;
			}
			setColumns(targetRow, metaColumns, columns, context.lockTimeout,
				sql);
			writeRecord(targetRow, session.getType(), context);
			// Values that differ but encode to the same bytes also end here.
			if (sourceRow.equals(targetRow)) {
				return baseCount;
			}
			if (this.indexes != null) {
				this.indexes.insertEntry(session, this, baseCount,
					sourceRow, targetRow, context.lockTimeout, sql);
			}
			long overflowBase = 0L;
			// Only the immediate path updates the indexes and the file; the deferred path leaves
			// them to applyOption.
			if (check) {
				if (this.indexes != null) {
					this.indexes.updateIndexes(this, this.indexes.collectIndexes(this,
						metaColumns, true), baseCount,
						sourceRow, targetRow, context.lockTimeout, sql);
				}
				// A CsvTable may move the row on write and report the new position in overflowPos,
				// which is read and reset under the table monitor.
				if (hasOverflowColumn()) {
					synchronized (this) {
						this.dataStore.writeAt(rowOffset(baseCount),
							targetRow.getBytes());
						if (((CsvTable) this.dataStore).overflowPos > 0L) {
							overflowBase = ((CsvTable) this.dataStore).overflowPos;
							((CsvTable) this.dataStore).overflowPos = 0L;
						}
					}
				} else {
					this.dataStore.writeAt(rowOffset(baseCount),
						targetRow.getBytes());
				}
				if (getCursor() != null) {
					// A moved row is reported as a removal at the old number and an addition at
					// the new one.
					if (overflowBase > 0L) {
						getCursor().fireAfter(baseCount, sourceRow, sql);
						getCursor().fireBefore(overflowBase, targetRow,
							sql);
					} else {
						getCursor().fireAllFor(getCursor()
							.collectIndexes(this, metaColumns, false), baseCount,
							sourceRow, targetRow, sql);
					}
				}
			}
			if (transaction.state == 0) {
				switch (session.getType()) {
				case 2:
				case 4:
				case 8:
					// A moved row is logged as a delete (72) of the old number plus an insert (68)
					// at the new one with its own lock; types 2, 4 and 8 fall through into the
					// type 1 logging.
					if (overflowBase > 0L) {
						((CachedRowSet) session).addRow(72, new RowRef(
							baseCount, sourceRow, this.currentRecord));
						((CachedRowSet) session).addRow(68, new RowRef(
							overflowBase, this.currentRecord, targetRow));
					} else {
						((CachedRowSet) session).addRow(71, new RowRef(
							baseCount, sourceRow, targetRow));
					}
				case 1:
					if (overflowBase > 0L) {
						transaction.addOperation(new IndexChange(session,
							handle, 72, baseCount, sourceRow,
							(BytesValue) this.currentRecord.clone(),
							context.lockTimeout, sql));
						transaction.addOperation(new IndexChange(session,
							acquireLock(transaction, overflowBase, false,
								context.lockTimeout), 68, overflowBase, null,
							targetRow, context.lockTimeout, sql));
					} else {
						transaction.addOperation(new IndexChange(session,
							handle, 71, baseCount, sourceRow, targetRow,
							context.lockTimeout, sql));
					}
					// The transaction record now owns the lock, so finally must not release it.
					handle = null;
					break;
				default:
					break;
				}
				if (check) {
					incrementOpenCount(session);
				}
			}
			return baseCount;
		} finally {
			releaseLock(baseCount, handle);
		}
	}
	
	/**
	 * Marks a row blank and returns whether a delete happened; seq true means delete, false means
	 * recall.
	 */
	protected boolean deleteRow(RowCacheTable session, long baseCount,
		boolean seq, ConnectOptions context, String sql) throws SQLException {
		ensureOpen();
		TransactionManager transaction = session.getOwner();
		BytesValue sourceRow = newEmptyPage();
		boolean check;
		// Only the immediate path closes other cursors, since only it writes to the file.
		switch (session.getType()) {
		case 2:
		case 4:
		case 8:
			if (transaction.state == 0) {
				check = false;
				break;
			}
		default:
			check = true;
			closeCursorsExcept(session);
			break;
		}
		LockHandle handle = null;
		// Rows outside the file are an error only on the immediate path; deferred sessions may
		// refer to rows the CachedRowSet holds.
		if ((baseCount >= 1L) && (!advanceTo(baseCount, context))) {
			handle = acquireLock(transaction, baseCount, false, context.lockTimeout);
		} else if (check) {
			throw ExceptionFactory.create("Failed to "
				+ (seq ? "delete" : "recall")
				+ " because of an invalid record number: " + baseCount
				+ "!", 393216);
		}
		try {
			try {
				// The immediate path reads the row from disk; the deferred path lets the
				// CachedRowSet supply its version.
				checkRecord(session, baseCount, sourceRow, check);
				// A recall returns false here without writing, and deleting a row that is already
				// blank returns true at once.
				if ((!seq) || (isBlankRecord(sourceRow.getBytes(), 0))) {
					return seq;
				}
				BytesValue targetRow = newEmptyPage();
				targetRow.assign(sourceRow);
				// Stuffed rows keep their bytes and get status byte 42 (or 32); in stuffedMode the
				// template is copied in first. Unstuffed rows are overwritten with the template.
				if (this.structure.stuffed) {
					if (this.structure.stuffedMode) {
						targetRow.setBytes(this.recordBuffer);
					}
					targetRow.getBytes()[(getKeyLength() - 1)] = (seq ? (byte) 42
						: (byte) 32);
				} else {
					targetRow.setBytes(this.recordBuffer);
				}
				// The index entry is removed before the row is rewritten, so a failure leaves the
				// file untouched.
				if (check) {
					if (this.indexes != null) {
						try {
							this.indexes.deleteEntry(this, baseCount,
								sourceRow, context.lockTimeout, sql);
						} catch (SQLException e) {
							SQLException e2 = ExceptionFactory.create("Failed to "
								+ (seq ? "delete" : "recall")
								+ " Record "
								+ baseCount
								+ " of table "
								+ getTableName()
								+ " because of index issues:"
								+ e.getMessage(),
								143360);
							e2.setNextException(e);
							throw e2;
						}
					}
					long newPos = rowOffset(baseCount);
					this.dataStore.writeAt(newPos, targetRow.getBytes());
					if (getCursor() != null) {
						getCursor().fireAfter(baseCount, sourceRow, sql);
					}
				}
				// Logging for state 0 follows insertRow: types 2, 4 and 8 fall through into the
				// type 1 operation, which then owns the lock.
				if (transaction.state == 0) {
					switch (session.getType()) {
					case 2:
					case 4:
					case 8:
						((CachedRowSet) session).addRow(seq ? 72 : -72,
							new RowRef(baseCount, sourceRow, targetRow));
					case 1:
						transaction.addOperation(new IndexChange(session,
							handle, seq ? 72 : -72, baseCount, sourceRow,
							targetRow, context.lockTimeout, sql));
						handle = null;
						break;
					default:
						break;
					}
					if (check) {
						incrementOpenCount(session);
					}
				}
				return true;
			} catch (SQLException e) {
				throw ExceptionFactory.wrap("Failed to "
					+ (seq ? "delete" : "recall") + " Record "
					+ baseCount + " of table "
					+ getTableName() + ":" + e.getMessage(), e);
			}
		} finally {
			releaseLock(baseCount, handle);
		}
	}
	
	/**
	 * Writes a column value as a length byte followed by inline bytes, or as a
	 * marker 20 followed by the index of the value in the lob store.
	 */
	private static void writeColumn(byte[] row, int offset,
		LobStore lobStore, Column column, byte[] bytes, int style)
		throws SQLException {
		// The offset is relative to the given row start, so the same code writes into block rows
		// and template rows.
		int fp = offset + column.offset;
		// Null writes 0 then 0, and an empty array writes 0 then 32, the two cases readColumnBytes
		// tells apart.
		if (bytes == null || bytes.length == 0) {
			row[fp] = 0;
			row[(fp + 1)] = (bytes == null ? (byte) 0 : (byte) 32);
		} else if (bytes.length < 20) {
			row[fp] = ((byte) bytes.length);
			System.arraycopy(bytes, 0, row, fp + 1, bytes.length);
		} else {
			// Longer values go to the lob store and only their 4-byte index is kept in the row.
			int index = lobStore.store(column.getType(), bytes, 0,
				bytes.length, false, style);
			row[fp] = 20;
			System.arraycopy(ByteCodec.intToBytes(index), 0, row,
				fp + 1, 4);
		}
	}
	
	/**
	 * Encodes a binary or large value and places it inline or in the lob store by its length.
	 */
	protected void setValueWithLength(BytesValue row, com.dorlafen.sql.Column column,
		Object data, int style, String sql) throws SQLException {
		writeColumn(row.getBytes(), 0, this.lobStore, (Column) column,
			encodeColumn(data, (Column) column, sql), style);
	}
	
	/**
	 * Writes a fixed-width value directly into the column's bytes.
	 */
	protected void setValue(BytesValue currentRow, com.dorlafen.sql.Column column,
		Object result, String sql) throws SQLException {
		Column.writeValue(currentRow.getBytes(),
			((Column) column).offset, column.getLength(),
			(Column) column, result, sql);
	}
	
	/**
	 * Turns a value into the bytes stored for a large column; a null result means SQL NULL.
	 */
	private static final byte[] encodeColumn(Object value, Column column,
		String sql) throws SQLException {
		byte[] result = null;
		// Null is allowed only for these large types; any other type is rejected.
		if (value == null) {
			switch (column.getType()) {
			case 2003:
			case 2004:
			case 2005:
			case 2000:
			case 1132:
			case 1133:
			case 1134:
			case 2009:
			case -4:
			case -1:
				break;
			default:
				throw ExceptionFactory.create("column "
					+ column.getName() + " can't accept " + value
					+ " as value because it has an unkown type '"
					+ column.getType() + "'.", 139264);
			}
		} else if ((value instanceof byte[])) {
			// Byte arrays are stored unchanged, whatever the column type.
			result = (byte[]) value;
		} else {
			// Binary and character large objects are converted to bytes, and a failed conversion
			// becomes an error naming the value's class.
			switch (column.getType()) {
			case -4:
			case -1:
			case 2004:
			case 2005:
				try {
					result = ValueUtil.toBytes(value, sql);
				} catch (SQLException e2) {
					throw ExceptionFactory.create("column "
						+ column.getName() + " can't accept " + value.getClass().getName()
						+ ": " + value + " as value.", 139264);
				}
				break;
			// JSON values are parsed first when needed, so only well-formed JSON text is stored.
			case 1132:
			case 1133:
			case 1134:
				if (!(value instanceof JsonNode)) {
					value = JsonParser.parse(ValueUtil.toText(value, sql),
						false, false);
				}
				result = ValueUtil.toBytes(value.toString(), sql);
				break;
			// JAVA_OBJECT values are serialized when Serializable, otherwise converted to bytes;
			// when neither gives bytes, the value is rejected.
			case 2000:
				if ((value instanceof Serializable)) {
					result = ValueUtil.serialize((Serializable) value, 1024);
				} else {
					try {
						result = ValueUtil.toBytes(value, sql);
					} catch (SQLException ignored) {
					}
				}
				if (result == null) {
					throw ExceptionFactory.create("column "
						+ column.getName() + " can't accept " + value.getClass().getName()
						+ ": " + value + " as value.", 139264);
				}
				break;
			// Arrays are cast, rendered as text and stored as that text's bytes.
			case 2003:
				result = ValueUtil.toBytes(ValueUtil
					.toText(Operators.castToArray(null,
						value, false, sql), sql), sql);
				break;
			// XML from a stream is copied into a buffer; other values are parsed as XML text, and
			// either form is stored as text.
			case 2009:
				Object cv;
				if ((value instanceof StreamSource)) {
					TextBuffer v = new TextBuffer();
					try {
						((StreamSource) value).writeTo(null, v, sql);
					} catch (SQLException e2) {
						throw new Error(e2.getMessage());
					}
					
					cv = v;
				} else {
					String v = ValueUtil.toText(value, sql);
					
					cv = XmlUtils.parseValue(v, null);
				}
				result = ValueUtil.toBytes(cv.toString(), sql);
				
				break;
			default:
				throw ExceptionFactory.create("column "
					+ column.getName() + " can't accept " + value
					+ " as value because it has an unkown type '"
					+ column.getType() + "'.", 139264);
			}
		}
		return result;
	}
	
	/**
	 * Makes sure the pseudo-columns and index set are loaded, then returns the index set, which
	 * may be null.
	 */
	protected IndexSet loadIndexSet(int type, ConnectOptions context)
		throws SQLException {
		setReadOnlyFlags(true, false, type, context);
		return this.indexes;
	}
	
	/**
	 * With isReadOnly true, creates the column buffer and object cache once and then, while the
	 * buffer is empty, registers the pseudo-columns and opens the index set.
	 */
	protected void setReadOnlyFlags(boolean isReadOnly, boolean onlyEnglish,
		int serId, ConnectOptions context) throws SQLException {
		// A false flag leaves everything as it is.
		if (!isReadOnly)
			return;
		if (getBuffer() == null) {
			setBuffer(new ValueMap());
			this.objectCache = new ObjectCache(context.cacheSize);
		}
		// An empty buffer means nothing is loaded yet; reset clears it to force this step again.
		if ((isReadOnly) && (getBuffer().size() == 0)) {
			ensureOpen();
			synchronized (getBuffer()) {
				getBuffer().clear();
				// RECNO() and __rowid__ map to -2 and -1, values no real column index takes.
				getBuffer().put("RECNO()", -2);
				getBuffer().put("__rowid__", -1);
				// Indexes are opened only for writable, unformatted files of a type other than
				// AbstractFile.
				if ((getFile().isWritable())
					&& (!hasOverflowColumn())
					&& (!(getFile() instanceof AbstractFile))) {
					this.indexes = openIndexSet(this, getBuffer(), serId,
						getLockType(), context);
				}
			}
		}
	}
	
	/**
	 * Creates the index file, then writes the catalog child "tns" listing that one file.
	 */
	protected void buildIndex(int indexType, String generator,
		FileObject dbf, FileHandle dbtFile,
		boolean onlyEnglish, IndexDefinition[] indexRequests,
		int serId, int lockType, ConnectOptions context)
		throws SQLException {
		IndexRoot.createIndex(0, dbtFile, onlyEnglish, indexRequests,
			context, context.encoding);
		ExprList files = new ExprList(10);
		files.add(dbf);
		IndexCatalog.writeCatalog(files, getFile().getChild("tns"),
			getLockType(), null);
	}
	
	/**
	 * Gathers the table's index files from its catalog, or the lone "tnx" file, and opens them as
	 * one set; returns null when none exist.
	 */
	private static final IndexSet openIndexSet(IndexedTextTable t, ValueMap buffer,
		int serId, int detectrule, ConnectOptions context)
		throws SQLException {
		ExprList files = new ExprList();
		if ((!t.hasOverflowColumn())
			&& (!(t.getFile() instanceof AbstractFile))) {
			collectIndexFiles(files, t.getFile(), detectrule, context, false);
		}
		if (files.size() == 0) {
			return null;
		}
		FileObject[] fs = new FileObject[files.size()];
		files.copyTo(fs);
		return new IndexSet(t, buffer, fs, serId, detectrule, context);
	}
	
	/**
	 * A table without indexes reports an empty list rather than null.
	 */
	protected ExprList getIndexList(int serId, boolean appending,
		String sql) throws SQLException {
		return this.indexes == null ? new ExprList(0) : this.indexes.collectNodes(
			serId, appending);
	}
	
	/**
	 * With calcRecordCount true, recounts rows from the file length; otherwise returns the cached
	 * count.
	 */
	public long computeOffset(boolean calcRecordCount, int timeout)
		throws SQLException {
		if (calcRecordCount) {
			// Example: fieldIndex 0, lineNumber 12 and length 34 give 34 / 12 = 2 whole rows.
			int rows = (int) ((this.dataStore.length() - this.structure.fieldIndex) / this.structure.lineNumber);
			// a last line without its two-byte line end still counts
			if ((this.structure.formatOptions == null)
				&& (this.structure.fieldIndex == 0)
				&& (this.structure.columns[(this.structure.columns.length - 1)]
					.getLength() == 2)
				&& (this.structure.columns[(this.structure.columns.length - 1)]
					.getName().equals("_StuffedColumn"))
				&& (this.dataStore.length() % this.structure.lineNumber != 0L)
				&& ((this.dataStore.length() + 2L) % this.structure.lineNumber == 0L)) {
				rows++;
			}
			// A file shorter than its header would give a negative count, so it is clamped to 0.
			if (rows < 0)
				rows = 0;
			setRecordCount(rows);
		}
		return this.recordCount;
	}
	
	/**
	 * Decides whether the current block row is blank: by status byte when stuffed, otherwise by
	 * every column being blank with no pending value in the block.
	 */
	protected final boolean isRowNull(ResultStore block) throws SQLException {
		byte[] bytes = block.getBlock(block.getCount());
		int fp = 0;
		if (this.structure.stuffed) {
			return bytes[(fp + this.structure.lineNumber - 1)] == 42;
		}
		if (hasOverflowColumn()) {
			for (int i = 0; i < this.structure.columns.length; i++) {
				Column column = this.structure.columns[i];
				if (((block.contains(block.getCount(), i)) && (block
					.getPair(block.getCount(), i) != null))
					|| (!Column.isBlank(bytes, fp + column.offset, column
						.getLength(), column))) {
					return false;
				}
			}
			
			return true;
		}
		// The trailing line-end column is ignored, so a row holding only its line end counts as
		// blank.
		for (int i = 0; i < this.structure.columns.length; i++) {
			Column column = this.structure.columns[i];
			if (!"_StuffedColumn"
				.equalsIgnoreCase(column.getName())) {
				if (((block.contains(block.getCount(), i)) && (block
					.getPair(block.getCount(), i) != null)) || (!Column
					.isBlank(bytes, fp + column.offset,
						column.getLength(), column))) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * A row is null when the base class says so or when its bytes form a blank record.
	 */
	protected boolean isNull(Object value) throws SQLException {
		return (super.isNull(value))
			|| (isBlankRecord(BytesValue.unwrapBytes(value), 0));
	}
	
	/**
	 * Same test as isRowNull on raw bytes at an offset; null bytes count as blank.
	 */
	protected boolean isBlankRecord(byte[] row, int offset)
		throws SQLException {
		if (row == null)
			return true;
		if (this.structure.stuffed) {
			return row[(offset + this.structure.lineNumber - 1)] == 42;
		}
		if (hasOverflowColumn()) {
			for (int i = 0; i < this.structure.columns.length; i++) {
				Column column = this.structure.columns[i];
				if (!Column.isBlank(row, offset + column.offset, column
					.getLength(), column)) {
					return false;
				}
			}
			return true;
		}
		for (int i = 0; i < this.structure.columns.length; i++) {
			Column column = this.structure.columns[i];
			if (!"_StuffedColumn"
				.equalsIgnoreCase(column.getName())) {
				if (!Column.isBlank(row, offset + column.offset,
					column.getLength(), column)) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * structure.rowCount was set from the column count in doInitialize.
	 */
	public int getColumnCount() {
		return this.structure.rowCount;
	}
	
	/**
	 * Resolves a column, retrying a plain name with surrounding spaces trimmed: " price " falls
	 * back to "price" when no column has the spaced name.
	 */
	protected com.dorlafen.sql.Column findColumn(TableStatementBase st, ColumnRef columnName)
		throws SQLException {
		com.dorlafen.sql.Column col = super.findColumn(st, columnName);
		if ((col == null) && (columnName.getKind() == 1)
			&& (columnName.getName().length() > 0)
			&& ((columnName.getName().charAt(0) == ' ')
			|| (columnName.getName().charAt(
				columnName.getName().length() - 1) == ' '))) {
			col = super.findColumn(st, new ColumnRef(columnName.getName()
				.trim()));
		}
		return col;
	}
	
	/**
	 * Builds a counting statement over the given key column, using the CsvTable's own charset in
	 * place of alter when it has one.
	 */
	protected ResultValue createCursor(ResultSource table, Expression body, int limit,
		com.dorlafen.sql.Column keyColumn, String alter, ConnectOptions context)
		throws SQLException {
		ensureOpen();
		if ((this.dataStore instanceof CsvTable)) {
			String charset = ((CsvTable) this.dataStore).charsetName;
			if (charset != null)
				alter = charset;
		}
		
		CountingStatement b = 
			new CountingStatement(
			(dataStore instanceof CsvTable ? (CsvTable) dataStore : null),
			table, body, limit, WrappedColumn.restoreHyphens(keyColumn.getName(), context),
			keyColumn, alter);
		
		b.setNullable(1);
		return b;
	}
	
	/**
	 * Locks the byte range toLockStart and toLockLength compute for the row on the data file.
	 */
	protected LockHandle openCursorByHandle(Object file, long deleted,
		boolean shared, int timeout) throws SQLException {
		return openFileSet().lock(file, toLockStart(deleted),
			toLockLength(deleted), shared, timeout);
	}
	
	/**
	 * Row 0 covers the whole range from 1000000001; row n maps to 1000000000 + n, so row 5 locks
	 * at 1000000005.
	 */
	private long toLockStart(long deleted) throws SQLException {
		switch (getLockType()) {
		case 4096:
		case 8192:
			return deleted == 0L ? 1000000001L
				: 1000000000L + deleted;
		}
		throw ExceptionFactory.create("An unknown lock type:"
			+ getLockType(), 393216);
	}
	
	/**
	 * Row 0 spans 1000000000 bytes and any other row one byte, so the whole-table range overlaps
	 * every row lock.
	 */
	private long toLockLength(long deleted) throws SQLException {
		switch (getLockType()) {
		case 4096:
		case 8192:
			return deleted == 0L ? 1000000000L : 1L;
		}
		throw ExceptionFactory.create("An unknown lock type:"
			+ getLockType(), 393216);
	}
	
	/**
	 * Gives the data file to lock helpers, failing once the table is closed or the file has been
	 * released.
	 */
	protected FileHandle openFileSet() throws SQLException {
		if ((isClosed()) || (this.dataStore == null)) {
			throw ExceptionFactory.create("Failed to access table "
				+ getTableName() + " for it has been closed.", 393216);
		}
		return this.dataStore;
	}
	
	/**
	 * Checks the base class lock first, then the row's byte range on the data file.
	 */
	protected boolean isLocked(Object key) throws SQLException {
		ensureOpen();
		if (super.isLocked(key))
			return true;
		long target = RowKeyUtil.toRowId(key);
		return this.dataStore.isLocked(toLockStart(target),
			toLockLength(target), true);
	}
	
	/**
	 * Looks the name up in the column buffer: a stored index root or table file reports its data
	 * type, -1 and -2 give 2, and any other miss runs the statement when variables are given.
	 */
	protected int executeUpdate(int versionId, String sql, Object[] vars)
		throws SQLException {
		ensureOpen();
		if (getBuffer() == null)
			return 0;
		int pos = getBuffer().indexOf(sql);
		if (pos < 0) {
			if ((pos == -2) || (pos == -1)) {
				return 2;
			}
			if (vars != null) {
				return runStatement(versionId, sql, vars, 0);
			}
		} else {
			Object opt = getBuffer().getAt(pos);
			if ((opt instanceof IndexRoot)) {
				return ((IndexRoot) opt).getDataType();
			}
			return ((TableFile) opt).getDataType();
		}
		return 0;
	}
	
	/**
	 * Loads the row's current bytes: from disk on the immediate path, from disk overlaid by the
	 * CachedRowSet otherwise.
	 */
	private void checkRecord(RowCacheTable transaction, long baseCount, BytesValue row, boolean forIndexing) throws SQLException {
		int keyLength = getKeyLength();
		// updateRecordOnDisk runs only after a full read, so a short read leaves the row as it
		// was.
		if (forIndexing) {
			int read = this.dataStore.readAt(rowOffset(baseCount),
				row.getBytes(), 0, keyLength);
			if (read == keyLength)
				updateRecordOnDisk(baseCount, row);
		} else {
			if (baseCount > 0L) {
				this.dataStore.readAt(rowOffset(baseCount),
					row.getBytes(), 0, keyLength);
			}
			((CachedRowSet) transaction).getRowValue(baseCount, row);
		}
	}
	
	/**
	 * Drops an index file by explicit name, by index name or, with neither, every index file plus
	 * the catalog, and returns how many files were deleted.
	 */
	protected static final int dropIndex(FileObject file,
		TextFormatOptions formatOptions, TextConnection conn,
		boolean ifExists, String indexFile, ExprList indexNames, int seq,
		ConnectOptions context, String sql) throws SQLException {
		IndexedTextTable textTable = null;
		int mode = 1;
		try {
			Object o = openCachedTable(seq, file, formatOptions, conn, mode,
				context);
			if (o instanceof IndexedTextTable) {
				textTable = (IndexedTextTable) o;
				textTable.initialize(mode, context);
				textTable.closeResources();
				ExprList files = new ExprList(5);
				// Formatted tables and AbstractFile tables have no index files, so nothing is
				// deleted and 0 is returned.
				if (formatOptions == null
					&& !(textTable.getFile() instanceof AbstractFile)) {
					String name = indexFile;
					if (name == null) {
						if (indexNames == null) {
							collectIndexFiles(files, file, seq, context, true);
						} else {
							name = (String) indexNames.get(0) + "." + "tnx";
						}
					} else if (name.length() < 5
						|| name.charAt(name.length() - 4) != '.') {
						// A name without a dot four places from its end gets ".tnx": "orders"
						// becomes "orders.tnx", while "a.tnx" is kept.
						name = name + "." + "tnx";
					}
					if (name != null) {
						FileObject target = file.resolve(name);
						if (!target.exists()) {
							if (ifExists) {
								return 0;
							}
							throw ExceptionFactory.create("Failed to drop index from "
								+ target + " because it doesn't exist.", 393216);
						}
						// A file holding several index names can only be dropped whole, by naming
						// the file or one index name alone.
						if (indexNames != null
							&& (indexFile != null || indexNames.size() != 1)) {
							throw ExceptionFactory.create(
								"Now Text can't remove one index name from an index file",
								393216);
						}
						files.add(target);
						// The catalog entry is removed before the file is deleted.
						IndexCatalog.removeEntry(file.getChild("tns"), target,
							seq, context.encoding);
					}
				}
				for (int i = 0; i < files.size(); i++) {
					((FileObject) files.get(i)).delete();
				}
				return files.size();
			}
			return 0;
		} catch (SQLException e) {
			throw ExceptionFactory.wrap("Failed to drop index file for "
				+ e.getMessage(), e);
		} finally {
			if (textTable != null) {
				textTable.release(mode, -1);
				textTable = null;
			}
		}
	}
	
	/**
	 * Deletes the data file, the lob file when present and all index files, counting each one
	 * removed.
	 */
	protected int dropFiles(BaseConnection connection, ConnectOptions context)
		throws SQLException {
		int count = super.dropFiles(connection, context);
		// The index set is loaded first so its files can be found and deleted too.
		if (this.indexes == null) {
			setReadOnlyFlags(true, false, 1, context);
		}
		if (this.indexes != null) {
			this.indexes.close();
			count += this.indexes.deleteFiles();
		}
		if (this.lobStore != null) {
			FileObject lobFile = this.lobStore.getFile();
			this.lobStore.close();
			this.lobStore = null;
			if (lobFile.statusCode() != 0) {
				lobFile.delete();
				count++;
			}
		}
		this.dataStore.close();
		this.dataStore = null;
		this.table.delete();
		count++;
		return count;
	}
	
	/**
	 * Creates the replacement table with overwrite and ifNotExists both set, keeping this table's
	 * format options and the connection's header setting.
	 */
	protected int createAlteredTable(int seq, boolean ifNotExists,
		FileObject file, ExprList columns, ExprList removedColumns,
		boolean temporary, int lockType, ConnectOptions context,
		BaseConnection connection) throws SQLException {
		TextConnection conn = (TextConnection) connection;
		return createTable(seq, true, true, file, this.structure.formatOptions,
			conn.csvHeader, conn, columns, getLockType(), context);
	}
	
	/**
	 * Reopens the table through the shared pool using this table's format options.
	 */
	protected AbstractTable openTable(int mode, FileObject file, int seq,
		ConnectOptions context, BaseConnection connection) throws SQLException {
		return (IndexedTextTable) openCachedTable(mode, file,
			this.structure.formatOptions, (TextConnection) connection, seq,
			context);
	}
	
	/**
	 * Copies every row into the altered table, converting kept and changed columns to their new
	 * types.
	 */
	protected void copyRecords(AbstractTable target, ExprList keptColumns,
		com.dorlafen.sql.Column[] keptTargets, ExprList changedColumns,
		com.dorlafen.sql.Column[] changedTargets, int seq, TransactionManager transaction,
		ConnectOptions context) throws SQLException {
		IndexedTextTable targetTable = (IndexedTextTable) target;
		ResultStore block = new BinaryColumn(1, getAllColumnIndexes(), getKeyLength());
		long maxCount = computeOffset(false, context.lockTimeout);
		// One copy of the target's template is reused for all rows, and only the mapped columns
		// are written into it.
		BytesValue row = targetTable.wrapBytes(targetTable.recordBuffer.clone());
		com.dorlafen.sql.Column[] allTargets = new com.dorlafen.sql.Column[keptColumns.size()
			+ changedColumns.size()];
		System.arraycopy(keptTargets, 0, allTargets, 0, keptColumns.size());
		System.arraycopy(changedTargets, 0, allTargets, keptColumns.size(),
			changedColumns.size());
		Object[] values = new Object[allTargets.length];
		for (int i = 1; i <= maxCount; i++) {
			// As in packTable, the count is refreshed on reaching the last known row so late
			// appends are copied too.
			if (i + 1 > maxCount) {
				maxCount = computeOffset(true, context.lockTimeout);
			}
			fetchRows(null, i, block, 1, context);
			if (block.getMode() > 0) {
				for (int j = 0; j < keptColumns.size(); j++) {
					Column source = (Column) keptColumns.get(j);
					Column dest = (Column) keptTargets[j];
					Object value = readColumnValue(block.getItem(0), source,
						context.mode, this.encoding);
					// Raw byte values are converted when the column type changed.
					if (value instanceof byte[]
						&& dest.getType() != source.getType()) {
						value = ValueConverter.convert(dest.getType(), value, 1,
							context.encoding);
					}
					values[j] = value;
				}
				for (int j = 0; j < changedColumns.size(); j++) {
					Column source = (Column) changedColumns.get(j);
					Column dest = (Column) changedTargets[j];
					Object value = readColumnValue(block.getItem(0), source,
						context.mode, this.encoding);
					if (value instanceof byte[]
						&& dest.getType() != source.getType()) {
						value = ValueConverter.convert(dest.getType(), value, 1,
							context.encoding);
					}
					values[j + keptColumns.size()] = value;
				}
				targetTable.setColumns(row, allTargets, values,
					context.lockTimeout, context.encoding);
				writeRecord(row, 0, context);
				// Each row takes a fresh row number in the target, and the target's expression
				// defaults are applied before the write.
				long recNo = targetTable.nextRecordNumber(context.lockTimeout);
				targetTable.updateIndexes(recNo, row, context.encoding);
				targetTable.dataStore.writeAt(targetTable.rowOffset(recNo),
					row.getBytes());
			}
		}
	}
	
	/**
	 * Renames the lob file and data file to siblings with the new name, keeping their extensions,
	 * and closes both first.
	 */
	protected int renameStorage(String name) throws SQLException {
		int count = super.renameStorage(name);
		if (this.lobStore != null) {
			FileObject lobFile = this.lobStore.getFile();
			this.lobStore.close();
			this.lobStore = null;
			lobFile.moveInto(this.table.sibling(name, lobFile.getExtension()));
			count++;
		}
		this.dataStore.close();
		this.dataStore = null;
		this.table.moveInto(this.table.sibling(name, this.table.getExtension()));
		count++;
		return count;
	}
	
	/**
	 * Defines a table on a connection and creates its files when needed; returns the number of
	 * files created, 0 when an equal definition exists.
	 */
	protected static final int createTable(int seq, boolean ifNotExists,
		boolean overwrite, FileObject file, TextFormatOptions formatOptions,
		boolean columnHeader, TextConnection conn, ExprList columns,
		int lockType, ConnectOptions context) throws SQLException {
		TextTableInfo info = createStructure(conn.getExtraProperties(),
			formatOptions, columnHeader, columns, context);
		// A path with wildcards only registers the definition for matching files.
		if (TableCatalog.hasWildcard(file.getPath())) {
			return conn.nameResolver.addTable(ifNotExists, file.getPath(),
				info);
		}
		String key = conn.formatKey(file, lockType, formatOptions);
		TextTableInfo defined = (TextTableInfo) conn.nameResolver.getFromCache(key);
		// An equal definition, or any definition when ifNotExists is set, makes this a no-op.
		if (defined != null && (ifNotExists || info.equals(defined))) {
			return 0;
		}
		// An opened table in the pool with an equal structure is registered again without touching
		// the file.
		if (getSharedTableCache().contains(key)) {
			Object cached = getSharedTableCache().get(key);
			if (ifNotExists && file.exists()) {
				return 0;
			}
			if (cached instanceof IndexedTextTable) {
				cached = ((IndexedTextTable) cached).structure;
			} else if (cached instanceof TextTable) {
				cached = ((TextTable) cached).metadata;
			}
			if (cached instanceof TextTableInfo && info.equals(cached)) {
				conn.nameResolver.addToCache(ifNotExists, key, info);
				if (file.exists()) {
					return 0;
				}
			}
		}
		int create = 1;
		try {
			// The key is locked for at least 120000 ms so a busy table does not fail the
			// definition too soon.
			int timeout = context.lockTimeout;
			if (timeout < 120000) {
				timeout = 120000;
			}
			if (!getSharedTableCache().tryLock(key, timeout)) {
				throw ExceptionFactory.create("Failed to define a table view "
					+ file + " because its relative table is open.", 245760);
			}
			int count = 0;
			// An existing file is kept unless overwrite is set; a directory fails, except an FTP
			// placeholder, which is created when overwrite is set or its size is negative.
			if (file.exists()) {
				if (file.isFile()) {
					if (!overwrite) {
						create = 0;
					}
				} else {
					if (!(file instanceof FtpFile)) {
						throw ExceptionFactory.create("Failed to create table "
							+ file
							+ " because there is a directory with the same name.",
							245760);
					}
					if (((FtpFile) file).isPlaceholder()) {
						create = !overwrite && file.getSize() >= 0L ? 0 : 1;
					} else {
						create = 0;
					}
				}
			}
			if (create != 0) {
				FileAccess.prepare(file, null, lockType, context);
				FileHandle handle = FileAccess.open(file, 0, lockType,
					context);
				// New formatted files get the code-page section text, then an optional header line
				// of column names joined by the first separator and closed with the format name.
				if (formatOptions != null) {
					int pos = 0;
					if (formatOptions.codePage > 0) {
						byte[] headerBytes = ValueUtil.toBytes(
							formatOptions.sectionName, context.encoding);
						handle.writeAt(0L, headerBytes);
						pos += headerBytes.length;
					}
					if (columnHeader) {
						StringBuffer buffer = new StringBuffer();
						if (info.columns != null) {
							for (int i = 0; i < info.columns.length; i++) {
								buffer.append(info.columns[i].getName());
								if (i != info.columns.length - 1
									&& formatOptions.columnNames != null
									&& formatOptions.columnNames[0] != null) {
									buffer.append(formatOptions.columnNames[0]);
								}
							}
						}
						buffer.append(ValueUtil.toText(formatOptions.formatName,
							context.encoding));
						handle.writeAt(pos, ValueUtil.toBytes(buffer.toString(),
							context.encoding));
					}
				}
				handle.close();
				count = 1;
				// Unformatted quoted tables get an empty lob file as well, counted as a second
				// file.
				if (info.quoted && formatOptions == null
					&& !(file instanceof AbstractFile)) {
					FileAccess.prepare(file.getChild("lob"),
						LobStore.getHeader(0), lockType, context);
					count++;
				}
			}
			return count;
		} finally {
			// Storing the definition in the pool replaces the lock; an uncacheable one only
			// unlocks the key.
			if (info != null
				&& (info.formatOptions == null || info.cacheable)) {
				getSharedTableCache().put(key, info);
			} else {
				getSharedTableCache().unlock(key);
			}
			try {
				// an existing file is checked against the defined structure
				if (create == 0
					&& (formatOptions != null && columnHeader
						&& info.columns != null || formatOptions == null
						&& info.fieldIndex == 0
						&& info.columns[info.columns.length - 1].getName()
							.equals("_StuffedColumn")
						&& info.columns[info.columns.length - 1].getLength() == 2
						&& info.columns[info.columns.length - 1].bytes != null
						&& info.columns[info.columns.length - 1].bytes[0] == 13
						&& info.columns[info.columns.length - 1].bytes[1] == 10)) {
					// An existing file is opened to check it against the definition: CsvTable
					// warnings go to the connection, and unformatted rows have their line end
					// verified.
					FileHandle handle = null;
					try {
						handle = FileAccess.open(file, 3, lockType,
							context);
						if (formatOptions != null) {
							handle = new CsvTable(handle, file, info, null, 3,
								lockType, context, true);
							SQLWarning warning = ((CsvTable) handle)
								.currentWarning();
							if (warning != null) {
								conn.addWarning(warning);
								((CsvTable) handle).resetWarning();
							}
						} else if (handle.length() - 1L > info.lineNumber) {
							// The last two bytes of the first row are read; when the second is not
							// a line feed, the line-end column shrinks to one byte holding the
							// first and each row loses a byte.
							byte[] lineEnd = new byte[2];
							handle.readFully(info.fieldIndex + info.lineNumber
								- 2, lineEnd);
							if (lineEnd[1] != 10
								&& (lineEnd[0] != 13 || lineEnd[0] != 10)) {
								info.columns[info.columns.length - 1]
									.setLength(1);
								info.columns[info.columns.length - 1].bytes = new byte[] {
									lineEnd[0]
								};
								info.lineNumber--;
							}
						}
					} finally {
						if (handle != null) {
							handle.close();
						}
					}
				}
			} finally {
				// The definition is registered on the connection even when creation or the check
				// failed.
				conn.nameResolver.addToCache(ifNotExists, key, info);
			}
		}
	}
	
	/**
	 * Creates a table file from a stream's bytes unless a file already exists; the key is locked
	 * for at least 120000 ms and always unlocked afterwards.
	 */
	protected static final int createFromStream(boolean ifNotExists,
		FileObject file, TextFormatOptions formatOptions, TextConnection conn,
		InputStream stream, int lockType, ConnectOptions context)
		throws SQLException {
		String key = conn.formatKey(file, lockType, formatOptions);
		if (ifNotExists && (conn.nameResolver.getFromCache(key) != null
			|| getSharedTableCache().contains(key))) {
			return 0;
		}
		try {
			int timeout = context.lockTimeout;
			if (timeout < 120000) {
				timeout = 120000;
			}
			if (!getSharedTableCache().tryLock(key, timeout)) {
				throw ExceptionFactory.create("Failed to define a table view "
					+ file + " because its relative table is open.", 245760);
			}
			int count = 0;
			int create = 1;
			// An existing file, or an FTP entry that is not a placeholder, is left as it is and
			// counts as 0.
			if (file.exists()) {
				if (file.isFile()) {
					create = 0;
				} else {
					if (!(file instanceof FtpFile)) {
						throw ExceptionFactory.create("Failed to create table "
							+ file
							+ " because there is a directory with the same name.",
							245760);
					}
					if (!((FtpFile) file).isPlaceholder()) {
						create = 0;
					}
				}
			}
			if (create != 0) {
				FileAccess.prepare(file, null, lockType, context);
				FileHandle handle = FileAccess.open(file, 0, lockType,
					context);
				try {
					handle.copyFrom(0L, stream);
				} finally {
					handle.close();
				}
				count = 1;
			}
			return count;
		} finally {
			getSharedTableCache().unlock(key);
		}
	}
	
	/**
	 * Packs a table by file: opens it through the pool, loads its indexes, runs packTable with a
	 * one-row block and always releases the table.
	 */
	protected static final int packTableFile(boolean ifExists,
		FileObject file, TextFormatOptions formatOptions, TextConnection conn,
		int seq, ConnectOptions context, String sql) throws SQLException {
		if (!AbstractTable.checkExists(19, ifExists, file)) {
			return 0;
		}
		IndexedTextTable textTable = null;
		int mode = 1;
		try {
			conn.formatKey(file, seq, formatOptions);
			textTable = (IndexedTextTable) openCachedTable(seq, file, formatOptions,
				conn, mode, context);
			textTable.initialize(mode, context);
			textTable.setReadOnlyFlags(true, false, mode, context);
			BinaryColumn block = new BinaryColumn(1, textTable.getAllColumnIndexes(),
				textTable.getKeyLength());
			return textTable.packTable(file.getName(), block, mode, context);
		} finally {
			if (textTable != null) {
				textTable.release(mode, -1);
				textTable = null;
			}
		}
	}
	
	/**
	 * Lists index files from the "tns" catalog; only when the catalog lists none is a "tnx" file
	 * beside the table added, and never twice.
	 */
	protected static final void collectIndexFiles(ExprList files,
		FileObject file, int lockType, ConnectOptions context,
		boolean includeCatalog) throws SQLException {
		FileObject catalog = file.getChild("tns");
		int found = 0;
		if (catalog.isFile()) {
			found = IndexCatalog.readCatalog(files, catalog, lockType,
				context.encoding);
			if (includeCatalog) {
				files.add(catalog);
			}
		}
		if (found == 0) {
			FileObject index = file.getChild("tnx");
			if (index.isFile() && !files.contains(index)) {
				files.add(index);
			}
		}
	}
	
	/**
	 * Reads the column definitions stored after the header of a binary data
	 * file, or returns null when the file does not start with the header.
	 */
	protected static TextTableInfo readStructure(FormatSettings database,
		FileObject file, int mode, int lockType, ConnectOptions context)
		throws SQLException {
		// Reads the data file's signature and column definitions; the handle is closed whatever
		// happens.
		FileHandle handle = FileAccess.open(file, mode, lockType,
			context);
		try {
			byte[] buffer = new byte[HEADER.length];
			handle.readFully(0L, buffer);
			if (ArgumentUtil.compareBytes(HEADER, 0, buffer) != 0) {
				return null;
			}
			// The nine bytes from 128 hold the format byte, the 4-byte data offset and the 4-byte
			// definition length, read into the same buffer.
			handle.readFully(128L, buffer);
			byte format = buffer[0];
			int dataOffset = ByteCodec.readInt(buffer, 1, 4);
			int definitionLength = ByteCodec.readInt(buffer, 5, 4);
			// Definitions start at 137, so data must start at or after 137, must not start before
			// the definition length, and must lie within the file.
			if (format != 15 && format != 16 || dataOffset < 137
				|| dataOffset < definitionLength
				|| handle.length() < dataOffset) {
				throw ExceptionFactory.create(
					"Acme doesn't know that kind binary data file.", 786689);
			}
			// The buffer grows only when the definitions are longer than the signature.
			if (buffer.length < definitionLength) {
				buffer = new byte[definitionLength];
			}
			handle.readAt(137L, buffer, 0, definitionLength);
			TextTableInfo info = createStructure(database, null, false,
				deserializeColumns(buffer, 0, definitionLength), context);
			// Rows start at the stored data offset, just past the definitions.
			info.fieldIndex = dataOffset;
			// Format 16 adds the trailing status byte to each row.
			if (format == 16) {
				info.stuffed = true;
				info.lineNumber++;
			}
			return info;
		} finally {
			handle.close();
		}
	}
	
	/**
	 * Reads a count followed by that many ColumnSpec objects; stream and class errors both become
	 * an "Invalid data" error.
	 */
	private static ExprList deserializeColumns(byte[] data, int offset,
		int length) throws SQLException {
		ExprList columns = new ExprList();
		try {
			ByteArrayInputStream stream = new ByteArrayInputStream(data,
				offset, length);
			ObjectInputStream input = new ObjectInputStream(stream);
			// The columns and their default values are the driver's own classes and JDK values only.
			input.setObjectInputFilter(java.io.ObjectInputFilter.Config.createFilter(
				"com.valsalia.**;com.dorlafen.**;java.lang.*;java.math.*;java.util.*;java.sql.*;java.time.*;!*"));
			int count = input.readInt();
			for (int i = 0; i < count; i++) {
				columns.add((ColumnSpec) input.readObject());
			}
			return columns;
		} catch (IOException e) {
			throw ExceptionFactory.createWithCause("Invalid data", e, 139264);
		} catch (ClassNotFoundException e) {
			throw ExceptionFactory.createWithCause("Invalid data", e, 139264);
		}
	}
	
	/**
	 * Writes the column count and then each column object, the layout deserializeColumns reads
	 * back.
	 */
	private static byte[] serializeColumns(ExprList columns)
		throws SQLException {
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream(2048);
			ObjectOutputStream output = new ObjectOutputStream(stream);
			output.writeInt(columns.size());
			for (int i = 0; i < columns.size(); i++) {
				output.writeObject(columns.get(i));
			}
			output.flush();
			return stream.toByteArray();
		} catch (IOException e) {
			throw ExceptionFactory.createWithCause("Invalid data", e, 139264);
		}
	}
	
	/**
	 * Builds the header of a binary data file: the signature text, the format
	 * byte at 128, the data offset, the definition length and the serialized
	 * column definitions from 137 on.
	 */
	private static final byte[] buildHeader(ExprList columns,
		ConnectOptions context) throws SQLException {
		byte[] definitions = serializeColumns(columns);
		byte[] header = new byte[137 + definitions.length];
		ArgumentUtil.copyAll(HEADER, header, 0);
		header[128] = 16;
		// The data offset is the full header length: definitions of 300 bytes give a header of 437
		// bytes, and data starts at 437.
		ByteCodec.writeLong(header.length, header, 129, 4);
		ByteCodec.writeLong(definitions.length, header, 133, 4);
		ArgumentUtil.copyRange(definitions, header, 137, definitions.length);
		return header;
	}
	
	/**
	 * Lays out columns one after another: each column's offset is the running row length, so
	 * lengths 10 and 4 give offsets 0 and 10 and a row of 14 bytes.
	 */
	protected static TextTableInfo createStructure(FormatSettings database,
		TextFormatOptions formatOptions, boolean columnHeader,
		ExprList columns, ConnectOptions context) throws SQLException {
		TextTableInfo info = new TextTableInfo(database, formatOptions,
			columnHeader);
		info.rowCount = columns.size();
		info.columns = new Column[info.rowCount];
		for (int i = 0; i < columns.size(); i++) {
			com.dorlafen.sql.Column column = (com.dorlafen.sql.Column) columns.get(i);
			info.columns[i] = new Column(column, info, context.encoding);
			info.columns[i].setIndex(i);
			info.columns[i].offset = info.lineNumber;
			info.lineNumber += info.columns[i].getLength();
			// Any lob column puts the table in stuffedMode, and any non-lob binary column marks it
			// quoted; both cases need a lob store.
			info.stuffedMode |= info.columns[i].isLob;
			if (!info.columns[i].isLob) {
				info.quoted |= info.columns[i].isBinary();
			}
		}
		info.cacheable = true;
		// A formatted table with no declared columns keeps null columns and is treated as quoted.
		if (formatOptions != null && info.columns.length == 0) {
			info.columns = null;
			info.quoted = true;
		} else if (formatOptions != null || info.stuffedMode) {
			// Formatted and stuffedMode tables get one more byte per row for the status flag.
			info.stuffed = true;
			info.lineNumber++;
		}
		return info;
	}
	
	protected boolean isFormatted() throws SQLException {
		return hasOverflowColumn();
	}
	
	protected boolean isCheckEnabled(ConnectOptions context) {
		return context.checkFlag;
	}
}
