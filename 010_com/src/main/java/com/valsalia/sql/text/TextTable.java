/*
 * Backs a SQL table with a file of fixed-size records, where record n sits at dataStart + (n - 1)
 * * recordSize and a trailing marker byte, when present, tells deleted rows from live ones. A
 * linked table, one with CursorOptions, wraps the raw file in TextDataFile so delimited text looks
 * like records; a table needing large values uses VarLengthTextCursor; any other reads the file as
 * is. Values of special kinds go inline when short, or into a ByteFactory LOB store. Insert,
 * update, delete and recall lock the row, maintain the indexes, write the bytes and notify the
 * header; under key codes 2, 4 and 8 in transaction state 0 the change is only queued, and
 * applyRowChange later writes it or writeChange undoes it. Pack, zap, index building, drop and
 * rename work on the same files.
 */
package com.valsalia.sql.text;

import com.dorlafen.expression.ExpressionEvaluator;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.IntList;
import com.dorlafen.global.Constants;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.json.JsonValue;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectListBase;
import com.dorlafen.global.ObjectUtil;
import com.dorlafen.global.XmlWritable;
import com.dorlafen.global.TextBuffer;
import com.dorlafen.json.parse.JsonParser;
import com.valsalia.aggregate.IndexKeyWriter;
import com.valsalia.aggregate.Operators;
import com.valsalia.global.SQLID;
import com.valsalia.sql.AbstractConnection;
import com.valsalia.sql.AbstractTableAccess;
import com.valsalia.sql.BaseTable;
import com.valsalia.sql.IndexHandlers;
import com.valsalia.sql.BytesValue;
import com.valsalia.sql.CacheManager;
import com.valsalia.sql.TransactionTable;
import com.valsalia.sql.Column;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.ColumnValue;
import com.valsalia.sql.ConnectionUtil;
import com.valsalia.sql.DbfTable;
import com.valsalia.sql.ExpressionIndex;
import com.valsalia.sql.FileSetResource;
import com.valsalia.sql.SegmentedIndex;
import com.valsalia.sql.IndexManager;
import com.valsalia.sql.IndexableTable;
import com.valsalia.sql.KeyedItem;
import com.valsalia.sql.ObjectHandle;
import com.valsalia.sql.ResultHandle;
import com.valsalia.sql.ResultHolder;
import com.valsalia.sql.ResultTable;
import com.valsalia.sql.BlockTableAccess;
import com.valsalia.sql.RowHandle;
import com.valsalia.sql.SubqueryResult;
import com.valsalia.sql.LongColumn;
import com.valsalia.sql.StatementInfo;
import com.valsalia.sql.Transaction;
import com.valsalia.sql.ValueFetcher;
import com.valsalia.sql.ValueUtil;
import com.valsalia.storage.RemoteEntry;
import com.valsalia.storage.PositionedStorage;
import com.valsalia.storage.ByteFactory;
import com.valsalia.storage.CancelToken;
import com.valsalia.storage.FileCache;
import com.valsalia.storage.RangeLock;
import com.valsalia.storage.StorageConfig;
import com.valsalia.storage.StorageFactory;
import com.valsalia.storage.VfsEntry;
import com.valsalia.xml.parse.XmlReader;

import java.io.Serializable;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Types;

/**
 * Support of Plain Text Table
 */
class TextTable extends IndexableTable {

	/**
	 * Shared by every text table; openTable opens through it under a key made from the file and
	 * the mode.
	 */
	private static transient FileCache tableCache = new FileCache(new TextCursorFactory());

	//data file
	private PositionedStorage dataFile = null;

	protected TableDescriptor tableDef2 = null;

	private RowHandle recordLock = null;
	//blank record holding the constant column defaults
	private byte[] recordBytes = null;
	private BytesValue rowBuffer = null;
	//columns whose default values are evaluated for each new record
	private int[] needDefineOnCopy = null;
	//columns whose default value has already been set for the current record
	private boolean[] callingBuiltinOnCopy = null;
	/**
	 * Used as lastRecNo for tables on TextDataFile or VarLengthTextCursor, whose row count is
	 * known only once parsed.
	 */
	private static final int TYPICAL_SIZE = 1073741823;
	/**
	 * Last record number, as counted by allocateId or set by allocateRecNo, readInto and zap.
	 */
	private long lastRecNo = 0L;
	protected ByteFactory lobStore = null;

	@Override
	protected final long toIndex(long position) throws SQLException {
		return position;
	}

	@Override
	protected final long locateBlock(AbstractTableAccess access, long tell, long currentPosition) throws SQLException {
		long pos = tell + currentPosition;
		return pos < 0 ? 0 : pos;
	}

	@Override
	protected FileCache getTableCache() {
		return tableCache;
	}

	protected static FileCache getSharedCache() {
		return tableCache;
	}

	/**
	 * @return    the table definition once it is ready
	 */
	@Override
	public Object getHandle() {
		// Only linked tables, those with options, wait for options.ready; others are ready once
		// tableDef2 exists.
		return (tableDef2 != null && (tableDef2.options == null || tableDef2.options.ready)) ? tableDef2 : null;
	}

	/**
	 * clears the shared table cache
	 */
	protected static final void clearTableCache() {
		tableCache.clear();
	}

	/**
	 * opens a text table through the shared cache
	 */
	protected static final Object openTable(int mode, VfsEntry table, CursorOptions cursorOptions, TextDatabase env
		, int recLock, StorageConfig config) throws SQLException {
		// The cache returns the opened object, a TextTable or a TextDataFile, or TimeoutFlag when
		// the lock wait ran past lockTimeout; anything else means no table structure is known for
		// the file.
		String key = prefixWithChar(table, mode);
		Object openedTable = tableCache.open(key, mode, new Object[]{table, cursorOptions, env}, recLock, config);
		if (openedTable instanceof TextTable) {
			return (TextTable) openedTable;
		} else if (openedTable instanceof TextDataFile) {
			return (TextDataFile) openedTable;
		} else if (openedTable == SQLID.TimeoutFlag) {
			throw ErrorFactory.create("Timeout Interrupted Exception: beyond " + config.lockTimeout
				+ " msecs to open a table of " + table.getBaseName() + ".", 721152);
		} else {
			throw ErrorFactory.create("The table structure of Text Table " + table + " is unknown. " +
				"Please use CREATE TABLE to define a table structure once.", 212992);
		}
	}

	/**
	 * reclaim resource when all the row is not needed
	 */
	@Override
	public void clearAll() throws SQLException {
		// The index handler set is cleared even when closing fails.
		try {
			super.clearAll();
			closeStreams();
		} finally {
			setTrailer((IndexHandlers) null);
		}
	}

	/**
	 * closes the data file and the lob file
	 */
	private synchronized void closeStreams() throws SQLException {
		// initState is 4 while closing and 1 afterwards, whatever fails. A LOB file that
		// needsLobFile does not keep was created as a temporary file and is deleted; failures on
		// that file are swallowed.
		try {
			initState = 4;
			if (dataFile != null) {
				try { //data file
					dataFile.close();
				} finally {
					dataFile = null;
				}
			}

			if (lobStore != null) {
				try {
					//lob file
					VfsEntry t = lobStore.getFile();
					lobStore.close();
					if (!needsLobFile()) {
						t.delete();
					}
				} catch (Exception e) {
				} finally {
					lobStore = null;
				}
			}
			releaseStorage();
		} finally {
			initState = 1;
		}
	}

	/**
	 * closes the index files
	 */
	@Override
	protected void releaseStorage() {
		// Index files are released before the parent releases its storage; a failure there is
		// ignored and indexInfo is cleared either way.
		if (indexInfo != null) {
			try { //indexfiles
				indexInfo.release();
			} catch (Exception e) {
			} finally {
				indexInfo = null;
			}
		}
		super.releaseStorage();
	}

	/**
	 * Linked tables, those with CursorOptions, map an external text file through TextDataFile.
	 */
	protected boolean isLinked() {
		return tableDef2.options != null;
	}

	//evaluate the non-constant column defaults into a new record
	private void writeLobColumns(long rowNo, BytesValue rowValue, String tableName) throws SQLException {
		// Runs under recordLock after setValue binds the new row. Columns listed in
		// needDefineOnCopy are filled by copyValueBytes, except where callingBuiltinOnCopy is set;
		// that flag is then cleared and the column skipped once.
		if (needDefineOnCopy != null) {
			synchronized (recordLock) {
				recordLock.setValue(rowNo, rowValue);
				for (int i = 0; i < needDefineOnCopy.length; i++) {
					int col = needDefineOnCopy[i];
					if (callingBuiltinOnCopy[col]) {
						callingBuiltinOnCopy[col] = false;
						continue;
					}
					PaddedColumn column = tableDef2.columns[col];
					PaddedColumn.copyValueBytes(rowValue.getBytes(), column.precision2, column.getPrecision(), column, 64, tableName);
				}
			}
		}
	}

	@Override
	protected Object readColumn(Object valueSupplier, Column columnOfTable, int columnIndex, String charset) throws SQLException {
		byte[] cellBuffer = ((BytesValue) valueSupplier).getBytes();
		Column columnDef = columnOfTable.getColumn();
		checkOpen();
		PaddedColumn colDef = (PaddedColumn) columnDef;
		int colOffset = colDef.precision2;

		if (!colDef.isSpecialKind()) {
			return PaddedColumn.parseObject(cellBuffer, colOffset, colDef.getPrecision(), colDef, columnIndex, charset);
		} else {
			byte[] rawValue = readColumnBytes(cellBuffer, colOffset);
			switch (colDef.getSqlType()) {
				case Types.LONGVARBINARY:
				case Types.LONGVARCHAR:
				case Types.BLOB:
				case Types.CLOB:
					return rawValue;
				case 1132:
				case 1133:
					return JsonParser.parse(ObjectUtil.toStringValue(rawValue, charset), false, false);
				case Types.ARRAY:
					return Operators.toArray(colDef.getTypeArgs(), rawValue, false, charset);
				case Types.SQLXML:
					String xml = ObjectUtil.toStringValue(rawValue, charset);
					if (xml != null) {
						try {
							return XmlReader.parseString(xml);
						} catch (SQLException e) {
							return XmlReader.parseContent(xml);
						}
					} else {
						return null;
					}
				default:
					return ObjectUtil.toText(rawValue);
			}
		}
	}

	/**
	 * Decodes the header byte at colOffset as writeLobValue and TextDataFile.storeField write it:
	 * 0 gives an empty array when the next byte is a space and null otherwise; 1 to 19 is an
	 * inline length; a negative value points into the linked text file; any other value holds a
	 * LOB store reference. Example: header 7 returns the 7 bytes from colOffset + 1.
	 */
	private byte[] readColumnBytes(byte[] cellBuffer, int colOffset) throws SQLException {
		byte[] rawValue;
		if (cellBuffer[colOffset] == 0) {
			rawValue = (cellBuffer[colOffset + 1] == ' ') ? Constants.EMPTY : null;
		} else if (cellBuffer[colOffset] < 20 && cellBuffer[colOffset] > 0) {
			//small value stored in the record
			rawValue = ArrayUtil.subArray(cellBuffer, colOffset + 1, cellBuffer[colOffset]);
		} else if (cellBuffer[colOffset] < 0) {
			//value stored in the linked text file
			long from = ByteUtil.readLong(cellBuffer, colOffset + 1, 8);
			int length = ByteUtil.readInt(cellBuffer, colOffset + 9, 3);
			rawValue = ((TextDataFile) dataFile).readBytes(from, length);
		} else {
			//value stored in the lob file
			rawValue = lobStore.readBlock(ByteUtil.readInt(cellBuffer, colOffset + 1, 4));
		}
		return rawValue;
	}

	protected TextTable(String name, VfsEntry table, TableDescriptor header
		, int lockType, int rowHandleLockLen
		, int updatable, int mode) throws SQLException {
			super(name, table, lockType, rowHandleLockLen, updatable, mode);
			tableDef2 = header;
	}

	@Override
	public synchronized void resize(int mode) throws SQLException {
		try {
			checkOpen();
			if (dataFile.getMode() == mode) {
				return;
			}
			dataFile.setMode(mode);
			if ( lobStore != null) {
				lobStore.changeAccessMode(mode);
			}
			if (indexInfo != null) {
				indexInfo.setLockLevel(mode, null);
			}
		} catch (SQLException e) {
			throw ErrorFactory.wrap("Failed to upgrade the access mode of " + getTableName()
				+ " table from \"r\" to \"rw\"", e);
		}
	}

	private void setLastRecNo(long recordNumber) {
		this.lastRecNo = recordNumber;
	}

	@Override
	protected int getRecordSize() {
		return tableDef2.recordSize;
	}

	/**
	 * A persistent .lob file is kept only for non-linked tables with LOB columns that are not on a
	 * RemoteEntry; other tables needing LOB storage get a temporary file.
	 */
	protected boolean needsLobFile() {
		return !isLinked() && tableDef2.hasLob && !(getVfsEntry() instanceof RemoteEntry);
	}

	/**
	 * opens the data file and prepares the blank record
	 */
	@Override
	protected void doInitialize(int mode, StorageConfig config) throws SQLException {
		// The LOB store opens first because the wrappers below take it as an argument.
		try {
			// open lob file
			if (tableDef2.hasLob || tableDef2.needsLob) {
				if (needsLobFile()) {
					VfsEntry lobFile = getVfsEntry().withExtension("lob");
					lobStore = new ByteFactory(lobFile, mode, getCount(), config);
				} else {
					//temporary lob file
					VfsEntry tmpFile = StorageFactory.createTempFile("HXTT", config);
					// The temporary file gets an empty ByteFactory header before it is opened.
					StorageFactory.writeAll(tmpFile, ByteFactory.createHeader(0), getCount(), config);
					lobStore = new ByteFactory(tmpFile, 3, getCount(), config);
				}
			}
			//open data table
			charset = config.charset;
			dataFile = StorageFactory.open(table, mode, getCount(), config);
			// Linked tables and tables needing large values get a wrapper and TYPICAL_SIZE as
			// lastRecNo; other tables count their records from the file size now.
			if ( isLinked()) {
				dataFile = new TextDataFile(dataFile, table,  tableDef2
					, lobStore, mode, getCount(), config, false);
				
				setLastRecNo(TYPICAL_SIZE);
			} else if (tableDef2.needsLob) {
				dataFile = new VarLengthTextCursor(dataFile, table,  tableDef2
					, lobStore, mode, getCount(), config);
				setLastRecNo(TYPICAL_SIZE);
			} else {
				allocateId(true, config.lockTimeout);
			}

			// recordBytes is the blank template every new record starts from; with a marker its
			// last byte is 32, a live row.
			recordBytes = new byte[tableDef2.recordSize];
			if (tableDef2.hasMarker) {
				recordBytes[tableDef2.recordSize - 1] = 32;
			}
			if (recordLock == null) {
				recordLock = new RowHandle(this);
			}

			//set default column values
			getIndexSet().allocateAndAdd(tableDef2.columns, charset);
			tableDef2.rowCount = getIndexSet().getPrimaryCount();

			//place constant default values into the blank record
			IntList needDefine = new IntList(tableDef2.columns.length);
			StatementInfo columns = new StatementInfo(getTableName());
			for (int i = 0; i < tableDef2.columns.length; i++) {
				PaddedColumn col = tableDef2.columns[i];
				//lobs are excluded
				if (col.lob) {
					continue;
				}
				// A default that is not the same object as the column's blank value must be
				// evaluated for each record: it is listed in needDefineOnCopy and applied through
				// ConnectionUtil.setDefault. Otherwise the blank value is copied into the template
				// at the column's offset.
				if (col.getDefaultValue() != null && col.getDefaultValue() != col.value) {
					needDefine.add(i);
					ConnectionUtil.setDefault(null, col.getDefaultValue(), this, recordLock, columns);
				} else if (col.value != null) {
					System.arraycopy(col.value, 0, recordBytes, tableDef2.columns[i].precision2, tableDef2.columns[i].getPrecision());
				}
			}
			if (needDefine.size() > 0) {
				needDefineOnCopy = needDefine.toArray();
			}
			// rowBuffer is built from the template with its marker set to 42; writeChange writes
			// it over an undone insert, and updateRows queues a clone of it for a moved row's old
			// slot.
			callingBuiltinOnCopy = new boolean[tableDef2.columns.length];
			rowBuffer = createRecordFromBytes(recordBytes);
			if ( tableDef2.hasMarker ) {
				rowBuffer.getBytes()[getRecordSize() - 1] = 42;
			}
		} catch (SQLException e) {
			throw ErrorFactory.wrap("Failed to load table " + getTableName() + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Empties the table: the record count is taken first, the file is cut back to dataStart, the
	 * LOB store reset, every index entry removed and the header deactivated. Returns the count
	 * taken before emptying.
	 */
	protected long zap(String tableName, String tmpDir) throws SQLException {
		checkOpen();
		try {
			long oldLastRecno = allocateId(true, 0);
			dataFile.setLength(tableDef2.dataStart);
			setLastRecNo(0);
			if (lobStore != null) {
				lobStore.reset();
			}
			if (indexInfo != null) {
				indexInfo.removeFromIndexes(tableName, null, this);
			}

			if (getHeader() != null) {
				getHeader().deactivate();
			}
			return oldLastRecno;
		} catch (SQLException e) {
			throw ErrorFactory.wrap("Failed to zap table " + getTableName() + ":" + e.getMessage(), e);
		}
	}

	/** truncate the tables records */
	protected final static long truncateTable(boolean isZap, VfsEntry table, CursorOptions cursorOptions, TextDatabase env
		, int mode, StorageConfig config, String tmpDir) throws SQLException {
		// A missing file is no error for a zap, which then reports 0 rows; a plain truncate fails.
		if (!table.isPlain()) {
			if (isZap) {
				return 0;
			}
			throw ErrorFactory.create("Failed to truncate table " + table + " because it doesn't exist.",
				212992);
		}
		if (!table.isFileLike()) {
			throw ErrorFactory.create("Failed to truncate table " + table + " because it is a directory, not a file.",
				212992);
		}
		TextTable t = null;
		int nRecLock = 1;
		// The table is opened, initialised and its indexes loaded before zap, and release runs in
		// every case.
		try {
			t = (TextTable) openTable(mode, table, cursorOptions, env, nRecLock, config);
			t.initialize(nRecLock, config);
			t.ensureIndexes(true, nRecLock, config);
			return t.zap(table.getBaseName(), tmpDir);
		} finally {
			if (t != null) {
				t.release(nRecLock, -1);
				t = null;
			}
		}
	}

	/** copies the undeleted records into a new data file */
	protected int packTable(String tmpDir, LongColumn rowHandle, int packMode, StorageConfig config) throws SQLException {
		checkOpen();
		VfsEntry lobFileInfo = null;
		ByteFactory lobFile = null;
		VfsEntry tmpFileInfo = null;
		PositionedStorage tmpFile = null;
		try {
			//open a new lob file
			int[] lobColumns = null;
			// lobColumns lists the indexes of special-kind columns, trimmed to the number found.
			if (lobStore != null) {
				lobFileInfo = lobStore.createTempFile(getCount(), config);
				lobFile = new ByteFactory(lobFileInfo, packMode, getCount(), config);
				lobColumns = new int[tableDef2.columns.length];
				int n = 0;
				for (int i = 0; i < tableDef2.columns.length; i++) {
					if (tableDef2.columns[i].isSpecialKind()) {
						lobColumns[n] = i;
						n++;
					}
				}
				if (lobColumns.length != n) {
					lobColumns = ArrayUtil.copyOf(lobColumns, 0, n);
				}
			}
			//write data to a temp table
			long offset = 0;
			tmpFileInfo = table.createFile("TMPP", "bin");
			tmpFile = StorageFactory.open(tmpFileInfo, 0, getCount(), config);
			// The bytes before dataStart, such as a header line, are copied first so record
			// offsets in the new file match.
			if (tableDef2.dataStart > 0) {
				byte[] header = new byte[tableDef2.dataStart];
				dataFile.readAt(0, header, 0, tableDef2.dataStart);
				offset = tmpFile.writeFullyAdvance(offset, header);
			}
			// Wrapping the temporary file as the data file is wrapped makes records written to it
			// come out in the same text form.
			if (isLinked()) {
				tmpFile = new TextDataFile(tmpFile, 
					tmpFileInfo,  tableDef2, lobFile, packMode, getCount(), config, false);
			} else if (tableDef2.needsLob) {
				tmpFile = new VarLengthTextCursor(tmpFile,
					tmpFileInfo,  tableDef2,  lobFile
					, packMode, getCount(), config);
			}

			int pack_num = 0;
			long lastRecNo = allocateId(true, config.lockTimeout);

			// Near the end the count is taken again, so records appended while packing are
			// included. Deleted or blank records are counted and skipped; for the others each LOB
			// value is read from the old store and written into the new one, updating the record's
			// header bytes before the record is written.
			for (int i = 1; i <= lastRecNo; i++) {
				if (i + 1 > lastRecNo) {
					lastRecNo = allocateId(true, config.lockTimeout);
				}
				readInto(null, i, rowHandle, 1, config);
				if (rowHandle.state < 1) {
					break;
				}
				if (isNullRow(rowHandle)) {
					pack_num++;
				} else {
					if (lobColumns != null) {
						for (int j = 0; j < lobColumns.length; j++) {
							byte[] value = readColumnBytes(rowHandle.bytesAt(0), tableDef2.columns[lobColumns[j]].precision2);
							writeLobValue(rowHandle.bytesAt(0), 0, lobFile, tableDef2.columns[lobColumns[j]], value, config.lockTimeout);
						}
					}
					tmpFile.writeAt(offset, rowHandle.bytesAt(0), 0, tableDef2.recordSize);
					offset += (long) tableDef2.recordSize;
				}
			}

			tmpFile.close();
			tmpFile = null;
			dataFile.close();
			dataFile = null;

			// Linked tables, and a LOB file larger than the packed one, force the swap even when
			// no record was dropped, so such a pack returns at least 1.
			if (pack_num == 0 && isLinked()) {
				pack_num = 1;
			}
			if (pack_num == 0 && lobStore != null && lobStore.getFile().getLength() > lobFileInfo.getLength()) {
				pack_num = 1;
			}
			// Both files are closed before the swap. The old file is deleted and the temporary
			// file is renamed over it; it is handed over first, so a failed rename keeps it.
			VfsEntry packedFile = tmpFileInfo;
			tmpFileInfo = null;
			if (pack_num > 0) {
				table.delete();
				packedFile.renameTo(table);
			} else {
				packedFile.delete();
			}

			if (lobStore != null) {
				VfsEntry lobTable = lobStore.getFile();
				lobStore.close();
				lobStore = null;
				lobFile.close();
				lobFile = null;
				VfsEntry packedLob = lobFileInfo;
				lobFileInfo = null;
				if (pack_num > 0) {
					lobTable.delete();
					packedLob.renameTo(lobTable);
				} else {
					packedLob.delete();
				}
			}

			// The table reopens on the new files, and indexes are rebuilt only when a swap
			// happened.
			doInitialize(packMode, config);

			if (pack_num > 0) {
				reindex(tmpDir, null, packMode, config);
				if (getHeader() != null) {
					getHeader().deactivate();
				}
			}
			return pack_num;
		} catch (SQLException e) {
			throw ErrorFactory.wrap("Failed to pack table " + getTableName() + ":" + e.getMessage(), e);
		} finally {
			// Temporary files that were not handed over are closed and removed.
			if (tmpFile != null) {
				try {
					tmpFile.close();
				} catch (Exception ignored) {
				}
			}
			if (tmpFileInfo != null) {
				try {
					tmpFileInfo.delete();
				} catch (SQLException ignored) {
				}
			}
			if (lobFile != null) {
				try {
					lobFile.close();
				} catch (Exception ignored) {
				}
			}
			if (lobFileInfo != null) {
				try {
					lobFileInfo.delete();
				} catch (SQLException ignored) {
				}
			}
		}
	}

	/** builds the given index files from the records */
	@Override
	protected void attachIndexes(VfsEntry[] indexes, StorageConfig config) throws SQLException {
		// Builds every tag of every given index by reading all records in order from dataStart:
		// deleted or blank records and records failing the tag's filter are skipped, and each key
		// is followed by the record number in keyLen bytes. IndexKeyWriter collects these rows and
		// the tag reloads from it. A short read ends the table at the previous record.
		checkOpen();
		releaseStorage();
		IndexManager indexInfo = null;
		try {
			indexInfo = new IndexManager(this, null, indexes, 1, getCount(), config);
			long lastRecNo = allocateId(true, config.lockTimeout);
			BytesValue record = createRecord();
			for (int i = 0; i < indexInfo.indexEntries.length; i++) {
				for (int j = 0; j < indexInfo.indexEntries[i].length; j++) {
					SegmentedIndex tag = indexInfo.indexEntries[i][j];
					dataFile.seek(tableDef2.dataStart);
					int[] records = Constants.INT_EMPTY;

					//write indexes
					short keyLen = tag.getShift();
					int recLen = tag.keyOffset + keyLen;
					byte[] recordBuffer = new byte[recLen];
					IndexKeyWriter indexItems = new IndexKeyWriter(ExpressionIndex.collectTypes((ExpressionIndex) tag), recLen, tag.keyOffset
						, null, null, null, keyLen, records, null, new CancelToken(""), config, config.tmpDir);
					for (long i2 = 1; i2 <= lastRecNo; i2++) {
						if ((dataFile.read(record.getBytes(), 0, getRecordSize())) < getRecordSize()) {
							setLastRecNo(i2 - 1);
							break;
						}
						//check record validity
						setCurrentKey(i2, record);
						// setCurrentKey has made this record current just before, so isNullKey and
						// the tag's filter and key expressions all see it.
						if (isNullKey(record)) {
							continue;
						}
						//execute condition
						if (tag.getExtraData() != null && !Operators.matches(tag.getExtraData(), config.context, config.tmpDir)) {
							continue;
						}
						//save index items
						byte[] key = tag.readBytes(Operators.evaluate(tag.getUserData(), config.context, config.tmpDir), config.context, config.tmpDir);
						System.arraycopy(key, 0, recordBuffer, 0, key.length);
						// The record number is written right after the key, filling the recLen
						// bytes of the index row.
						ByteUtil.writeLong(i2, recordBuffer, key.length, keyLen);
						indexItems.writeRow(recordBuffer, config.context);
					}
					indexItems.finishWrite(config.context);
					// Each tag is reloaded from the keys built, even when no key was built.
					tag.clearNodeCache();
					tag.load(indexItems);
					indexItems.close();
					indexItems = null;
				}
			}
		} catch (SQLException e) {
			throw ErrorFactory.wrap("Failed to reindex table " + getTableName() + ":" + e.getMessage(), e);
		} finally {
			if (indexInfo != null) {
				indexInfo.release();
			}
		}
	}

	/**
	 * Recounts the records and hands out the next number while holding the row 0 lock, which it
	 * frees in finally; getLockStart and getLockLength make that lock cover the range of every row
	 * from 1 to 1000000000.
	 */
	private synchronized long allocateRecNo(int timeout) throws SQLException {
		RangeLock startLen = lockRecord(null, 0, false, timeout);
		try {
			long currentRecordNumber = allocateId(true, timeout) + 1;
			setLastRecNo(currentRecordNumber);
			return currentRecordNumber;
		} finally {
			setRecordLock(0, startLen);
		}
	}

	/** inserts a new record */
	@Override
	protected long writeRows(BlockTableAccess cursor, long rowNo, Column[] columnsOfTable
		, Object[] columnValuesOfTable, ResultHolder updatedRows, StorageConfig config, String tmpDir) throws SQLException {
			checkOpen();
			int timeout = config.lockTimeout;
			Transaction con = cursor.getTransaction();

			boolean needLockRow;
			// needLockRow is false only for key codes 2, 4 and 8 in transaction state 0; every
			// other case falls through to true.
			switch (cursor.getKeyCode()) {
				case 2:
				case 4:
				case 8:
					if (con.state == 0) {
						needLockRow = false;
						break;
					}
				default:
					needLockRow = true;
					break;
			}

			//assign the static value
			BytesValue row = createRecordFromBytes(recordBytes);
			// setValues fills the given columns of a record made from the blank template, which
			// then passes through writeRecordValue.
			setValues(row, columnsOfTable, columnValuesOfTable, timeout, tmpDir);
			writeRecordValue(row, cursor.getKeyCode(), config);

			//get the record number
			long recordNumber;
			RangeLock lockStartLen = null;
			// A locking insert takes a real record number now and locks it; otherwise the number
			// comes from the transaction through allocateNewRowId, and nothing reaches the file or
			// the index unless that number is positive.
			if (needLockRow) {
				notifyCursors(cursor);
				recordNumber = allocateRecNo(timeout);
				//lock the record while writing
				lockStartLen = lockRecord(con, recordNumber, false, timeout);
			} else {
				recordNumber = ((TransactionTable) cursor).allocateNewRowId();
			}
			try {
				try {
					writeLobColumns(recordNumber, row, tmpDir);
					if (indexInfo != null) {
						indexInfo.insertRowAt(cursor, this, recordNumber, null, row, timeout, config.context, tmpDir);
					}
					//write data
					if (recordNumber > 0) {
						//save index items
						if (indexInfo != null) {
							try {
								indexInfo.insertRecord(this, recordNumber, row, timeout, config.context, tmpDir);
							} catch (SQLException e2) {
								// An index failure is reported as a duplicate key or a corrupted
								// index, with the cause chained.
								SQLException e = ErrorFactory.create("Failed to insert new record into table " + getTableName() +
									" because of duplicate key or corrupted index file:" + e2.getMessage(), 143360);
								e.setNextException(e2);
								throw e;
							}
						}
						//save record data
						dataFile.writeFully(toRecordOffset(recordNumber), row.getBytes());
						if (getHeader() != null) {
							getHeader().applyInsert(recordNumber, row, config.context, tmpDir);
						}
					}

					//insert change set
					if (con.state == 0) {
						// In transaction state 0, key codes 2, 4 and 8 record the change on the
						// cursor and fall through to queue an insert op, 64, as key code 1 does;
						// the queued op then owns the row lock. incrementOpenCount runs only when
						// the row was written now.
						switch (cursor.getKeyCode()) {
							case 2:
							case 4:
							case 8:
								((TransactionTable) cursor).recordRowChange(64
									, new ObjectHandle(recordNumber, rowBuffer, row));
							case 1:
								con.addOp(new ResultHandle(
									cursor, lockStartLen, 64
									, recordNumber, null, row, config.context, config.lockTimeout, tmpDir));
								// The row lock now belongs to the queued operation.
								lockStartLen = null;
								break;
							default:
								break;
						}
						if (needLockRow) {
							incrementOpenCount(cursor);
						}
					}

					//get the insert id
					if (ResultHolder.hasValue(updatedRows)) {
						// The new record number is returned in updatedRows as a one-column _rowid_
						// BIGINT result.
						if (updatedRows.rows == null) {
							updatedRows.column = new com.valsalia.sql.common.ColumnInfo(null, 0, "_rowid_",
								Types.BIGINT, 0, 11, 0, 0, null);
							updatedRows.rows = new ObjectArrayList(1);
						}
						updatedRows.rows.add(new Object[] {ObjectUtil.boxLong(recordNumber)});
					}
					return recordNumber;
				} catch (SQLException e) {
					throw ErrorFactory.wrap("Failed to insert a new record into  table " + getTableName() + ":" + e.getMessage(), e);
				}
			} finally {
				// The row lock is freed unless a queued operation took it.
				setRecordLock(recordNumber, lockStartLen);
			}
	}

	/**
	 * Example: dataStart 10, recordSize 41 and record 3 give 10 + 2 * 41 = 92.
	 */
	private long toRecordOffset(long offset) {
		return tableDef2.dataStart + (offset - 1) * tableDef2.recordSize;
	}

	/**
	 * reads records starting at rowNo into the row buffer
	 */
	@Override
	protected void readInto(AbstractTableAccess access, long rowNo, LongColumn rowHandle
		, int count, StorageConfig config) throws SQLException {
		checkOpen();

		Transaction con = (access == null) ? null : access.getTransaction();

		if (con != null) {
			switch (con.isolation) {
				case 2:
				case 4:
				case 8:
					// Under isolation 2, 4 or 8, reading any row that another holder has locked
					// fails with 721152, unless rowHandle.dirty is set.
					if (rowHandle.dirty) {
						break;
					}
					for (int i = 0; i < count; i++) {
						if (canLockRecord(con, rowNo + i, config.lockTimeout)) {
							throw ErrorFactory.create("Failed to read Record of "
								+ (rowNo + i) + " in " + getTableName() + " since it has been locked by another process", 721152);
						}
					}
					break;
				default:
					break;
			}
		}

		try {
			// Linked tables with skipDeleted read cell objects through readRows when called from a
			// transaction; other tables copy whole records, stopping at the first short read.
			if (con != null && isLinked() && tableDef2.options.skipDeleted) {
				((TextDataFile) dataFile).readRows(rowNo, count, rowHandle, tableDef2.columns, config.context, config.tmpDir);
			} else if (tableDef2.options == null) {
				// table that is not linked
				rowHandle.state = 0;
				for (; rowHandle.state < count; rowHandle.state++) {
					int read = dataFile.readAt(toRecordOffset(rowNo)
						, rowHandle.bytesAt(rowHandle.state), 0, tableDef2.recordSize);
					if (read < tableDef2.recordSize) {
						// A final record 2 bytes short still counts when dataStart is 0 and the
						// last column is the 2-byte _StuffedColumn, the same case allocateId
						// counts.
						if (read + 2 == tableDef2.recordSize
							&& tableDef2.dataStart == 0
						    && tableDef2.columns[tableDef2.columns.length - 1].getPrecision() == 2
						    && tableDef2.columns[tableDef2.columns.length - 1].getText().equals("_StuffedColumn")) {
						rowHandle.state++;
						}
						break;
					}
					rowHandle.keys[rowHandle.state] = rowNo;
					rowNo++;
				}
			} else {
				// linked table
				rowHandle.state = 0;
				while ( rowHandle.state < count && dataFile.readAt(toRecordOffset(rowNo)
						, rowHandle.bytesAt(rowHandle.state), 0, tableDef2.recordSize) >= tableDef2.recordSize) {
					rowHandle.keys[rowHandle.state] = rowNo;
					rowNo++;
					rowHandle.state++;
				}
			}
			// Reading no record marks the end of the table at rowNo - 1. Otherwise, for linked
			// tables, warnings from the text file move to rowHandle and are cleared there.
			if (rowHandle.state < 1) {
				setLastRecNo(rowNo - 1);
			} else if ( isLinked()) {
				SQLWarning warning = ((TextDataFile) dataFile).getWarnings();
				if (warning != null) {
					rowHandle.addWarning(warning);
					((TextDataFile) dataFile).clearWarnings();
				}
			}
		} catch (SQLException e) {
			throw ErrorFactory.wrap("Failed to go Record " + rowNo
				+ " of table " + getTableName() + ":" + e.getMessage(), e);
		}
	}

	/** commits a pending record change */
	@Override
	public void applyRowChange(ResultHandle rowHandle) throws SQLException {
		// Only key codes 2, 4 and 8 write at commit. position tells the change: 64 insert, 67
		// update, 68 delete and -68 recall, the codes writeRows, updateRows and lockRow queue.
		switch (rowHandle.connection.getKeyCode()) {
			case 2:
			case 4:
			case 8:
				break;
			default:
				return;
		}

		checkOpen();
		notifyCursors(rowHandle.connection);
		long oldRecNo = rowHandle.getLong();

		// A queued insert gets its real record number and lock only now; on failure the lock goes
		// to setLock and data gets the old value back.
		if (rowHandle.position == 64) {
			rowHandle.data = ObjectUtil.toLong(allocateRecNo(rowHandle.sequence));
			rowHandle.buffer = lockKey(rowHandle.connection.getTransaction(), rowHandle.data
				, false, rowHandle.sequence);
		}
		try {
			//save index items
			if (indexInfo != null) {
				try {
					// insertRowAt runs for every change except a delete; then the record's index
					// entries are inserted, updated or deleted to match.
					if (rowHandle.position != 68) {
						indexInfo.insertRowAt(rowHandle.connection, this,
							oldRecNo, rowHandle.getRecordA(), rowHandle.getRecordB(), rowHandle.sequence, rowHandle.count
							, rowHandle.tableName);
					}
					switch (rowHandle.position) {
						case -68:
						case 64:
							indexInfo.insertRecord(this, rowHandle.getLong(), rowHandle.getRecordB()
								, rowHandle.sequence, rowHandle.count
								, rowHandle.tableName);
							break;
						case 67:
							indexInfo.updateRecord(this, rowHandle.getLong(),
								rowHandle.getRecordA(), rowHandle.getRecordB(), rowHandle.sequence, rowHandle.count
								, rowHandle.tableName);
							break;
						case 68:
							indexInfo.deleteRecord(this, rowHandle.getLong(), rowHandle.getRecordB()
								, rowHandle.sequence, rowHandle.count
								, rowHandle.tableName);
							break;
						default:
							break;
					}
				} catch (SQLException e2) {
					SQLException e = ErrorFactory.create("Failed to commit Record "
						+ rowHandle.data + " of table " + getTableName()
						+ " because of index issues:" + e2.getMessage(), 262144);
					e.setNextException(e2);
					throw e;
				}
			}

			long subNoForLinkedTable = 0;
			switch (rowHandle.position) {
				case 67:
					// A linked update is written under the table lock so the pendingRowNo read
					// belongs to this write; a positive value means the row moved and the header
					// sees an update of the old slot plus an insert of the new. A non-linked
					// update falls through to the plain write.
					if (isLinked()) {
						synchronized (this) {
							dataFile.writeAt(toRecordOffset(rowHandle.getLong())
								, rowHandle.getBytesB(), 0, tableDef2.recordSize);
							if (((TextDataFile) dataFile).pendingRowNo > 0) {
								subNoForLinkedTable = ((TextDataFile) dataFile).pendingRowNo;
								((TextDataFile) dataFile).pendingRowNo = 0L;
							}
							break;
						}
					}
				// Inserts, deletes, recalls and non-linked updates write the new bytes at the
				// record's offset.
				case -68:
				case 64:
				case 68:
					dataFile.writeAt(toRecordOffset(rowHandle.getLong())
						, rowHandle.getBytesB(), 0, tableDef2.recordSize);
					break;
				default:
					break;
			}
			incrementOpenCount(rowHandle.connection);
			if (getHeader() != null) {
				switch (rowHandle.position) {
					case -68:
					case 64:
						getHeader().applyInsert(rowHandle.getLong(), rowHandle.getRecordB()
							, rowHandle.count, rowHandle.tableName);
						break;
					case 67:
						if (subNoForLinkedTable > 0) {
							getHeader().applyUpdate(rowHandle.getLong(), rowHandle.getRecordA()
								, rowHandle.count, rowHandle.tableName);
							getHeader().applyInsert(subNoForLinkedTable, rowHandle.getRecordB()
								, rowHandle.count, rowHandle.tableName);
							break;
						}
						getHeader().applyChange(rowHandle.getLong(), rowHandle.getRecordA()
							, rowHandle.getRecordB(), rowHandle.count, rowHandle.tableName);
						break;
					case 68:
						getHeader().applyUpdate(rowHandle.getLong(), rowHandle.getRecordA()
							, rowHandle.count, rowHandle.tableName);
						break;
					default:
						break;
				}
			}
		} catch (SQLException e) {
			if (rowHandle.position == 64) {
				setLock(rowHandle.data, rowHandle.buffer);
				rowHandle.buffer = null;
				rowHandle.data = ObjectUtil.toLong(oldRecNo);
			}
			SQLException ex = ErrorFactory.create("Failed to commit Record "
				+ rowHandle.data + " of table " + getTableName() + ":" + e.getMessage(), 262144);
			ex.setNextException(e);
			throw ex;
		}
	}

	/** rolls back a pending record change */
	@Override
	public void writeChange(ResultHandle rowHandle, boolean withoutLock) throws SQLException {
		// For key codes 2, 4 and 8 without withoutLock, only the cursor's pointer change is
		// recorded and the lock freed; nothing on file changes.
		switch (rowHandle.connection.getKeyCode()) {
			case 2:
			case 4:
			case 8:
				if (withoutLock) {
					break;
				}
				((TransactionTable) rowHandle.connection).recordPointerChange(rowHandle);
				setLock(rowHandle.data, rowHandle.buffer);
				rowHandle.buffer = null;
				return;
			default:
				break;
		}

		checkOpen();
		notifyCursors(rowHandle.connection);
		try {
			//save index items
			if (indexInfo != null) {
				try {
					// Index work mirrors applyRowChange with the old and new records swapped: an
					// undone insert or recall is deleted from the indexes, an update reverted and
					// a delete inserted again.
					if (rowHandle.position != 64 && rowHandle.position != -68) {
						indexInfo.insertRow(rowHandle.connection, this,
							rowHandle.data, rowHandle.getRecordB(), rowHandle.getRecordA(), rowHandle.sequence, rowHandle.count, rowHandle.tableName);
					}
					switch (rowHandle.position) {
						case -68:
						case 64:
							indexInfo.deleteRecord(this, rowHandle.getLong(), rowHandle.getRecordB()
								, rowHandle.sequence, rowHandle.count, rowHandle.tableName);
							break;
						case 67:
							indexInfo.updateRecord(this, rowHandle.getLong(),
								rowHandle.getRecordB(), rowHandle.getRecordA(), rowHandle.sequence, rowHandle.count, rowHandle.tableName);
							break;
						case 68:
							indexInfo.insertRecord(this, rowHandle.getLong(), rowHandle.getRecordA()
								, rowHandle.sequence, rowHandle.count, rowHandle.tableName);
							break;
						default:
							break;
					}
				} catch (SQLException e2) {
					SQLException e = ErrorFactory.create("Failed to rollback Record " + rowHandle.data
						+ " of table " + getTableName() + " because of index issues:" + e2.getMessage(), 262144);
					e.setNextException(e2);
					throw e;
				}
			}

			// An insert or recall is undone by writing the blank record, marked deleted, over its
			// slot. An update or delete gets the old bytes back.
			switch (rowHandle.position) {
				case -68:
				case 64:
					dataFile.writeAt(toRecordOffset(rowHandle.getLong()), rowBuffer.getBytes(), 0
						, tableDef2.recordSize);
					break;
				case 67:
				case 68:
					dataFile.writeAt(toRecordOffset(rowHandle.getLong()), rowHandle.getBytesA(), 0
						, tableDef2.recordSize);
					break;
				default:
					break;
			}
			incrementOpenCount(rowHandle.connection);
			// Header events are the reverse of the commit ones, and the row lock is freed in every
			// case.
			if (getHeader() != null) {
				switch (rowHandle.position) {
					case -68:
					case 64:
						getHeader().applyUpdate(rowHandle.getLong(), rowHandle.getRecordB()
							, rowHandle.count, rowHandle.tableName);
						break;
					case 67:
						getHeader().applyChange(rowHandle.getLong(), rowHandle.getRecordB()
							, rowHandle.getRecordA(), rowHandle.count, rowHandle.tableName);
						break;
					case 68:
						getHeader().applyInsert(rowHandle.getLong(), rowHandle.getRecordA(), rowHandle.count, rowHandle.tableName);
						break;
					default:
						break;
				}
			}
		} catch (SQLException e) {
			SQLException ex = ErrorFactory.create("Failed to rollback Record "
				+ rowHandle.data + " of table " + getTableName() + ":" + e.getMessage(), 
				262144);
			ex.setNextException(e);
			throw ex;
		} finally {
			setLock(rowHandle.data, rowHandle.buffer);
			rowHandle.buffer = null;
		}
	}

	/** updates the given columns of a record */
	@Override
	protected long updateRows(BlockTableAccess cursor, long rowNo, Object relatedColumns
		, Object[] columnValuesOfTable, Object[] evaluatedValues
		, int[] columnsToUpdate, boolean lockRow, StorageConfig config, String tmpDir) throws SQLException {

		// With lockRow, the record is first deleted through lockRow. An empty value list then
		// ends the update with the record only deleted.
		if (lockRow) {
			lockRow(cursor, rowNo, false, config, tmpDir);
			if (columnValuesOfTable.length == 0) {
				return rowNo;
			}
		}
		checkOpen();
		Transaction con = cursor.getTransaction();
		boolean needLockRes;
		// needLockRes follows the rule of writeRows: false only for key codes 2, 4 and 8 in
		// transaction state 0.
		switch (cursor.getKeyCode()) {
			case 2:
			case 4:
			case 8:
				if (con.state == 0) {
					needLockRes = false;
					break;
				}
			default:
				needLockRes = true;
				break;
		}
		//prepare records
		BytesValue oldRow = createRecord();
		BytesValue newRow = createRecord();
		if (needLockRes) {
			notifyCursors(cursor);
		}
		//lock record
		RangeLock lockStartLen = null;
		// The record number is checked against the row count (seekRow) before a lock is taken. A record number below 1 is rejected only
		// when this call must lock the row itself.
		if (rowNo >= 1 && seekRow(rowNo, config)) {
			lockStartLen = lockRecord(con, rowNo, false, config.lockTimeout);
		} else if (needLockRes) {
			throw ErrorFactory.create("Failed to update data because of an invalid record number: " + rowNo + "!",
				393216);
		}
		try {
			//get original record
			loadRecord(cursor, rowNo, oldRow, needLockRes);
			newRow.assign(oldRow);
			//prepare column defs and new values
			Column[] columnDef;
			Object[] columnValues = columnValuesOfTable;
			// relatedColumns is either a flat Column[] or one Column[] per target; a target naming
			// several columns takes an Object[] of as many values, from a subquery row or an
			// expression, and the lists are flattened into matching column and value arrays.
			// Example: a target of columns a and b with values {1, 2} becomes columns a, b and
			// values 1, 2.
			if (relatedColumns instanceof Column[]) {
				columnDef = (Column[]) relatedColumns;
				//call table function
				if (columnsToUpdate != null) {
					for (int i = 0; i < columnsToUpdate.length; i++) {
						columnValues[columnsToUpdate[i]] = Operators.evaluate(evaluatedValues[columnsToUpdate[i]], config.context, tmpDir);
					}
				} 
			} else {
				Column[][] columnDefs = (Column[][]) relatedColumns;

				//call table function
				if (columnsToUpdate != null) {
					for (int i = 0; i < columnsToUpdate.length; i++) {
						if (evaluatedValues[columnsToUpdate[i]] instanceof SubqueryResult) {
							SubqueryResult subrs = (SubqueryResult) evaluatedValues[columnsToUpdate[i]];
							columnValues[columnsToUpdate[i]] = subrs.getRowValues(columnDefs[columnsToUpdate[i]].length, config.context, tmpDir);
						} else {
							columnValues[columnsToUpdate[i]] = Operators.evaluate(evaluatedValues[columnsToUpdate[i]], config.context, tmpDir);
						}
					}
				}

				//flatten column lists
				ObjectArrayList colset = new ObjectArrayList(columnDefs.length * columnDefs[0].length);
				ObjectArrayList valset = new ObjectArrayList(columnDefs.length * columnDefs[0].length);
				for (int i = 0; i < columnDefs.length; i++) {
					if (columnDefs[i].length == 1) {
						colset.add(columnDefs[i][0]);
						valset.add(columnValues[i]);
					} else {
						if (!(columnValues[i] instanceof Object[])) {
							throw ErrorFactory.create("Update batch column list need "
								+ columnDefs[i].length + " values", 139299);
						}
						Object[] subcv = (Object[]) columnValues[i];
						if (subcv.length != columnDefs[i].length) {
							throw ErrorFactory.create("The value count of update batch column list should be "
								+ columnDefs[i].length + ", not " + subcv.length, 139299);
						}
						for (int j = 0; j < columnDefs[i].length; j++) {
							colset.add(columnDefs[i][j]);
							valset.add(subcv[j]);
						}
					}
				}
				columnDef = new Column[colset.getSize()];
				colset.copyInto(columnDef);
				columnValues = valset.toArray();
			}
			//skip unchanged values
			for (int i = 0; i < columnDef.length; i++) {
				// Columns whose new value equals the stored one are dropped. Example: setting a =
				// 1 and b = 2 where a is already 1 leaves only b; dropping all of them ends the
				// update without a write.
				if (ObjectUtil.equalsValue(readColumn(oldRow, columnDef[i], config.context, tmpDir), columnValues[i], false)) {
					columnDef = (Column[]) ArrayUtil.removeAt(columnDef, i);
					columnValues = ArrayUtil.removeAt(columnValues, i);
					i--;
				}
			}
			if (columnDef.length == 0) {
				return rowNo;
			}
			//assign the new values
			setValues(newRow, columnDef, columnValues, config.lockTimeout, tmpDir);
			writeRecordValue(newRow, cursor.getKeyCode(), config);
			//compare record before and after
			if (oldRow.equals(newRow)) {
				// A record unchanged byte for byte after writeRecordValue is not written.
				return rowNo;
			}
			if (indexInfo != null) {
				indexInfo.insertRowAt(cursor, this, rowNo, oldRow, newRow, config.lockTimeout, config.context, tmpDir);
			}
			//write data
			long subNoForLinkedTable = 0;
			// Indexes and data are written now only when this call locks the row; otherwise the
			// change is only queued below.
			if (needLockRes) {
				//save index items
				if (indexInfo != null) {
					indexInfo.updateIndexes(this, indexInfo.findAffected(this, columnDef, true), rowNo, oldRow, newRow
						, config.lockTimeout, config.context, tmpDir);
				}
				// A linked table may move a grown row to the end: pendingRowNo then holds its new
				// number, and the header sees an update of the old slot plus an insert of the new
				// one.
				if (isLinked()) {
					//a linked table may move the updated record
					synchronized (this) {
						dataFile.writeFully(toRecordOffset(rowNo), newRow.getBytes());
						if (((TextDataFile) dataFile).pendingRowNo > 0) {
							subNoForLinkedTable = ((TextDataFile) dataFile).pendingRowNo;
							((TextDataFile) dataFile).pendingRowNo = 0L;
						}
					}
				} else {
					dataFile.writeFully(toRecordOffset(rowNo), newRow.getBytes());
				}
				if (getHeader() != null) {
					if (subNoForLinkedTable > 0) {
						getHeader().applyUpdate(rowNo, oldRow, config.context, tmpDir);
						getHeader().applyInsert(subNoForLinkedTable, newRow, config.context, tmpDir);
					} else {
						getHeader().applyChangeAll(getHeader().findAffected(this, columnDef, false),
							rowNo, oldRow, newRow, config.context, tmpDir);
					}
				}
			}

			//insert change set
			if (con.state == 0) {
				// Key code 1 only queues; 2, 4 and 8 also record on the cursor; other codes queue
				// nothing. A moved row is queued as a delete of the old slot, carrying a clone of
				// the deleted blank record, and an insert at the new number with a fresh lock;
				// otherwise one update op takes the row lock.
				addChange: {
					switch (cursor.getKeyCode()) {
						case 1:
							break;
						case 2:
						case 4:
						case 8:
							if (subNoForLinkedTable > 0) {
								((TransactionTable) cursor).recordRowChange(68, new ObjectHandle(rowNo, oldRow, rowBuffer));
								((TransactionTable) cursor).recordRowChange(64, new ObjectHandle(subNoForLinkedTable, rowBuffer, newRow));
								break;
							}
							((TransactionTable) cursor).recordRowChange(67, new ObjectHandle(rowNo, oldRow, newRow));
							break;
						default:
							break addChange;
					}
					if (subNoForLinkedTable > 0) {
						con.addOp(new ResultHandle(
							cursor, lockStartLen, 68, rowNo, oldRow, (BytesValue) rowBuffer.clone(), config.context, config.lockTimeout, tmpDir));
						con.addOp(new ResultHandle(
							cursor, lockRecord(con, subNoForLinkedTable, false, config.lockTimeout), 64, subNoForLinkedTable, null, newRow, config.context, config.lockTimeout, tmpDir));
					} else {
						con.addOp(new ResultHandle(
							cursor, lockStartLen, 67, rowNo, oldRow, newRow, config.context, config.lockTimeout, tmpDir));
					}
					lockStartLen = null;
				}
				if (needLockRes) {
					incrementOpenCount(cursor);
				}
			}
			return rowNo;
		} finally {
			setRecordLock(rowNo, lockStartLen);
		}
	}

	/** marks a record deleted: sets the trailing marker, or blanks the record */
	@Override
	protected boolean lockRow(BlockTableAccess cursor, long rowNo, boolean isDelOrRec
		, StorageConfig config, String tmpDir) throws SQLException {
		checkOpen();
		Transaction con = cursor.getTransaction();
		BytesValue oldRow = createRecord();
		boolean needLockRes;
		// Same locking rule as writeRows; cursors are notified only when this call locks the row.
		switch (cursor.getKeyCode()) {
			case 2:
			case 4:
			case 8:
				if (con.state == 0) {
					needLockRes = false;
					break;
				}
			default:
				needLockRes = true;
				notifyCursors(cursor);
				break;
		}

		//lock record
		RangeLock lockStartLen = null;
		if (rowNo >= 1 && seekRow(rowNo, config)) {
			lockStartLen = lockRecord(con, rowNo, false, config.lockTimeout);
		} else if (needLockRes) {
			throw ErrorFactory.create("Failed to " + (isDelOrRec ? "delete" : "recall")
				 + " because of an invalid record number: " + rowNo + "!", 393216);
		}
		try {
			try {
				loadRecord(cursor, rowNo, oldRow, needLockRes);
				// A recall of a record that is not deleted returns false here without writing
				// anything. A delete of a record that is already deleted or blank returns true
				// without writing.
				if (isDelOrRec == isEmptyRecord(oldRow.getBytes(), 0)) {
					return isDelOrRec;
				}
				BytesValue newRow = createRecord();
				newRow.assign(oldRow);
				// With a marker only the marker changes, 42 for delete and 32 for recall, after
				// tables needing large values have taken the template bytes; without a marker the
				// whole record becomes the blank template.
				if (tableDef2.hasMarker) {
					if (tableDef2.needsLob) {
						newRow.setBytes(recordBytes);
					}
					newRow.getBytes()[getRecordSize() - 1] = isDelOrRec ? (byte) 42 : (byte) 32;
				} else {
					newRow.setBytes(recordBytes);
				}
				// Index and file are changed now only when this call locks the row; otherwise the
				// change is only queued.
				if (needLockRes) {
					//save index items
					if (indexInfo != null) {
						try {
							indexInfo.deleteRecord(this, rowNo, oldRow, config.lockTimeout, config.context, tmpDir);
						} catch (SQLException e2) {
							SQLException e = ErrorFactory.create("Failed to " + (isDelOrRec ? "delete" : "recall") + " Record "
								+ rowNo + " of table " + getTableName() + " because of index issues:" + e2.getMessage(), 143360);
							e.setNextException(e2);
							throw e;
						}
					}
					//change mark
					dataFile.writeFully(toRecordOffset(rowNo), newRow.getBytes());
					//fire rowchange event
					if (getHeader() != null) {
						getHeader().applyUpdate(rowNo, oldRow, config.context, tmpDir);
					}
				}
				//insert change set
				if (con.state == 0) {
					// Key codes 2, 4 and 8 record the change on the cursor and fall through to
					// queue it as 68 for delete or -68 for recall, as key code 1 does; the queued
					// op takes the lock.
					switch (cursor.getKeyCode()) {
						case 2:
						case 4:
						case 8:
							((TransactionTable) cursor).recordRowChange(
								isDelOrRec ? 68 : -68, 
								new ObjectHandle(rowNo, oldRow, newRow));
						case 1:
							con.addOp(new ResultHandle(
								cursor, lockStartLen, isDelOrRec ? 68 : -68, 
								rowNo, oldRow, newRow, config.context, config.lockTimeout, tmpDir));
							lockStartLen = null;
							break;
						default:
							break;
					}
					if (needLockRes) {
						incrementOpenCount(cursor);
					}
				}
				return true;
			} catch (SQLException e) {
				throw ErrorFactory.wrap("Failed to " + (isDelOrRec ? "delete" : "recall") + " Record "
					+ rowNo + " of table " + getTableName() + ":" + e.getMessage(), e);
			}
		} finally {
			setRecordLock(rowNo, lockStartLen);
		}
	}

	/** write pointer and a one byte flag to record buffer, smaller LOB stay in record buffer */
	private static void writeLobValue(byte[] recordBuffer, int recordBufferBase, ByteFactory lobStore
		, PaddedColumn colDef, byte[] value, int timeout) throws SQLException {
		int colOffset = recordBufferBase + colDef.precision2;
		// null stores 0 then 0 and an empty value 0 then a space, which readColumnBytes reads back
		// as null and empty. Example: a 25-byte value goes to the LOB store and leaves header 20
		// with the 4-byte block offset.
		if (value == null || value.length == 0) {
			recordBuffer[colOffset] = 0;
			recordBuffer[colOffset + 1] = value == null ? (byte) 0 : (byte) ' ';
		} else if (value.length < 20) {
			//small value stored in the record
			recordBuffer[colOffset] = (byte) value.length;
			System.arraycopy(value, 0, recordBuffer, colOffset + 1, value.length);
		} else {
			//large object written to the lob file
			int lobBlockOffset = lobStore.writeBlock(colDef.getSqlType(), value, 0, value.length, false, timeout);
			recordBuffer[colOffset] = 20;
			System.arraycopy(ByteUtil.toBytes(lobBlockOffset), 0, recordBuffer, colOffset + 1, 4);
		}
	}

	/** writes a large object value to the record buffer */
	@Override
	protected void setNumericValue(BytesValue rowValue, Column column, Object cellValue, int timeout, String tmpDir) throws SQLException {
		// Converts the cell with toColumnBytes and stores it with the header-byte scheme of
		// writeLobValue.
		writeLobValue(rowValue.getBytes(), 0, lobStore, (PaddedColumn) column
			, toColumnBytes(cellValue,  (PaddedColumn) column, tmpDir), timeout);
	}

	/** writes a fixed-width value to the record buffer */
	@Override
	protected void setOtherValue(BytesValue rowValue, Column column, Object cellValue, String tmpDir) throws SQLException {
		// Fixed-width values are written into the column's slot at precision2.
		PaddedColumn.copyObjectBytes(rowValue.getBytes()
			, ((PaddedColumn) column).precision2, column.getPrecision(),  (PaddedColumn) column, cellValue, tmpDir);
	}

	/**
	 * A null value is accepted only for the LOB-like types and comes back null; byte arrays pass
	 * unchanged; other values are converted by column type, and a type without a conversion here
	 * is an error.
	 */
	private static final byte[] toColumnBytes(Object value, PaddedColumn colDef, String tmpDir) throws SQLException {
		byte[] rawValue = null;
		if (value == null) {
			switch ( colDef.getSqlType()) {
				case Types.LONGVARBINARY:
				case Types.LONGVARCHAR:
				case 1132:
				case 1133:
				case Types.JAVA_OBJECT:
				case Types.ARRAY:
				case Types.BLOB:
				case Types.CLOB:
				case Types.SQLXML:
					break;
				default:
					throw ErrorFactory.create("column " + colDef.getText() + " can't accept "
						+ value + " as value because it has an unkown type '" + colDef.getSqlType() + "'.",
						139264);
			}
		} else if (value instanceof byte[]) {
			rawValue = (byte[]) value;
		} else {
			switch ( colDef.getSqlType()) {
				case Types.LONGVARBINARY:
				case Types.LONGVARCHAR:
				case Types.BLOB:
				case Types.CLOB:
					try {
						rawValue = ObjectUtil.toBytes(value, tmpDir);
					} catch (SQLException e) {
						throw ErrorFactory.create("column " + colDef.getText() + " can't accept "
							+ value.getClass().getName() + ": " + value + " as value.",
							139264);
					}
					break;
				// Type codes 1132 and 1133 are normalised through the JSON parser and stored as
				// text. readColumn parses them back the same way.
				case 1132:
				case 1133:
					if (!(value instanceof JsonValue)) {
						value = JsonParser.parse(ObjectUtil.toStringValue(value, tmpDir), false, false);
					}
					rawValue = ObjectUtil.toBytes(value.toString(), tmpDir);
					break;
				case Types.JAVA_OBJECT:
					// Serializable objects are serialized; others fall back to toBytes, and a null
					// result either way is an error.
					if (value instanceof Serializable) {
						rawValue = ObjectUtil.serialize((Serializable) value, 1024);
					} else {
						try {
							rawValue = ObjectUtil.toBytes(value, tmpDir);
						} catch (SQLException e) {
						}
					}
					if (rawValue == null) {
						throw ErrorFactory.create("column "
							+ colDef.getText() + " can't accept " + value.getClass().getName() + ": " + value + " as value.",
							139264);
					}
					break;
				case Types.ARRAY:
					// Arrays are normalised through Operators.toArray and stored as their text
					// form.
					rawValue = ObjectUtil.toBytes(ObjectUtil.toStringValue(Operators.toArray(colDef.getTypeArgs(), value, false, tmpDir), tmpDir), tmpDir);
					break;
				case Types.SQLXML: {
					Object xmlValue;
					// An XmlWritable writes itself as text; a failure there is rethrown as
					// java.lang.Error with the same message.
					if (value instanceof XmlWritable) {
						TextBuffer s = new TextBuffer();
						try {
							((XmlWritable) value).writeXml(null, s, tmpDir);
							xmlValue = s;
						} catch (SQLException e) {
							throw new Error(e.getMessage());
						}
					} else {
						xmlValue = ObjectUtil.toStringValue(value, tmpDir);
						try {
							// XML is parsed strictly first, then leniently. readColumn uses
							// the same order.
							xmlValue = XmlReader.parseString((String) xmlValue);
						} catch (SQLException e) {
							xmlValue = XmlReader.parseContent((String) xmlValue);
						}
					}
					rawValue = ObjectUtil.toBytes(xmlValue.toString(), tmpDir);
					break;
				}
				default:
					throw ErrorFactory.create("column " + colDef.getText() + " can't accept "
						+ value + " as value because it has an unkown type '" + colDef.getSqlType() + "'.",
						139264);
			}
		}
		return rawValue;
	}

	/**
	 * loads the index list and returns it
	 */
	@Override
	protected IndexManager findIndexInfo(int mode, StorageConfig config) throws SQLException {
		// Loads the indexes when needed and returns the current manager, which stays null when no
		// index applies.
		ensureIndexes(true, mode, config);
		return indexInfo;
	}

	/**
	 * Creates the handler set and result cache on first use; when the set is empty, registers
	 * RECNO() as -2 and _rowid_ as -1 and opens the index files. isLoaded false does nothing.
	 */
	protected void ensureIndexes(boolean isLoaded, int mode, StorageConfig config) throws SQLException {
		if (!isLoaded) {
			return;
		}
		if (getTrailer() == null) {
			setTrailer(new IndexHandlers());
			resultCache = new CacheManager(config.cacheSize);
		}
		if (isLoaded && getTrailer().size() == 0) {
			checkOpen();
			synchronized (getTrailer()) {
				getTrailer().clear();
				getTrailer().put("RECNO()", -2);
				getTrailer().put("_rowid_", -1);
				// Index files are used only for cached, non-linked tables that are not backed by
				// RemoteEntry. buildIndexes applies the same test.
				if (getVfsEntry().isCached() && !isLinked() && !(getVfsEntry() instanceof RemoteEntry)) {
					indexInfo = buildIndexes(this, getTrailer(), mode, getCount(), config);
				}
			}
		}
	}

	@Override
	protected void doCreateIndex(int mode
		, String dbcColumn, VfsEntry indexTable, PositionedStorage indexCache
		, boolean uselist, ColumnInfo[] cols, int recLock, StorageConfig config) throws SQLException {
		//write the index data
		DbfTable.writeTable(false, indexCache, uselist, cols, config, config.tmpDir);
		//register the index file in the table's index list
		ObjectArrayList toSave = new ObjectArrayList(10);
		toSave.add(indexTable);
		FileSetResource.writeEntries(toSave, getVfsEntry().withExtension("tns"), 
			getCount(), null);
	}

	private final static IndexManager buildIndexes(TextTable table, IndexHandlers names, int mode, int recLock, StorageConfig config) throws SQLException {
		// Index files come from applyTnsFiles for the table's file; with none found there is no
		// manager.
		ObjectArrayList tmp = new ObjectArrayList();
		if (!table.isLinked() && !(table.getVfsEntry() instanceof RemoteEntry)) {
			TableViewLoader.applyTnsFiles(tmp, table.getVfsEntry(), recLock, config, false);
		}
		if (tmp.getSize() == 0) {
			return null;
		}
		VfsEntry[] indexes = new VfsEntry[tmp.getSize()];
		tmp.copyInto(indexes);
		return new IndexManager(table, names, indexes, mode
			, recLock, config);
	}

	protected ObjectArrayList getIndexValues(int recno, boolean deleted) throws SQLException {
		// With no indexes an empty list is returned.
		return indexInfo == null ? new ObjectArrayList(0) : indexInfo.getIndexInfo(recno, deleted);
	}

	/** returns the last record number, recounting it from the file size when asked */
	@Override
	public long allocateId(boolean update, int recLock) throws SQLException {
		// With update, records are recounted from the data file size as (size - dataStart) /
		// recordSize. For a linked table that size comes from TextDataFile.getSize, which parses
		// the whole file. A plain table with dataStart 0 and a 2-byte _StuffedColumn last also
		// counts a final record 2 bytes short: size 90 with recordSize 46 gives 1, and since 92 is
		// a multiple of 46 the count becomes 2. Negative counts become 0.
		if (update) {
			int recordNumber = (int) ((dataFile.getSize() - tableDef2.dataStart) / tableDef2.recordSize);
			if (tableDef2.options == null) {
				if (tableDef2.dataStart == 0
					&& tableDef2.columns[tableDef2.columns.length - 1].getPrecision() == 2
				    && tableDef2.columns[tableDef2.columns.length - 1].getText().equals("_StuffedColumn"))
					if (dataFile.getSize() % tableDef2.recordSize != 0 && (dataFile.getSize() + 2) % tableDef2.recordSize == 0) {
						recordNumber++;
					}
			}
			if (recordNumber < 0) {
				recordNumber = 0;
			}
			setLastRecNo(recordNumber);
		}
		return lastRecNo;
	}

	/** return true if the record number exists */
	protected boolean isValidRecNo(int recno, RowState deleted, StorageConfig config) throws SQLException {
		// A text file answers by parsing ahead to the row; other files compare with lastRecNo
		// without recounting.
		if (dataFile instanceof TextDataFile) {
			return ( (TextDataFile) dataFile).ensureRow(recno, deleted);
		} else {
			return recno <= allocateId(false, config.lockTimeout);
		}
	}

	/*
	 * return true if the current row is deleted or blank
	 */
	@Override
	protected final boolean isNullRow(ResultTable rowHandle) throws SQLException {
		// With a marker, 42 means deleted. Without one the row is blank only when every column is
		// blank in the record bytes and has no non-null cell value set; plain tables skip
		// _StuffedColumn.
		byte[] recBuf = rowHandle.bytesAt(rowHandle.currentRow);
		int recOffset = 0;

		if (tableDef2.hasMarker) {
			return (recBuf[recOffset + tableDef2.recordSize - 1] == 42);
		} else if (isLinked()) {
			for (int i = 0; i < tableDef2.columns.length; i++) {
				PaddedColumn col = tableDef2.columns[i];
				if ((!rowHandle.cellDirty[rowHandle.currentRow][i] || rowHandle.cellValues[rowHandle.currentRow][i] == null)
					 && PaddedColumn.isBlankValue(recBuf, recOffset + col.precision2, col.getPrecision(), col)) {
					continue;
				}
				return false;
			}
			return true;
		} else {
			for (int i = 0; i < tableDef2.columns.length; i++) {
				PaddedColumn col = tableDef2.columns[i];
				if ("_StuffedColumn".equalsIgnoreCase(col.getText())) {
					continue;
				}

				if (!rowHandle.cellDirty[rowHandle.currentRow][i] 
					|| rowHandle.cellValues[rowHandle.currentRow][i] == null) {
					if ( PaddedColumn.isBlankValue(recBuf, recOffset + col.precision2, col.getPrecision(), col)) {
						continue;
					}
				}
				return false;
			}
			return true;
		}
	}

	/**
	 * return true if the value row is marked deleted
	 */
	@Override
	protected boolean isNullKey(Object valueSupplier) throws SQLException {
		// Records that are blank or marked deleted also count as null keys.
		return super.isNullKey(valueSupplier) || 
			isEmptyRecord(((BytesValue) valueSupplier).getBytes(), 0);
	}

	/**
	 * return true if the record is deleted or blank
	 */
	protected boolean isEmptyRecord(byte[] recbuf, int recOffset) throws SQLException {
		if (recbuf == null) {
			return true;
		}
		// A null buffer counts as empty. The rules match isNullRow, but only the stored bytes
		// are read.
		if (tableDef2.hasMarker) {
			return (recbuf[recOffset + tableDef2.recordSize - 1] == 42);
		} else if (isLinked()) {
			for (int i = 0; i < tableDef2.columns.length; i++) {
				PaddedColumn col = tableDef2.columns[i];
				if (PaddedColumn.isBlankValue(recbuf, recOffset + col.precision2, col.getPrecision(), col)) {
					continue;
				}
				return false;
			}
			return true;
		} else {
			for (int i = 0; i < tableDef2.columns.length; i++) {
				PaddedColumn col = tableDef2.columns[i];
				if ("_StuffedColumn".equalsIgnoreCase(col.getText())) {
					continue;
				}
				if (PaddedColumn.isBlankValue(recbuf, recOffset + col.precision2, col.getPrecision(), col)) {
					continue;
				}
				return false;
			}
			return true;
		}
	}

	@Override
	public int getColumnCount(AbstractTableAccess access) {
		return tableDef2.rowCount;
	}

	@Override
	protected Column lookupColumn(AbstractTableAccess access, ColumnRef rowIdColumn) throws SQLException {
		// A single-part name with a leading or trailing space is retried trimmed when the exact
		// lookup fails, so " id " can find id.
		Column columnObj = super.lookupColumn(access, rowIdColumn);
		if (columnObj == null && rowIdColumn.length() == 1 && rowIdColumn.name().length() > 0
			&& (rowIdColumn.name().charAt(0) == ' ' || rowIdColumn.name().charAt(rowIdColumn.name().length() - 1) == ' ')) {
			columnObj = super.lookupColumn(access, new ColumnRef(rowIdColumn.name().trim()));
		}
		return columnObj;
	}

	@Override
	protected ColumnValue createColumnValue(ValueFetcher connection, StatementInfo index
		, int mode, Column defaultColumn, String tmpDir) throws SQLException {
		checkOpen();

		// The charset is the text file's, taken from its byte-order mark, when it has one;
		// otherwise the tmpDir argument is passed on as the charset name.
		String charsetName = tmpDir;
		if (dataFile instanceof TextDataFile && ((TextDataFile) dataFile).charsetName != null) {
			charsetName = ((TextDataFile) dataFile).charsetName;
		}
		CachedTextRecord cursor = new CachedTextRecord(
			dataFile instanceof TextDataFile ? (TextDataFile) dataFile : null
			,  connection
			, index
			, mode
			, defaultColumn
			, charsetName);
		cursor.setNullability(1);
		return cursor;
	}

	@Override
	protected RangeLock fetchBlockAt(Object owner, long rowNo, boolean shared, int timeout) throws SQLException {
		return openStorage().lockRegion(owner, getLockStart(rowNo), getLockLength(rowNo), shared, timeout);
	}

	private long getLockStart(long rowNo) throws SQLException {
		// Only lock counts 4096 and 8192 are known. Row n locks the single byte at 1000000000 + n;
		// row 0 locks 1000000000 bytes from 1000000001, the range of every row from 1 to
		// 1000000000, and is the lock allocateRecNo takes.
		switch (getCount()) {
			case 4096:
			case 8192:
				return rowNo == 0 ? 1000000001L : 1000000000L + rowNo;
			default:
				throw ErrorFactory.create("An unknown lock type:" + getCount(), 
					393216);
		}
	}

	private long getLockLength(long rowNo) throws SQLException {
		switch (getCount()) {
			case 4096:
			case 8192:
				return rowNo == 0 ? 1000000000L : 1L;
			default:
				throw ErrorFactory.create("An unknown lock type:" + getCount(),
					393216);
		}
	}

	@Override
	protected PositionedStorage openStorage() throws SQLException {
		// Any access after closing fails here rather than on a null file.
		if (isClosed() || dataFile == null) {
			throw ErrorFactory.create("Failed to access table " + getTableName() + " for it has been closed.", 393216);
		}
		return dataFile;
	}

	@Override
	protected boolean hasLockFor(Object valueSupplier) throws SQLException {
		// A lock held through the parent counts first; otherwise the row's byte range in the data
		// file is tested.
		checkOpen();
		if (super.hasLockFor(valueSupplier)) {
			return true;
		}
		long rowNo = ValueUtil.toLongValue(valueSupplier);
		return dataFile.isRegionLocked(getLockStart(rowNo), getLockLength(rowNo), true);
	}

	@Override
	protected int executeCommand(int mode, String name, Object[] store) throws SQLException {
		// Resolves a name against the handler set: no set gives 0; -2 or -1 gives 2; any other
		// negative result calls invokeFunction when store is given; a found entry gives a
		// DbfTable's type or a KeyedItem's size.
		checkOpen();
		if (getTrailer() == null) {
			return 0;
		}
		int columnIndex = getTrailer().indexOf(name);
		if (columnIndex < 0) {
			if (columnIndex == -2 || columnIndex == -1) {
				return 2;
			} else {
				if (store != null) {
					return invokeFunction(mode, name, store, 0);
				} else {
					return 0;
				}
			}
		} else {
			Object col = getTrailer().get(columnIndex);
			//column
			if (col instanceof DbfTable) {
				return ( (DbfTable) col).getType();
			}
			//index
			return ( (KeyedItem) col).getSize();
		}
	}

	private void loadRecord(BlockTableAccess cursor, long rowNo, BytesValue recordBuffer, boolean lockCurrentRecord) throws SQLException {
		// With lockCurrentRecord the record is read and made current only when it was read whole.
		// Otherwise file bytes are read for a positive rowNo, and fetchRow is called for every
		// rowNo, including 0 or below.
		int recSize = getRecordSize();
		if (lockCurrentRecord) {
			if (dataFile.readAt(toRecordOffset(rowNo), recordBuffer.getBytes(), 0, recSize) == recSize) {
				setCurrentKey(rowNo, recordBuffer);
			}
		} else {
			if (rowNo > 0) {
				dataFile.readAt(toRecordOffset(rowNo), recordBuffer.getBytes(), 0, recSize);
			}
			((TransactionTable) cursor).fetchRow(rowNo, recordBuffer);
		}
	}

	/**drop index for inner table and index file*/
	protected static final int dropIndex(VfsEntry file, CursorOptions cursorOptions, TextDatabase env, boolean noErrorOnFileNotExists
		, String indexName, ObjectArrayList indexFiles, int mode, StorageConfig config, String tmpDir)  throws SQLException {
		TextTable table = null;
		int recLock = 1;
		try {
			Object obj = openTable(mode, file, cursorOptions, env, recLock, config);
			if (obj instanceof TextTable) {
				table = (TextTable) obj;
			} else {
				return 0;
			}
			table.initialize(recLock, config);
			table.releaseStorage();

			ObjectArrayList allIndexes = new ObjectArrayList(5);

			// get indexes
			if (cursorOptions == null && !(table.getVfsEntry() instanceof RemoteEntry)) {
				// Only tables without cursor options, not on a RemoteEntry, have index files to
				// drop. A name without a dot fourth from the end gets .tnx: "idx" becomes
				// "idx.tnx" while "idx.tnx" stays. With no name and no list every file from the
				// .tns list is dropped; with a list its first entry names the file.
				String filename = indexName;
				if (filename == null) {
					if (indexFiles == null) {
						TableViewLoader.applyTnsFiles(allIndexes, file, mode, config, true);
					} else {
						filename = (String) indexFiles.getElement(0) + "." + "tnx";
					}
				} else if (filename.length() < 5 
					|| filename.charAt(filename.length() - 4) != '.') {
					filename += "." + "tnx";
				}
				if (filename != null) {
					VfsEntry tnFile = file.resolveSibling(filename);
					if (tnFile.isPlain()) {
						// A file is dropped whole only when no list is given, or when no name is
						// given and the list has one entry; removing one name from a multi-name
						// file is refused.
						if (indexFiles == null || (indexName == null && indexFiles.getSize() == 1)) {
							allIndexes.add(tnFile);
							FileSetResource.removeEntry(file.withExtension("tns"), 
								tnFile, mode, config.tmpDir);
						} else {
							throw ErrorFactory.create("Now Text can't remove one index name from an index file", 393216);
						}
					} else {
						if (noErrorOnFileNotExists) {
							return 0;
						} else {
							throw ErrorFactory.create("Failed to drop index from " + tnFile + " because it doesn't exist.",
								393216);
						}
					}
				}
			}

			// Returns the number of index files deleted.
			for (int i = 0; i < allIndexes.getSize(); i++) {
				// delete index files
				( (VfsEntry) allIndexes.getElement(i)).delete();
			}
			return allIndexes.getSize();

		} catch (SQLException e) {
			throw ErrorFactory.wrap("Failed to drop index file for " + e.getMessage(), e);
		} finally {
			if (table != null) {
				table.release(recLock, -1);
				table = null;
			}
		}
	}

	@Override
	protected int closeRecordFileAndGetCount(StorageConfig config) throws SQLException {
		// Deletes the table's files and counts them: indexes are opened if needed so dropIndexes
		// can remove them, a non-empty LOB file is deleted, and the data file is closed before its
		// deletion.
		int deletedcount = super.closeRecordFileAndGetCount(config);
		if (indexInfo == null) { //open index files
			ensureIndexes(true, 1, config);
		}
		if (indexInfo != null) {
			indexInfo.release();
			deletedcount += indexInfo.dropIndexes();
		}
		if (lobStore != null) {
			VfsEntry lobFile = lobStore.getFile();
			lobStore.close();
			lobStore = null;

			if (lobFile.getSize() != 0) {
				lobFile.delete();
				deletedcount++;
			}
		}
		dataFile.close();
		dataFile = null;
		table.delete();
		deletedcount++;
		return deletedcount;
	}

	@Override
	protected void writeTempTable(boolean upperTail, VfsEntry file, ObjectListBase pe, ObjectArrayList newColdefs
		, boolean isEdit, StorageConfig config, AbstractConnection extTable) throws SQLException {
		TextDatabase env = (TextDatabase) extTable;
		TableViewLoader.defineView(true, true, file, tableDef2.options, env, pe, getCount(), config);
	}

	@Override
	protected BaseTable createTempTable(int mode, VfsEntry fe, int recLock, StorageConfig config
		, AbstractConnection extTable) throws SQLException {
		return (TextTable) openTable(mode, fe, tableDef2.options, (TextDatabase) extTable, recLock, config);
	}

	@Override
	protected void copyIndexes(BaseTable destTable, ObjectArrayList oldColumnsToKeep, Column[] undroppedColumns
		, ObjectArrayList newColumns, Column[] additionalColumns, int mode, StorageConfig config) throws SQLException {
		// Copies every record into destTable under the kept and added column lists, in that order.
		// Each value is read by readColumn; a byte array whose type differs between the paired
		// columns is converted with evaluateAs to the type of the entry from undroppedColumns or
		// additionalColumns. Each row is built in one reused record, given destTable's next record
		// number and written there.
		TextTable dest = (TextTable) destTable;
		LongColumn rowHandle = new LongColumn(1, getColumnCount((AbstractTableAccess) null), getRecordSize());
		long lastNo = allocateId(false, config.lockTimeout);
		long current;
		BytesValue sbv = dest.createRecordFromBytes(recordBytes);
		Column[] definedColumns = new Column[oldColumnsToKeep.getSize() + newColumns.getSize()];
		System.arraycopy(undroppedColumns, 0, definedColumns, 0, oldColumnsToKeep.getSize());
		System.arraycopy(additionalColumns, 0, definedColumns, oldColumnsToKeep.getSize(), newColumns.getSize());
		Object[] newColumnValues = new Object[definedColumns.length];

		for (int current2 = 1; current2 <= lastNo; current2++) {
			// Near the end the count is taken again, so records appended meanwhile are copied too.
			if (current2 + 1 > lastNo) {
				lastNo = allocateId(true, config.lockTimeout);
			}
			readInto(null, current2, rowHandle, 1, config);
			if (rowHandle.state <= 0) {
				continue;
			}
			for (int j = 0; j < oldColumnsToKeep.getSize(); j++) {
				PaddedColumn newCol = (PaddedColumn) oldColumnsToKeep.getElement(j), oldCol = (PaddedColumn) undroppedColumns[j];
				Object columnValue = readColumn(rowHandle.values[0], newCol, config.context, charset);
				if (columnValue instanceof byte[] && oldCol.getSqlType() != newCol.getSqlType()) {
					//modified column
					columnValue = ExpressionEvaluator.evaluateAs(oldCol.getSqlType(), columnValue, 1, config.tmpDir);
				}
				newColumnValues[j] = columnValue;
			}

			for (int j = 0; j < newColumns.getSize(); j++) {
				PaddedColumn newCol = (PaddedColumn) newColumns.getElement(j), oldCol = (PaddedColumn) additionalColumns[j];
				Object columnValue = readColumn(rowHandle.values[0], newCol, config.context, charset);
				if (columnValue instanceof byte[] && oldCol.getSqlType() != newCol.getSqlType()) {
					//modified column
					columnValue = ExpressionEvaluator.evaluateAs(oldCol.getSqlType(), columnValue, 1, config.tmpDir);
				}
				newColumnValues[j + oldColumnsToKeep.getSize()] = columnValue;
			}
			dest.setValues(sbv, definedColumns, newColumnValues, config.lockTimeout, config.tmpDir);
			writeRecordValue(sbv, 0, config);

			current = dest.allocateRecNo(config.lockTimeout);
			dest.writeLobColumns(current, sbv, config.tmpDir);
			dest.dataFile.writeFully(dest.toRecordOffset(current), sbv.getBytes());
		}
	}

	/**renames the data file and its lob file*/
	@Override
	protected int lookupRecordNumber(String name) throws SQLException {
		// The LOB file is renamed to the new name with its own extension, and the data file is
		// closed before it is renamed; both add to the count returned.
		int renamecount = super.lookupRecordNumber(name);

		if (lobStore != null) {
			VfsEntry lobFile = lobStore.getFile();
			lobStore.close();
			lobStore = null;
			lobFile.renameTo(table.sibling(name, lobFile.getExtension()));
			renamecount++;
		}
		dataFile.close();
		dataFile = null;
		table.renameTo(table.sibling(name, table.getExtension()));
		renamecount++;
		return renamecount;
	}
}
