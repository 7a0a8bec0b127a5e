package com.valsalia.sql.text;

import com.dorlafen.concurrent.BaseReader;
import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.LobStore;
import com.dorlafen.concurrent.DataSource;
import com.dorlafen.concurrent.FileHandle;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.RowCache;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * Reads and parses text files, keeping an index of the parsed rows
 * in a separate index file.
 */
abstract class IndexedTextReader extends BaseReader
{
	protected TextTableInfo header = null; // info about the fields in the table
        protected DataSource indexFile = null;

	protected long byteOffset; // byte offset of the next row to parse
	protected long rowCount; // total number of rows parsed
	protected long wideIndexStart; // first row whose index entry uses a 64-bit offset

	protected LobStore dataFile = null;

	private TextReadState parseBuffer = null; // row data read from Index File is placed in this object.
	protected TextReadState readCursor = null;

	protected RowCache rowCache;

	protected ConnectOptions settings;
	private SQLWarning warning = null;

	protected boolean ignoreErrors = false;

	/**
	 * Index entry layout: row offset, then a 4-byte row length, then a 1-byte trailing length. The
	 * offset takes 4 bytes in a 9-byte entry and 8 bytes in a 13-byte entry.
	 */
	private static final int smallIndexEntrySize = 9; // entry size with a 32-bit offset
	private static final int largeIndexEntrySize = 13; // entry size with a 64-bit offset
	private static final int longFieldSize = 8; // bytes of a 64-bit offset
	/**
	 * 13 - 8 = 5 bytes follow the offset in either entry size.
	 */
	private static final int offsetFieldSize = largeIndexEntrySize - longFieldSize; // bytes following the offset
	protected static final int intFieldSize = 4;// bytes reserved for the row length
	private static final int byteFieldSize = 1; // bytes reserved for the trailing length

	protected abstract RowBuffer parseRow(final long offset, TextReadState limit)
			 throws SQLException;

	protected abstract RowBuffer buildRow(TextReadState cursor) throws SQLException;

	protected abstract int recordWidth();

	protected int headerLength() { return 0; }

	protected abstract void formatRow(byte[] buf, int offset, final TextReadState limit, RowBuffer row)
		throws SQLException;

	/**
	 * The only constructor.
	 *
	 * @param header information about the fields in the table
	 */
	public IndexedTextReader(final FileHandle handle, TextTableInfo header, LobStore theFile, ConnectOptions settings)
		throws SQLException
	{
		super(handle, settings);

		this.header = header;
		this.dataFile = theFile;
		this.settings = settings;

		// index cursors, and a row cache scaled to the buffer size

		parseBuffer = new TextReadState(header);

		readCursor = new TextReadState(header);

		// For example, a 2 MB buffer gives 32, so the multiplier is 2; the multiplier reaches 4
		// only above 32 units of 64 KB.
		int size = settings.bufferSize / 65536;
		int multiplier = (size > 32) ? 4 : (size > 16) ? 2 : 1;

		rowCache = new RowCache(128, 512 * multiplier);
	}

	protected void openIndex() throws SQLException {
		byteOffset = header.fieldIndex;
		rowCount = 0;
		// Integer.MAX_VALUE here means no row has needed a wide entry yet.
		wideIndexStart = Integer.MAX_VALUE;

		if (indexFile != null) indexFile.close();
		// The index buffer is a quarter of the data buffer, but never less than 128 KB.
		int buffersize = settings.bufferSize/4;
		if (buffersize < 128 * 1024) buffersize = 128 * 1024;
		indexFile = DataSource.open(settings, buffersize);
	}

	/**	 * Returns the current warning state.	 */
	protected SQLWarning currentWarning() { return warning; }

	/**	 * Adds a SQLWarning object.	 */
	protected void addWarning(SQLWarning addedWarning) {		if (warning == null) warning = addedWarning;		else warning.setNextWarning(addedWarning);	}

	protected void resetWarning() { warning = null; }

	/**
	 * Return true if this reader ignores parser errors. This
	 * always returns false and should be overridden by a subclass
	 * instead.
	 */
	protected boolean ignoresParseErrors() { return false; }

	/**
	 * Ensure that the rowCount is at least the requested
	 * row number. This method may parse a file which may not
	 * actually contain that many rows.
	 */
	protected void ensureRows(long min) {
		try {
			while ((rowCount < min) && (byteOffset < dataLength())) {
				long startOffset = byteOffset;
				// The lock is taken once per batch of rows, not for the whole scan.
				synchronized (this) {
					readRowsUpTo(min);
				}
				if (byteOffset == startOffset) break; // no row could be parsed
			}
		} catch (SQLException err) {
			addWarning(ExceptionFactory.wrap(err));

			// the error is kept as a warning; it is also reported unless parse errors are ignored

			if (!ignoresParseErrors()) {
                            // The error is printed when dataLength() succeeds or throws
                            // SQLException, and not printed when it throws NullPointerException.
                            try{
				dataLength();
				System.err.println(err);
                            }catch(java.lang.NullPointerException npe){
                            }catch(SQLException e1){
                              System.err.println(err);
                            }
			}
		}
	}

	/**
	 * Read rows up to a particular row count. This may read more rows than requested, but
	 * uses the current index as a limiter.
	 */
	protected void readRowsUpTo(long to) throws SQLException {
		TextReadState limit = parseBuffer;
		long length = dataLength(); // move limiter by reference
		if (byteOffset >= length) return;

		while ((rowCount < to) && (byteOffset < length)) {
			SQLException err = null;

			try {
				RowBuffer row = parseRow(byteOffset, limit);
				rowCache.put(byteOffset, row);
			} catch (SQLException sql) {
				err = ExceptionFactory.create("Failed to parse row " + (rowCount + 1), 139264);
				err.setNextException(sql);
                        }

			// When no row was parsed, nothing is indexed, and byteOffset and rowCount stay
			// unchanged.
			if (limit.fieldCount < 0) { // a negative length means no row was parsed
				if (err != null) throw err;
				break;
			}

			limit.baseOffset = byteOffset;
			// Afterwards recordLength + fieldCount equals the span that parseRow reported, so
			// byteOffset moves past the whole row including its trailing bytes.
			limit.recordLength = limit.fieldCount - limit.rowBuffer.length();
			limit.fieldCount = limit.rowBuffer.length();
			writeIndexEntry(rowCount + 1, limit);
			// The entry is written before the error is thrown, so a row that failed to parse still
			// counts and the next call starts after it.
			if (err != null) throw err;
		}
	}

	protected void resetToStart(long startOffset) throws SQLException {
		// Only a rewind to the first row resets the reader and rebuilds the index from scratch.
		if (startOffset == this.header.fieldIndex) {// rewinding to the first row rebuilds the index
			super.resetToStart(startOffset);
			openIndex();
		}
	}

	/**
	 * Write an index entry.
	 * Moves byteOffset and rowCount when the entry is the next row.
	 */
	protected void writeIndexEntry(long rowNumber, TextReadState cursor) throws SQLException {
		int indexEntrySize = smallIndexEntrySize;
		// All rows before wideIndexStart have 9-byte entries, and each wide row adds 4 more bytes.
		// With wideIndexStart = 10, row 12 starts at 11*9 + 2*4 = 107, which is 81 + 13 + 13.
		long filePosition = (rowNumber - 1) * indexEntrySize;

		// set wideIndexStart if needed

		if ((cursor.baseOffset >= Integer.MAX_VALUE) && (rowNumber < wideIndexStart)) wideIndexStart = rowNumber;

		// handle wide index adjustment if needed

		if (rowNumber >= wideIndexStart) {
			filePosition += (rowNumber - wideIndexStart) * intFieldSize;
			indexEntrySize = largeIndexEntrySize;
		}

		// now, handle the actual writing

		ByteCodec.writeNumber(cursor.baseOffset, cursor.trailerBytes, 0, indexEntrySize - offsetFieldSize);
		ByteCodec.writeNumber(cursor.fieldCount, cursor.trailerBytes, (indexEntrySize - offsetFieldSize), intFieldSize);
		ByteCodec.writeNumber(cursor.recordLength, cursor.trailerBytes, indexEntrySize - byteFieldSize, byteFieldSize);

		indexFile.write(filePosition, cursor.trailerBytes, 0, indexEntrySize);

		// Only the entry for the next row advances the scan, so rewriting an earlier entry leaves
		// byteOffset and rowCount as they are.
		if (rowCount + 1 == rowNumber) {
			rowCount++;
			byteOffset += cursor.fieldCount + cursor.recordLength;
		}
	}

	/**
	 * Read an index entry from the index file. Return true if successful, false
	 * if the requested row lies past the end of the table.
	 */
	protected boolean readIndexEntry(TextReadState cursor) throws SQLException {
		// Position 0 stands for the place before the first row, so there is no entry to read.
		if (cursor.position < 0) throw ExceptionFactory.create("Record number is less than 1.", 786693);
		if (cursor.position == 0) return true;
		ensureRows(cursor.position);

		// Past the last row, the cursor is placed at the end of the data with zero lengths.
		if (cursor.position >= (rowCount + 1)) {
			// return an end-of-file state.
			cursor.baseOffset = dataLength();
			cursor.fieldCount = 0;
			cursor.recordLength = 0;
			return false;
		}

		int indexEntrySize = smallIndexEntrySize;
		long filePosition = (cursor.position - 1) * indexEntrySize;

		// This must use the same offset formula as writeIndexEntry, or entries are read from the
		// wrong place.
		if (cursor.position >= wideIndexStart) {
			filePosition += (cursor.position - wideIndexStart) * intFieldSize;
			indexEntrySize = largeIndexEntrySize;
		}
		// time to read the row

		if (indexFile.read(filePosition, cursor.trailerBytes, 0, indexEntrySize) == indexEntrySize) {
			cursor.baseOffset = ByteCodec.readLong(cursor.trailerBytes, 0, indexEntrySize - offsetFieldSize);
			cursor.fieldCount = ByteCodec.readInt(cursor.trailerBytes, (indexEntrySize - offsetFieldSize), intFieldSize);
			cursor.recordLength = ByteCodec.readInt(cursor.trailerBytes, indexEntrySize - byteFieldSize, byteFieldSize);
		} else throw ExceptionFactory.create("Inner Error: a corrupted Index File.", 786692);
		return true;
	}

	protected void closeResources() throws SQLException {
		rowCache.clear();
		{
			SQLException err = null;

			// close the index file as well, but still throw an underlying exception.

			try {
				super.closeResources();
			} catch (SQLException sql) {
				err = sql;
			}

			// The index file is closed even when the base close fails, and that failure is then
			// rethrown.
			if (indexFile != null) indexFile.close();
			indexFile = null;

			if (err != null) throw err;
		}
	}

	/**
	 * Make sure that the index contains a row definition. This may take a long time
	 * for large tables.
	 */
	protected boolean ensureRowAvailable(long rowNumber) throws SQLException {
		if (rowNumber <= rowCount) return true; // already have the requested row
		// One row past the requested one is asked for.
		ensureRows(rowNumber + 1);
		return (rowNumber <= rowCount);
	}

	public long getTotalLength() throws SQLException {
		// Asking for Integer.MAX_VALUE - 1 rows makes the reader parse the whole file.
		ensureRows(Integer.MAX_VALUE - 1); // make sure the table is read
		// Each row counts as exactly lineNumber bytes after the header.
		return header.fieldIndex + (rowCount * header.lineNumber);
	}

	protected int readIndexBytes(long filePosition, byte[] buf, int offset, int count)
	    throws SQLException {
		return handle.read(filePosition, buf, offset, count);
	}

	protected void writeIndexBytes(long filePosition, byte[] buf, int offset, int count)
	    throws SQLException {
		handle.write(filePosition, buf, offset, count);
	}

	public void setRecordPosition(long pos) throws SQLException {
		// With fieldIndex 100 and lineNumber 50, position 200 maps to row (100 / 50) + 1 = 3.
		if (pos < header.fieldIndex) readCursor.position = 0;
		else readCursor.position = ((pos - header.fieldIndex) / header.lineNumber) + 1;
	}

	public int fetchRecords(byte[] dest, int destOffset, int recordCount)
      throws SQLException {
		if (readCursor.position == 0) return readIndexBytes(0, dest, destOffset, recordCount);

		int rowsRead = 0;
		// Only whole records fit, so any remainder of recordCount smaller than lineNumber is left
		// unused. The return value is in bytes, not rows.
		int loops = recordCount / header.lineNumber;

		while (rowsRead < loops && readIndexEntry(readCursor)) {
        if (readCursor.fieldCount > 0) {
		  RowBuffer row = buildRow(readCursor);
          formatRow(dest, destOffset + (rowsRead * header.lineNumber), readCursor, row);
        } else { // an empty row is marked with '*'
          // The marker goes in the last byte of the row's slot.
          dest[destOffset + (((rowsRead + 1) * header.lineNumber) - 1)] = '*';
        }
        rowsRead++;
        readCursor.position++;
		}
		return rowsRead * header.lineNumber;
	}
}
