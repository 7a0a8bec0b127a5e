/*
 * Maps a delimited text table file into memory and builds lineIndex, a flat list of field boundary
 * offsets with columns.length+1 entries per row. A field is read by seeking to its start and
 * decoding the bytes before the next boundary. The constructor skips header lines, derives or
 * checks the column list, maps names to storage slots and then indexes every line, on a background
 * thread for files over 32768 bytes. getRowCount, closeFile and an uncached mapIndex wait on the
 * volatile reading flag; indexLine and readField are synchronized because both move the one shared
 * buffer position.
 */
package com.valsalia.sql.text;

import com.valsalia.util.IntMap;
import com.valsalia.b.LongList;
import com.valsalia.concurrent.LockableResource;
import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.OpenOptions;
import com.valsalia.concurrent.KeyedObjectCache;
import com.valsalia.global.SQLState;
import com.valsalia.global.IntArrayList;
import com.valsalia.global.NameIndexMap;
import com.valsalia.global.StringCodec;
import com.valsalia.sql.ColumnDesc;
import com.valsalia.sql.BaseRowSet;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.RowAccessor;
import com.valsalia.sql.common.QualifiedName;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.SQLException;

/**
 * 文件打开的缓冲记录
 */
class TextFileCursor extends LockableResource implements Runnable, IndexMapper {
	private AbstractFile tableFile = null;

	protected TableDescriptor tableMeta = null;

	private byte delimiter; // 字段间隔符

	protected String encoding;

	protected RandomAccessFile randomFile;

	protected MappedByteBuffer mappedBuffer = null;

	/**
	 * Set while readAllLines runs; volatile so the polling loops in other threads see it cleared.
	 */
	private volatile boolean reading = false;

	protected KeyedObjectCache getSharedCache() {
		return TextTableHandle.getSharedPoolStatic();
	}

	protected void seekTo(long offset) throws SQLException {
		// In this class the buffer maps the whole file, which open only does below
		// Integer.MAX_VALUE bytes, so the offset fits the int cast.
		mappedBuffer.position((int) offset);
	}

	protected long getPosition() {
		return mappedBuffer.position();
	}

	protected SQLException wrapIOException(IOException e) {
		// The file is closed before the exception is returned; a failure while closing is chained
		// as the next exception rather than replacing the original.
		SQLException exception = SQLState.SQLException(e.toString(), 393216);
		try {

			closeRandomFile();
		} catch (SQLException exx) {
			exception.setNextException(exx);
		}
		return exception;
	}

	private void waitWhileReading() {
		// Polls every 10 ms until indexing ends; an interrupt is swallowed and the wait goes on.
		while (reading) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
	}

	protected int getRowCount() {
		this.waitWhileReading();
		// Each row holds columns.length+1 entries, so with 3 columns and 12 entries there are 3
		// rows.
		return lineIndex.size() / (tableMeta.columns.length + 1);
	}

	/**
	 * 返回该列的最大字节宽度
	 */
	public int mapIndex(int column) {
		// A negative pendingIndex means the width is not yet computed; the result is cached there,
		// so the scan runs once per column.
		int l = tableMeta.columns[column].pendingIndex;
		if (l < 0) {
			l = 0;
			this.waitWhileReading();
			// i starts at column+1 so that lineIndex[i-1] is the field's start in the first row,
			// and each step of columns.length+1 reaches the same field in the next row. The width
			// is the next boundary minus this start minus one for the delimiter or line end; pairs
			// touching -1 padding give negative widths, which never beat the starting 0.
			for (int i = column + 1; i < lineIndex.size(); i = i + tableMeta.columns.length + 1) {
				int r = (int) (lineIndex.get(i) - lineIndex.get(i - 1) - 1);
				if (r > l) {
					l = r;
				}
			}
			tableMeta.columns[column].pendingIndex = l;
		}
		return l;
	}

	/**
	 * 登记一行中各字段的起始位置，返回该行的字段个数，文件结束时返回 -1
	 * */
	private synchronized int indexLine(long pos) throws SQLException {
		// Each delimiter records the offset just past it, so field k spans entries k and k+1 minus
		// one byte. Example: for a,b followed by CR LF at offset 0 the entries are 0, 2, 4, giving
		// two one-byte fields.
		this.seekTo(pos);
		int count = 0;
		lineIndex.add(getPosition());
		byte b;
		try {
			while (true) {
				b = mappedBuffer.get();
				if (b == delimiter) {
					count++;
					lineIndex.add(this.getPosition());
					continue;
				}
				if (b == 13 || b == 10) {
					break;
				}
			}
			// A line holding only its terminator leaves its start entry one byte behind the
			// position; that entry is dropped and the next line is indexed instead. This also
			// consumes the LF of a CR LF pair, since the previous call stopped at the CR.
			if ((count == 0) && (lineIndex.get(lineIndex.size() - 1) + 1 == getPosition())) // 如果是空记录
			{
				lineIndex.setSize(lineIndex.size() - 1);
				return indexLine(this.getPosition());
			}
			count++;
			lineIndex.add(this.getPosition());
			return count;
		} catch (BufferUnderflowException nfe) {
			// Reaching the end of the buffer with nothing read since the start entry means end of
			// file, so the entry is dropped and -1 returned. Otherwise the last line has no
			// terminator, and a boundary one past the end keeps the minus-one width rule.
			if ((count == 0) && (lineIndex.get(lineIndex.size() - 1) == getPosition())) {
				lineIndex.setSize(lineIndex.size() - 1);
				return -1;
			}
			count++;
			lineIndex.add(this.getPosition() + 1); // 虚拟的行终点
			return count;
		}
	}

	/**
	 * 返回指定逻辑字段中的文本表示，返回 null 则表示为空字段值
	 */
	private synchronized String readField(int what, int row, String encoding) throws SQLException {
		int r;
		long start = lineIndex.get(row);
		long end = lineIndex.get(row + 1);
		// Width zero means two delimiters met; a negative width means the end entry is -1 padding.
		// Only type -1 with a positive end gets an empty string; every other case is SQL null.
		if ((r = (int) (end - start - 1)) <= 0) {
			return (end > 0 && what == -1) ? "" : null; // java.sql.Types.LONGVARCHAR=-1
		}
		// lineBuffer grows to the widest field seen and is reused across calls.
		if (r > lineBuffer.length) {
			lineBuffer = new byte[r];
		}
		seekTo(start);
		mappedBuffer.get(lineBuffer, 0, r);

		// A null encoding decodes with the platform default charset; a charset the JVM does not
		// support falls back to StringCodec.
		if (encoding == null) {
			return new String(lineBuffer, 0, r);
		}
		try {
			return new String(lineBuffer, 0, r, encoding);
		} catch (UnsupportedEncodingException e) {
			return StringCodec.decode(lineBuffer, 0, r, encoding);
		}
	}

	private byte[] lineBuffer = new byte[1024];
	// 各字段的起始位置，每行占用字段数加一个位置
	protected LongList lineIndex;

	private NameIndexMap columnIndex = null;

	private IntMap columnMap = null;

	protected TextFileCursor(String tableName, AbstractFile dataFile, TableDescriptor tableMeta, int operation, OpenOptions options, RandomAccessFile raf, MappedByteBuffer mbf, long fileSize) throws SQLException {
		super(tableName, dataFile.getFullName(), operation, options.sharedKey);
		this.randomFile = raf;
		this.mappedBuffer = mbf;
		this.encoding = options.charset;
		this.tableFile = dataFile;
		this.tableMeta = tableMeta;
		// maxColumnWidth serves from here on as the byte offset where data rows begin: header
		// lines and an optional names line are added to it, and readAllLines starts there.
		this.tableMeta.maxColumnWidth = 0;
		if (this.tableMeta.csvFormat.headerLines > 0) {
			int rows = 0;
			int pos = 0;
			try {
				byte b;
				this.seekTo(pos);
				// CR, LF and CR LF each end one header line; after a lone CR the byte read ahead
				// is stepped back over so that it belongs to the next line. Example: one header
				// line #c followed by CR LF leaves pos at 4.
				while (rows < this.tableMeta.csvFormat.headerLines) {
					b = mappedBuffer.get();
					pos++;
					if (b == 10) {
						rows++;
					} else if (b == 13) {
						rows++;
						b = mappedBuffer.get();
						if (b != 10) {
							this.seekTo(pos);
						} else {
							pos++;
						}
					}
				}
			} catch (BufferUnderflowException e) {
			}
			if (rows < this.tableMeta.csvFormat.headerLines) {
				throw SQLState.SQLException("Failed to find predefined comment", 139264);
			}
			this.tableMeta.maxColumnWidth += pos;
		}

		// Initial index capacity grows with the file: a 25600-byte file gives chunkSize 110 and
		// room for 1100 entries.
		int chunkSize = (int) fileSize / 256 + 10;
		lineIndex = new LongList(chunkSize * 10); // 根据文件尺寸决定
		this.delimiter = this.tableMeta.csvFormat.delimiter;

		// Without declared columns the first data line decides the count; with trimSpaces set it
		// also supplies the names, and data starts after it. An empty file gets 25 placeholder
		// columns, and trimSpaces is cleared so that no names are read.
		if (this.tableMeta.columns == null) {
			ColumnDesc dummy = new ColumnDesc(null, -1, 0, 0, null);
			int columns = this.indexLine(this.tableMeta.maxColumnWidth);
			if (columns <= 0) {
				columns = 25;
				this.tableMeta.csvFormat.trimSpaces = false;
			} else {
				if (this.tableMeta.csvFormat.trimSpaces) {
					this.tableMeta.maxColumnWidth = (int) getPosition();
				}
			}
			this.tableMeta.columns = new ColumnCodec[columns];
			for (int i = 0; i < this.tableMeta.columns.length; i++) {
				dummy.name = null;
				if (this.tableMeta.csvFormat.trimSpaces && lineIndex.size() > i + 1) {// CSV,排除末尾没有换行的也一列的可能
					dummy.name = this.readField(dummy.getType(), i, options.charset);
				}
				// Null header fields, and every column when no names line is read, are named
				// column1, column2 and so on.
				if (dummy.name == null) {
					dummy.name = new StringBuffer().append("column").append(i + 1).toString();
				}

				this.tableMeta.columns[i] = new ColumnCodec(dummy, options.charset);
				// precision holds the column's slot within a row of lineIndex; readValue and the
				// name map use it.
				this.tableMeta.columns[i].precision = i;
			}
		} else {
			// With declared columns and trimSpaces set, the first line is passed over by moving
			// the data start past it.
			if (this.tableMeta.csvFormat.trimSpaces) {
				this.indexLine(this.tableMeta.maxColumnWidth);
				this.tableMeta.maxColumnWidth = (int) getPosition();
			}
		}
		this.columnIndex = new NameIndexMap(this.tableMeta.columns.length, true);
		this.columnMap = new IntMap(this.tableMeta.columns.length);
		this.tableMeta.columnCount = 0;
		// Columns named _StuffedColumn in any case are normalized, left out of the name map and
		// not counted in columnCount. Example: a, _stuffedcolumn, b map storage slots 0 and 2 to
		// visible columns 0 and 1, giving columnCount 2.
		for (int i = 0; i < this.tableMeta.columns.length; i++) {
			if ("_StuffedColumn".equalsIgnoreCase(this.tableMeta.columns[i].columnName)) {
				this.tableMeta.columns[i].columnName = "_StuffedColumn";
			} else {
				columnIndex.put(this.tableMeta.columns[i].columnName, this.tableMeta.columns[i].precision);
				this.columnMap.set(i, this.tableMeta.columnCount);
				this.tableMeta.columnCount++;
			}
		}
		// reading is set before the thread starts, so a caller arriving before run begins still
		// waits instead of seeing a partial index.
		if (this.tableMeta.columnCount > 0) {
			if (fileSize > 32768) {
				// The lines are indexed in the background; readers wait while reading is set.
				this.reading = true;
				new Thread(this).start();
			} else {
				this.readAllLines();
			}
			if (!this.tableMeta.csvFormat.enabled && this.tableMeta.csvFormat.maxLength >= 0) {
				this.convertColumns(options.charset);
			}
		}
	}

	private void convertColumns(String encoding) throws SQLException {
		// maxLength is the number of rows to sample; zero means up to Short.MAX_VALUE rows.
		int count = this.tableMeta.csvFormat.maxLength;
		if (count == 0) {
			count = Short.MAX_VALUE;
		}
		// Every column starts with six candidate types; each non-null sample is passed to
		// ColumnCodec.convertValues together with that column's list.
		IntArrayList[] list = IntArrayList.createArray(this.tableMeta.columns.length, 6); // 存放当前剩多下的可能类型
		for (int i = 0; i < list.length; i++) {
			list[i].add(java.sql.Types.INTEGER);
			list[i].add(java.sql.Types.BIGINT);
			list[i].add(java.sql.Types.DOUBLE);
			list[i].add(java.sql.Types.DATE);
			list[i].add(java.sql.Types.TIME);
			list[i].add(java.sql.Types.TIMESTAMP);
		}

		// Waits only while indexing still runs and has not passed the sample size, so sampling a
		// large file can begin before indexing ends.
		while (reading && lineIndex.size() / (this.tableMeta.columns.length + 1) <= count) // 且TEXT还在读
		{
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}

		if (count > lineIndex.size() / (this.tableMeta.columns.length + 1)) {
			count = lineIndex.size() / (this.tableMeta.columns.length + 1);
		}

		int position = 0;
		for (int i = 1; i <= count; i++) {
			int t = 0;
			for (int j = 0; j < this.tableMeta.columns.length; j++) {
				position++;
				if (list[j].size() == 0) {
					t++;
					continue;
				}
				// Row i is 1-based, hence (i-1)*(columns.length+1) plus the column's slot, as in
				// readValue.
				final String value = this.readField(this.tableMeta.columns[j].getType(), ((i - 1) * (this.tableMeta.columns.length + 1)) + this.tableMeta.columns[j].precision, encoding);
				if (value != null) {
					ColumnCodec.convertValues(list[j], value, encoding);
				}
			}
			// t counts the columns whose candidate list was already empty at this row; once every
			// column is empty, sampling stops.
			if (t == this.tableMeta.columns.length) {
				break;
			}
		}
		// Columns are laid out back to back: each length is the running total of the earlier
		// sizes, and stuffedColumnIndex ends as the row size. Columns that still have candidates
		// are reset to the type detectType returns for them before their size is added.
		this.tableMeta.stuffedColumnIndex = 0;
		for (int i = 0; i < this.tableMeta.columns.length; i++) {
			ColumnCodec elem = this.tableMeta.columns[i];
			elem.length = this.tableMeta.stuffedColumnIndex;
			if (list[i].size() > 0) {
				ColumnCodec.resetForType(elem, ColumnCodec.detectType(list[i]));
			}
			this.tableMeta.stuffedColumnIndex += elem.getSize();
		}

	}

	public void run() {
		try {
			this.readAllLines();
		} catch (SQLException e) {
			// The background thread can only print a failure; readAllLines still clears reading in
			// its finally block.
			System.err.println(e);
		}
	}

	private void readAllLines() throws SQLException {
		reading = true;
		try {
			// Entries left by the constructor's header and names-line scans are discarded, and
			// indexing restarts at the data start.
			this.lineIndex.setSize(0);
			long pos = this.tableMeta.maxColumnWidth;
			while (true) {
				int count;
				// The lock is taken per line, so readField calls from other threads can run
				// between lines without the shared position moving under either.
				synchronized (this) {
					count = indexLine(pos);
					if (count < 0) {
						break;
					}
					pos = this.getPosition();
				}
				// Rows are normalized to columns.length+1 entries: short rows are padded with -1,
				// which readField turns into null, and long rows are cut so that the last kept
				// entry ends the last declared column.
				count = this.tableMeta.columns.length - count;
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						lineIndex.add(-1L);
					}
				} else if (count < 0) {
					lineIndex.setSize(lineIndex.size() + count);
				}
			}
		} finally {
			reading = false;
		}
	}

	public void closeFile() throws SQLException {
		// The index thread still reads the file until it ends.
		this.waitWhileReading();
		this.closeRandomFile();
	}

	/** The last holder's release closes the cursor and its file, as a table closes its stores. */
	public void closeCache() throws SQLException {
		super.closeCache();
		closeFile();
	}

	protected void closeRandomFile() throws SQLException {
		// Close failures are ignored and the field is nulled, so later calls do nothing.
		if (randomFile != null) {
			try {
				randomFile.close();
			} catch (IOException e) {
			} finally {
				randomFile = null;

			}
		}
	}

	protected int getColumnIndex(String columnName) throws SQLException {
		// The name gives a storage slot through columnIndex, and columnMap turns that slot into
		// the visible column number; a negative lookup result is returned unchanged.
		int i = this.columnIndex.lookup(columnName);
		if (i >= 0) {
			return this.columnMap.toColumn(i);
		}
		return i;
	}

	protected ColumnInfo getColumnCursor(BaseRowSet statement, int column, String encoding) throws SQLException {
		// The visible column is converted back to its storage slot to pick the ColumnCodec.
		return newColumnValue(statement, this.columnMap.toStorage(column), statement, column, encoding);
	}

	private ColumnCodec getColumnByName(String columnName) throws SQLException {
		int i = this.columnIndex.lookup(columnName);
		if (i >= 0) {
			return this.tableMeta.columns[i];
		}
		return null;
	}

	protected TextIndexEntry newColumnValue(QualifiedName source, int store, RowAccessor view, int column, String encoding) throws SQLException {
		TextIndexEntry t = new TextIndexEntry(this, view, source, this.tableMeta.columns[store], column, encoding);
		t.setNullable(java.sql.DatabaseMetaData.columnNullable);
		return t;
	}

	protected Object readValue(int row, ColumnCodec _meta, String encoding) throws SQLException {
		// row is 1-based: with 3 columns, row 2 and slot 1 read the bytes between entries 5 and 6.
		return readField(_meta.getType(), ((row - 1) * (this.tableMeta.columns.length + 1)) + _meta.precision, encoding);
	}

	// table cursor
	static protected TextFileCursor open(String tableName, AbstractFile dataFile, TableDescriptor tableMeta, int operation, OpenOptions options) throws SQLException {
		// Files below Integer.MAX_VALUE bytes are mapped whole and read-only; larger ones go to
		// MappedFileCursor, which gets the open file without a mapping.
		try {
			RandomAccessFile raf = dataFile.open("r");
			TextFileCursor cursor = null;
			try {
				long fileSize = dataFile.length();
				if (fileSize < Integer.MAX_VALUE) {
					// 文件较小
					cursor = new TextFileCursor(tableName, dataFile, tableMeta, operation, options, raf, raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, fileSize), fileSize);
				} else {
					// 文件较大
					cursor = new MappedFileCursor(tableName, dataFile, tableMeta, operation, options, raf, fileSize);
				}
				return cursor;
			} finally {
				// A failed map or constructor leaves no cursor to close the file later.
				if (cursor == null) {
					try {
						raf.close();
					} catch (IOException ex) {
					}
				}
			}
		} catch (IOException e) {
			throw SQLState.SQLException(e.toString(), 393216);
		}
	}
}
