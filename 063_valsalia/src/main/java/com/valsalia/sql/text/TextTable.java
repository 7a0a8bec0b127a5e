/*
 * Opens, creates, drops, truncates and packs text tables. open returns a TextResultSet over a
 * TextFileCursor, or builds a TextTable around a shared TextTableHandle whose record buffer and
 * lazily created column entries serve the scan. The drop, truncate and pack steps first require an
 * existing plain file, then look the table up in the shared pool by the key from buildKeyPrefix,
 * open a handle with mode 1 and release it in finally with the same mode. createTable reserves
 * that key while it writes the file and any LOB companion, then fills it with the new
 * TableDescriptor.
 */
package com.valsalia.sql.text;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.FileAccessFactory;
import com.valsalia.concurrent.LargeObjectAccess;
import com.valsalia.concurrent.LargeObjectFile;
import com.valsalia.concurrent.OpenOptions;
import com.valsalia.global.SQLState;
import com.valsalia.global.ObjectUtils;
import com.valsalia.global.AbstractCursorList;
import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.StringCodec;
import com.valsalia.sql.ShortRecordBuffer;
import com.valsalia.sql.ColumnDesc;
import com.valsalia.sql.RecordBuffer;
import com.valsalia.sql.ResultTable;
import com.valsalia.sql.BaseRowSet;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.Database;
import com.valsalia.sql.TableScanStep;
import com.valsalia.sql.UpdateCallback;
import com.valsalia.sql.common.TableName;

import java.sql.SQLException;

/**
 * 表文件类型
 */
class TextTable extends TableScanStep {
	/** The table's record buffer this row set reads through, and one column entry per column. */
	private RecordBuffer scan;
	private TextIndexEntry[] indexEntries;

	/**
	 * Returns a TextResultSet when openTable yields a TextFileCursor; any other result is treated
	 * as a TextTableHandle handle and wrapped in a TextTable.
	 */
	static protected BaseRowSet open(Database session, AbstractFile dataFile, CsvFormat csvFormat, TextDatabaseMetaData iMetaData0, TableName view, int mode, int ideaRows, OpenOptions options, int maxMemorySize, boolean debug) throws SQLException {
		Object hTable = TextTableHandle.openTable(ideaRows, dataFile, csvFormat, iMetaData0, mode, options);
		if (hTable instanceof TextFileCursor) {
			TextFileCursor file = (TextFileCursor) hTable;
			TextResultSet rs = new TextResultSet(view, file, mode, options.charset);
			return (BaseRowSet) rs;
		}
		TextTable recordSet;
		try {
			recordSet = new TextTable(session, dataFile, csvFormat, view, mode, ideaRows, options, maxMemorySize, debug);
		} catch (SQLException e) {
			((TextTableHandle) hTable).release(mode, -1);
			throw e;
		}
		try {
			// setBackend stores the handle on the statement, where openHandle finds it on every
			// later call; from here on a failure is handled through closeResources.
			recordSet.statement.setBackend((TextTableHandle) hTable);
			initTable(recordSet, (TextTableHandle) hTable, maxMemorySize, mode, ideaRows, options, debug);
			return recordSet;
		} catch (SQLException e) {
			recordSet.closeResources(-1);
			throw e;
		}
	}

	/** 作浏览模式打开指定的表 */
	private TextTable(Database session, AbstractFile dataFile, CsvFormat csvFormat, TableName origin, int mode, int ideaRows, OpenOptions options, int p, boolean debug) throws SQLException {
		super(TextDatabaseMetaData.createFetcher(session, dataFile.getFullName(), origin, mode, options), origin.getHandle());
	}

	/**
	 * 作浏览模式打开指定的表
	 */
	protected TextTable(ResultTable screen, String tablePath, int mode, int ideaRows, OpenOptions options, int p, boolean debug) throws SQLException {
		super(screen, tablePath);
		try {
			TextTableHandle cursor = openHandle();
			initTable(this, cursor, p, mode, ideaRows, options, debug);
		} catch (SQLException e) {
			// Any failure while opening or initializing closes what was acquired and rethrows.
			closeResources(-1);
			throw e;
		}
	}

	final static private void initTable(TextTable recordSet, TextTableHandle t, int p, int mode, int ideaRows, OpenOptions options, boolean debug) throws SQLException {
		t.ensureInitialized(options);
		t.setMode(mode);

		t.ensureIndexes(debug, options);
		// indexEntries is sized from the handle's getFlags and filled only lazily by getTable;
		// getTableCount reports this length.
		recordSet.indexEntries = new TextIndexEntry[t.getFlags()];
		// The record buffer is obtained for this row set's statement with p, the memory size
		// passed to open.
		recordSet.scan = t.getRecordBuffer(recordSet.statement, p);
	}

	protected TextTableHandle openHandle() throws SQLException {
		return (TextTableHandle) statement.getBackend();
	}

	/**
	 * Column i's entry, made by the table for this row set on first use, as the statement's
	 * openCursorFor makes it; null for a column that does not exist.
	 */
	protected ColumnInfo getTable(int column) {
		try {
			// Each entry is created once and cached; an index outside the array and any
			// SQLException from createColumn both yield null instead of an exception.
			if (indexEntries[column] == null)
				indexEntries[column] = (TextIndexEntry) openHandle().createColumn(this, column, statement.getTableAlias());
			return indexEntries[column];
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
		} catch (SQLException e) {
			return null;
		}
	}

	protected UpdateCallback getCurrentRow() {
		return scan;
	}

	protected int getTableCount() {
		return indexEntries.length;
	}

	/** A column by its name, ignoring case; _rowid_ names the row id column. */
	protected ColumnInfo findColumn(String name) throws SQLException {
		int index = openHandle().findColumn(name);
		if (index < 0)
			return name.equalsIgnoreCase("_rowid_") ? getRowIdColumn() : null;
		return getTable(index);
	}

	public boolean isDeleted() throws SQLException {
		TextTableHandle h = openHandle();
		// Asks the handle about the record at the buffer's current position.
		return h.isDeleted(scan, scan.position);
	}

	protected int readRecord(OpenOptions options) throws SQLException {
		RecordBuffer t = (RecordBuffer) getCurrentRow();
		// The deleted records are packed away while the table is held, a page of the buffer's
		// size at a time; the count of records removed is returned.
		lockCurrent();
		try {
			TextTableHandle t2 = this.openHandle();
			return t2.packTable(this.getIndex(), t.capacity, t, options);
		} finally {
			// unlockCurrent runs in finally, so a failed pack still releases the lock taken above.
			unlockCurrent();
		}

	}

	// 建立表(文件定义)的新记录
	final static protected int createTable(boolean ifNotExists, AbstractFile table, CsvFormat csvFormat, AbstractCursorList views, int ideaRows, OpenOptions options, TextDatabaseMetaData iMetaData) throws SQLException {
		// recordCount becomes the return value: 0 when an existing plain file is only registered,
		// 1 when a new file is created, 2 when a LOB companion is created as well. A directory
		// with the same name is refused.
		int recordCount = 1;
		StringBuffer sb = new StringBuffer();
		if (table.exists()) {
			if (table.isPlainFile()) {
				recordCount = 0;
			} else {
				throw SQLState.SQLException("Failed to create table " + table + " because there is a directory with the same name.", 245760);
			}
		}
		int maxSize = 0;
		TableDescriptor meta = new TableDescriptor(csvFormat);
		meta.columns = new ColumnCodec[views.size()];
		for (int i = 0; i < views.size(); i++) {
			ColumnDesc view = (ColumnDesc) views.get(i);
			// maxSize keeps the largest long-type column size; it is later passed to
			// LargeObjectFile.createHeader for the LOB companion.
			if (ColumnCodec.isLongType(view.getType()) && view.getSize() > maxSize)
				maxSize = view.getSize();
			// Columns are laid out back to back: precision is the slot, length is the running
			// offset, and stuffedColumnIndex ends as the row size. Example: sizes 4 and 8 give
			// offsets 0 and 4 and a total of 12.
			meta.columns[i] = new ColumnCodec(view, options.charset);
			meta.columns[i].precision = i;
			meta.columns[i].length = meta.stuffedColumnIndex;
			meta.stuffedColumnIndex += meta.columns[i].getSize();
			// Any LOB column sets hasStuffedColumn; a long column that is not a LOB sets
			// hasCsvHeader, which later asks for the LOB companion in the non-CSV case.
			meta.hasStuffedColumn |= meta.columns[i].isLob;
			if (!meta.columns[i].isLob) {
				meta.hasCsvHeader |= meta.columns[i].isLong;
			}
			// The names line is built only for CSV with trimSpaces: names are joined by the
			// delimiter's low byte and ended with CR LF, so columns a and b with a comma give a,b
			// followed by CR LF.
			if ((csvFormat != null) && meta.csvFormat.trimSpaces) {
				sb.append(view.getName());
				if (i != views.size() - 1) {
					sb.append((char) (meta.csvFormat.delimiter & 0x000000FF));
				} else {
					sb.append("\r\n");
				}
			}
		}
		if ((csvFormat != null) && (meta.columns.length == 0)) {
			// A CSV table declared without columns keeps columns null, the state in which
			// TextFileCursor derives columns from the file.
			meta.columns = null;
			meta.hasCsvHeader = true;
		}
		// Wildcard paths are registered in fileIndex and bypass the shared pool and the file
		// steps.
		if (com.valsalia.sql.TableCatalog.hasWildcard(table.getCanonicalPath())) {
			return iMetaData.fileIndex.putTable(ifNotExists, table.getCanonicalPath(), meta);
		}
		String key = TextTableHandle.buildKeyPrefix(table, ideaRows);
		// With ifNotExists, a key already in the pool returns 0 without touching the file.
		if (ifNotExists && (TextTableHandle.getSharedPoolStatic().containsKey(key))) {
			return 0;
		}
		boolean reserved = false;
		try {
			// A key that cannot be reserved under options.sharedKey is reported as the table being
			// open.
			if (!TextTableHandle.getSharedPoolStatic().reserveKey(key, options.sharedKey)) {
				throw SQLState.SQLException("Failed to define a table view " + table + " because its relative table is open.", 245760);
			}
			reserved = true;
			if (recordCount != 0) {
				// 1.create table file
				FileAccessFactory.initialize(table, null, ideaRows, options);
				LargeObjectAccess data = FileAccessFactory.open(table, 1, ideaRows, options);
				try {
					// 1.1 write comment
					int i = 0;
					// The comment prefix goes at offset 0 when header lines are configured, then
					// the names line right after it; a non-CSV table's new file gets neither.
					if ((csvFormat != null)) {
						if (meta.csvFormat.headerLines > 0) {
							byte[] b = ObjectUtils.encode(meta.csvFormat.commentPrefix, options.charset);
							data.writeAt(0, b);
							i += b.length;
						}
						if (meta.csvFormat.trimSpaces) {
							data.writeAt(i, ObjectUtils.encode(sb.toString(), options.charset));
						}
					}
				} finally {
					data.close();
				}
				data = null;
				recordCount = 1;
				// Only a non-CSV table with a long non-LOB column gets the LOB file beside it, its
				// header built from the largest long-column size.
				if (meta.hasCsvHeader && (csvFormat == null)) {
					AbstractFile t = table.resolveInParent("LOB");
					FileAccessFactory.initialize(t, LargeObjectFile.createHeader(maxSize), ideaRows, options);
					recordCount += 1;
				}
			}
			// The key maps to this descriptor once the file steps completed.
			TextTableHandle.getSharedPoolStatic().fillKey(key, (Object) meta);
			return recordCount;
		} finally {
			// A key still reserved after a failed file step is released, so no table is recorded.
			if (reserved)
				TextTableHandle.getSharedPoolStatic().releaseKey(key);
		}
	}

	/**
	 * 删除物理表单文件
	 * */
	final static protected int dropTable(boolean ifExists, AbstractFile f, CsvFormat csvFormat, TextDatabaseMetaData iMetaData, int ideaRows, OpenOptions options) throws SQLException {
		// A missing file gives 0 with ifExists and an error otherwise; a directory is an error in
		// both cases.
		if (!f.exists()) {
			if (ifExists) {
				return 0;
			}
			throw SQLState.SQLException("Failed to drop table " + f + " because it doesn't exist.", 212992);
		}
		if (!f.isPlainFile()) {
			throw SQLState.SQLException("Failed to drop table " + f + " because it is a directory, not a file.", 212992);
		}

		TextTableHandle h = null;
		AbstractCursorList fs = new ObjectArrayList(5);
		try {
			String key = TextTableHandle.buildKeyPrefix(f, ideaRows);
			// An open table is held through its handle while its files are collected, and released
			// before anything is deleted.
			if (TextTableHandle.getSharedPoolStatic().containsKey(key)) {
				h = (TextTableHandle) TextTableHandle.openTable(ideaRows, f, csvFormat, iMetaData, 1, options);
			}
			boolean isCsv = (csvFormat != null);
			fs.add(f);
			// Companions sit beside the table: CSL and CSI for CSV, LOB otherwise. Each is added
			// only if it exists as a plain file.
			AbstractFile lobFile = f.resolveInParent(isCsv ? "CSL" : "LOB");
			if (lobFile.isPlainFile()) {
				fs.add(lobFile);
			}
			if (isCsv) {
				AbstractFile indexFile = f.resolveInParent("CSI");
				if (indexFile.isPlainFile()) {
					fs.add(indexFile);
				}
			}
			// Index files are gathered too, with cascade true so that the index list file itself
			// is included; isCsv is passed as collectFiles' isNew argument.
			collectFiles(fs, f, isCsv, ideaRows, options, true);
		} finally {
			if (h != null) {
				h.release(1, -1);
				h = null;
			}
		}
		// Deletion starts only after the handle is released; the count returned is the number of
		// files collected.
		for (int i = 0; i < fs.size(); i++) {
			AbstractFile t = (AbstractFile) fs.get(i);
			t.delete();
		}
		return fs.size();
	}

	/**
	 * 清除全部记录。
	 */
	final static protected int truncateTable(boolean ifExists, AbstractFile table, CsvFormat csvFormat, TextDatabaseMetaData iMetaData, int ideaRows, OpenOptions options, String theSource) throws SQLException {
		if (!table.exists()) {
			if (ifExists) {
				return 0;
			}
			throw SQLState.SQLException("Failed to truncate table " + table + " because it doesn't exist.", 212992);
		}
		if (!table.isPlainFile()) {
			throw SQLState.SQLException("Failed to truncate table " + table + " because it is a directory, not a file.", 212992);
		}

		TextTableHandle h = null;
		try {
			String key = TextTableHandle.buildKeyPrefix(table, ideaRows);
			// Truncation proceeds only for a table registered in the pool; otherwise it returns 0
			// without opening anything. Its result is what lookupIndex returns for the table path
			// and theSource.
			if (!TextTableHandle.getSharedPoolStatic().containsKey(key)) {
				return 0;
			}
			h = (TextTableHandle) TextTableHandle.openTable(ideaRows, table, csvFormat, iMetaData, 1, options);
			h.ensureInitialized(options);
			h.ensureIndexes(true, options);
			return h.lookupIndex(table.getFullName(), theSource);
		} finally {
			if (h != null) {
				h.release(1, -1);
				h = null;
			}
		}
	}

	final static protected int packTable(boolean ifExists, AbstractFile table, CsvFormat csvFormat, TextDatabaseMetaData iMetaData, int ideaRows, OpenOptions options, String theIndex) throws SQLException {

		if (!table.exists()) {
			if (ifExists) {
				return 0;
			}
			throw SQLState.SQLException("Failed to pack table " + table + " because it doesn't exist.", 212992);
		}
		if (!table.isPlainFile()) {
			throw SQLState.SQLException("Failed to pack table " + table + " because it is a directory, not a file.", 212992);
		}

		TextTableHandle h = null;
		try {
			String key = TextTableHandle.buildKeyPrefix(table, ideaRows);
			if (!TextTableHandle.getSharedPoolStatic().containsKey(key)) {
				return 0;
			}
			h = (TextTableHandle) TextTableHandle.openTable(ideaRows, table, csvFormat, iMetaData, 1, options);
			h.ensureInitialized(options);
			h.ensureIndexes(true, options);

			int ste = 10;
			// Packing goes through a ten-record buffer shaped by the handle's flags and mode, and
			// ten is also the page size passed to packTable.
			ShortRecordBuffer records = new ShortRecordBuffer(ste, h.getFlags(), h.getMode());
			return h.packTable(table.getFullName(), ste, records, options);
		} finally {
			if (h != null) {
				h.release(1, -1);
				h = null;
			}
		}
	}

	// cascade 时同时收集索引列表文件本身
	final static protected void collectFiles(AbstractCursorList results, AbstractFile f, boolean isNew, int ideaRows, OpenOptions cfg, boolean cascade) throws SQLException {
		// Files named in the list come first, then the list file itself when cascade is set. The
		// single index file from findIndexFile is added only when the list contributed nothing and
		// that file is not already in results.
		AbstractFile listFile = TextIndex.openIndexFile(f, isNew);
		int count = addFilesFromDir(results, listFile, ideaRows, cfg.charset);
		if (cascade && listFile.isPlainFile()) {
			results.add(listFile);

		}
		AbstractFile indexFile = TextIndex.findIndexFile(f, isNew, ideaRows);
		if ((count == 0) && (indexFile != null) && (!results.contains(indexFile))) {
			results.add(indexFile);
		}
	}

	final static protected int addFilesFromDir(AbstractCursorList results, AbstractFile f, int p, String encoding) throws SQLException {
		int count = 0;
		// A path that is not a plain file lists nothing and gives 0.
		if (f.isPlainFile()) {
			LargeObjectAccess data = FileAccessFactory.open(f, 6, p, new OpenOptions(0, null, null, null));
			try {
				int offset = 0;
				ByteArrayBuilder t = new ByteArrayBuilder(100);
				// Reads one line an entry until copyLines returns 0; null, empty and already-collected paths are
				// skipped and not counted.
				for (int readed; (readed = data.copyLines(offset, t)) > 0;) {
					offset += readed;
					String path = t.decode(encoding);
					t.reset();
					if ((path != null) && (path.length() != 0)) {
						// Each line is resolved against f; only existing plain files not yet in
						// results are added and counted.
						AbstractFile elem = f.resolve(path);
						if (elem.isPlainFile() && (!results.contains(elem))) {
							results.add(elem);
							count++;
						}
					}
				}
			} finally {
				data.close();
			}
			data = null;
		}
		return count;
	}

	final static protected int writeFileList(AbstractCursorList fs, AbstractFile f, int p, String encoding) throws SQLException {
		ByteArrayBuilder t = new ByteArrayBuilder(100);
		int k = 0;
		// Each plain file in fs contributes its canonical path, encoded in the given charset and
		// followed by CR LF, the format addFilesFromDir reads back; other entries are skipped.
		while (k < fs.size()) {
			AbstractFile elem = (AbstractFile) fs.get(k);
			if (elem.isPlainFile()) {
				t.write(StringCodec.encode(elem.getCanonicalPath(), encoding));
				t.writeByte((byte) 13);
				t.writeByte((byte) 10);
			}
			k++;
		}
		// With nothing to write, the list file is not opened and 0 is returned. Otherwise the
		// lines are appended at the current end, and the result is 1 if the file already had
		// content, 0 if it was empty.
		if (t.getCount() > 0) {
			LargeObjectAccess data = FileAccessFactory.open(f, 3, p, new OpenOptions(0, null, null, null));
			try {
				long offset = data.length();
				data.writeBytesAt(offset, t.reserve(t.getCount()), 0, t.getCount());
				return (offset > 0) ? 1 : 0;
			} finally {
				data.close();
			}
		}
		return 0;
	}

	/**
	 * The table's index rows for the connection's index and key metadata (kind 3 or 4, and whether
	 * only the unique ones): mode and deletedMarked are passed to getIndexRecords; encoding is not
	 * used here.
	 */
	protected ObjectArrayList getKeys(int mode, boolean deletedMarked, String encoding) throws SQLException {
		return openHandle().getIndexRecords(mode, deletedMarked);
	}

}
