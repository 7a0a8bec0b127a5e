/*
 * Keeps a text-backed table as fixed-width record slots in a data file. Depending on the
 * definition, the slots are read through a CSV reader (CsvTable), a variable-length reader
 * (VliTextTable), or straight from the file, and long column values are held inline, in the data
 * file or in a separate large-object file. openTable takes instances from a static EntryCache
 * keyed by file and mode, and initialize opens the storage once per open cycle. Inserts
 * (fetchIndexRows), updates (scanRows) and deletes (seekRecord) each do the same steps: lock the
 * record, read it, update the index set and temporary index, write the slot, and queue a
 * CursorPosition step. releaseRow later commits that step and setRowLocked rolls it back.
 * packTable drops blank rows and rewrites the files, and reindex rebuilds index trees from a full
 * scan.
 */
package com.valsalia.sql.text;

import com.valsalia.expr.ValueOps;
import com.valsalia.expr.KeySorter;
import com.valsalia.global.ArrayUtils;
import com.valsalia.global.Charsets;
import com.valsalia.global.Collations;
import com.valsalia.global.ConnectionState;
import com.valsalia.global.IntBitmap;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectCache;
import com.valsalia.global.ObjectList;
import com.valsalia.global.RowIterable;
import com.valsalia.global.SQLState;
import com.valsalia.storage.DriverConfig;
import com.valsalia.storage.EntryCache;
import com.valsalia.storage.FilePath;
import com.valsalia.storage.LargeObjectFile;
import com.valsalia.storage.LocalFile;
import com.valsalia.storage.Handle;
import com.valsalia.storage.StorageFactory;
import com.valsalia.storage.AbstractStorage;
import com.valsalia.sql.AbstractTable;
import com.valsalia.sql.BaseRow;
import com.valsalia.sql.BitmapEntry;
import com.valsalia.sql.CacheEntry;
import com.valsalia.sql.ByteColumnBuffer;
import com.valsalia.sql.ColumnRef;
import com.valsalia.sql.ColumnSource;
import com.valsalia.sql.DirectEntry;
import com.valsalia.sql.IndexFile;
import com.valsalia.sql.ColumnMeta2;
import com.valsalia.sql.ResultCursor;
import com.valsalia.sql.TableCursor2;
import com.valsalia.sql.CacheSlot;
import com.valsalia.sql.RowEntry;
import com.valsalia.sql.KeyRangeBase;
import com.valsalia.sql.RowUpdater;
import com.valsalia.sql.TableCursor;
import com.valsalia.sql.TransactionManager;
import com.valsalia.sql.TransactionStep;
import com.valsalia.sql.CursorPosition;
import com.valsalia.sql.common.ColumnBase;
import com.valsalia.sql.common.QualifiedName;
import com.valsalia.global.ByteUtil;
import com.valsalia.util.IntMap;

import java.io.File;
import java.io.Serializable;
import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * The inherited buffer field holds a blank template row built by openStorage. Writing it over a
 * slot is how a record is blanked (deleted), and it also serves as the old image of a fresh
 * insert.
 */
class TextTable extends AbstractTable {
	private AbstractStorage dataStore = null;
	private ReaderOptions definition = null;
	private TableCursor2 rowHandler = null;
	/**
	 * Shared by every TextTable, so clearPool and openTable act on instances of all files at once.
	 */
	private static transient EntryCache sharedPool = new EntryCache(new TextCursorFactory());
	/**
	 * Scratch rows reused only in isolation mode 0. Other modes allocate fresh arrays so
	 * concurrent transactions do not overwrite each other's images.
	 */
	private byte[] previousRow;
	private byte[] currentRow;
	/**
	 * Indexes of columns whose value object is the same object as their defaultBytes. openStorage
	 * binds these columns, and writeStuffedColumns rewrites them on each insert. It stays null
	 * when there are none.
	 */
	private int[] lobColumns = null;
	/**
	 * One flag per column. A set flag makes writeStuffedColumns skip that column once and then
	 * clears it.
	 */
	private boolean[] skipFlags = null;
	/**
	 * Maps a column name to the column's rawLength, not to its position. Built in openStorage, and
	 * cleared on closeHandle.
	 */
	private volatile ConnectionState columnIndex = null;
	/**
	 * Maps a definition position to the position among visible columns, skipping _StuffedColumn
	 * entries.
	 */
	private IntMap columnMap = null;

	/**
	 * Cached record count that fetchRows returns. Reads past the end reset it to mark EOF, and
	 * appends advance it.
	 */
	private int currentRecord = 0;
	/** Represents a table state. */
	private int state = 1;
	/**
	 * Holds long values of 20 bytes or more. It is a sibling LOB file for plain fixed-width
	 * tables, otherwise a temp file.
	 */
	private LargeObjectFile lobStore = null;
	/**
	 * Opened by ensureIndexes and closed by closeIndexes. When it is null, index maintenance is
	 * skipped on every write path.
	 */
	private TextIndexSet indexSet = null;

	protected EntryCache getRegistry() {
		return sharedPool;
	}

	protected static EntryCache currentPool() {
		return sharedPool;
	}

	public Object getOwner() {
		// Returns the definition when no format is set or the format uses a BOM, and null for any
		// other format.
		return ((definition == null) || (definition.format == null) || definition.format.useBom)?definition:null;
	}

	protected static final void clearPool(){
		sharedPool.clear();
	}

	protected static final Object openTable(int mode,
											FilePath file,
											CharsetInfo charset,
											CsvFileDriver driver,
											int height,
											DriverConfig config)
	throws SQLException {
		// The pool key combines the file and mode, so the same file opened in two modes yields
		// separate pool entries.
		String key = buildCacheKeyPrefix(file, mode);
		Object o = sharedPool.get(key, mode,new Object[] {file, charset, driver},height,config);
		// get returns a table or reader on success. Any other non-null object means the wait
		// timed out, and null means no structure is known for the file.
		if (o instanceof TextTable)
			return (TextTable) o;
		else if (o instanceof BaseFileReader)
			return (BaseFileReader) o;
		else if (o != null)
			throw SQLState.SQLException("Timeout Interrupted Exception: beyond "+config.lockTimeout+" msecs to open a table of "+file.getAbsolutePath()+".",721152);
		else
			throw SQLState.SQLException("The table structure of Text Table "+ file +
										" is unknown. Please use CREATE TABLE to define a table structure once.",
										212992);
	}

	public void closeHandle() throws SQLException {
		try {
			// The fields below are cleared in finally, so the handle is detached even if closing
			// the storages throws.
			super.closeHandle();
			releaseResources();
		} finally {
			dataFile = null;
			columnIndex = null;
			connectionState = null;
		}
	}

	private synchronized void releaseResources() throws SQLException{
		boolean xor;
		try{
			// State 4 makes a concurrent initialize wait in its polling loop until the close
			// finishes and state returns to 1.
			state = 4;
			if (dataStore != null) {
				try{
					dataStore.close();
				}finally{
					dataStore = null;
				}
			}
			if(lobStore != null) {
				try{
					FilePath po = lobStore.getFile();
					lobStore.close();
					// The LOB file is deleted only when a format is present, or when the table is
					// variable-length and the file's extension is VLL. A plain table's sibling LOB
					// file is kept.
					xor = (definition != null) &&
							((hasIndexFile()) || (definition.variableLength && "VLL".equals(po.getExtension())));
					if (xor)
						po.delete();
				}catch(Exception e){
				}finally{
					lobStore = null;
				}
			}
			// Also resets connectionState and cachedRows, so the next ensureIndexes call rebuilds
			// the name-to-index map.
			closeIndexes();
		}finally{
			state = 1;
		}
	}

	protected boolean hasIndexFile() {
		// A non-null format marks the CSV layout. Many branches below pick CsvTable-specific
		// behaviour from this test.
		return definition.format != null;
	}

	private void writeStuffedColumns(byte[] data, int recordNumber,String encoding) throws SQLException{
		if (null != lobColumns) {
			// Held because setData changes the shared TableCursor2.
			synchronized (rowHandler) {
				rowHandler.setData(recordNumber, data, 0);
				for (int i = 0; i < lobColumns.length; ++i) {
					int idx = lobColumns[i];
					// A flagged column keeps the value already placed in data for this one insert
					// only.
					if (skipFlags[idx]) {
						skipFlags[idx] = false;
					} else {
						ColumnValue cv = definition.columns[idx];
						ColumnValue.writeObject(data, cv.byteLength, cv.getScale(), cv, 0,encoding);
					}
				}
			}
		}
	}

	protected int countRows(BaseRow row, String columnName) throws SQLException {
		int n = columnIndex.get(columnName);
		if (n >= 0) {
			// A negative result (name not found) is returned as is. A hit is translated through
			// columnMap into the visible column position.
			n = columnMap.lookup(n);
		}
		return n;
	}

	protected ColumnMeta2 openCursor(BaseRow row, int columnIdx, String encoding) throws SQLException {
		// The row doubles as column source and qualified name, and the column position is mapped
		// through columnMap first.
		return this.makeColumn(row, columnIdx, row, columnMap.get(columnIdx), encoding);
	}

	protected int findColumn(String name) {
		return columnIndex.get(name);
	}

	protected Object decodeValue(byte[] row, int rowOffset, ColumnBase aColumn, int encrypt,String encoding) throws SQLException {
		if (aColumn instanceof TextIndexRow) {
			// A TextIndexRow wraps the real ColumnValue in handle, which decodeColumn needs for
			// its offsets.
			aColumn = ((TextIndexRow) aColumn).handle;
		}
		return decodeColumn(row, rowOffset, (ColumnValue) aColumn, encrypt,encoding);
	}

	private byte[] readStoredValue(byte[] buf,int offset)throws SQLException{
		byte marker = buf[offset];
		byte[] result;
		if (marker == 0) {
			// null value
			result=null;
		} else if (marker < 20 && marker > 0) {
			// short values are kept inline after the length byte
			result=ArrayUtils.copyOfRange(buf,offset + 1,marker);
		} else if (marker < 0) {
			// value kept in the data file at a stored position
			long lidPosition =com.valsalia.global.ByteUtil.readLong(buf,offset + 1,8);
			int bigSize = com.valsalia.global.ByteUtil.readInt(buf,offset + 9,3);
			// This form is read through the store cast to CsvTable, so it requires the CSV layout.
			result=((CsvTable)dataStore).readRaw(lidPosition,bigSize);
		} else {
			// value kept in the large object file
			int recordIndex =com.valsalia.global.ByteUtil.readInt(buf,offset + 1,4);
			// writeLobColumn writes marker 20 for this form. Any positive marker of 20 or more is
			// read as a 4-byte LOB record number.
			result=lobStore.read(recordIndex);
		}
		return result;
	}

	private Object decodeColumn(byte[] buf, int bFrom, ColumnValue cv, int encrypt,String encoding) throws SQLException {
		Object o=null;
		checkOpen();
		// byteLength serves as the column's byte offset inside the row, so rows are addressed as
		// bFrom plus that offset.
		int offset = bFrom + cv.byteLength;
		if (cv.longType) {
			byte[] buffer=readStoredValue(buf,offset);
			// For types -4, -1, 2004 and 2005 the raw stored bytes are returned. Every other long
			// type, including 2000, is turned into a string with Charsets.toStringValue.
			switch (cv.getSqlType()) {
				case -4:
				case -1:
				case 2004:
				case 2005:
					o= buffer;
					break;
				default:
					o= Charsets.toStringValue(buffer, null);
			}
		} else {
			// Fixed-width columns decode in place, using getScale() as the field width.
			o= ColumnValue.decodeValue(buf, offset, cv.getScale(), cv, encrypt,encoding);
		}
		return o;
	}

	protected TextTable(String name, FilePath file, ReaderOptions definition, int mode, int fieldCount, int recordCount, int rowWidth, int rewindRows) throws SQLException {
		super(name, file, mode, fieldCount, recordCount, rowWidth, rewindRows);
		// The storage is not opened here. initialize must run before any read or write.
		this.definition = definition;
	}

	protected synchronized void initialize(DriverConfig config) throws SQLException {
		checkOpen();
		// Accumulates only the sleep time, so the real wait can exceed lockTimeout by the time
		// spent waiting to acquire the monitor.
		int idelaTime = 0;
		// State 1 is closed, 2 is opening, 3 is open, and releaseResources holds 4 while closing.
		// This polls every 20 ms and throws once more than config.lockTimeout ms have passed.
		while (state != 3) {
			if (state == 1) {
				state = 2;
				try {
					openStorage(config);
					state = 3;
				} finally {
					if (state != 3) {
						state = 1;
					}
				}
				// One attempt per call. If openStorage throws, finally resets state to 1 and the
				// exception leaves the loop.
				break;
			} else {
				try {
					// Another thread is opening or closing, so this thread sleeps 20 ms per round.
					// With a 1000 ms lockTimeout it gives up after the 51st sleep, when the total
					// reaches 1020 ms.
					Thread.sleep(20);
					idelaTime += 20;
				} catch (InterruptedException e) {
				}
				if (idelaTime > config.lockTimeout) {
					throw SQLState.SQLException("Timeout Interrupted Exception: beyond "+config.lockTimeout+" msecs to initialize a table of " + getTableName() + ".", 721152);
				}
			}
		}
	}

	public synchronized void setLevel(int level) throws SQLException {
		try {
			// Does nothing when the level is unchanged or the store refuses it. Otherwise the LOB
			// file and indexes follow the new level.
			if((this.level!=level) && dataStore.canAccess(level)){
				checkOpen();
				this.level = level;
				if (lobStore != null) {
					lobStore.setOpenMode(level);
				}
				if (indexSet != null) {
					indexSet.updateIndexes(level);
				}
			}
		} catch (SQLException e) {
			// Any failure, including from the LOB file or indexes, is reported as the upgrade
			// error, with the cause chained.
			SQLException ex = SQLState.SQLException("Failed to upgrade the access mode of " + getTableName() + " table from \"r\" to \"rw\"", 393216);
			ex.setNextException(e);
			throw ex;
		}
	}

	private void setCurrentRecord(int rowscount) {
		currentRecord = rowscount;
	}

	protected int getSectorSize() {
		// Row width in bytes, used as the sector size by reindex and as the row stride everywhere
		// else.
		return definition.rowWidth;
	}

	public int getRowLimit(){
		return definition.columnCount;
	}

	private  void openStorage(DriverConfig config) throws SQLException {
		try {
			FilePath file;
			if (this.definition.hasLongColumn || this.definition.variableLength) {
				// A plain fixed-width table keeps long values in a persistent sibling LOB file.
				// The CSV and variable-length layouts use a fresh temp file that releaseResources
				// may delete.
				if (!hasIndexFile() && this.definition.hasLongColumn) {
					file = getFile().resolveSibling("LOB");
					lobStore = new LargeObjectFile(file, level, this.rowCount, config);
				} else {
					File f = LocalFile.newTempFile("TEXTDB", "TMP", config.getTempDir(), true);
					FilePath po = new LocalFile(f);
					// The temp file is first written with an empty LOB header so LargeObjectFile
					// can open it, here in mode 3.
					StorageFactory.writeInitialData(po, LargeObjectFile.createHeader(0), this.rowCount, config);
					lobStore = new LargeObjectFile(po, 3, this.rowCount, config);
				}
			}
			defaultEncoding = config.encoding;
			// The raw store is opened first and then wrapped by the CsvTable or VliTextTable
			// reader, which receives the LOB store for long values.
			dataStore = StorageFactory.openStorage(dataFile, level, this.rowCount, config);
			if (hasIndexFile()) {
				dataStore = new CsvTable(dataStore, dataFile,definition, lobStore, level, this.rowCount, config);
				// For wrapped stores the count is set to 1073741823 instead of being derived from
				// file length, because their rows are not fixed-size slices of the file.
				setCurrentRecord(1073741823);
			} else if (definition.variableLength) {
				dataStore = new VliTextTable(dataStore, dataFile, definition, lobStore, level, this.rowCount, config);
				setCurrentRecord(1073741823);
			} else {
				// A plain fixed-width file derives its row count from its length. See fetchRows.
				fetchRows(true, config.lockTimeout);
			}

			// Builds the blank template row. Default bytes are copied into it, and columns tied to
			// their defaults are bound through rowHandler.
			buffer = new byte[definition.rowWidth];
			int pos = 0;
			if (rowHandler == null) {
				rowHandler = new TableCursor2(this);
			}
			IntList refer = new IntList(definition.columns.length);
			QualifiedName qn = new QualifiedName(getTableName());
			for (int i = 0; i < definition.columns.length; i++, pos += 32) {
				ColumnValue cv = definition.columns[i];
				if (cv.computed) {
					continue;
				}
				// This is an identity comparison. Only a value object that is the defaultBytes
				// array itself marks the column for writeStuffedColumns.
				if ((cv.getValue() != null) && (cv.getValue() == cv.defaultBytes)) {
					refer.add(i);
					bindDefault(cv.getValue(), rowHandler, this, qn);
				} else if (cv.defaultBytes != null) {
					// getScale() gives the number of bytes copied, placed at the column's
					// byteLength offset.
					System.arraycopy(cv.defaultBytes, 0, buffer, definition.columns[i].byteLength, definition.columns[i].getScale());
				}
			}
			if (refer.size()>0) {
				lobColumns = refer.toArray();
			}
			// Allocated after lobColumns so every column index used by writeStuffedColumns has a
			// flag.
			skipFlags = new boolean[definition.columns.length];
			columnIndex = new ConnectionState(definition.columns.length,true);
			columnMap = new IntMap(definition.columns.length);
			// Recounted from zero. For columns A, _StuffedColumn, B the result is columnMap {0→0,
			// 2→1} and columnCount 2.
			definition.columnCount = 0;
			for (int i = 0; i < definition.columns.length; i++) {
				if ("_StuffedColumn".equalsIgnoreCase(definition.columns[i].columnName)){
					// Assigning the literal lets isValidRecord and validateBlock match these
					// columns with an identity check.
					definition.columns[i].columnName = "_StuffedColumn";
				} else{
					// The value stored is rawLength, not the position i. findColumn and countRows
					// return this value.
					columnIndex.put(definition.columns[i].columnName,definition.columns[i].rawLength);
					columnMap.put(i, definition.columnCount);
					definition.columnCount++;
				}
			}
			// Sized to rowWidth, so every whole-row compare in the write paths covers the full
			// slot.
			previousRow = new byte[definition.rowWidth];
			currentRow = new byte[definition.rowWidth];
			if (hasIndexFile()) {
				((CsvTable) dataStore).setBlankRow(buffer);
			}
			else if (definition.variableLength) {
				((VliTextTable) dataStore).setTemplate(buffer);
			}
		} catch (SQLException e) {
			// Any SQLException from opening is wrapped, with the original available through
			// getNextException.
			SQLException e2 = SQLState.SQLException("Failed to load table " + getTableName() + "! For more information, please use SQLException.getNextException().", 393216);
			e2.setNextException(e);
			throw e2;
		}
	}

	protected int getTableId(String password, String encoding) throws SQLException {
		checkOpen();
		try {
			// Reads the count from the file before truncating, so the value returned is the number
			// of rows removed.
			int rowCount = fetchRows(false, 0);
			// Keeps the header bytes before dataStart and drops every record slot.
			dataStore.truncate(definition.dataStart);
			setCurrentRecord(0);
			if (lobStore != null) {
				lobStore.reset();
			}
			if (indexSet != null) {
				// Rebuilds every index over the now empty table, which leaves them empty but
				// valid.
				int[] content = new int[indexSet.indexDescriptors.length];
				// select all indices
				for (int i = 0; i < content.length; i++) {
					content[i] = i;
				}
				indexSet.refreshIndexes(password, content, this.rowCount, encoding);
			}
			if (tempIndex != null) {
				tempIndex.clearAll();
			}
			return rowCount;
		} catch (SQLException e) {
			SQLException e2 = SQLState.SQLException("Failed to zap table " + getTableName() + "! For more information, please use SQLException.getNextException().", 393216);
			e2.setNextException(e);
			throw e2;
		}
	}

	protected int packTable(String password, int bufferSize, ByteColumnBuffer rows, DriverConfig config) throws SQLException {
		checkOpen();
		try {
			FilePath tmpLODFile = null;
			LargeObjectFile tmpLobStore = null;
			int[] indices = null;
			// Long values are copied into a new LOB file as rows are packed, so the dropped rows'
			// blobs do not carry over.
			if (lobStore != null) {
				int lobCount = 0;
				tmpLODFile = lobStore.createTemp(this.rowCount, config);
				tmpLobStore = new LargeObjectFile(tmpLODFile,level, this.rowCount, config);
				indices = new int[definition.columns.length];
				for (int i = 0; i < definition.columns.length; i++) {
					if (definition.columns[i].longType) {
						indices[lobCount] = i;
						lobCount++;
					}
				}
				// indices was sized for all columns. With 6 columns and 2 long ones it is cut to
				// length 2.
				if (indices.length != lobCount) {
					indices = (int[]) ArrayUtils.copyRange(indices, 0, lobCount, lobCount);
				}
			}
			int newFileOffset = 0, newTotalRows = 0, remains = 0, ffVectors = 0, rowCount = 0, delRows = 0, bytesInTransit = 0, offset = 0;
			FilePath tmpFile = dataFile.createTempFile("TMPP", "BIN");
			AbstractStorage tmpStorage = StorageFactory.openStorage(tmpFile, level, this.rowCount, config);
			try {
			// Header bytes are copied unchanged, so offsets in the packed file keep the same
			// dataStart.
			if (definition.dataStart > 0) {
				byte[] hdr = new byte[definition.dataStart];
				dataStore.readRangeAt(0L, hdr, 0, definition.dataStart);
				tmpStorage.writeAt(newFileOffset, hdr);
				newFileOffset += hdr.length;
			}
			if (hasIndexFile()) {
				tmpStorage = new CsvTable(tmpStorage, tmpFile, definition, tmpLobStore, level, this.rowCount, config);
			} else if (definition.variableLength) {
				tmpStorage = new VliTextTable(tmpStorage, tmpFile, definition, tmpLobStore, level, this.rowCount, config);
			}

			remains = 0;
			// The count is reloaded at the start and again before the last batch, so rows appended
			// while packing are included.
			rowCount = fetchRows(true, config.lockTimeout);
			ffVectors = 0;
			bytesInTransit = 0;
			byte[] b = rows.data;
			// Processes bufferSize rows per pass. With 10 rows and a size of 4, k takes the values
			// 1, 5 and 9.
			for (int k = 1; k <= rowCount; k += bufferSize) {
				if (k + bufferSize > rowCount) {
					rowCount = fetchRows(true, config.lockTimeout);
				}
				// Returns the number of rows actually read, which can be below bufferSize at the
				// end of the file.
				delRows = readRecords(null, k, bufferSize, rows, 0);
				bytesInTransit = 0;  offset = 0;  ffVectors = 0;
				// blank rows are dropped, the others are moved together
				for (int i = 0; i < delRows; i++) {
					// isValidRecord is true for a blank row, so remains counts the dropped rows
					// and newTotalRows counts the kept ones.
					if (isValidRecord(rows, i)) {
						remains++;
					} else {
						// Each kept row is shifted to the packed position bytesInTransit. After
						// the loop, the first bytesInTransit bytes of b are the kept rows in
						// order.
						ByteUtil.shift(b, offset, bytesInTransit, definition.rowWidth);
						ffVectors++;
						newTotalRows++;
						bytesInTransit += definition.rowWidth;
					}
					offset += definition.rowWidth;
				}
				if (indices != null) {
					// Only the kept rows at the front are visited. Each long column is read from
					// the current stores and written again into tmpLobStore, which updates the
					// row's marker.
					for (int i = 0, brOff = 0; i < ffVectors; i++, brOff += definition.rowWidth) {
						for (int k2 = 0; k2 < indices.length; k2++) {
							byte[] aa = readStoredValue(b,brOff + definition.columns[indices[k2]].byteLength);
							writeLobColumn(b, brOff, tmpLobStore, definition.columns[indices[k2]], aa, config.lockTimeout);
						}
					}
				}
				// Only the packed prefix is written, so blank rows never reach the new file.
				tmpStorage.writeRangeAt(newFileOffset, b, 0, bytesInTransit);
				newFileOffset += bytesInTransit;
			}
			} catch (SQLException e) {
				// On failure the temp files are closed and deleted, and errors from that cleanup
				// are swallowed so the original exception is the one rethrown.
				try {
					tmpStorage.close();
				} catch (Exception e1) {
				}
				try {
					tmpFile.delete();
				} catch (Exception e1) {
				}
				if (tmpLobStore != null) {
					try {
						tmpLobStore.close();
					} catch (Exception e1) {
					}
					try {
						tmpLODFile.delete();
					} catch (Exception e1) {
					}
				}
				throw e;
			}
			tmpStorage.close();
			// The store is closed and nulled before the files are swapped. openStorage below
			// reopens everything.
			dataStore.close();
			dataStore = null;

			// A CSV table is always rewritten, even when no rows were dropped.
			if ((remains == 0) && (hasIndexFile())) {
				remains = 1;
			}
			// The original data file is replaced by the temp file only when something changed.
			// Otherwise the temp file is discarded.
			if (remains > 0) {
				dataFile.delete();
				tmpFile.copyFrom(dataFile);
			} else {
				tmpFile.delete();
			}
			if (lobStore != null) {
				FilePath po = lobStore.getFile();
				lobStore.close();
				lobStore = null;
				tmpLobStore.close();
				// The LOB file is swapped when rows were dropped, or when the new file is smaller
				// than the old one.
				if ((remains == 0) && (po.getSize() > tmpLODFile.getSize())) {
					remains = 1;
				}
				if (remains > 0) {
					po.delete();
					tmpLODFile.copyFrom(po);
				} else {
					tmpLODFile.delete();
				}
			}
			// Reopens the storage from the swapped files and rebuilds the template row and the
			// name maps.
			openStorage(config);
			// Record numbers shifted, so every index is refreshed and rebuilt from a full scan,
			// and the temporary index is cleared.
			if (remains > 0) { // reindex
				if (indexSet != null) {
					int[] content = new int[indexSet.indexDescriptors.length];
					// select all indices
					for (int i = 0; i < content.length; i++) {
						content[i] = i;
					}
					indexSet.refreshIndexes(password, content, this.rowCount, config.encoding);
					reindex(indexSet.indexDescriptors, this.rowCount, config);
				}
				if (tempIndex != null) {
					tempIndex.clearAll();
				}
			}
			// The caller gets remains: the number of dropped rows, forced to 1 when only the LOB
			// or CSV rewrite happened, and 0 when nothing was changed.
			return remains;
		} catch (SQLException e) {
			SQLException e2 = SQLState.SQLException("Failed to pack table " + getTableName() + "! For more information, please use SQLException.getNextException().", 393216);
			e2.setNextException(e);
			throw e2;
		}
	}

	protected void reindex(FilePath[] indexFiles, int suffix, DriverConfig config) throws SQLException {
		checkOpen();
		// Open indexes are closed first, because the build opens its own TextIndexSet over the
		// same files.
		closeIndexes();
		TextIndexSet po = null;
		try {
			po = new TextIndexSet(this, null, null, indexFiles, 1, suffix, config);
			int[] collation;
			byte[] kE, irow;
			Object keyValue;
			KeySorter sorter;
			IndexFile index;
			int rowCount = fetchRows(true, config.lockTimeout);
			byte[] b = new byte[getSectorSize()];
			for (int i = 0; i < po.indexes.length; i++) {
				for (int j = 0; j < po.indexes[i].length; j++) {
					index = po.indexes[i][j];
					// Each index gets its own full scan, so the file is read once per index.
					dataStore.seek(definition.dataStart);
					collation = Collations.DEFAULT;
					// Each sort entry is the encoded key followed by a 4-byte record number. A
					// 10-byte key gives 14-byte entries.
					irow= new byte[index.keyLength + 4];
					sorter = new KeySorter(index.keyType == 1 ? 76 : 82, irow.length, index.keyLength, 4, collation, null, config);
					try {
					for (int k = 1; k <= rowCount; k++) {
						// A short read means the end of the file. The cached count is trimmed to
						// the last complete row.
						if ( dataStore.read(b, 0, getSectorSize()) < getSectorSize()) {
							setCurrentRecord(k - 1);
							break;
						}
						// The row is loaded into recordWriter so the index filter and key
						// expression evaluate against it.
						po.recordWriter.setData(k, b, 0);
						// Blank (deleted) rows get no key, and rows the filter rejects are
						// skipped.
						if ((!validateBlock(b, 0)) &&
							(index.filter == null || ValueOps.toBoolean(index.filter, 1, config.encoding))) {
							keyValue = ValueOps.convertValue(index.expression, 1, config.encoding);
							kE = index.encodeKey(keyValue, config.encoding);
							System.arraycopy(kE, 0, irow, 0, kE.length);
							// The record number follows the key bytes, so equal keys sort by
							// record number.
							com.valsalia.global.ByteUtil.writeInt(k, irow, kE.length, 4);
							sorter.add(irow, 1, config.encoding);
						}
					}
					sorter.finish(1, config.encoding);
					// The index is truncated, then reloaded only when at least one key was
					// collected.
					index.truncate();
					if (sorter.size() > 0) {
						index.getTree().bulkLoad(sorter);
					}
					} finally {
						sorter.close();
					}
				}
			}
		} catch (SQLException e) {
			SQLException e2 = SQLState.SQLException("Failed to reindex table " + getTableName() + "! For more information, please use SQLException.getNextException().", 393216);
			e2.setNextException(e);
			throw e2;
		} finally {
			if (po != null) {
				po.closeIndexes();
			}
		}
		// The rebuilt files are reopened as the live index set, and the name map is rebuilt.
		ensureIndexes(true, config);
	}

	protected synchronized int fetchIndexRows(ResultCursor cursor, int[] columns, Object[] values, Object[] args, int timeout, String encoding) throws SQLException {
		checkOpen();
		byte[] b;
		TransactionManager dataBuffer = cursor.getOwner();
		// Mode 0 reuses the shared currentRow. Other modes use a private copy so the transaction's
		// image is not overwritten.
		if (dataBuffer.isolationMode == 0) {
			b = currentRow;
		} else {
			b = new byte[currentRow.length];
		}
		// The new row starts from the buffered contents, and then each given column value is
		// written over it.
		readBufferInto(b);
		for (int i = 0; i < columns.length; i++) {
			setValue(b, columns[i], values[i], timeout, encoding);
		}
		Handle la = null;
		int rowId;
		// In modes 2, 4 and 8 with state 0, the row gets a temporary id from the cursor and
		// nothing is locked yet.
		switch (dataBuffer.isolationMode ) {
			case 2:
			case 4:
			case 8:
				if (dataBuffer.state == 0) {
					rowId = ((TableCursor) cursor).nextTempRowId();
					break;
				}
				// otherwise the record is appended and locked at once
			default:
				flushCache(cursor);
				// The row is appended as one past the reloaded count. For a file holding 7 rows it
				// becomes record 8, and that slot is locked.
				rowId = fetchRows(true, timeout) + 1;
				setCurrentRecord(rowId);
				la = lockRecord(dataBuffer, rowId, false, timeout);
				break;
		}
		try {
			try {
				writeStuffedColumns(b, rowId, encoding);
				if (indexSet != null) {
					indexSet.insertRecords(cursor, rowId, null, b, timeout, encoding);
				}
				// Only a positive row id is written to the file. A temporary id stays in the
				// cursor until the step is committed.
				if (rowId > 0) {
					if (indexSet != null) {
						try {
							indexSet.writeRecord(rowId, b, 0, timeout, encoding);
						} catch (SQLException e) {
							SQLException e2 = SQLState.SQLException("Failed to insert new record into table " + getTableName() + " because of duplicate key or corrupted index file. For more information, please use SQLException.getNextException().", 143360);
							e2.setNextException(e);
							throw e2;
						}
					}
					// Indexes are updated before the data write. A duplicate key therefore aborts
					// the insert before the slot is touched.
					dataStore.writeAt(dataOffset(rowId), b);
					if (tempIndex != null) {
						tempIndex.updateAll(rowId, b, 0, encoding);
					}
				}
				// With state 0, mode 1 only queues the step. Modes 2, 4 and 8 also cache the new
				// row in the cursor, and any other mode returns without queuing.
				if (dataBuffer.state == 0) {
					switch (dataBuffer.isolationMode) {
						case 1:
							break;
						case 2:
						case 4:
						case 8:
							((TableCursor) cursor).updateRecord(new CacheSlot(rowId, buffer, b));
							break;
						default:
							return rowId;
					}
					// Step code 61 marks an insert. The template buffer is not passed here, and
					// releaseRow assigns the final record number.
					dataBuffer.addStep((TransactionStep) new CursorPosition(cursor, 61, rowId, null, b, timeout, encoding));
				}
				return rowId;
			} catch (SQLException e) {
				SQLException e2 = SQLState.SQLException("Failed to insert a new record into  table " + getTableName() + "! For more information, please use SQLException.getNextException().", 393216);
				e2.setNextException(e);
				throw e2;
			}
		}finally{
			// Runs on every exit. When no lock was taken, la is null.
			releaseLock(rowId, la);
		}
	}

	private long dataOffset(int recordNumber) {
		// Records are numbered from 1. With dataStart 100 and rowWidth 32, record 3 begins at byte
		// 164.
		return (long) definition.dataStart + ((long) (recordNumber - 1) * definition.rowWidth);
	}

	protected int readRecords(TransactionManager tm, int rowNum, int rowCount, ByteColumnBuffer rows, int bias) throws SQLException {
		checkOpen();
		if (tm != null) {
			// Modes 2, 4 and 8 refuse the read when any of the requested records is locked by
			// another holder, unless rows.valid is set.
			switch(tm.isolationMode ) {
				case 2:
				case 4:
				case 8:
					if (!rows.valid) {
						for (int i = 0; i < rowCount; i++) {
							if (waitForLock(tm, rowNum + i, bias)) {
								throw  SQLState.SQLException("Failed to read Record of " + (rowNum + i) + " in " +getTableName() +" since it has been locked by another process",721152);
							}
						}
					}
				default: break;
			}
		}
		try {
			int i;
			// CSV tables whose format parses columns decode into rows directly. Every other case
			// reads raw bytes and counts whole rows.
			if ((tm != null) && hasIndexFile() && (definition.format.parseColumns)) {
				i = ((CsvTable) dataStore).read(rowNum, rowCount, rows, definition.columns, 0, null);
			} else {
				// Only whole rows are counted. Reading 3 rows of 32 bytes returns 2 when 70 bytes
				// come back.
				i = dataStore.readRangeAt(dataOffset(rowNum), rows.data, 0, (rowCount * definition.rowWidth)) / definition.rowWidth;
			}
			// When nothing was read the cursor is past the end, so the cached count is set to the
			// record before rowNum.
			if (i < 1) {
				setCurrentRecord(rowNum - 1); // logically set to EOF
			} else if (hasIndexFile() && (definition.format.skipEmpty || definition.format.quoted)) {
				SQLWarning w = ((CsvTable) dataStore).currentWarning();
				if (null != w) {
					rows.addWarning(w);
					((CsvTable) dataStore).resetWarnings();
				}
			}
			return i; // return nRows read
		} catch (SQLException e) {
			SQLException e2 = SQLState.SQLException("Failed to go Record " + rowNum + " of table " + getTableName() + "! For more information, please use SQLException.getNextException().", 393216);
			e2.setNextException(e);
			throw e2;
		}
	}

	public boolean lockRow(CursorPosition po) throws SQLException {
		TransactionManager cc = po.table.getOwner();
		boolean result;
		// Locks are taken here only in modes 2, 4 and 8. Every path returns true.
		switch (cc.isolationMode ) {
			case 2:
			case 4:
			case 8:
				checkOpen();
				int rowNum = po.recordNumber;
				// An insert step (61) has no record yet, so there is nothing to lock.
				switch (po.keyIndex) {
					case 61:
						result = true;
						break;
					default:
						Handle la = lockRecord(po.table.getOwner(), po.recordNumber, false, po.timeout);
						if (la != null) {
							// A lock that is obtained is tied to the transaction through the step,
							// so it can be released at commit.
							cc.addPreparedStatement((KeyRangeBase) po);
						}
						result = true;
				}
				break;
			default:
				result = true;
				break;
		}
		return result;
	}

	public synchronized void releaseRow(CursorPosition r) throws SQLException {
		TransactionManager cc = r.table.getOwner();
		// Commits a queued step in modes 2, 4 and 8. The other modes wrote through at once, so
		// there is nothing to do.
		switch(cc.isolationMode ) {
			case 2:
			case 4:
			case 8:
				checkOpen();
				// Pending cursor data is flushed before the file is read, so the on-disk check
				// below sees current contents.
				flushCache(r.table);
				int recCur = r.recordNumber;
				switch (r.keyIndex) {
					case 61:
						// A committed insert is given the next record at the end of the file. For
						// 7 existing rows it becomes record 8.
						r.recordNumber = fetchRows(true, r.timeout) + 1;
						setCurrentRecord(r.recordNumber);
					default:
						break;
				}
				Handle la = lockRecord(r.table.getOwner(), r.recordNumber, false, r.timeout);
				try {
					// For an existing record, the disk row must still equal the old image taken
					// when the step was queued. Otherwise another writer changed it.
					if (recCur > 0) {
						readRecord(r.table, r.recordNumber, currentRow, true);
						if (ArrayUtils.compareBytes(currentRow, r.minKey) != 0) {
							throw SQLState.SQLException("Failed to commit Record " + r.recordNumber + " of table " + getTableName() + " for that row has been modified by other transaction or process.",262144);
						}
					}
					if (indexSet != null) {
						try {
							// Delete steps (64) skip insertRecords. The other step kinds pass
							// their old and new images to it first.
							switch (r.keyIndex) {
								case 64:
									break;
								default:
									indexSet.insertRecords(r.table, recCur, r.minKey, r.maxKey, r.timeout, r.keyName);
							}
							// Inserts and recalls add keys from the new image. Updates replace
							// keys using the row just read. Deletes remove its keys.
							switch (r.keyIndex) {
								case -64:
								case 61:
									indexSet.writeRecord(r.recordNumber, r.maxKey, 0, r.timeout, r.keyName);
									break;
								case 63:
									// For updates and deletes the old keys come from currentRow,
									// which was just read from the file, not from r.minKey.
									indexSet.updateRecord(r.recordNumber, currentRow, 0, r.maxKey, 0, r.timeout, r.keyName);
									break;
								case 64:
									indexSet.removeRecord(r.recordNumber, currentRow, 0, r.timeout, r.keyName);
								default:
									break;
							}
						} catch (SQLException e) {
							SQLException e2 = SQLState.SQLException("Failed to commit Record " + r.recordNumber + " of table " + getTableName() + " because of index issues. For more information, please use SQLException.getNextException().", 262144);
							e2.setNextException(e);
							throw e2;
						}
					}
					// Every step kind writes its new image into the slot. For a delete this image
					// is the blank template.
					switch (r.keyIndex) {
						case -64:
						case 61:
						case 63:
						case 64:
							dataStore.writeRangeAt(dataOffset(r.recordNumber), r.maxKey, 0, definition.rowWidth);
						default:
							break;
					}
					if (tempIndex != null) {
						switch (r.keyIndex) {
							case -64:
							case 61:
								tempIndex.updateAll(r.recordNumber, r.maxKey, 0, r.keyName);
								break;
							case 63:
								tempIndex.updateAllWith(r.recordNumber, currentRow, 0, r.maxKey, 0, r.keyName);
								break;
							case 64:
								tempIndex.updateEach(r.recordNumber, currentRow, 0, r.keyName);
							default:
								break;
						}
					}
				} catch (SQLException e) {
					// an insert gets its former record number back
					if (r.keyIndex == 61){
						r.recordNumber = recCur;
					}
					SQLException e2 = SQLState.SQLException("Failed to commit Record " + r.recordNumber +
															" of table " + getTableName() +
															"! For more information, please use SQLException.getNextException().",
															262144);
					e2.setNextException(e);
					throw e2;
				} finally {
					// A committed insert hands its row back to the transaction through replaceRow
					// instead of releasing the lock.
					if ((r.keyIndex == 61) && (r.recordNumber >= 0)) {
						((RowUpdater)cc).replaceRow(recCur, r);
					} else{
						releaseLock(recCur, la);
					}
				}
			default:
				break;
		}
	}

	public synchronized void setRowLocked(CursorPosition r, boolean referenceValue) throws SQLException {
		switch(r.table.getOwner().isolationMode ) {
			case 2:
			case 4:
			case 8:
				// A true flag falls through to the file-level rollback below. A false flag lets
				// the cursor undo the change in memory and return.
				if (referenceValue == true) {
					break;
				}
				((TableCursor) r.table).applyRowChange(r);
				return;
			default:
				break;
		}
		checkOpen();
		// Rollback only applies when the slot still holds this step's new image, which is checked
		// after the flush and lock.
		flushCache(r.table);
		Handle la = lockRecord(r.table.getOwner(), r.recordNumber, false, r.timeout);
		try {
			dataStore.readAt(dataOffset(r.recordNumber), currentRow);
			if (ArrayUtils.compareBytes(currentRow, r.maxKey) != 0) {
				throw SQLState.SQLException("Failed to rollback Record " + r.recordNumber + " of table " + getTableName() + " for that row has been modified by other transaction or process.", 262144);
			}
			if (indexSet != null) {
				try {
					switch (r.keyIndex) {
						case -64:
						case 61:
							break;
						default:
							indexSet.insertRecords(r.table, r.recordNumber, r.maxKey, r.minKey, r.timeout, r.keyName);
							break;
					}
					// Inserts and recalls remove the keys of the current row. Updates restore the
					// old keys. Deletes put the old keys back.
					switch (r.keyIndex) {
						case -64:
						case 61:
							indexSet.removeRecord(r.recordNumber, currentRow, 0, r.timeout, r.keyName);
							break;
						case 63:
							indexSet.updateRecord(r.recordNumber, currentRow, 0, r.minKey, 0, r.timeout, r.keyName);
							break;
						case 64:
							indexSet.writeRecord(r.recordNumber, r.minKey, 0, r.timeout, r.keyName);
						default:
							break;
					}
				} catch (SQLException e) {
					SQLException e2 = SQLState.SQLException("Failed to rollback Record " + r.recordNumber + " of table " + getTableName() + " because of index issues. For more information, please use SQLException.getNextException().", 262144);
					e2.setNextException(e);
					throw e2;
				}
			}
			switch (r.keyIndex) {
				case -64:
				case 61:
					// An undone insert or recall writes the blank template into the slot. An
					// undone update or delete writes the old image back.
					dataStore.writeRangeAt(dataOffset(r.recordNumber), buffer, 0, definition.rowWidth);
					break;
				case 63:
				case 64:
					dataStore.writeRangeAt(dataOffset(r.recordNumber), r.minKey, 0, definition.rowWidth);
				default:
					break;
			}
			if (tempIndex != null) {
				switch (r.keyIndex) {
					case -64:
					case 61:
						tempIndex.updateEach(r.recordNumber, currentRow, 0, r.keyName);
						break;
					case 63:
						tempIndex.updateAllWith(r.recordNumber, currentRow, 0, r.minKey, 0, r.keyName);
						break;
					case 64:
						tempIndex.updateAll(r.recordNumber, r.minKey, 0, r.keyName);
					default:
						break;
				}
			}
		} catch (SQLException e) {
			SQLException e2 = SQLState.SQLException("Failed to rollback Record " + r.recordNumber + " of table " + getTableName() + "! For more information, please use SQLException.getNextException().", 262144);
			e2.setNextException(e);
			throw e2;
		}finally{
			releaseLock(r.recordNumber, la);
		}
	}

	protected synchronized boolean scanRows(ResultCursor cursor, int rowNum, ByteColumnBuffer rows, int[] columnNums, Object[] values,Object[] motionArgs, int[] columnIndices, boolean seekFirst, int evalMode, int timeout, String encoding) throws SQLException {
		// With seekFirst, seekRecord runs first with delete false. If no values are given, its
		// result is returned without updating.
		if (seekFirst) {
			boolean result = seekRecord(cursor, rowNum, false, timeout, encoding);
			if (values.length == 0) {
				return result;
			}
		}
		checkOpen();
		Handle la = null;
		byte[] nv, ov;
		TransactionManager tx = cursor.getOwner();
		// Same buffer choice as fetchIndexRows: mode 0 reuses the shared arrays, and other modes
		// allocate private copies.
		if (tx.isolationMode == 0) {
			ov = previousRow;
			nv = currentRow;
		} else {
			ov = new byte[previousRow.length];
			nv = new byte[currentRow.length];
		}
		boolean lockedByJavaLayer;
		// Modes 2, 4 and 8 with state 0 defer the write to the cursor. All other cases lock the
		// record and write through.
		switch (tx.isolationMode) {
			case 2:
			case 4:
			case 8:
				if (tx.state == 0) {
					lockedByJavaLayer = false;
					break;
				}
			default:
				lockedByJavaLayer = true;
				flushCache(cursor);
				break;
		}
		if (lockedByJavaLayer) {
			// Write-through needs an existing record, from 1 up to the count read from the cached
			// value.
			if ((rowNum < 1) || (rowNum > fetchRows(false, timeout))) {
				throw SQLState.SQLException("Failed to update data because of an invalid record number: " + rowNum + "!", 393216);
			}
			la = lockRecord(tx, rowNum, false, timeout);
		}
		try {
			readRecord(cursor, rowNum, nv, lockedByJavaLayer);
			// ov keeps the old image for the index update and the step. rows gets a copy at its
			// current position.
			System.arraycopy(nv, 0, ov, 0, ov.length);
			System.arraycopy(nv, 0, rows.data, rows.position * rows.sectorSize, rows.sectorSize);
			rows.markRange(rows.position, 1);
			// Computed values are evaluated from motionArgs into values before the column writes
			// that use them.
			if (null != columnIndices) {
				for (int i = 0; i < columnIndices.length; i++) {
					values[columnIndices[i]] = ValueOps.convertValue(motionArgs[columnIndices[i]], evalMode, encoding);
				}
			}
			for (int i = 0; i < columnNums.length; i++) {
				setValue(nv, columnNums[i], values[i], timeout, encoding);
			}
			// If the new bytes equal the old ones, nothing is written and no step is queued.
			if (ArrayUtils.compareBytes(ov, nv) == 0) { // has no change
				return true;
			}
			if (indexSet != null) {
				indexSet.insertRecords(cursor, rowNum, ov, nv, timeout, encoding);
			}
			if (lockedByJavaLayer) {
				if (indexSet != null) {
					// Only indexes over the changed columns are updated. The old image is taken
					// from the copy placed in rows.
					indexSet.updateRecordIndexes(getIndexedRows(columnNums, true),rowNum, rows.data, rows.position * rows.sectorSize, nv, 0, timeout, encoding);
				}
				dataStore.writeAt(dataOffset(rowNum), nv);
				if (tempIndex != null) {
					tempIndex.updateList(getIndexedRows(columnNums, false),rowNum, rows.data, rows.position * rows.sectorSize, nv, 0, encoding);
				}
			}
			// Step code 63 marks an update, with old and new images. Mode rules match
			// fetchIndexRows.
			if (tx.state == 0) {
				switch (tx.isolationMode) {
					case 1:
						break;
					case 2:
					case 4:
					case 8:
						((TableCursor) cursor).updateRecord(new CacheSlot(rowNum, ov, nv));
						break;
					default:
						return true;
				}
				tx.addStep((TransactionStep) new CursorPosition(cursor, 63, rowNum, ov, nv,
											timeout, encoding));
			}
			return true;
		} finally {
			releaseLock(rowNum, la);
			rows.markRange(rows.position, 1);
		}
	}

	protected synchronized boolean seekRecord(ResultCursor cursor, int rowNum, boolean delete, int timeout, String encoding) throws SQLException {
		checkOpen();
		byte[] rn, bOld;
		TransactionManager tx = cursor.getOwner();
		Handle la = null;
		// bOld is the template or a copy of it. It becomes the new image recorded in the step.
		if (tx.isolationMode == 0) {
			rn = currentRow;
			bOld = buffer;
		} else {
			rn = new byte[currentRow.length];
			bOld = ArrayUtils.copyBytes(buffer);
		}
		boolean lockedByJavaLayer;
		switch (tx.isolationMode ) {
			case 2:
			case 4:
			case 8:
				if (tx.state == 0) {
					lockedByJavaLayer = false;
					break;
				}
			default:
				lockedByJavaLayer = true;
				flushCache(cursor);
				break;
		}
		if (lockedByJavaLayer) {
			if ((rowNum < 1) || (rowNum > fetchRows(false, timeout))) {
				throw SQLState.SQLException("Failed to " + (delete ? "delete" : "recall") + " because of an invalid record number: " + rowNum + "!", 393216);
			}
			la = lockRecord(tx, rowNum, false, timeout);
		}
		try {
			try {
				readRecord(cursor, rowNum, rn, lockedByJavaLayer);
				// With delete false this returns false right after reading. With delete true and a
				// row that is already blank, it returns true and changes nothing.
				if (!delete || validateBlock(rn, 0)) {
					return delete;
				}
				if (lockedByJavaLayer) {
					if (indexSet != null) {
						try {
							indexSet.removeRecord(rowNum, rn, 0, timeout, encoding);
						} catch (SQLException e) {
							SQLException e2 = SQLState.SQLException("Failed to " + (delete ? "delete" : "recall") + " Record " + rowNum + " of table " + getTableName() + " because of index issues. For more information, please use SQLException.getNextException().", 143360);
							e2.setNextException(e);
							throw e2;
						}
					}
					// Deleting writes the blank template row over the slot. The record number
					// stays allocated until packTable.
					dataStore.writeAt(dataOffset(rowNum), buffer);
					if (tempIndex != null) {
						tempIndex.updateEach(rowNum, rn, 0, encoding);
					}
				}
				if (tx.state == 0) {
					switch (tx.isolationMode) {
						case 1:
							break;
						case 2:
						case 4:
						case 8:
							((TableCursor) cursor).updateRecord(new CacheSlot(rowNum, rn, buffer));
							break;
						default:
							return true;
					}
					// Queues step 64 for a delete or -64 otherwise, with the row read from the
					// file as the old image.
					tx.addStep((TransactionStep) new CursorPosition(cursor, delete ? 64 : -64, rowNum, rn, bOld, timeout, encoding));
				}
				return true;
			} catch (SQLException e) {
				SQLException e2 = SQLState.SQLException("Failed to " + (delete ? "delete" : "recall") + " Record " + rowNum + " of table " + getTableName() + "! For more information, please use SQLException.getNextException().", 393216);
				e2.setNextException(e);
				throw e2;
			}
		}finally{
			releaseLock(rowNum, la);
		}
	}

	/**
	 * Inverse of readStoredValue. A null value writes marker 0. A value shorter than 20 bytes goes
	 * inline, so a 5-byte value becomes marker 5 followed by its 5 bytes. A longer value goes to
	 * the LOB file and the slot becomes marker 20 plus the 4-byte record number. The slot at
	 * cv.byteLength must have room for one marker byte plus up to 19 bytes.
	 */
	private static void writeLobColumn(byte[] recordBuffer, int recordBufferOffset, LargeObjectFile lob, ColumnValue cv, byte[] buffer, int bias) throws SQLException {
		int offset = recordBufferOffset + cv.byteLength;
		if (buffer == null) {
			recordBuffer[offset] = 0;
		}
		else if (buffer.length < 20) {
			recordBuffer[offset] = (byte) buffer.length;
			System.arraycopy(buffer, 0, recordBuffer, offset + 1, buffer.length);
		} else {
			int recNo = lob.writeBlock(cv.getSqlType(), buffer, bias);
			recordBuffer[offset] = (byte) 20;
			System.arraycopy(com.valsalia.global.ByteUtil.toBytes(recNo), 0, recordBuffer, offset + 1, 4);
		}
	}

	private void setValue(byte[] b, int idx, Object value, int before, String encoding) throws SQLException {
		// Long columns are turned into bytes first and then stored as a marker-prefixed slot. The
		// timeout is passed on as the LOB write bias.
		if (definition.columns[idx].longType) {
			writeLobColumn(b, 0, lobStore, definition.columns[idx], convertToBytes(value, definition.columns[idx].columnName , definition.columns[idx].getSqlType() , encoding), before);
		} else {
			ColumnValue cv = definition.columns[idx];
			// Fixed columns are written in place at their offset and width.
			ColumnValue.writeObject(b, cv.byteLength, cv.getScale(), cv, value,encoding);
		}
	}

	private  final static byte[] convertToBytes(Object value, String columnName, int dataType, String encoding) throws SQLException {
		byte[] bytes = null;
		// Null is accepted only for types -4, -1, 2000, 2004 and 2005, and yields a null array,
		// which writeLobColumn stores as marker 0.
		if (value == null) {
			switch (dataType ) {
				case -4:
				case -1:
				case 2000:
				case 2004:
				case 2005:
					break;
				default:
					throw SQLState.SQLException("column " + columnName + " can't accept " + value +
											" as value because it has an unkown type '" + dataType + "'.", 139264);
			}
		} else {
			// A byte array passes through unchanged for any type.
			if (value instanceof byte[]) {
				bytes = (byte[]) value;
			}else{
				switch (dataType ) {
					case -4:
					case -1:
					case 2004:
					case 2005:
						try {
							bytes = Charsets.toBytes(value,encoding);
						} catch (SQLException e) {
							throw SQLState.SQLException("column " + columnName + " can't accept " + value.getClass().getName() + ": " + value + " as value." ,139264);
						}
						break;
					// For type 2000, Serializable values are serialized. Other values are
					// converted with Charsets.toBytes, and if that fails the SQLException below is
					// thrown.
					case 2000: {
						if (value instanceof Serializable) {
							bytes = Charsets.serialize((Serializable) value,1024);
						} else {
							try {
								bytes = Charsets.toBytes(value,encoding);
							} catch (SQLException e) {}
						}
						if (bytes == null) {
							throw SQLState.SQLException("column " + columnName + " can't accept " + value.getClass().getName() + ": " + value + " as value." ,139264);
						}
					}
					break;
					default:
						throw SQLState.SQLException("column " + columnName + " can't accept " + value + " as value because it has an unkown type '" + dataType + "'.", 139264);
				}
			}
		}
		return bytes;
	}

	protected TextIndexSet getIndexSet(DriverConfig config) throws SQLException {
		ensureIndexes(true, config);
		return indexSet;
	}

	protected   synchronized void ensureIndexes(boolean tableExists, DriverConfig config) throws SQLException {
		// A false flag does nothing. Otherwise the name map and object cache are created the first
		// time they are needed.
		if (!tableExists) {
			return;
		} else if (connectionState == null) {
			connectionState = new ConnectionState(5);
			cache = new ObjectCache(200);
		}
		if (tableExists) {
			// The build runs only while cachedRows is null. closeIndexes clears it to force a
			// rebuild.
			if (cachedRows == null) {
				checkOpen();
				synchronized (connectionState) {
					connectionState.clear();
					// These pseudo names map to -2 and -1. executeCommand answers 2 for both.
					connectionState.put("RECNO()", -2);
					connectionState.put("_rowid_", -1);
					indexBuckets = null;
					ObjectList files = new ObjectList(5);
					// Index files are opened only for a plain file. The temporary index is built
					// in every case.
					if (getFile().isPlainFile()) {
						indexSet = TextIndexSet.open(this, files, connectionState, level, this.rowCount, config);
					}
					buildTempIndex(files, config);
					// Entries in cachedRows line up with the non-negative values stored in
					// connectionState.
					cachedRows = files.toArray();
				}
			}
		}
	}

	private void closeIndexes() {
		// Errors while closing the index set are swallowed, and the field is cleared regardless.
		if (indexSet != null) {
			try {
				indexSet.closeIndexes();
			} catch (Exception e) {
			} finally {
				indexSet = null;
			}
		}
		if (tempIndex != null) {
			// The temporary index is flushed and dropped, and the name map and index list go with
			// it.
			tempIndex.flush();
			tempIndex = null;
		}
		connectionState = null;
		cachedRows = null;
	}

	protected ObjectList getIndexEntries(int flag, boolean ignoreEntriesWithEmptyRef) throws SQLException {
		// With no index set, an empty list of capacity 1 is returned.
		return indexSet == null? new ObjectList(1):indexSet.buildIndexInfo(flag, ignoreEntriesWithEmptyRef);
	}

	public int fetchRows(boolean reload, int before) throws SQLException {
		if (reload) {
			// For a 292-byte file with dataStart 100 and rowWidth 32, the count is 6. A file
			// shorter than its header gives 0.
			int n = (int) ((dataStore.getLength() - definition.dataStart) / definition.rowWidth);
			if (n < 0) {
				n = 0;
			}
			setCurrentRecord(n);
		}
		return currentRecord;
	}

	/** Returns true when the buffered row holds no value. */
	protected final boolean isValidRecord(ByteColumnBuffer rows, int I_RANGE) {
		// rows.sectorSize sets the stride. Row 2 at a sector size of 32 starts at byte 64.
		byte[] b = rows.data;
		int offset = I_RANGE * rows.sectorSize;
		ColumnValue  cv;
		// The CSV layout checks every column. The other layouts skip _StuffedColumn, which holds
		// bound values rather than user data.
		if (hasIndexFile()) {
			for (int j = 0; j < definition.columns.length; j++) {
				cv = definition.columns[j];
				// A loaded non-null value also counts as content, even if its bytes are still
				// blank.
				if ((rows.loaded[I_RANGE][j] && (rows.values[I_RANGE][j] != null)) ||
					(!ColumnValue.isBlank(b, offset + cv.byteLength, cv.getScale(), cv))) {
					return false;
				}
			}
			return true;
		}
		for (int j = 0; j < definition.columns.length; j++) {
			cv = definition.columns[j];
			if (cv.columnName != "_StuffedColumn") {
				if ((rows.loaded[I_RANGE][j] &&
					  (rows.values[I_RANGE][j] != null)) ||
					 (!ColumnValue.isBlank(b, offset + cv.byteLength, cv.getScale(), cv))) {
					return false;
				}
			}
		}
		return true;
	}


	protected boolean validateBlock(byte[] buffer, int offset) throws SQLException {
		ColumnValue cv;
		// A null buffer is treated as blank. For a non-null buffer, true means every checked
		// column is blank.
		if (buffer == null) {
			return true;
		}
		if (hasIndexFile()) {
			for (int j = 0; j < definition.columns.length; j++) {
				cv = definition.columns[j];
				if (ColumnValue.isBlank(buffer, offset + cv.byteLength, cv.getScale(), cv)) {
					continue;
				} else {
					return false;
				}
			}
			return true;
		}
		for (int j = 0; j < definition.columns.length; j++) {
			cv = definition.columns[j];
			if (cv.columnName != "_StuffedColumn") {
				if (ColumnValue.isBlank(buffer, offset + cv.byteLength, cv.getScale(), cv)) {
					continue;
				} else {
					return false;
				}
			}
		}
		return true;
	}



	protected ColumnBase getFieldType(int field) {
		return definition.columns[field];
	}

	protected ColumnMeta2 makeColumn(ColumnSource carrier, int columnIdx, QualifiedName qc, int columnNumber, String encoding) throws SQLException {
		checkOpen();
		// A CSV reader's own charset overrides the requested encoding when one is set.
		if (dataStore instanceof CsvTable) {
			String enc = ((CsvTable)dataStore).charset;
			if(null!=enc){
				encoding=enc;
			}
		}
		ColumnValue cm = definition.columns[columnNumber];
		TextIndexRow po = new TextIndexRow((dataStore instanceof CsvTable? ((CsvTable)dataStore):null),carrier, columnIdx, qc,  cm, encoding);
		po.setRadix(1);
		return po;
	}

	protected Handle loadLockable(Object owner, int record, boolean exclusive, int timeout) throws SQLException {
		// The lock region is keyed by the record and table keys computed below.
		return getOpenStore().lockRegion(owner, getRecordLockKey(record), getTableLockKey(record), exclusive, timeout);
	}

	private long getRecordLockKey(int record) throws SQLException {
		// Only rowCount 4096 is supported. Record 5 gives key 1000000005, and record 0 gives
		// 1000000001.
		switch (this.rowCount) {
			case 4096:
				return (record == 0 ? 1000000001L : 1000000000L + (long) record);
			default:
				throw  SQLState.SQLException("An unknown lock type:" + this.rowCount, 393216);
		}
	}

	private long getTableLockKey(int record) throws SQLException {
		// Record 0 pairs with table key 1000000000. Any other record uses table key 1.
		switch (this.rowCount) {
			case 4096:
				return (record == 0 ? 1000000000L : 1L);
			default:
				throw  SQLState.SQLException("An unknown lock type:" + this.rowCount, 393216);
		}
	}

	private AbstractStorage getOpenStore() throws SQLException {
		// Refuses access when the lock counter is closed or the store is not open.
		if (lockCounter.isClosed() || (dataStore == null)) {
			throw  SQLState.SQLException("Failed to access table " + getTableName() + " for it has been closed.", 393216);
		}
		return dataStore;
	}

	protected boolean hasLock(int row) throws SQLException {
		checkOpen();
		// A lock known to the superclass is enough. Otherwise the data store's region lock is
		// consulted.
		if (super.hasLock(row) == true) {
			return true;
		}
		return dataStore.isRegionLocked(getRecordLockKey(row), getTableLockKey(row), true);
	}

	protected byte[][] buildKeys(int hint, Object pName, String encoding) throws SQLException {
		// A RowEntry encodes through the temporary index and an IndexFile through its own key
		// encoder. The hint is a position in cachedRows.
		return
				((cachedRows[hint]instanceof RowEntry)? (((RowEntry) cachedRows[hint]).encodeValue(pName,encoding)):(((IndexFile) cachedRows[hint]).encodeKeys(pName,encoding)));
	}

	protected CacheEntry openIndexCursor(int index, ColumnRef columnRef, byte[][] keySet,String pattern, int timeout, boolean evaluating) throws SQLException {
		RowIterable entries;
		// Evaluation collects matches in a bitmap sized to the row count. Otherwise they go into a
		// growing list.
		if (evaluating) {
			entries = new IntBitmap(fetchRows(false, timeout));
		} else {
			entries = new IntList(5);
		}
		// Style 80 is used for any RowEntry or non-unique index, and 81 for a unique index file.
		int style = 80;
		if(cachedRows[index] instanceof RowEntry) {
			RowEntry ro = (RowEntry) cachedRows[index];
			// Without a temporary index, entries stays empty and the result has no matches.
			if (tempIndex != null) {
				tempIndex.bindEntry(ro, entries, columnRef, keySet, timeout);
			}
		} else {
			IndexFile indexFile = (IndexFile) cachedRows[index];
			if(indexFile.unique){
				style = 81;
			}
			// The tree scan runs under the index lock, and the lock is closed in finally.
			Handle la = indexFile.lock(true, timeout);
			try {
				indexFile.getTree().scan(entries, columnRef, keySet);
			} finally {
				Handle.close(la);
			}
		}
		if (evaluating) {
			return new BitmapEntry(pattern, (IntBitmap) entries);
		}
		return new DirectEntry(pattern, (IntList) entries,style);
	}

	protected int executeCommand(int coded,String pattern, Object[] args) throws SQLException {
		checkOpen();
		// Returns 0 before ensureIndexes has run.
		if(connectionState==null){
			return 0;
		}
		int index = connectionState.get(pattern);
		// An unknown name with arguments gets an index created, and the lookup is retried.
		if (index < 0) {
			if (args != null) {
				ensureIndex(pattern, args);
				index = connectionState.get(pattern);
			}
		}
		// -1 and -2 are the pseudo names and give 2. Other unresolved names give 0.
		if (index < 0) {
			switch (index) {
				case -2:
				case -1:
					return 2;
				default:
					return 0;
			}
		} else {
			// index corresponds to cachedRows[]
			if (cachedRows[index]instanceof IndexFile) {
				return ( (IndexFile) cachedRows[index]).keyType;
			}
		}
		return 1;
	}

	private void readRecord(ResultCursor cursor,
							 int rowNum,
							 byte[] buffer, boolean baseOnRowNumber) throws SQLException {
		// By row number, notifyCursors runs only after a full-length read. Otherwise the cursor's
		// pending data is laid over what was read.
		if (baseOnRowNumber) {
			// A short read leaves the buffer partly stale, and cursors are not notified.
			if (dataStore.readAt(dataOffset(rowNum), buffer) == buffer.length) {
				notifyCursors(rowNum, buffer);
			}
		} else {
			// A non-positive rowNum reads nothing from the file and takes only the cursor's data.
			if (rowNum > 0)
				dataStore.readAt(dataOffset(rowNum), buffer);
			((TableCursor) cursor).fetchRecordData(rowNum, buffer);
		}
	}

	protected final static int openIndexes(FilePath table, CharsetInfo charsetInfo,CsvFileDriver csvFileDriver,boolean ignoreAbsence, String indexName, ObjectList indexFiles, int appendTransaction, DriverConfig config, String encoding) throws SQLException {
		// A non-null charset marks the VLL variant, which selects the index extension and file
		// set.
		boolean isVLL = charsetInfo != null;
		ObjectList list = new ObjectList(5);
		// With no name, either the table's index files are collected, or the name is built from
		// the first given entry.
		if (indexName == null) {
			if (indexFiles == null) {
				Table.addTableFiles(list, table, isVLL, appendTransaction, config, true);
			} else {
				indexName = ((String) indexFiles.get(0)) + "." + TextIndexSet.indexPrefixName(isVLL);
			}
		} else {
			// A name counts as having an extension when it is at least 5 characters long and has a
			// dot fourth from the end. "cust.ndx" is kept as is, while "cust" gets "." plus the
			// prefix name.
			if ((indexName.length() >= 5) && (indexName.charAt(indexName.length() - 4) == '.')) {
				// Have ext, do nothing here;
			} else {
				indexName = indexName + "." + TextIndexSet.indexPrefixName(isVLL);
			}
		}
		if (indexName != null) {
			FilePath file = table.resolveSibling(indexName);
			// A missing file returns 0 when absence is allowed, and throws otherwise.
			if (!file.exists()) {
				if (ignoreAbsence)
					return 0;
				throw  SQLState.SQLException("Failed to drop index from " + file + " because it doesn't exist.", 393216);
			} else {
				// A named file can be removed only as a whole. Naming one index while also passing
				// indexFiles is refused.
				if (indexFiles == null) {
					list.add(file);
				} else {
					throw  SQLState.SQLException("Now Text can't remove one index name from an index file", 393216);
				}
			}
		}
		TextTable table1 = null;
		try {
			// The table is opened with height 1. A result that is not a TextTable, such as a
			// reader, deletes nothing and returns 0.
			Object o = openTable(appendTransaction, table, charsetInfo, csvFileDriver, 1,config);
			if (o instanceof TextTable) {
				table1 = (TextTable) o;
				table1.initialize(config);
				// The open index handles are closed before the files are deleted.
				table1.closeIndexes();
				for (int i = 0; i < list.size(); i++) {
					((FilePath) list.get(i)).delete();
				}
				return list.size();
			}
			return 0;
		} catch (SQLException e) {
			SQLException e2 = SQLState.SQLException("Failed to drop index file for " + e.getMessage(), 393216);
			e2.setNextException(e);
			throw e2;
		} finally {
			if (table1 != null) {
				// Called on every exit once the table was opened, including after a failure.
				table1.setRange(1, -1);
				table1 = null;
			}
		}
	}
}
