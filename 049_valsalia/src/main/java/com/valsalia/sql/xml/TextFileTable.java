/*
 * Reads a delimited text file as a table through a read-only memory map. A single pass over the
 * bytes appends to a block cache one 8-byte offset for each field start plus one after each line's
 * end, so every row takes columns.length + 1 entries and a cell is found by arithmetic on that
 * list. Construction skips a byte order mark and a configured number of leading lines, takes
 * columns from the first line when none are given, and builds the name lookup. It then scans
 * inline, or on a background thread for files over 32768 bytes. Readers that need complete counts
 * wait on the scanning flag. Files too large to map go to LargeTextFileTable.
 */
package com.valsalia.sql.xml;

import com.valsalia.concurrent.BlockCache;
import com.valsalia.concurrent.EntryCache;
import com.valsalia.concurrent.FileDataSource;
import com.valsalia.concurrent.FileOptions;
import com.valsalia.concurrent.LockedResource;
import com.valsalia.global.BatchResult;
import com.valsalia.global.ByteConverter;
import com.valsalia.global.CharUtil;
import com.valsalia.global.IntHashTable;
import com.valsalia.global.SQLState;
import com.valsalia.sql.AbstractTable3;
import com.valsalia.sql.BaseRecord;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.Database;
import com.valsalia.sql.common.ColumnMeta;
import com.valsalia.base.IntIntMap;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.SQLException;

class TextFileTable
		extends LockedResource
		implements Runnable, TypeMapper {
	protected TableInfo tableInfo = null;
	protected java.io.RandomAccessFile file;
	protected MappedByteBuffer buffer = null;

	/**
	 * Set true while scanAll runs; readers poll it before trusting entryCount.
	 */
	private boolean scanning = false;

	protected EntryCache getManager() {
		return XmlTable.sharedPool();
	}

	private byte[] lineSeparator;
	private byte delimiter;
	protected String charsetName;

	protected void seekTo(long pos)
			throws SQLException {
		// The int cast holds because open maps only files of at most Integer.MAX_VALUE / 2 bytes.
		this.buffer.position( (int) pos);
	}

	protected long getPosition() {
		return this.buffer.position();
	}

	protected SQLException toSqlException(IOException ex) {
		// Files are closed before returning, and a failure while closing is chained behind the
		// original error.
		SQLException ex1 = SQLState.SQLException(ex.toString(), 393216);
		try {
			closeFiles();
		}
		catch (SQLException ex2) {
			ex1.setNextException(ex2);
		}
		return ex1;
	}

	/**
	 * Polls every 10 ms and ignores interrupts, returning only when the scan ends.
	 */
	private void waitWhileScanning() {
		while (this.scanning) {
			try {
				Thread.sleep(10);
			}
			catch (InterruptedException ignored) {
			}
		}
	}

	protected int getRecordCount(boolean waitForScanning) {
		if (waitForScanning) {
			waitWhileScanning();
		}
		// Without waiting, this may count only the rows scanned so far.
		return entryCount() / (this.tableInfo.columns.length + 1);
	}

	/**
	 * A negative maxLength means unknown. The widest field of this column is then found over all
	 * rows and cached, and a width of 0 maps to 20. Each i indexes a field's end entry, so "abc,"
	 * stored as offsets 0 and 4 gives 4 - 0 - 1 = 3. Padded -1 entries give negative lengths and
	 * never raise the maximum.
	 */
	public int mapType(int column_index) {
		int max_length = this.tableInfo.columns[column_index].maxLength;
		if (max_length < 0) {
			max_length = 0;
			waitWhileScanning();
			for (int i = column_index + 1; i < entryCount(); i += this.tableInfo.columns.length + 1) {
				int j = (int) (offsetAt(i) - offsetAt(i - 1) - 1L);
				if (j > max_length) {
					max_length = j;
				}
			}
			this.tableInfo.columns[column_index].maxLength = max_length;
		}
		if (max_length == 0) {
			return 20;
		}
		return max_length;
	}

	private int entryCount() {
		try {
			// Each entry is one 8-byte long.
			return (int) (this.offsetCache.length() / 8L);
		}
		catch (SQLException ex) {
			// Wrapped in Error because this method and offsetAt declare no checked exceptions.
			throw new Error(ex);
		}
	}

	private byte[] entryBuffer = new byte[8];

	private long offsetAt(int entry) {
		// entryBuffer is shared scratch space, so offsetAt and appendOffset lock on it.
		synchronized (this.entryBuffer) {
			try {
				this.offsetCache.read(entry * 8, this.entryBuffer, 0, 8);
				return CharUtil.readLong(this.entryBuffer, 0, 8);
			}
			catch (SQLException ex) {
				throw new Error(ex);
			}
		}
	}

	private void appendOffset(long offset)
			throws SQLException {
		synchronized (this.entryBuffer) {
			CharUtil.writeLong(offset, this.entryBuffer, 0, 8);
			this.offsetCache.write(this.offsetCache.length(), this.entryBuffer, 0, 8);
		}
	}

	private void truncateOffsets(long size)
			throws SQLException {
		this.offsetCache.setLength(size * 8L);
	}

	private byte[] readBuffer = new byte[1024];

	// Records the field offsets of one line and returns its field count, -1 at end of data
	private synchronized int scanRecord(long offset)
			throws SQLException {
		// Appends the line's start offset, one offset after each delimiter, and one after the
		// separator, so n fields add n + 1 entries. A separator met at the very start of a line
		// drops that start entry and scans on. This skips the second byte of CRLF and empty lines.
		seekTo(offset);
		int j = 0;
		appendOffset(getPosition());
		try {
			do {
				byte value = this.buffer.get();
				if (value == this.delimiter) {
					j++;
					appendOffset(getPosition());
				}
				else {
					if (CharsetDescriptor.containsByte(this.lineSeparator, value)) {
						if (j == 0 && offsetAt(entryCount() - 1) + 1L == getPosition()) {
							truncateOffsets(entryCount() - 1);
							return scanRecord(getPosition());
						}
						j++;
						appendOffset(getPosition());
						return j;
					}
				}
			}
			while (true);
		}
		catch (BufferUnderflowException e) {
			// Nothing was read since the start entry, so the data has ended. That entry is removed
			// and -1 reported.
			if (j == 0 && offsetAt(entryCount() - 1) == getPosition()) {
				truncateOffsets(entryCount() - 1);
				return -1;
			}
			j++;
			// The +1 stands in for a missing terminator, so the last field's length formula still
			// counts its final byte.
			appendOffset(getPosition() + 1);
			return j;
		}
	}

	private synchronized String readField(int columnType, int row, String charset)
			throws SQLException {
		// row indexes a field's start entry, and the next entry marks its end, one byte past the
		// delimiter.
		long i = offsetAt(row);
		long j = offsetAt(row + 1);
		return decodeString(columnType, i, j, (int) (j - i - 1), charset);
	}

	private synchronized String decodeString(int columnType, long offset, long nextOffset, int len, String charset)
			throws SQLException {
		// Empty or padded fields have length 0 or below. For example, a 3-column row whose line
		// had 2 fields reads column 2 with an end entry of -1 and gets null. Only type -1 with a
		// positive end offset yields "".
		if (len <= 0) {
			if (nextOffset > 0 && columnType == -1) {
				return "";
			}
			return null;
		} // if

		// The buffer only grows, and it is shared by synchronized callers.
		if (len > readBuffer.length) {
			readBuffer = new byte[len];
		}

		seekTo(offset);
		buffer.get(readBuffer, 0, len);

		if (charset == null) {
			return new String(readBuffer, 0, len);
		}
		else {
			try {
				return new String(readBuffer, 0, len, charset);
			}
			catch (UnsupportedEncodingException ex) {
				return ByteConverter.decode(readBuffer, 0, len, charset);
			}
		} // if
	}

	private BlockCache offsetCache;
	private int cacheSize;

	protected TextFileTable(String tableName, FileDataSource fds, TableInfo info, int openMode, FileOptions options, java.io.RandomAccessFile raf, MappedByteBuffer mapped, long fileLen)
			throws SQLException {
		super(tableName, fds.getPath(), openMode, options.readMode, options.timeout);
		// A quarter of maxCacheSize, but at least 0x40000 bytes.
		cacheSize = options.maxCacheSize / 4;
		if (cacheSize < 0x40000) { // 256K
			cacheSize = 0x40000;
		}

		this.file = raf;
		this.buffer = mapped;

		this.tableInfo = info;
		this.lineSeparator = tableInfo.owner.bomBytes;
		// Any one- or two-byte CR/LF separator becomes CRLF. containsByte then treats CR and LF
		// each as a line end, and scanRecord skips the second byte of a pair.
		if (lineSeparator == SQLState.getEOL()
				|| ( (this.lineSeparator[0] == '\r' || this.lineSeparator[0] == '\n') && (this.lineSeparator.length == 1 || this.lineSeparator[1] == '\r' || this.lineSeparator[1] == '\n'))) {
			this.lineSeparator = SQLState.CRLF;
		}
		charsetName = options.encoding;

		// rowCount holds a byte offset here: where the data starts after the BOM, the skipped
		// lines and any header.
		tableInfo.rowCount = 0;
		byte[] bom = new byte[4];
		try {
			raf.seek(0);
			raf.read(bom);
			// A detected BOM moves the data start past its bytes and overrides the configured
			// charset.
			encodingId = CharsetDescriptor.detectBom(bom);
			if (encodingId >= 0) {
				byte[] data = CharsetDescriptor.getBom(encodingId);
				if (data != null) {
					tableInfo.rowCount += data.length;
				}
				charsetName = CharsetDescriptor.getEncodingName(encodingId);
			}
		}
		catch (java.io.IOException ignored) {
		}

		// Skip predifined comments
		if (tableInfo.owner.byteCount > 0) {
			int k = 0;
			int i = tableInfo.rowCount;
			try {
				seekTo(i);
				// Counts byteCount line ends. On the separator's first byte, the next byte is read
				// ahead and consumed unless it is that first byte again, in which case the
				// position is reset so it counts as the next line's end. Example: with 2 lines to
				// skip and only one separator in the file, the loop underflows and the check below
				// throws.
				while (k < tableInfo.owner.byteCount) {
					byte value = buffer.get();
					++i;
					if (value == lineSeparator[lineSeparator.length - 1]) {
						k++;
					}
					else if (value == lineSeparator[0]) {
						k++;
						if (buffer.get() != lineSeparator[0]) {
							i++;
							continue;
						}
						seekTo(i);
					}
				} // while
			}
			catch (BufferUnderflowException ignored) {
			}

			if (k < tableInfo.owner.byteCount) {
				throw SQLState.SQLException("Failed to find predefined comment", 139264);
			}
			tableInfo.rowCount = i;
		}

		offsetCache = new BlockCache(options, cacheSize);

		// The delimiter byte comes from the owner's encodingId field.
		delimiter = tableInfo.owner.encodingId;

		if (tableInfo.columns == null) {
			ColumnInfo ci = new ColumnInfo(-1, 0, 0, null); // just a place holder
			// The first line gives the column count. If it has no fields, headerLength is used and
			// the header flag is turned off. Otherwise, with a header, data starts after that
			// line.
			int nCol = scanRecord(tableInfo.rowCount);
			if (nCol <= 0) {
				nCol = tableInfo.owner.headerLength;
				tableInfo.owner.hasIndex = false;
			}
			else if (tableInfo.owner.hasIndex) {
				tableInfo.rowCount = (int) getPosition();
			}
			tableInfo.columns = new ColumnValue[nCol];
			for (int i = 0; i < tableInfo.columns.length; ++i) {
				ci.setColumnName(null);
				// Header fields become column names when enough entries exist, and otherwise the
				// names are "column1", "column2" and so on. radix keeps the column's position
				// within a row.
				if (tableInfo.owner.hasIndex && entryCount() > i + 1) {
					ci.setColumnName(readField(ci.getSqlType(), i, charsetName));
				}
				if (ci.getColumnName() == null) {
					ci.setColumnName("column" + (i + 1));
				}
				tableInfo.columns[i] = new ColumnValue(ci, tableInfo, charsetName);
				tableInfo.columns[i].radix = i;
			}
		}
		else if (tableInfo.owner.hasIndex) {
			// Only skips past the header; scanAll later clears these offsets.
			scanRecord(tableInfo.rowCount);
			tableInfo.rowCount = (int) getPosition();
		}

		this.columnIndex = new IntHashTable(tableInfo.columns.length << 2, true);
		this.columnMap = new IntIntMap(tableInfo.columns.length);
		tableInfo.columnCount = 0;
		// Columns named "_StuffedColumn" in any case are excluded from lookup and from
		// columnCount. columnMap maps physical to visible position, so in [a, _StuffedColumn, b]
		// column b is 2 physically and 1 visibly.
		for (int i = 0; i < tableInfo.columns.length; ++i) {
			if ("_StuffedColumn".equalsIgnoreCase(tableInfo.columns[i].columnName)) {
				tableInfo.columns[i].columnName = "_StuffedColumn";
			}
			else {
				this.columnIndex.put(tableInfo.columns[i].columnName, tableInfo.columns[i].radix);
				this.columnMap.put(i, tableInfo.columnCount);
				tableInfo.columnCount++;
			}
		}

		if (tableInfo.columnCount > 0) {
			if (fileLen > 32768) {
				// Set before start so waiters see it at once, before the thread reaches scanAll.
				scanning = true;
				new Thread(this).start();
			}
			else {
				scanAll();
			}
			if (!tableInfo.owner.isEnabled && tableInfo.owner.flags >= 0) {
				prefetchRows(charsetName);
			}
		}
	}

	/**
	 * Candidate types, as java.sql.Types codes: INTEGER, BIGINT, DOUBLE, DATE, TIME, TIMESTAMP,
	 * BIT.
	 */
	private static final int[] typeCodes = {
			4, -5, 8, 91, 92, 93, -7};

	private void prefetchRows(String charset)
			throws SQLException {
		// flags is the number of rows to sample; 0 means 32767 and also turns on length tracking
		// in lens.
		int size = tableInfo.owner.flags;
		if (size == 0) {
			size = 32767;
		}
		BatchResult[] buff = BatchResult.createArray(tableInfo.columns.length, 6);
		for (int i = 0; i < buff.length; ++i) {
			for (int j = 0; j < typeCodes.length; ++j) {
				buff[i].add(typeCodes[j]);
			}
		}

		// Wait until enough rows are scanned or the scan has finished
		while (this.scanning && entryCount() / (tableInfo.columns.length + 1) <= size) {
			try {
				Thread.sleep(10);
			}
			catch (InterruptedException ignored) {
			}
		}

		// The sample is capped at the rows actually scanned.
		if (size > entryCount() / (tableInfo.columns.length + 1)) {
			size = entryCount() / (tableInfo.columns.length + 1);
		}

		int it = 0;
		int[][] lens = (tableInfo.owner.flags == 0) ? new int[tableInfo.columns.length][2] : null;
		// j is 1-based. With 3 columns, row 2 column radix 1 reads entries (2 - 1) * 4 + 1 = 5 and
		// 6. Sampling stops early once every column's candidate list is empty.
		for (int j = 1; j <= size; ++j) {
			int k = 0;
			for (int i = 0; i < tableInfo.columns.length; ++i) {
				++it;
				if (buff[i].size() == 0) {
					k++;
				}
				else if (lens == null) {
					String s = readField(tableInfo.columns[i].getSqlType(), (j - 1) * (tableInfo.columns.length + 1) + tableInfo.columns[i].radix, charset);
					if (s != null) {
						ColumnValue.filterConvertible(buff[i], s, charset, tableInfo);
					}
				}
				else {
					int t = (j - 1) * (tableInfo.columns.length + 1) + tableInfo.columns[i].radix;
					long begin = offsetAt(t);
					long end = offsetAt(t + 1);
					int len = (int) (end - begin - 1);
					String s = decodeString(tableInfo.columns[i].getSqlType(), begin, end, len, charset);
					if (s != null) {
						ColumnValue.adjustLength(buff[i], lens[i], len, s, charset, tableInfo);
					}
				}
			}
			if (k == tableInfo.columns.length) {
				break;
			}
		}

		tableInfo.byteLength = 0;
		// precision receives the running byte offset. A column whose candidates were narrowed to
		// between 1 and 6 types gets the picked type, and with length tracking the rest become
		// type 12 with their observed lengths.
		for (int i = 0; i < tableInfo.columns.length; ++i) {
			ColumnValue column = tableInfo.columns[i];
			column.precision = tableInfo.byteLength;
			if (buff[i].size() > 0 && buff[i].size() < typeCodes.length) {
				ColumnValue.setupStorage(column,
										 ColumnValue.pickType(buff[i]),
										 (lens == null) ? null : lens[i], tableInfo);
			}
			else if (lens != null) {
				ColumnValue.setupStorage(column, 12, lens[i], tableInfo);
			}
			tableInfo.byteLength += column.getLength();
		} // for column
	} // prefetchRows

	/**
	 * Body of the background scan thread. An error is only printed, but scanAll's finally still
	 * clears the flag, so waiters stop polling.
	 */
	public void run() {
		try {
			scanAll();
		}
		catch (SQLException ex) {
			System.err.println(ex);
		}
	}

	private void scanAll()
			throws SQLException {
		scanning = true;
		try {
			// Discards offsets left by the header scan, so entries start at the first data row.
			truncateOffsets(0);
			long offset = tableInfo.rowCount;
			do {
				int nCol;
				// Holding the monitor keeps readers' seekTo from moving the buffer between
				// scanRecord and getPosition.
				synchronized (this) {
					nCol = scanRecord(offset);
					if (nCol < 0) {
						break;
					}
					offset = getPosition();
				}
				// Pads short lines with -1 entries, or trims extra fields, so every row keeps
				// exactly columns.length + 1 entries.
				int i = tableInfo.columns.length - nCol;
				if (i > 0) {
					for (int j = 0; j < i; ++j) {
						appendOffset( -1);
					}
				}
				else if (i < 0) {
					truncateOffsets(entryCount() + i);
				}
			}
			while (true);
		}
		finally {
			scanning = false;
		}
	}

	public void close()
			throws SQLException {
		closeFiles();
	}

	protected void closeFiles()
			throws SQLException {
		// file is nulled even when close fails; the mapped buffer is left as is.
		if (file != null) {
			try {
				file.close();
			}
			catch (IOException ignored) {
			}
			finally {
				file = null;
			}
		}
		if (offsetCache != null) {
			offsetCache.close();
			offsetCache = null;
		}
	}

	protected int findColumn(String columnName)
			throws SQLException {
		// Returns the visible position, or a negative value for an unknown or hidden name.
		int i = this.columnIndex.get(columnName);
		if (i >= 0) {
			i = this.columnMap.get(i);
		}
		return i;
	}

	protected BaseRecord openRecordSet(AbstractTable3 owner, int column, String firstKeyField)
			throws SQLException {
		return createCursor(owner, column, owner, this.columnMap.keyOf(column), firstKeyField);
	}

	protected XmlCursor createCursor(Database owner, int columnAdjustment, ColumnMeta meta, int columnIndex, String charset)
			throws SQLException {
		// A detected BOM's charset overrides the one passed in.
		if (encodingId >= 0) {
			charset = charsetName;
		}
		XmlCursor cursor = new XmlCursor(this, owner, columnAdjustment, meta, tableInfo.columns[columnIndex], charset);
		cursor.setFlags(1);
		return cursor;
	}

	protected Object getCell(int offset, ColumnValue value, String fieldName)
			throws SQLException {
		if (encodingId >= 0) {
			fieldName = charsetName;
		}
		// offset is a 1-based row number, and fieldName is passed to readField as the charset.
		return readField(value.getSqlType(), (offset - 1) * (tableInfo.columns.length + 1) + value.radix,
				fieldName);
	}

	protected static TextFileTable open(String tableName, FileDataSource fds, TableInfo info, int openMode, FileOptions options)
			throws SQLException {
		TextFileTable table = null;
		java.io.RandomAccessFile raf = null;
		try {
			raf = fds.openRandomAccess("r");
			long fileLen = fds.getLength();
			// Larger files are not mapped and go to LargeTextFileTable.
			if (fileLen <= Integer.MAX_VALUE / 2) {
				FileChannel channel = raf.getChannel();
				java.nio.MappedByteBuffer mbb = channel.map(FileChannel.MapMode.READ_ONLY,
						0, fileLen);
				table = new TextFileTable(tableName, fds, info, openMode, options, raf, mbb,
										fileLen);
			}
			else {
				table = new LargeTextFileTable(tableName, fds, info, openMode, options, raf,
										 fileLen);
			}
		}
		catch (IOException ex) {
			throw SQLState.SQLException(ex.toString(), 393216);
		}
		finally {
			// The file is closed here only when no table took ownership of it, including when a
			// constructor threw.
			if (table == null && raf != null) {
				try {
					raf.close();
				}
				catch (IOException ignored) {
				}
			}
		}
		return table;
	}

	/**
	 * BOM encoding id, non-negative when detect succeeded.
	 */
	private int encodingId;
	private volatile IntHashTable columnIndex = null;
	private IntIntMap columnMap = null;

} // class TextFileTable
