/*
 * Opens, creates, drops and packs the files of tables in an XML-backed database, and also acts as
 * a row cursor over one loaded XmlTable. openCursor opens the table through XmlTable.openTable and
 * returns a FileResultSet for text-file tables. For other tables it builds a TableManager,
 * registers the table in its context, then runs initCursor, which loads data, access mode and
 * indexes before sizing the column cache and borrowing a row buffer. createTable and
 * createTableFromStream reserve the table key in the shared pool while writing a new file and free
 * it in finally blocks. dropTable gathers the table file, its companion files and the files named
 * in a list file through addCompanionFiles and collectTables, then deletes them; writeTableList
 * appends names to such a list file.
 */
package com.valsalia.sql.xml;

import com.valsalia.concurrent.AbstractDataFile;
import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.DataSourceFactory;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.concurrent.LobStore;
import com.valsalia.concurrent.FileOptions;
import com.valsalia.global.ByteConverter;
import com.valsalia.global.CallArgs;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.CountedFetchBlock;
import com.valsalia.sql.AbstractTable3;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.RecordList;
import com.valsalia.sql.ResultRowAccess;
import com.valsalia.sql.ScrollableResult;
import com.valsalia.sql.StatementSupport;
import com.valsalia.sql.TableRegistry;
import com.valsalia.sql.common.ColumnMeta;

import java.io.InputStream;
import java.sql.SQLException;
import java.sql.SQLWarning;

class TableManager extends ResultRowAccess {

	protected boolean canUpdate() throws SQLException {
		// Updates are allowed exactly when the connected table reports lob columns.
		return getXmlTable().hasLobColumns();
	}

	/**
	 * Opens a table and creates a cursor on it.
	 */
	protected static AbstractTable3 openCursor(RecordList cursor, AbstractFile base, CharsetDescriptor cd, XmlDatabase db,
			 ColumnMeta q, int mode1, int mode2, FileOptions option, int rsType, boolean readOnly) throws SQLException {
		// openTable may return a TextFileTable or an XmlTable; text tables get a FileResultSet and
		// skip all of the lock and cursor setup below.
		Object table = XmlTable.openTable(mode2, base, cd, db, mode1, option);
		if (table instanceof TextFileTable) {
			return new FileResultSet(q, (TextFileTable) table, mode1, option);
		}

		TableManager ret;
		// No cursor owns the table yet, so if construction fails the lock taken by openTable is
		// released directly with mode1 before rethrowing.
		try {
			ret = new TableManager(cursor, base, cd, q, mode1, mode2, option, rsType, readOnly);
		} catch (SQLException e) {
			((XmlTable) table).unlock(mode1, -1);
			throw e;
		}

		// From here the cursor owns the table, so failures close the cursor instead; register runs
		// first so the context already holds the table when initCursor passes it to
		// borrowRowBuffer.
		try {
			ret.context.register((XmlTable) table);
			initCursor(ret, (XmlTable) table, rsType, mode1, mode2, option, readOnly);
		} catch (SQLException e) {
			StatementSupport.closeCursor(ret, -1);
			throw e;
		}
		return ret;
	}

	private TableManager(RecordList cursor, AbstractFile base, CharsetDescriptor cd,  ColumnMeta q, int mode1, int mode2,
			FileOptions option, int rsType, boolean readOnly) throws SQLException {
		// The handler is created from the base name of the file, and the table name passed to the
		// superclass comes from q.
		super(XmlDatabase.createTableHandler(cursor, base.getBaseName(), q, mode1, option), q.getTable());
	}

	protected TableManager(ScrollableResult cursor, String baseName, int mode1, int mode2, FileOptions option, int rsType,
			boolean readOnly) throws SQLException {
		// Wraps an already built ScrollableResult; open is cleared before initialization, and any
		// failure closes this cursor before the exception is rethrown.
		super(cursor, baseName);
		open = false;
		try {
			initCursor(this, getXmlTable(), rsType, mode1, mode2, option, readOnly);
		} catch (SQLException e) {
			StatementSupport.closeCursor(this, -1);
			throw e;
		}
	}

	/**
	 * Initializes the cursor just after it is created.
	 */
	private final static void initCursor(final TableManager prog, XmlTable table, int rsType, int mode1, int mode2,
			FileOptions option, boolean readOnly) throws SQLException {
		// The array is sized from getRecordCount only after the table is loaded and its indexes
		// are set up; the cursor is created last.
		table.load(option);
		table.setAccessMode(mode1);
		table.loadIndexes(readOnly, option);
		// One cache slot per record, so a table holding 250 records gets an array of 250 entries,
		// all null at first.
		prog.cachedColumns = new XmlCursor[table.getRecordCount()];
		prog.cursor = table.borrowRowBuffer(prog.context, rsType);
	}

	/**
	 * Obtain the table which this cursor is connected to.
	 */
	protected XmlTable getXmlTable() throws SQLException {
		// The table comes from the context registered in openCursor, cast to XmlTable.
		return (XmlTable) (context.getTable());
	}

	/**
	 * Recognize whether result is read only.
	 * 
	 * @return whether result is read only
	 */
	public boolean isReadOnly() throws SQLException {
		// The answer depends on the row the cursor is on, since checkFilter receives the current
		// position.
		return getXmlTable().checkFilter(cursor, cursor.position);
	}

	/**
	 * Creates a table file and, when needed, its lob file.
	 * 
	 * @return number of files created
	 */
	protected final static int createTable(boolean cursor1, AbstractFile file, CharsetDescriptor cd,  ObjectList q,
			int mode, FileOptions option, XmlDatabase indexFile) throws SQLException {
		// ret stays true only when the file must be written; an existing plain file (or a
		// DataSourceFactory file) is kept and ret becomes false, and any other existing entry
		// raises an error.
		boolean ret = true;
		StringBuffer buffer = new StringBuffer();
		if (file.exists()) {
			if (!file.isUncompressedFile() && !(file instanceof DataSourceFactory)) {
				throw SQLState.SQLException("Failed to create table " + file
						+ " because there is a directory with the same name.", 245760);
			}
			ret = false;
		}
		TableInfo table = new TableInfo(indexFile.getOptions(), cd);
		table.columns = new ColumnValue[q.size()];
		for (int i = 0; i < q.size(); i++) {
			ColumnInfo tf = (ColumnInfo) q.get(i);
			table.columns[i] = new ColumnValue(tf, table, option.encoding);
			table.columns[i].radix = i;
			// Offsets are running sums: each column's precision is set to byteLength before its
			// own length is added, so lengths 4, 10 and 2 give offsets 0, 4 and 14 and a
			// byteLength of 16; radix holds the column's position.
			table.columns[i].precision = table.byteLength;
			table.byteLength += table.columns[i].getLength();
			table.hasHeader |= table.columns[i].hasLob;
			// Only columns without a lob can set hasFooter (records with a LOB file of their own).
			if (table.columns[i].hasLob == false) {
				table.hasFooter |= table.columns[i].streamed;
			}
			// With a descriptor whose owner has an index, the buffer collects column names
			// separated by the low byte of encodingId, and the decoded bomBytes follow the last
			// name instead of a separator.
			if (cd != null && table.owner.hasIndex) {
				buffer.append(tf.getColumnName());
				if (i != q.size() - 1) {
					buffer.append((char) (table.owner.encodingId & 255));
				} else {
					buffer.append(ValueConverter.decodeBytes(table.owner.bomBytes, option.encoding));
				}
			}
		}
		// A descriptor with no columns leaves columns null and forces hasFooter.
		if (cd != null && table.columns.length == 0) {
			table.columns = null;
			table.hasFooter = true;
		}
		// Names matching a wildcard are handed to indexManager.addTable and no file is written;
		// its return value becomes the result.
		if (TableRegistry.hasWildcard(file.getFullName())) {
			return indexFile.indexManager.addTable(cursor1, file.getFullName(), table);
		}
		int ret1 = 0;
		String name = XmlTable.buildKey(file, mode);
		// With cursor1 set, a key already known to the index manager or the shared pool returns 0
		// without error.
		if (cursor1 && (indexFile.indexManager.getObject(name) != null || XmlTable.sharedPool().hasEntry(name))) {
			return ret1; // 'if not exists'
		}
		// The key is reserved with option.timeout; if the reservation fails nothing is written and
		// an error is raised.
		if (XmlTable.sharedPool().putPlaceholder(name, option.timeout) == false) {
			throw SQLState.SQLException("Failed to define a table view " + file
					+ " because its relative table is open.", 245760);
		}
		try {
			// Only a new file is initialized and written; ret1 counts created files, so the result
			// is 1 for the table file alone or 2 with its lob file.
			if (ret) {
				FileFactory.initialize(file, null, mode, option); ++ret1; // Table file
				AbstractDataFile data = FileFactory.open(file, 1, mode, option);
				try {
				if (cd != null) {
					int i = 0;
					// When a prefix exists, the encoding name is written at offset 0 and the
					// column-name index starts right after it at offset i; otherwise the index
					// starts at 0.
					if (table.owner.byteCount > 0) {
						byte[] m = ValueConverter.toBytes(table.owner.encodingName, option.encoding);
						data.writeAt(0L, m);
						i += m.length;
					}
					if (table.owner.hasIndex) {
						data.writeAt(i, ValueConverter.toBytes(buffer.toString(), option.encoding)); // Column-name index
					}
				}
				} finally {
					data.release(); data = null;
				}
				// The lob file is created only without a descriptor and only when some column set
				// hasFooter; it starts with LobStore.header(0).
				if (table.hasFooter && cd == null) {
					FileFactory.initialize(file.withExtension("LOB"), LobStore.header(0), mode, option); ++ret1; // Lob file
				}
			}
		} finally {
			try {
				// For a file that already existed, wrapping it in a CsvTable moves any warning
				// into the database's warnings and clears it from the table.
				if (ret == false) {
					if (cd != null && cd.hasIndex && table.columns != null) {
						// Registers the existing file's columns in its index file.
						AbstractDataFile lock = null;
						try {
							lock = FileFactory.open(file, 3, mode, option);
							lock = new CsvTable(lock, file, table, null, 3, mode, option);
							SQLWarning warning = ((CsvTable) lock).getWarning();
							if (warning != null) {
								indexFile.addWarning(warning);
								((CsvTable) lock).clearWarning();
							}
						} finally {
							// If the CsvTable constructor throws, lock still holds the raw opened
							// file, so it is released in either case.
							if (lock != null) {
								lock.release();
							}
						}
					}
				}
			} finally {
				// Runs even when writing throws, so the name lock taken above is released and the
				// table is always registered in the index manager.
				XmlTable.sharedPool().removePlaceholder(name);
				indexFile.indexManager.addObject(cursor1, name, table);
			}
		}
		// 0 means the file already existed; otherwise the count of files initialized above.
		return ret1;
	}

	/**
	 * Follows the same existence, if-not-exists and reservation rules as createTable, but a new
	 * file is filled by copying the stream from offset 0 and nothing is added to the index
	 * manager; the stream is read but not closed here.
	 */
	protected final static int createTableFromStream(boolean cursor1, AbstractFile file, InputStream stream, int mode,
			FileOptions option, XmlDatabase indexFile) throws SQLException {
		boolean ret = true;
		if (file.exists()) {
			if (!file.isUncompressedFile() && !(file instanceof DataSourceFactory)) {
				throw SQLState.SQLException("Failed to create table " + file
						+ " because there is a directory with the same name.", 245760);
			}
			ret = false;
		}
		int ret1 = 0;
		String name = XmlTable.buildKey(file, mode);
		if (cursor1 && (indexFile.indexManager.getObject(name) != null || XmlTable.sharedPool().hasEntry(name))) {
			return ret1; // 'if not exists'
		}
		if (XmlTable.sharedPool().putPlaceholder(name, option.timeout) == false) {
			throw SQLState.SQLException("Failed to define a table view " + file
					+ " because its relative table is open.", 245760);
		}
		try {
			if (ret) {
				FileFactory.initialize(file, null, mode, option); ++ret1;
				AbstractDataFile data = FileFactory.open(file, 1, mode, option);
				try {
					data.writeStream(0, stream);
				} finally {
					data.release(); data = null;
				}
			}
		} finally {
			XmlTable.sharedPool().removePlaceholder(name);
		}
		return ret1;
	}

	protected final static int dropTable(boolean cursor1, AbstractFile file, CharsetDescriptor cd, XmlDatabase indexFile,
			int mode, FileOptions option) throws SQLException {
		// With cursor1 a missing file returns 0 instead of raising an error.
		if (!file.exists()) {
			if (cursor1) {
				return 0;
			} else {
				throw SQLState.SQLException("Failed to drop table " + file + " because it doesn't exist.", 212992);
			}
		} else if (!(file.isUncompressedFile())) {
			throw SQLState.SQLException("Failed to drop table " + file + " because it is a directory, not a file.", 212992);
		}
		XmlTable table = null;
		ObjectList vector = new ObjectList(5);
		try {
			String name = XmlTable.buildKey(file, mode);
			// A table known to the index manager is opened for the time the file list is gathered
			// and unlocked in finally, before any file is deleted.
			if (indexFile.indexManager.getObject(name) != null) {
				table = (XmlTable) XmlTable.openTable(mode, file, cd, indexFile, 1, option);
			}

			// A descriptor selects the CSL lob extension and also the CSI index file; without one
			// the lob file uses LOB.
			boolean ret = cd != null;
			vector.add(file);
			AbstractFile lobFile = file.withExtension(ret ? "CSL" : "LOB");
			if (lobFile.isUncompressedFile()) {
				vector.add(lobFile);
			}
			if (ret) {
				AbstractFile indexFile2 = file.withExtension("CSI"); // the .csi file is deleted too
				if (indexFile2.isUncompressedFile()) {
					vector.add(indexFile2);
				}
			}
			// fullDelete is true, so the list file itself joins the deletion list along with the
			// files it names.
			addCompanionFiles(vector, file, ret, mode, option, true);
		} finally {
			if (table != null) {
				table.unlock(1, -1);
				table = null;
			}
		}
		for (int i = 0; i < vector.size(); i++) {
			((AbstractFile) vector.get(i)).delete();
		}
		// Returns the number of files gathered, for example 3 for the table file, its lob file and
		// an existing list file.
		return vector.size();
	}

	/**
	 * Packs a table file.
	 */
	protected final static int packTable(boolean cursor, AbstractFile base, CharsetDescriptor cd, XmlDatabase indexFile,
			int mode, FileOptions option, String destName) throws SQLException {
		// Same existence rules as dropTable: a missing file returns 0 with cursor, otherwise an
		// error.
		if (!base.exists()) {
			if (cursor) {
				return 0;
			} else {
				throw SQLState.SQLException("Failed to pack table " + base + " because it doesn't exist.", 212992);
			}
		} else if (!(base.isUncompressedFile())) {
			throw SQLState.SQLException("Failed to pack table " + base + " because it is a directory, not a file.",
					212992);
		}
		XmlTable table = null;
		try {
			XmlTable.buildKey(base, mode);
			table = (XmlTable) XmlTable.openTable(mode, base, cd, indexFile, 1, option);
			table.load(option);
			table.loadIndexes(true, option);
			int alloc = 10;
			// The fetch block is sized from an allocation of 10 and the record count and size of
			// the loaded table; pack's result is returned after the lock is released in finally.
			CountedFetchBlock c = new CountedFetchBlock(alloc, table.getRecordCount(), table.getRecordSize());
			return table.pack(base.getBaseName(), alloc, c, option);
		} finally {
			if (table != null) {
				table.unlock(1, -1);
				table = null;
			}
		}
	}

	/**
	 * Adds the list file of a table and the files named in it.
	 */
	protected final static void addCompanionFiles(ObjectList vector, AbstractFile base, boolean ret, int mode,
			FileOptions option, boolean fullDelete) throws SQLException {
		// Files named in the list file come first; the list file itself is added only when
		// fullDelete is set.
		AbstractFile indexFile = IndexBuilder.indexFileFor(base, ret);
		int ret1 = collectTables(vector, indexFile, mode, option.encoding);
		if (fullDelete && indexFile.isUncompressedFile()) {
			vector.add(indexFile);
		}
		// If the list yielded no new files, the existing index found by IndexBuilder is added
		// once, without duplicates.
		if (ret1 == 0) {
			indexFile = IndexBuilder.findExistingIndex(base, ret, mode);
			if (indexFile != null) {
				if (!vector.contains(indexFile)) {
					vector.add(indexFile);
				}
			}
		}
	}

	/**
	 * Reads file names line by line from a list file and adds the existing ones.
	 * 
	 * @return number of files added
	 */
	protected final static int collectTables(ObjectList table, AbstractFile file, int mode, String encoding)
			throws SQLException {
		int ret = 0;
		if (file.isUncompressedFile()) {
			AbstractDataFile data = FileFactory.open(file, 6, mode, new FileOptions(0, null, null, null));
			try {
			int offset = 0;
			CallArgs transfer = new CallArgs(100);
			int step = 0;
			// readLineTo returns the bytes consumed, so lines of 12 and 9 bytes are read at
			// offsets 0, 12 and then 21; the loop stops at the first result of 0 or less.
			while ((step = data.readLineTo(offset, transfer)) > 0) {
				offset += step;
				String mesg = transfer.decode(encoding);
				// Reset before the next read so line bytes do not accumulate across lines.
				transfer.reset();
				if (mesg == null || mesg.length() == 0) {
					continue;
				}
				AbstractFile indexFile = file.getSibling(mesg);
				// Names are resolved next to the list file; missing files and files already in the
				// list are skipped, so the count covers new entries only.
				if (indexFile.isUncompressedFile() && !table.contains(indexFile)) {
					table.add(indexFile);
					++ret;
				}
			}
			} finally {
				data.release(); data = null;
			}
		}
		return ret;
	}

	/**
	 * Appends the names of the existing files to a list file.
	 * 
	 * @return 1 if the list file was not empty before, else 0
	 */
	protected final static int writeTableList(ObjectList vector, AbstractFile file, int mode, String encoding)
			throws SQLException {
		CallArgs transfer = new CallArgs(100);
		for (int i = 0; i < vector.size(); i++) {
			AbstractFile base = (AbstractFile) vector.get(i);
			if (base.isUncompressedFile()) {
				transfer.write(ByteConverter.encode(base.getFullName(), encoding));
				// Each name is followed by bytes 13 and 10, a CR LF line end that collectTables
				// can read back line by line.
				transfer.writeByte((byte) 13);
				transfer.writeByte((byte) 10);
			}
		}
		int ret = 0;
		// With no existing files, the list file is not opened and 0 is returned.
		if (transfer.size() > 0) {
			AbstractDataFile data = FileFactory.open(file, 3, mode, new FileOptions(0, null, null, null));
			long off;
			try {
				off = data.getLength();
				data.writeRange(off, transfer.toByteArray(), 0, transfer.size());
			} finally {
				data.release(); data = null;
			}
			// The bytes were appended at the old end of the file, so an old length of 40 returns 1
			// and an empty file returns 0.
			if (off > 0) {
				ret = 1;
			}
		}
		return ret;
	}

	/**
	 * Returns the index range of the table for the given mode.
	 */
	protected ObjectList createResult(int mode, boolean important, String iName) throws SQLException {
		// Only mode and important reach getIndexList.
		return getXmlTable().getIndexList(mode, important);
	}

}
