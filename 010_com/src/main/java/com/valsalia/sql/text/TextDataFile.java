/*
 * Presents a delimited or fixed-length text file as a stream of fixed-size binary records, so a
 * record-oriented table can read and write it by record number. Construction skips a byte-order
 * mark and leading comment lines, reads the header, and settles the column count and the column
 * types from sample rows. Rows are found lazily: seekRecord calls scanRecord to cut the text at
 * row delimiters, and writeIndexEntry stores each row's offset, content length and trailing
 * delimiter byte count in a separate backend, which readIndexEntry later reads back by row number.
 * read and readRows turn indexed rows into record bytes or cell objects, while write encodes
 * record bytes back to text, rewriting a row in its old slot when it fits and appending it
 * otherwise. parsedRows and dataOffset are shared by all three cursors, and warnings gather in one
 * chain that the table drains after reading.
 */
package com.valsalia.sql.text;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.IntList;
import com.dorlafen.global.Constants;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectUtil;
import com.dorlafen.global.SerialBuffer;
import com.dorlafen.global.StringCodec;
import com.dorlafen.global.Utf8Util;
import com.dorlafen.json.parse.JsonParser;
import com.valsalia.aggregate.Operators;
import com.valsalia.paradox.FieldPositions;
import com.valsalia.paradox.IntHashMap;
import com.valsalia.sql.LongColumn;
import com.valsalia.sql.SqlType;
import com.valsalia.storage.PositionedStorage;
import com.valsalia.storage.Backend;
import com.valsalia.storage.ByteFactory;
import com.valsalia.storage.DiskFile;
import com.valsalia.storage.FilterChannel;
import com.valsalia.storage.PermitSemaphore;
import com.valsalia.storage.StorageConfig;
import com.valsalia.storage.VfsEntry;
import com.valsalia.xml.parse.XmlReader;

import java.sql.SQLException;
import java.sql.SQLWarning;

/*
 * Scans the first records of the file when it is opened,
 * in order to accomplish following initialization:
 * 1).determine the number of fields
 * 2).determine each field, whether is numeric,date,etc...
 */
class TextDataFile extends FilterChannel implements ColumnVisitor {
    /**
     * Setup runs in a fixed order: delimiters are encoded first, since every later scan matches
     * bytes against them; then comment lines are skipped; then the header or first row is read;
     * then the column count and, unless skipped, the column types are settled. A failure after the
     * cursors exist closes the index backend before the exception leaves.
     */
    protected TextDataFile(PositionedStorage inner, VfsEntry file, TableDescriptor table, ByteFactory lobStore, int flags1, int flags2, StorageConfig config, boolean override) throws SQLException {
        super(inner);
        // beginOp takes a permit from this semaphore and endOp returns it; closeStream sets it to
        // null, after which beginOp refuses access.
        this.monitor = new PermitSemaphore(1, config.maxParallel);
        this.config = config;
        this.tableInfo = table;
        this.options = table.options;
        this.lobStore = lobStore;
        String charsetName = config.charset;
        // dataStart is where row data begins; it grows past the byte-order mark here, then past
        // comment lines and the header line further down.
        this.tableInfo.dataStart = 0;
        byte[] header = new byte[4];
        inner.readAt(0, header);
        int bom = StringCodec.detectBom(header);
        // A detected byte-order mark adds its own length to dataStart and replaces the configured
        // charset for encoding delimiters and decoding header names; charsetName stays null when
        // no mark is found.
        if (bom >= 0) {
            byte[] bomBytes = StringCodec.bomBytes(bom);
            if (bomBytes != null) {
                this.tableInfo.dataStart += bomBytes.length;
            }
            this.charsetName = charsetName = StringCodec.bomCharset(bom);
        }
        // In utf8Mode every byte that Utf8Util.isLineBreak accepts ends a line, instead of an
        // exact match on rowDelimiter; this needs the eol string to be UTF-8 compatible and the
        // charset to be unset or UTF-8.
        this.utf8Mode = Utf8Util.isUtf8Compatible(this.options.eol)
                && (this.charsetName == null || this.charsetName.equals("UTF-8"));
        // Delimiters are encoded in the file's own charset so that scanRows, scanQuoted and
        // writeQuoted can compare raw bytes.
        this.rowDelimiter = ObjectUtil.encode(this.options.eol, (this.charsetName == null) ? config.charset : this.charsetName);
        // maxFieldLength starts at 255 and loses the delimiter length, so a two-byte delimiter
        // leaves 253. It caps both the delimiter bytes scanRows folds into one row and the trailer
        // written to the one-byte slot of an index entry.
        this.maxFieldLength -= this.rowDelimiter.length;
        this.fieldSeparator = ObjectUtil.encode(this.options.separator, (this.charsetName == null) ? config.charset : this.charsetName);
        this.quoteBytes = ObjectUtil.encode(this.options.quoter, (this.charsetName == null) ? config.charset : this.charsetName);
        // spaceBytes lets scanQuoted skip spaces that follow a closing quote before the separator.
        this.spaceBytes = ObjectUtil.encode(" ", (this.charsetName == null) ? config.charset : this.charsetName);
        // Skips commentIndex lines before the data; a file with fewer lines is an error.
        if (this.options.commentIndex > 0) {
            // readLine returns the bytes consumed for one line, and zero or less at the end of
            // data. Example: a 3-byte mark and commentIndex 2 with lines of 10 and 12 bytes leave
            // dataStart at 25.
            int times = 0;
            int position = this.tableInfo.dataStart;
            SerialBuffer body = new SerialBuffer(100);
            byte[] cache = new byte[512];
            int count;
            while ((count = inner.readLine(position, body, cache)) > 0) {
                position += count;
                times++;
                if (times == this.options.commentIndex) {
                    break;
                }
            }
            if (times < this.options.commentIndex) {
                throw ErrorFactory.create("Failed to find predefined comment", 139264);
            }
            this.tableInfo.dataStart = position;
        }
        // cursor is scratch for construction only. readCursor serves getSize, streamCursor serves
        // seek, read and write, and writeCursor serves readRows, so one caller never moves
        // another's row position.
        RowState cursor = new RowState(this.tableInfo);
        this.readCursor = new RowState(this.tableInfo);
        this.streamCursor = new RowState(this.tableInfo);
        this.writeCursor = new RowState(this.tableInfo);
        try {
        // Without a header the index starts now, so row 1 is the first line after dataStart. With
        // a header it starts only after dataStart has moved past the header line, which keeps the
        // header out of the row index.
        if (!this.options.header) {
            resetIndex();
        }
        String[] fields = null;
        // Header names are read when the file has a header. Without one, and without predefined
        // columns, row 1 is parsed only for its field count, and the entries of fields stay null.
        if (this.tableInfo.columns == null || this.options.header) {
            if (this.options.header) {
                // scanRecord parses the header line in place without writing an index entry.
                scanRecord(this.tableInfo.dataStart, cursor);
            } else {
                cursor.recordNo = 1;
                seekRecord(cursor.recordNo, cursor);
            }
            // cursor.length counts every byte consumed, including the delimiters of following
            // blank lines. It is cut back to the content plus one delimiter so dataStart skips
            // only the header line; in utf8Mode a lone break byte counts as 1 even for a two-byte
            // eol. Example: "id,name" followed by CRLF twice consumes 11 bytes with 7 of content,
            // so length becomes 9.
            int headerLength = this.rowDelimiter.length;
            if (this.utf8Mode && headerLength == 2 && cursor.length - 1 == cursor.buffer.size()) {
                headerLength = 1;
            }
            if (cursor.length + headerLength > cursor.buffer.size()) {
                cursor.length = cursor.buffer.size() + headerLength;
            }
            int length = cursor.length;
            fields = new String[cursor.fields.size()];
            for (int i = 0; i < fields.length; i++) {
                if (this.options.header) {
                    // A field with no entry in stats had no quote characters and is decoded
                    // straight from the row buffer; otherwise writeSplit first copies it without
                    // its quotes into scratch. Names are trimmed, and a missing or empty name
                    // becomes the empty string.
                    int[] colStartStop = cursor.fields.boundsAt(i);
                    IntList column = cursor.stats.get(i);
                    if (column == null) {
                        if (colStartStop[0] <= colStartStop[1]) {
                            fields[i] = StringCodec.decodeRange(cursor.buffer.ensureBuffer(0), colStartStop[0], colStartStop[1] - colStartStop[0] + 1, charsetName);
                        }
                    } else {
                        cursor.scratch.reset();
                        writeSplit(cursor.scratch, cursor.buffer.ensureBuffer(0), colStartStop, column);
                        if (cursor.scratch.size() > 0) {
                            fields[i] = StringCodec.decodeRange(cursor.scratch.ensureBuffer(0), 0, cursor.scratch.size(), charsetName);
                        }
                    }
                    if (fields[i] != null) {
                        fields[i] = fields[i].trim();
                    } else {
                        fields[i] = "";
                    }
                }
            }
            if (this.options.header) {
                // dataStart moves past the header line and the index restarts, so row 1 is the
                // first data line.
                this.tableInfo.dataStart += length;
                resetIndex();
            }
        }
        boolean checkName = this.options.checkHeader;
        if (fields != null) {
            if (this.tableInfo.columns == null) {
                // Columns being derived have no predefined names to compare against, so header
                // checking is switched off.
                checkName = false;
                int columnCount = fields.length;
                // A header with no fields gives emptyFileColumnCount columns, and clearing
                // options.header makes them take the generated names below.
                if (columnCount == 0) {
                    columnCount = this.options.emptyFileColumnCount;
                    this.options.header = false;
                }
                // maxScanRows4ColumnCount 0 scans every row for the widest field count; a positive value scans
                // records below it; a negative value fixes the column count at its negative. The
                // count from the header is a minimum.
                int rowCount = this.options.maxScanRows4ColumnCount;
                if (rowCount >= 0) {
                    if (rowCount == 0) {
                        rowCount = 2147483647;
                    }
                    cursor.recordNo = 1;
                    while (cursor.recordNo < rowCount) {
                        seekRecord(cursor.recordNo, cursor);
                        // readIndexEntry returns false past the last row, which ends the scan at
                        // the end of data.
                        if (!readIndexEntry(cursor)) {
                            break;
                        }
                        // Rows of zero content length do not affect the count. scanQuoted
                        // returning true means the row ended inside an open quote, which
                        // scanRecord already joins across lines, so it is reported as an inner
                        // error.
                        if (cursor.length > 0) {
                            inner.seek(cursor.offset);
                            inner.readBuffered(cursor.buffer, 0, cursor.length);
                            cursor.fields.clear();
                            cursor.stats.clear();
                            if (scanQuoted(cursor.fields, cursor.stats, this.fieldSeparator, this.quoteBytes, false, cursor.buffer.ensureBuffer(cursor.length), 0, cursor.length))
                                throw ErrorFactory.create("Inner error when read data from " + cursor.offset + " to " + (cursor.offset + cursor.length), 393216);
                            if (columnCount < cursor.fields.size())
                                columnCount = cursor.fields.size();
                        }
                        cursor.recordNo++;
                    }
                } else {
                    columnCount = -rowCount;
                }
                this.tableInfo.columnCount = columnCount;
                // precision2 is the column's byte offset inside a record and recordSize sums the
                // precisions. Example: two columns of precision 20 would sit at offsets 0 and 20,
                // and recordSize would end at 41 once the marker byte is added.
                this.tableInfo.columns = new PaddedColumn[columnCount];
                this.tableInfo.recordSize = 0;
                for (int j = 0; j < this.tableInfo.columns.length; j++) {
                    SqlType desc = new SqlType(-1, 20, 0, null);
                    if (this.options.header && j < fields.length) {
                        desc.setColumnName(fields[j]);
                    } else {
                        desc.setColumnName("column" + (j + 1));
                    }
                    this.tableInfo.columns[j] = new PaddedColumn(desc, this.tableInfo, charsetName);
                    this.tableInfo.columns[j].setOrdinal(j);
                    (this.tableInfo.columns[j]).precision2 = this.tableInfo.recordSize;
                    this.tableInfo.recordSize += this.tableInfo.columns[j].getPrecision();
                }
                this.tableInfo.initialized = true;
                // The extra last byte of every record is the row marker: read and fillRow set it
                // to 42 for a row with no content and to 32 otherwise, and hasMarker tells the
                // table to test it.
                this.tableInfo.recordSize++;
                this.tableInfo.hasMarker = true;
            } else if (this.options.header && checkName && this.tableInfo.columns.length != cursor.fields.size()) {
                StringBuffer warning = new StringBuffer("Found " + cursor.fields.size() + " column names in csv header of " + inner + ", but the predefined table information has " + this.tableInfo.columns.length + " columns.");
                int k = 0;
                int m = 0;
                while (k < fields.length && m < this.tableInfo.columns.length) {
                    if (this.tableInfo.columns[m].getText().equalsIgnoreCase(fields[k])) {
                        k++;
                        m++;
                    } else if (k < fields.length - 1 && this.tableInfo.columns[m].getText().equalsIgnoreCase(fields[k + 1])) {
                        warning.append(" Missed column " + fields[k] + " before column" + this.tableInfo.columns[m].getText() + ".");
                        k++;
                    } else if (m < this.tableInfo.columns.length - 1 && this.tableInfo.columns[m + 1].getText().equalsIgnoreCase(fields[k])) {
                        warning.append(" Inserted column " + this.tableInfo.columns[m].getText() + " before column" + this.tableInfo.columns[m + 1].getText() + ".");
                        m++;
                    } else {
                        warning.append(" Replaced column " + fields[k] + " with column" + this.tableInfo.columns[m].getText() + ".");
                        k++;
                        m++;
                    }
                }
                for (; k < fields.length; k++)
                    warning.append(" Missed column " + fields[k] + ".");
                for (; m < this.tableInfo.columns.length; m++)
                    warning.append(" Appended column " + this.tableInfo.columns[m].getText() + ".");
                addWarning(ErrorFactory.createWarning(warning.toString(), 172032));
            }
        }
        // For a disk file, a CSVINDEX entry that passes both isFileLike and isDirectory is
        // deleted; only when it does not is a csi entry tested the same way.
        if (file instanceof DiskFile) {
            VfsEntry f = file.withExtension("CSVINDEX");
            if (f instanceof DiskFile && f.isFileLike() && f.isDirectory()) {
                f.delete();
            } else {
                f = file.withExtension("csi");
                if (f instanceof DiskFile && f.isFileLike() && f.isDirectory())
                    f.delete();
            }
        }
        // Type detection is skipped when the caller overrides it, when header names are being
        // checked, or when maxScanRows is negative.
        if (override || checkName || this.options.maxScanRows < 0)
            return;
        detectColumnTypes(cursor, charsetName);
        } catch (SQLException | RuntimeException e) {
            if (this.indexFile != null) {
                try {
                    this.indexFile.close();
                } catch (Exception e2) {
                    e.addSuppressed(e2);
                }
                this.indexFile = null;
            }
            throw e;
        }
    }

    /**
     * Narrows each column from the candidate types INTEGER, BIGINT, DOUBLE, DATE, TIME, TIMESTAMP
     * and BIT using up to maxScanRows rows, where 0 means all rows. Widths and scales are tracked
     * only when scanning all rows with autoSize set.
     */
    private void detectColumnTypes(RowState cursor, String charsetName) throws SQLException {
        int i = this.options.maxScanRows;
        // Zero means every row; the loop then runs until readIndexEntry reports the end of data.
        if (i == 0) {
            i = Integer.MAX_VALUE - 1;
        }
        // One candidate list per column, each seeded with all of defaultTypes, which
        // convertStringCandidates and updateWidthAndScale narrow; a count of 0 means none is left.
        IntList[] columns = IntList.create(this.tableInfo.columns.length, SCALED);
        for (int k = 0; k < columns.length; k++) {
            columns[k].setTypes(defaultTypes);
        }
        int[][] widths = (this.options.maxScanRows == 0 && this.options.autoSize) ? new int[this.tableInfo.columns.length][2] : (int[][]) null;
        cursor.recordNo = 1;
        while (cursor.recordNo <= i) {
            seekRecord(cursor.recordNo, cursor);
            if (!readIndexEntry(cursor)) {
                break;
            }
            if (cursor.length > 0) {
                readInnerAt(cursor.offset, cursor.buffer.ensureBuffer(cursor.length), 0, cursor.length);
                cursor.fields.clear();
                cursor.stats.clear();
                // A fixed-length file has no separator: the row must be exactly recordSize bytes
                // and fields are cut by precision. Example: precisions 5 and 3 give field bounds
                // 0–4 and 5–7.
                if (this.fieldSeparator == null) {
                    if (cursor.length != this.tableInfo.recordSize)
                        throw ErrorFactory.create("Failed to read a correct row for FixedLength file.", 28678);
                    int start = 0;
                    for (int j = 0; j < this.tableInfo.columns.length; j++) {
                        cursor.fields.add(start, start + this.tableInfo.columns[j].getPrecision() - 1);
                        start += this.tableInfo.columns[j].getPrecision();
                    }
                } else if (scanQuoted(cursor.fields, cursor.stats, this.fieldSeparator, this.quoteBytes, false, cursor.buffer.ensureBuffer(cursor.length), 0, cursor.length)) {
                    throw ErrorFactory.create("Inner error when read data from " + cursor.offset + " to " + (cursor.offset + cursor.length), 393216);
                }
                // Only fields present both in the row and in the definition are examined; extra
                // fields are ignored and missing ones leave their column unchanged.
                int limit;
                if (this.tableInfo.columns.length <= cursor.fields.size()) {
                    limit = this.tableInfo.columns.length;
                } else {
                    limit = cursor.fields.size();
                }
                int empty = 0;
                for (int k = 0; k < limit; k++) {
                    // A column with no candidates left is settled and skipped; once every column
                    // is settled the scan stops early.
                    if (columns[k].count() == 0) {
                        empty++;
                        continue;
                    }
                    int[] colStartStop = cursor.fields.boundsAt(k);
                    // Only unquoted, non-empty fields feed the candidates; empty fields leave them
                    // as they are, and a quoted field calls reset() on a list that still has
                    // candidates.
                    if (cursor.stats.get(k) == null) {
                        if (colStartStop[0] <= colStartStop[1])
                            if (widths == null) {
                                PaddedColumn.convertStringCandidates(columns[k], StringCodec.decodeRange(cursor.buffer.ensureBuffer(0), colStartStop[0], colStartStop[1] - colStartStop[0] + 1, charsetName), charsetName, this.tableInfo);
                            } else {
                                PaddedColumn.updateWidthAndScale(columns[k], widths[k], colStartStop[1] - colStartStop[0] + 1, StringCodec.decodeRange(cursor.buffer.ensureBuffer(0), colStartStop[0], colStartStop[1] - colStartStop[0] + 1, charsetName), charsetName, this.tableInfo);
                            }
                        continue;
                    }
                    if (columns[k].count() > 0)
                        columns[k].reset();
                }
                if (empty == this.tableInfo.columns.length)
                    break;
            }
            cursor.recordNo++;
        }
        // Offsets and recordSize are rebuilt because detected types can change precisions. A
        // column with no candidates left, or with all seven still open, keeps its type unless
        // widths were tracked, in which case it becomes type 12 (VARCHAR) sized from them; any
        // other column gets the type detectSqlType picks from what remains.
        this.tableInfo.recordSize = 0;
        for (int n = 0; n < this.tableInfo.columns.length; n++) {
            PaddedColumn column = this.tableInfo.columns[n];
            column.precision2 = this.tableInfo.recordSize;
            if (columns[n].count() <= 0 || columns[n].count() >= defaultTypes.length) {
                if (widths != null)
                    PaddedColumn.applyTypedValue(column, 12, widths[n], this.tableInfo);
            } else {
                PaddedColumn.applyTypedValue(column, PaddedColumn.detectSqlType(columns[n]), (widths == null) ? null : widths[n], this.tableInfo);
            }
            this.tableInfo.recordSize += column.getPrecision();
        }
        this.tableInfo.initialized = true;
        this.tableInfo.recordSize++;
    }

    /**
     * Parses rows in file order from dataOffset until row index is indexed or the data runs out.
     * Each row's entry is written even when parsing failed, so parsedRows and dataOffset move past
     * a bad row before its error is thrown and the next call resumes after it. scanRecord leaves
     * the total bytes consumed in cursor.length, and the entry splits that into content length and
     * trailer. Example: "1,a" plus LF consumes 4 bytes and is stored as length 3, trailer 1.
     */
    private void seekRecord(long index, RowState cursor) throws SQLException {
        long limit = rawSize();
        SQLException log;
        while (this.parsedRows < index && this.dataOffset < limit) {
            log = null;
            try {
                scanRecord(this.dataOffset, cursor);
            } catch (SQLException e) {
                log = ErrorFactory.create("Failed to parse row " + (this.parsedRows + 1L), 139264);
                log.setNextException(e);
            }
            int advance = cursor.length;
            // A negative consumed count stops parsing without writing an entry.
            if (advance < 0)
                return;
            cursor.offset = this.dataOffset;
            cursor.length = cursor.buffer.size();
            cursor.trailer = advance - cursor.length;
            writeIndexEntry(this.parsedRows + 1L, cursor);
            if (log != null) {
                throw log;
            }
        }
    }

    // An index entry holds the row offset, the row length and the delimiter length;
    // entries from largeIndexStart on use a wider offset.
    private void writeIndexEntry(long index, RowState cursor) throws SQLException {
        // Small entries take 9 bytes: a 4-byte offset, a 4-byte length and a 1-byte trailer; large
        // entries widen the offset to 8 bytes, giving 13. Entry n starts at (n - 1) * 9 plus 4 for
        // each large entry before it. Example: with largeIndexStart 100, entry 102 starts at 101 *
        // 9 + 2 * 4 = 917.
        int length = smallIndexSize;
        long position = (index - 1L) * length;
        // The first row whose offset reaches 2147483647 makes itself and every later entry large;
        // here largeIndexStart only moves down.
        if (cursor.offset >= 2147483647L && index < this.largeIndexStart) {
            this.largeIndexStart = index;
        }
        if (index >= this.largeIndexStart) {
            position += (index - this.largeIndexStart) * 4L;
            length = largeIndexSize;
        }
        ByteUtil.writeLong(cursor.offset, cursor.indexBytes, 0, length - headerPadding);
        ByteUtil.writeInt(cursor.length, cursor.indexBytes, length - headerPadding, lengthFieldSize);
        ByteUtil.writeInt(cursor.trailer, cursor.indexBytes, length - 1, defaultFlag);
        this.indexFile.writeAt(position, cursor.indexBytes, 0, length);
        // Only writing the next new entry advances parsedRows and dataOffset, the latter by
        // content plus trailer; rewriting an existing entry, as write does, leaves both alone.
        if (this.parsedRows + 1L == index) {
            this.parsedRows++;
            this.dataOffset += (cursor.length + cursor.trailer);
        }
    }

    /**
     * Restarts the row index from dataStart with no rows parsed and no large entries, on a fresh
     * backend whose cache is a quarter of maxCacheSize but at least 131072. Any earlier backend is
     * closed first.
     */
    private void resetIndex() throws SQLException {
        this.dataOffset = this.tableInfo.dataStart;
        this.parsedRows = 0L;
        this.largeIndexStart = 2147483647L;
        if (this.indexFile != null)
            this.indexFile.close();
        int index = this.config.maxCacheSize / 4;
        if (index < 131072)
            index = 131072;
        this.indexFile = Backend.open(this.config, index);
    }

    /**
     * Synchronized so that only one caller at a time appends index entries. A parse failure
     * becomes a warning and the loop goes on, because seekRecord already indexed the bad row and
     * the next pass starts after it.
     */
    private synchronized void readAhead(long target, RowState cursor) throws SQLException {
        while (this.parsedRows < target && this.dataOffset < rawSize()) {
            try {
                seekRecord(target, cursor);
            } catch (SQLException e) {
                addWarning(ErrorFactory.toWarning(e));
                if (!this.options.warnOnly &&
                        !this.options.skipInvalid)
                    try {
                        rawSize();
                        System.err.println(e);
                    } catch (NullPointerException nullPointerException) {
                    } catch (SQLException e2) {
                        System.err.println(e);
                    }
            }
        }
    }

    @Override
    public long getSize() throws SQLException {
        // Parses the whole file, then reports the size the data would have as fixed records, which
        // the table divides back into a row count. Example: dataStart 10, 3 rows and recordSize 41
        // give 133.
        readAhead(2147483646L, this.readCursor);
        return this.tableInfo.dataStart + this.parsedRows * this.tableInfo.recordSize;
    }

    /**
     * Parses 100 rows beyond index in one pass, so sequential lookups do not re-enter readAhead
     * for every row.
     */
    protected boolean ensureRow(long index, RowState cursor) throws SQLException {
        if (index <= this.parsedRows)
            return true;
        readAhead(index + 100, cursor);
        return (index <= this.parsedRows);
    }

    @Override
    protected void closeStream() throws SQLException {
        // The monitor goes first so later beginOp calls fail. When indexFile is already null
        // nothing else runs; otherwise the index backend is closed even if closing the stream
        // failed, and that failure is rethrown afterwards.
        this.monitor = null;
        if (this.indexFile != null) {
            SQLException exception = null;
            try {
                super.closeStream();
            } catch (SQLException e) {
                exception = e;
            }
            this.indexFile.close();
            this.indexFile = null;
            if (exception != null)
                throw exception;
        }
    }

    @Override
    protected void truncate(long size) throws SQLException {
        // Only truncation down to dataStart, which empties the table, is carried out; it cuts the
        // file and restarts the index. Any other size is ignored.
        if (size == this.tableInfo.dataStart) {
            super.truncate(size);
            resetIndex();
        }
    }

    @Override
    public void seek(long position) throws SQLException {
        // Maps a record-space position to a row number for streamCursor; positions before
        // dataStart give row 0, which read answers with raw file bytes. Example: dataStart 10 and
        // recordSize 41 map position 92 to 82 / 41 + 1 = row 3.
        if (position < this.tableInfo.dataStart) {
            this.streamCursor.recordNo = 0L;
        } else {
            this.streamCursor.recordNo = (int)((position - this.tableInfo.dataStart) / this.tableInfo.recordSize + 1L);
        }
    }

    /**
     * Fills the cursor's offset, length and trailer for cursor.recordNo, parsing ahead as needed.
     * Row 0 returns true and leaves the cursor as it is. A row past the end returns false with
     * offset set to the raw size and length and trailer 0, the append position write relies on.
     * The entry's position and width follow the rule of writeIndexEntry, and a short read of the
     * entry is an error.
     */
    private boolean readIndexEntry(RowState cursor) throws SQLException {
        if (cursor.recordNo < 0L)
            throw ErrorFactory.create("Record number is less than 1.", 786693);
        if (cursor.recordNo == 0L)
            return true;
        readAhead(cursor.recordNo, cursor);
        if (cursor.recordNo >= this.parsedRows + 1L) {
            cursor.offset = rawSize();
            cursor.length = 0;
            cursor.trailer = 0;
            return false;
        }
        int length = smallIndexSize;
        long position = (cursor.recordNo - 1L) * length;
        if (cursor.recordNo >= this.largeIndexStart) {
            position += (cursor.recordNo - this.largeIndexStart) * 4L;
            length = largeIndexSize;
        }
        if (this.indexFile.readAt(position, cursor.indexBytes, 0, length) == length) {
            cursor.offset = ByteUtil.readLongValue(cursor.indexBytes, 0, length - headerPadding);
            cursor.length = ByteUtil.readIntValue(cursor.indexBytes, length - headerPadding, lengthFieldSize);
            cursor.trailer = ByteUtil.readIntValue(cursor.indexBytes, length - 1, defaultFlag);
            return true;
        }
        throw ErrorFactory.create("Inner Error: a corrupted CSV Index File.", 786692);
    }

    /**
     * Returns the widest field of the column in bytes, defaulting to 20. Text and binary columns
     * are rescanned until every row has been seen; other columns keep their first result and scan
     * at most 32767 rows, or maxScanRows when it is positive. Scanning resumes after lastIndexedRow,
     * and read errors end the scan silently.
     */
    @Override
    public synchronized int visit(PaddedColumn column) {
        boolean bScanAll = false;
        switch (column.getSqlType()) {
            case -4:
            case -3:
            case -1:
            case 12:
                bScanAll = true;
                break;
        }
        // A size already computed is returned unless the column is a text or binary type and rows
        // remain that no scan has reached.
        if (column.displaySize >= 0 && (!bScanAll || this.lastIndexedRow >= 2147483646L))
            return column.displaySize;
        // The first scan resets every column to 0, since one pass measures all columns together.
        if (this.lastIndexedRow == 0L)
            for (int i = 0; i < this.tableInfo.columns.length; i++) {
                (this.tableInfo.columns[i]).displaySize = 0;
            }
        RowState cursor = new RowState(this.tableInfo);
        try {
            int maxScan = this.options.maxScanRows;
            if (maxScan <= 0)
                maxScan = bScanAll ? 2147483646 : 32767;
            readAhead(maxScan, cursor);
            // Scanning resumes after lastIndexedRow and stops at parsedRows, which readAhead has
            // raised toward maxScan.
            for (cursor.recordNo = this.lastIndexedRow + 1L; cursor.recordNo <= this.parsedRows && readIndexEntry(cursor); cursor.recordNo++) {
                if (cursor.length > 0) {
                    readInnerAt(cursor.offset, cursor.buffer.ensureBuffer(cursor.length), 0, cursor.length);
                    cursor.fields.clear();
                    cursor.stats.clear();
                    if (this.fieldSeparator == null) {
                        if (cursor.length != this.tableInfo.recordSize)
                            throw ErrorFactory.create("Failed to read a correct row for FixedLength file.", 28678);
                        int start = 0;
                        for (int j = 0; j < this.tableInfo.columns.length; j++) {
                            cursor.fields.add(start, start + this.tableInfo.columns[j].getPrecision() - 1);
                            start += this.tableInfo.columns[j].getPrecision();
                        }
                    } else if (scanQuoted(cursor.fields, cursor.stats, this.fieldSeparator, this.quoteBytes, false, cursor.buffer.ensureBuffer(cursor.length), 0, cursor.length)) {
                        throw ErrorFactory.create("Inner error when read data from " + cursor.offset + " to " + (cursor.offset + cursor.length), 393216);
                    }
                    int limit;
                    if (this.tableInfo.columns.length <= cursor.fields.size()) {
                        limit = this.tableInfo.columns.length;
                    } else {
                        limit = cursor.fields.size();
                    }
                    for (int k = 0; k < limit; k++) {
                        int[] colStartStop = cursor.fields.boundsAt(k);
                        IntList column2 = cursor.stats.get(k);
                        // An unquoted field is measured by its byte span and a quoted one by its
                        // length after writeSplit removes the quotes; empty fields do not count.
                        if (column2 == null) {
                            if (colStartStop[0] <= colStartStop[1]) {
                                int length = colStartStop[1] - colStartStop[0] + 1;
                                if (length > (this.tableInfo.columns[k]).displaySize)
                                    (this.tableInfo.columns[k]).displaySize = length;
                            }
                            continue;
                        }
                        cursor.scratch.reset();
                        writeSplit(cursor.scratch, cursor.buffer.ensureBuffer(0), colStartStop, column2);
                        if (cursor.scratch.size() > 0) {
                            int length = cursor.scratch.size();
                            if (length > (this.tableInfo.columns[k]).displaySize)
                                (this.tableInfo.columns[k]).displaySize = length;
                        }
                    }
                }
            }
        } catch (SQLException e) {}
        // The row reached is remembered so the next call resumes after it; when an error ended the
        // loop, the failing row counts as scanned.
        this.lastIndexedRow = (cursor.recordNo <= this.parsedRows) ? cursor.recordNo : this.parsedRows;
        for (int i = 0; i < this.tableInfo.columns.length; i++) {
            // Columns that never held a non-empty field get 20.
            if ((this.tableInfo.columns[i]).displaySize == 0)
                (this.tableInfo.columns[i]).displaySize = 20;
        }
        return column.displaySize;
    }

    /**
     * Reads up to count rows from startIndex into target as cell objects rather than record bytes,
     * using writeCursor. target.state counts the rows filled and keys holds each row number; the
     * loop ends early at the end of data. A row of zero length only gets the marker 42 in its
     * record bytes.
     */
    protected synchronized void readRows(long startIndex, int count, LongColumn target, PaddedColumn[] columns, int oracleFlag, String orgCharset) throws SQLException {
        RowState cursor = this.writeCursor;
        readAhead(startIndex + count, cursor);
        target.state = 0;
        for (cursor.recordNo = startIndex; target.state < count && readIndexEntry(cursor); cursor.recordNo++) {
            if (cursor.length > 0) {
                readInnerAt(cursor.offset, cursor.buffer.ensureBuffer(cursor.length), 0, cursor.length);
                cursor.fields.clear();
                cursor.stats.clear();
                if (this.fieldSeparator == null) {
                    if (cursor.length != this.tableInfo.recordSize)
                        throw ErrorFactory.create("Failed to read a correct row for FixedLength file.", 28678);
                    int start = 0;
                    for (int i = 0; i < this.tableInfo.columns.length; i++) {
                        cursor.fields.add(start, start + this.tableInfo.columns[i].getPrecision() - 1);
                        start += this.tableInfo.columns[i].getPrecision();
                    }
                } else if (scanQuoted(cursor.fields, cursor.stats, this.fieldSeparator, this.quoteBytes, false, cursor.buffer.ensureBuffer(cursor.length), 0, cursor.length)) {
                    throw ErrorFactory.create("Inner error when read data from " + cursor.offset + " to " + (cursor.offset + cursor.length), 393216);
                }
                fillRow(target, target.state, cursor, columns, oracleFlag, orgCharset);
            } else {
                target.bytesAt(target.state)[this.tableInfo.recordSize - 1] = 42;
            }
            target.keys[target.state] = cursor.recordNo;
            target.state++;
        }
    }

    /**
     * Converts row j field by field: every column up to the smaller of the defined and present
     * field counts is marked dirty and given a value. A non-empty field, unquoted or with its
     * quotes removed, goes through convertValue, and an empty unquoted field is null. A quoted
     * empty field is null too, except that, when bit 0x20 of oracleFlag is clear, character types
     * get "" and binary types an empty array. Columns beyond the row's last field are dirty and
     * null, and the marker is 42 only when every field was empty.
     */
    private void fillRow(LongColumn target, int j, RowState cursor, PaddedColumn[] columns, int oracleFlag, String orgCharset) throws SQLException {
        int limit;
        if (this.tableInfo.columns.length <= cursor.fields.size()) {
            limit = this.tableInfo.columns.length;
        } else {
            limit = cursor.fields.size();
        }
        boolean allBlank = true;
        for (int i = 0; i < limit; i++) {
            int[] colStartStop = cursor.fields.boundsAt(i);
            IntList column = cursor.stats.get(i);
            target.cellDirty[j][i] = true;
            if (column == null) {
                if (colStartStop[0] <= colStartStop[1]) {
                    allBlank = false;
                    target.cellValues[j][i] = convertValue(cursor.buffer.ensureBuffer(0), colStartStop[0], colStartStop[1] - colStartStop[0] + 1, cursor, columns[i], this.options, oracleFlag, orgCharset);
                } else {
                    target.cellValues[j][i] = null;
                }
                continue;
            }
            cursor.scratch.reset();
            writeSplit(cursor.scratch, cursor.buffer.ensureBuffer(0), colStartStop, column);
            if (cursor.scratch.size() > 0) {
                allBlank = false;
                target.cellValues[j][i] = convertValue(cursor.scratch.ensureBuffer(0), 0, cursor.scratch.size(), cursor, columns[i], this.options, oracleFlag, orgCharset);
            } else {
                target.cellValues[j][i] = null;
                if ((oracleFlag & 0x20) == 0)
                    switch (columns[i].getSqlType()) {
                        case 12:
                        case 2005:
                        case -1:
                        case 1:
                            target.cellValues[j][i] = "";
                            break;
                        case -4:
                        case -3:
                        case -2:
                        case 2004:
                            target.cellValues[j][i] = Constants.EMPTY_BINARY;
                            break;
                    }
            }
        }
        target.bytesAt(j)[this.tableInfo.recordSize - 1] = allBlank ? (byte) 42 : (byte) 32;
        for (int k = limit; k < target.cellDirty[j].length; k++) {
            target.cellDirty[j][k] = true;
            target.cellValues[j][k] = null;
        }
    }

    /**
     * Returns true and adds a warning for the first character outside tab, LF, CR and the ranges
     * U+0020–U+D7FF and U+E000–U+FFFD; a null string passes.
     */
    private boolean checkXmlChars(String resut, RowState cursor, PaddedColumn column) throws SQLException {
        if (resut != null)
            for (int j = 0; j < resut.length(); j++) {
                char chr = resut.charAt(j);
                if ((chr < ' ' || chr > '\uD7FF') && (chr < '\uE000' || chr > '\uFFFD') && (chr < 65536 || chr > 1114111) && chr != '\t' && chr != '\n' && chr != '\r') {
                    addWarning(ErrorFactory.createWarning("Value " + resut + "(row " + cursor.recordNo + ", column " + column.getText() + ") is invalid XML.", 786694));
                    return true;
                }
            }
        return false;
    }

    /**
     * Special kinds get their bytes copied: LONGVARBINARY and BLOB come back raw, LONGVARCHAR and
     * CLOB too unless skipInvalid finds a character invalid in XML, ARRAY goes through
     * Operators.toArray, SQLXML is parsed strictly and then leniently, codes 1132 and 1133 go
     * through JsonParser, and anything else is deserialized. Other columns use dedicated parsers
     * for BIGINT, INTEGER, REAL and DOUBLE and parseObject for the rest. A value that fails to
     * parse becomes a warning and null under warnOnly, otherwise an error naming the row and
     * column.
     */
    private Object convertValue(byte[] buff, int offset, int length, RowState cursor, PaddedColumn column, CursorOptions options, int oracleFlag, String orgCharset) throws SQLException {
        if (column.isSpecialKind()) {
            byte[] bytes = ArrayUtil.copyRange(buff, offset, length);
            switch (column.getSqlType()) {
                case -4:
                case 2004:
                    return bytes;
                case -1:
                case 2005:
                    if (options.skipInvalid &&
                            checkXmlChars(ObjectUtil.bytesToString(bytes, orgCharset), cursor, column))
                        return null;
                    break;
                case 2003:
                    return Operators.toArray(column.getTypeArgs(), bytes, false, orgCharset);
                case 2009: {
                    String resut = ObjectUtil.bytesToString(bytes, orgCharset);
                    if (resut != null)
                        try {
                            return XmlReader.parseString(resut);
                        } catch (SQLException e) {
                            return XmlReader.parseContent(resut);
                        }
                    return null;
                }
                case 1132:
                case 1133:
                    return JsonParser.parse(ObjectUtil.bytesToString(bytes, orgCharset), false, false);
                default:
                    return ObjectUtil.deserializeBinary(bytes);
            }
            return bytes;
        }
        try {
            String resut;
            switch (column.getSqlType()) {
                case -5:
                    return ObjectUtil.toLong(ArrayUtil.copyRange(buff, offset, length), orgCharset);
                case 4:
                    return ObjectUtil.toInt(ArrayUtil.copyRange(buff, offset, length), orgCharset);
                case 7:
                    return ObjectUtil.toFloat(ArrayUtil.copyRange(buff, offset, length), orgCharset);
                case 8:
                    return ObjectUtil.toDouble(ArrayUtil.copyRange(buff, offset, length), orgCharset, this.tableInfo.decimalSymbols);
                case 12:
                case 1:
                    if (options.skipInvalid) {
                        resut = ObjectUtil.bytesToString(PaddedColumn.parseObject(buff, offset, length, column, oracleFlag, orgCharset), orgCharset);
                        if (checkXmlChars(resut, cursor, column))
                            return null;
                    }
                    break;
            }
            return PaddedColumn.parseObject(buff, offset, length, column, oracleFlag, orgCharset);
        } catch (SQLException e) {
            String value = "Value " + StringCodec.decodeRange(buff, offset, length, orgCharset) + "(row " + cursor.recordNo + ", column " + column.getTextWithCharset(orgCharset) + ") is not " + column.getFullTypeName() + " type";
            if (options.warnOnly) {
                addWarning(ErrorFactory.createWarning(value, 786694));
                return null;
            }
            throw ErrorFactory.create(value, 139264);
        }
    }

    @Override
    protected void beginOp() throws SQLException {
        // A null monitor means closeStream has run. An interrupt during the first acquire leads to
        // one more attempt; a second interrupt becomes an SQLException.
        if (this.monitor == null)
            throw ErrorFactory.create("Failed to access file " + this + " for it has been closed.", 393216);
        try {
            this.monitor.acquire();
        } catch (InterruptedException e) {
            try {
                this.monitor.acquire();
            } catch (InterruptedException e2) {
                throw ErrorFactory.create(e2.getMessage(), 721152);
            }
        }
    }

    @Override
    protected void endOp() {
        if (this.monitor != null)
            this.monitor.release();
    }

    @Override
    public int read(byte[] dest, int offset, int length) throws SQLException {
        // Row 0 stands for positions before dataStart and is served with raw bytes from the file
        // start. Otherwise only whole records are filled: length 100 with recordSize 41 fills 2
        // rows and returns 82. Reading stops early at the end of data, and streamCursor.recordNo
        // advances per row, so the next call continues where this one stopped.
        if (this.streamCursor.recordNo == 0L)
            return readInnerAt(0L, dest, offset, length);
        int rows = length / this.tableInfo.recordSize;
        int position = 0;
        while (position < rows && readIndexEntry(this.streamCursor)) {
            if (this.streamCursor.length > 0) {
                readInnerAt(this.streamCursor.offset, this.streamCursor.buffer.ensureBuffer(this.streamCursor.length), 0, this.streamCursor.length);
                this.streamCursor.fields.clear();
                this.streamCursor.stats.clear();
                if (this.fieldSeparator == null) {
                    if (this.streamCursor.length != this.tableInfo.recordSize)
                        throw ErrorFactory.create("Failed to read a correct row for FixedLength file.", 28678);
                    int start = 0;
                    for (int i = 0; i < this.tableInfo.columns.length; i++) {
                        this.streamCursor.fields.add(start, start + this.tableInfo.columns[i].getPrecision() - 1);
                        start += this.tableInfo.columns[i].getPrecision();
                    }
                } else if (scanQuoted(this.streamCursor.fields, this.streamCursor.stats, this.fieldSeparator, this.quoteBytes, false, this.streamCursor.buffer.ensureBuffer(this.streamCursor.length), 0, this.streamCursor.length)) {
                    throw ErrorFactory.create("Inner error when read data from " + this.streamCursor.offset + " to " + (this.streamCursor.offset + this.streamCursor.length), 393216);
                }
                writeRowFields(dest, offset + position * this.tableInfo.recordSize, this.streamCursor);
            } else {
                // A row of zero length writes only its marker byte, 42, at the end of its slot.
                dest[offset + (position + 1) * this.tableInfo.recordSize - 1] = 42;
            }
            position++;
            this.streamCursor.recordNo++;
        }
        return position * this.tableInfo.recordSize;
    }

    /**
     * Lays one parsed row into record bytes: each field goes to its column's slot at precision2,
     * and columns past the row's field count are not written. An empty unquoted field copies the
     * column's blank value. A quoted empty field copies the blank value and then puts a space at
     * the slot start for CHAR and VARCHAR, or in the byte after the header for LOB types, the form
     * TextTable.readColumnBytes reads as empty when the header byte is 0.
     */
    private void writeRowFields(byte[] row, int offset, RowState cursor) throws SQLException {
        long limit;
        if (this.tableInfo.columns.length <= cursor.fields.size()) {
            limit = this.tableInfo.columns.length;
        } else {
            limit = cursor.fields.size();
        }
        boolean allBlank = true;
        for (int i = 0; i < limit; i++) {
            int[] colStartStop = cursor.fields.boundsAt(i);
            IntList quotes = cursor.stats.get(i);
            int length = colStartStop[1] - colStartStop[0] + 1;
            if (quotes == null) {
                if (length >= 1) {
                    allBlank = false;
                    storeField(row, offset, cursor, this.tableInfo.columns[i], cursor.buffer.ensureBuffer(0), colStartStop[0], length, this.options.keepLargeValuesInFile);
                } else {
                    System.arraycopy(this.tableInfo.columns[i].value, 0, row, offset + this.tableInfo.columns[i].precision2, this.tableInfo.columns[i].value.length);
                }
            } else {
                cursor.scratch.reset();
                writeSplit(cursor.scratch, cursor.buffer.ensureBuffer(0), colStartStop, quotes);
                if (cursor.scratch.size() > 0) {
                    allBlank = false;
                    // With keepLargeValuesInFile, a quoted field whose content lost exactly two
                    // bytes, its surrounding quotes, is referenced in place starting one byte
                    // after the opening quote; otherwise the unquoted copy in scratch is stored.
                    if (this.options.keepLargeValuesInFile && cursor.scratch.size() == length - 2) {
                        storeField(row, offset, cursor, this.tableInfo.columns[i], cursor.buffer.ensureBuffer(0), colStartStop[0] + 1, length - 2, true);
                    } else {
                        storeField(row, offset, cursor, this.tableInfo.columns[i], cursor.scratch.ensureBuffer(0), 0, cursor.scratch.size(), false);
                    }
                } else {
                    System.arraycopy(this.tableInfo.columns[i].value, 0, row, offset + this.tableInfo.columns[i].precision2, this.tableInfo.columns[i].value.length);
                    switch (this.tableInfo.columns[i].getSqlType()) {
                        case -4:
                        case -1:
                        case 2004:
                        case 2005:
                            row[offset + this.tableInfo.columns[i].precision2 + 1] = 32;
                            break;
                        case 1:
                        case 12:
                            row[offset + this.tableInfo.columns[i].precision2] = 32;
                            break;
                    }
                }
            }
        }
        row[offset + this.tableInfo.recordSize - 1] = allBlank ? (byte) 42 : (byte) 32;
    }

    /**
     * Special kinds write a header byte then data: 0 for an empty value, the length for 1 to 19
     * bytes copied inline, -1 followed by an 8-byte file offset and 4-byte length for a value left
     * in the text file, or 20 followed by a 4-byte id from lobStore. Example: a 5-byte value
     * stores header 5 and its bytes at position + 1 to position + 5. Other columns are padded
     * copies for CHAR, VARCHAR, BINARY, VARBINARY, NUMERIC and DECIMAL, or parsed objects written
     * by copyObjectBytes.
     */
    private void storeField(byte[] row, int rowOffset, RowState cursor, PaddedColumn column, byte[] value, int valueOffset, int valueLength, boolean inPlace) throws SQLException {
        int position = rowOffset + column.precision2;
        // Under skipInvalid, text holding characters invalid in XML is stored as an empty value.
        if (this.options.skipInvalid) {
            switch (column.getSqlType()) {
                case -1:
                case 1:
                case 12:
                case 2005:
                    if (checkXmlChars(StringCodec.decodeRange(value, valueOffset, valueLength, this.charsetName), cursor, column))
                        valueLength = 0;
                    break;
            }
        }
        if (column.isSpecialKind()) {
            if (valueLength == 0) {
                row[position] = 0;
                row[position + 1] = value[valueOffset];
            } else if (valueLength < 20) {
                row[position] = (byte) valueLength;
                ArrayUtil.copyInto(value, valueOffset, row, position + 1, valueLength);
            } else if (inPlace) {
                // value stays in the data file: marker, file offset and length
                row[position] = -1;
                // valueOffset is relative to the row buffer, so adding the row's file offset gives
                // the value's absolute position in the file.
                ByteUtil.writeLong(cursor.offset + valueOffset, row, position + 1, 8);
                ByteUtil.writeInt(valueLength, row, position + 9, 4);
            } else {
                int lobId = this.lobStore.store(column.getSqlType(), value, valueOffset, valueLength, false, 10000);
                row[position] = 20;
                ByteUtil.writeInt(lobId, row, position + 1, 4);
            }
        } else {
            switch (column.getSqlType()) {
                case -3:
                case -2:
                case 1:
                case 2:
                case 3:
                case 12:
                    PaddedColumn.copyBytesPadded(row, position, column.getPrecision(), column, value, valueOffset, valueLength);
                    break;
                default:
                    Object parsed;
                    try {
                        switch (column.getSqlType()) {
                            case -5:
                                parsed = ObjectUtil.toLong(ArrayUtil.copyRange(value, valueOffset, valueLength), null);
                                break;
                            case 4:
                                parsed = ObjectUtil.toInt(ArrayUtil.copyRange(value, valueOffset, valueLength), null);
                                break;
                            case 7:
                                parsed = ObjectUtil.toFloat(ArrayUtil.copyRange(value, valueOffset, valueLength), null);
                                break;
                            case 8:
                                parsed = ObjectUtil.toDouble(ArrayUtil.copyRange(value, valueOffset, valueLength), null, this.tableInfo.decimalSymbols);
                                break;
                            default:
                                parsed = PaddedColumn.parseObject(value, valueOffset, valueLength, column, 64, null);
                                break;
                        }
                    } catch (SQLException e) {
                        // A parse failure is an error unless warnOnly is set, which adds a warning
                        // and stores null instead.
                        String message = "Value " + StringCodec.decodeRange(value, valueOffset, valueLength, null) + "(row " + cursor.recordNo + ", column " + column.getText() + ") is not " + column.getFullTypeName() + " type";
                        if (!this.options.warnOnly)
                            throw ErrorFactory.create(message, 139264);
                        addWarning(ErrorFactory.createWarning(message, 786694));
                        parsed = null;
                    }
                    PaddedColumn.copyObjectBytes(row, position, column.getPrecision(), column, parsed, null);
                    break;
            }
        }
    }

    @Override
    public void write(byte[] src, int offset, int length) throws SQLException {
        // Applies whole records from src to the text file, starting at streamCursor.recordNo. A
        // row is rewritten in its old slot when it fits with at least 2 bytes left for the
        // trailer; otherwise its old slot is blanked and the row is appended at the end, with
        // pendingRowNo set to the row number it moves to.
        int count = length / this.tableInfo.recordSize;
        int position = 0;
        while (position < count) {
            boolean rewriteIndex = false;
            boolean needAppend = false;
            if (src[offset + position * this.tableInfo.recordSize + this.tableInfo.recordSize - 1] == 42) {
                // The record's slot is read first: the last read may have been another record's.
                readIndexEntry(this.streamCursor);
                // The content length joins the trailer, so the whole slot becomes delimiter bytes
                // and later rows keep their offsets.
                this.streamCursor.trailer = this.streamCursor.length + this.streamCursor.trailer;
                this.streamCursor.length = 0;
                rewriteIndex = true;
            } else {
                writeRow(src, offset + position * this.tableInfo.recordSize, this.streamCursor);
                if (readIndexEntry(this.streamCursor)) {
                    rewriteIndex = true;
                    // trailer becomes the space left in the old slot after the new content.
                    // Example: an old row of 20 bytes with trailer 1 and new content of 18 bytes
                    // leaves 3.
                    this.streamCursor.trailer = this.streamCursor.length + this.streamCursor.trailer - this.streamCursor.buffer.size();
                    if (this.streamCursor.trailer < 2) {
                        // The last row can grow into the end of the file, so dataOffset moves
                        // forward to keep 2 trailer bytes.
                        if (this.streamCursor.recordNo == this.parsedRows) {
                            this.dataOffset += 2 - this.streamCursor.trailer;
                            this.streamCursor.trailer = 2;
                        } else if (this.streamCursor.trailer == this.maxFieldLength) {
                            this.streamCursor.recordNo++;
                            readIndexEntry(this.streamCursor);
                            long next = this.streamCursor.offset;
                            this.streamCursor.recordNo--;
                            readIndexEntry(this.streamCursor);
                            this.streamCursor.trailer = (int)(next - this.streamCursor.offset) - this.streamCursor.buffer.size();
                        }
                    }
                    this.streamCursor.length = this.streamCursor.buffer.size();
                    // Still too small: the old slot turns into delimiter bytes, and the row is
                    // appended as row parsedRows + 1.
                    if (this.streamCursor.trailer < 2) {
                        this.streamCursor.trailer = this.streamCursor.length + this.streamCursor.trailer;
                        this.streamCursor.length = 0;
                        needAppend = true;
                        this.pendingRowNo = this.parsedRows + 1L;
                    }
                } else {
                    needAppend = true;
                }
            }
            if (rewriteIndex) {
                super.beginOp();
                try {
                    this.inner.seek(this.streamCursor.offset);
                    if (this.streamCursor.length > 0)
                        this.inner.write(this.streamCursor.buffer.ensureBuffer(this.streamCursor.length), 0, this.streamCursor.length);
                    // The trailer is filled with delimiters: a one-byte delimiter is repeated; a
                    // longer one is written as often as it fits whole, preceded by filler for the
                    // remainder, a delimiter prefix in utf8Mode or otherwise spaces, or the
                    // separator when the separator is a space. Example: CRLF and trailer 5 give
                    // one filler byte and two CRLF pairs.
                    if (this.rowDelimiter.length == 1) {
                        for (int i = 0; i < this.streamCursor.trailer; i++) {
                            this.inner.write(this.rowDelimiter, 0, 1);
                        }
                    } else {
                        int remainder = this.streamCursor.trailer % this.rowDelimiter.length;
                        if (remainder != 0)
                            if (this.utf8Mode) {
                                this.inner.write(this.rowDelimiter, 0, remainder);
                            } else {
                                SerialBuffer cache = new SerialBuffer(remainder);
                                byte[] target = null;
                                if (!" ".equals(this.options.separator)) {
                                    target = ObjectUtil.encode(" ", this.charsetName);
                                } else {
                                    target = this.fieldSeparator;
                                }
                                for (int i = 0; i < remainder; i++) {
                                    cache.write(target);
                                }
                                // The filler is built from whole copies of its unit, so a
                                // remainder that is not a multiple of the unit length is rejected.
                                if (remainder % target.length != 0)
                                    throw ErrorFactory.create("Don't know how to stuff empty dta row:(", 139264);
                                cache.setSize(remainder);
                                this.inner.write(cache.getBuffer(), 0, remainder);
                            }
                        for (int i = this.streamCursor.trailer / this.rowDelimiter.length; i > 0; i--) {
                            this.inner.write(this.rowDelimiter, 0, this.rowDelimiter.length);
                        }
                    }
                } finally {
                    super.endOp();
                }
                // The stored trailer is capped to fit its one-byte slot; the next-row measurement
                // above recovers the real gap later.
                if (this.streamCursor.trailer > this.maxFieldLength)
                    this.streamCursor.trailer = this.maxFieldLength;
                writeIndexEntry(this.streamCursor.recordNo, this.streamCursor);
            }
            if (needAppend) {
                // A last indexed row whose trailer byte is 0 ends the file without a delimiter;
                // one is written first and that trailer byte patched, so the appended row starts
                // on its own line.
                if (this.parsedRows > 0L) {
                    this.indexFile.readAt(this.indexFile.getLength() - 1L, this.streamCursor.indexBytes, 0, 1);
                    if (this.streamCursor.indexBytes[0] == 0) {
                        writeInnerAt(rawSize(), this.rowDelimiter, 0, this.rowDelimiter.length);
                        this.streamCursor.indexBytes[0] = (byte)this.rowDelimiter.length;
                        this.indexFile.writeAt(this.indexFile.getLength() - 1L, this.streamCursor.indexBytes, 0, 1);
                        this.dataOffset += this.rowDelimiter.length;
                    }
                }
                // The row is written at the raw end followed by one delimiter and indexed as row
                // parsedRows + 1.
                this.streamCursor.offset = rawSize();
                this.streamCursor.length = this.streamCursor.buffer.size();
                this.streamCursor.trailer = 0;
                writeInnerAt(this.streamCursor.offset, this.streamCursor.buffer.ensureBuffer(this.streamCursor.length), 0, this.streamCursor.length);
                writeInnerAt(this.streamCursor.offset + this.streamCursor.length, this.rowDelimiter, 0, this.rowDelimiter.length);
                this.streamCursor.trailer = this.rowDelimiter.length;
                writeIndexEntry(this.parsedRows + 1L, this.streamCursor);
            }
            position++;
            this.streamCursor.recordNo++;
        }
    }

    /**
     * Seek and read are bracketed by the parent class's beginOp and endOp rather than this class's
     * overrides, since the seek and the transfer must act on the same position.
     */
    private int readInnerAt(long offset, byte[] dest, int destOffset, int length) throws SQLException {
        super.beginOp();
        try {
            this.inner.seek(offset);
            return this.inner.read(dest, destOffset, length);
        } finally {
            super.endOp();
        }
    }

    private void writeInnerAt(long offset, byte[] src, int srcOffset, int length) throws SQLException {
        super.beginOp();
        try {
            this.inner.seek(offset);
            this.inner.write(src, srcOffset, length);
        } finally {
            super.endOp();
        }
    }

    /**
     * Encodes one record into cursor.buffer as a text row, fields joined by fieldSeparator and
     * with no separator for fixed length. For a table whose column count equals
     * emptyFileColumnCount and whose last column carries the generated name, trailing blank
     * columns are left out, though separators follow every written column except the table's last.
     * Example: three generated columns holding "a" and two blanks encode as "a,".
     */
    private void writeRow(byte[] buff, int offset, RowState cursor) throws SQLException {
        cursor.buffer.reset();
        int lastColumn = this.tableInfo.columns.length - 1;
        if (this.options.emptyFileColumnCount == this.tableInfo.columns.length &&
                this.tableInfo.columns[this.tableInfo.columns.length - 1].getText().equals("column" + this.tableInfo.columns.length))
            for (; lastColumn >= 0; lastColumn--) {
                PaddedColumn column = this.tableInfo.columns[lastColumn];
                if (!PaddedColumn.isBlankValue(buff, offset + column.precision2, column.getPrecision(), column))
                    break;
            }
        for (int i = 0; i <= lastColumn; i++) {
            PaddedColumn column = this.tableInfo.columns[i];
            encodeField(buff, offset + column.precision2, column.getPrecision(), cursor, column);
            if (this.fieldSeparator != null &&
                    i < this.tableInfo.columns.length - 1)
                cursor.buffer.write(this.fieldSeparator);
        }
    }

    /**
     * Reads raw file bytes, used for values referenced in place in the text file.
     */
    protected byte[] readBytes(long offset, int size) throws SQLException {
        byte[] data = new byte[size];
        readInnerAt(offset, data, 0, size);
        return data;
    }

    /**
     * A blank value writes nothing, leaving an empty field. Special kinds decode the header byte
     * storeField wrote and load the inline, in-file or lobStore bytes; header 0 yields no text
     * either way. Other types are trimmed or converted to text before writeQuoted adds quotes
     * where needed.
     */
    private void encodeField(byte[] buff, int offset, int length, RowState cursor, PaddedColumn column) throws SQLException {
        if (PaddedColumn.isBlankValue(buff, offset, length, column))
            return;
        if (column.isSpecialKind()) {
            byte[] value = null;
            if (buff[offset] == 0) {
                if (buff[offset + 1] == 32) {
                    value = Constants.EMPTY_BYTES;
                }
            } else if (buff[offset] < 20 && buff[offset] > 0) {
                value = ArrayUtil.copyRange(buff, offset + 1, buff[offset]);
            } else if (buff[offset] < 0) {
                value = readBytes(ByteUtil.readLongValue(buff, offset + 1, 8), ByteUtil.readIntValue(buff, offset + 1 + 8, 4));
            } else {
                int lobId = ByteUtil.readIntValue(buff, offset + 1, 4);
                value = this.lobStore.load(lobId);
            }
            if (value != null)
                writeQuoted(value, 0, value.length, cursor);
        } else {
            byte padding;
            // VARCHAR drops trailing spaces and VARBINARY trailing zero bytes, CHAR and BINARY
            // keep their full width, NUMERIC and DECIMAL drop spaces on both sides, and DATE, TIME
            // and TIMESTAMP are written as stored unless they parse to null.
            switch (column.getSqlType()) {
                case -3:
                case 12:
                    padding = (byte)((column.getSqlType() == 12) ? 32 : 0);
                    for (int end = length - 1; end >= 0; end--) {
                        if (buff[offset + end] != padding) {
                            length = end + 1;
                            break;
                        }
                    }
                    break;
                case -2:
                case 1:
                    break;
                case 2:
                case 3:
                    while (length > 0 &&
                            buff[offset] == 32) {
                        offset++;
                        length--;
                    }
                    while (length > 0 &&
                            buff[offset + length - 1] == 32)
                        length--;
                    break;
                case 91:
                case 92:
                case 93:
                    if (PaddedColumn.parseObject(buff, offset, length, column, 64, null) == null)
                        length = 0;
                    break;
                default:
                    // Remaining types are parsed and re-encoded as text, numbers through toString;
                    // a null encoding gives length 0.
                    Object value;
                    if ((value = PaddedColumn.parseObject(buff, offset, length, column, 64, null)) != null)
                        switch (column.getSqlType()) {
                            case -5:
                            case 4:
                            case 7:
                            case 8:
                                value = value.toString();
                                break;
                        }
                    buff = ObjectUtil.encode(value, null);
                    offset = 0;
                    length = (buff == null) ? 0 : buff.length;
                    break;
            }
            writeQuoted(buff, offset, length, cursor);
        }
    }

    /**
     * Copies the value to scratch and wraps it in quotes when it holds a quote, the separator or a
     * row delimiter, any line-break byte in utf8Mode. With a one-byte quote each quote is written
     * twice, so a"b becomes "a""b". A value that needs quoting when no quote is defined is an
     * error.
     */
    private void writeQuoted(byte[] value, int offset, int length, RowState cursor) throws SQLException {
        boolean quote = false;
        cursor.scratch.reset();
        for (int i = 0; i < length; i++) {
            byte chr = value[offset + i];
            if (this.quoteBytes != null && CursorOptions.matchesAt(this.quoteBytes, value, offset + i, length - i)) {
                cursor.scratch.write(this.quoteBytes);
                i += this.quoteBytes.length - 1;
                quote = true;
            } else if (this.fieldSeparator != null && !quote) {
                if (CursorOptions.matchesAt(this.fieldSeparator, value, offset + i, length - i)) {
                    quote = true;
                } else if (this.utf8Mode) {
                    quote = Utf8Util.isLineBreak(chr);
                } else if (chr == this.rowDelimiter[0]) {
                    if (this.rowDelimiter.length == 1) {
                        quote = true;
                    } else if (i + this.rowDelimiter.length - 1 < length) {
                        quote = true;
                        for (int j = 1; j < this.rowDelimiter.length; j++) {
                            if (value[offset + i + j] != this.rowDelimiter[j]) {
                                quote = false;
                                break;
                            }
                        }
                    }
                }
            }
            cursor.scratch.writeRawByte(chr);
        }
        if (quote) {
            if (this.quoteBytes == null)
                throw ErrorFactory.create("Hasn't defined quote character, but has a value need to be quoted", 139264);
            cursor.buffer.write(this.quoteBytes);
        }
        cursor.buffer.write(cursor.scratch.ensureBuffer(0), 0, cursor.scratch.size());
        if (quote)
            cursor.buffer.write(this.quoteBytes);
    }

    /**
     * Rebuilds a quoted field without its quote characters: column lists the quote positions
     * scanQuoted recorded for this field, and the bytes between successive ones are copied to out.
     */
    private void writeSplit(SerialBuffer out, byte[] buff, int[] colStartStop, IntList column) {
        int start = colStartStop[0] + this.quoteBytes.length - 1;
        for (int i = 0; i < column.count(); i++) {
            out.write(buff, start, column.positionAt(i) - start);
            start = column.positionAt(i) + this.quoteBytes.length;
        }
        out.write(buff, start, colStartStop[1] - start);
    }

    /**
     * Parses one logical row from byte index. scanRows returns one physical line; when a quoted
     * field is still open at its end, the delimiter bytes are read back into the buffer as part of
     * the value and the next line is scanned, continuing the open field. cursor.length totals the
     * bytes consumed across lines, and reaching the end of data with a quote open is an error, or
     * a warning under warnOnly.
     */
    private void scanRecord(long index, RowState cursor) throws SQLException {
        cursor.buffer.reset();
        cursor.fields.clear();
        cursor.stats.clear();
        boolean quote = false;
        cursor.length = 0;
        do {
            int offset = cursor.buffer.size();
            int step = scanRows(index, cursor.buffer, 0, false, this.rowDelimiter);
            index += step;
            cursor.length += step;
            if (step == 0) {
                if (!quote)
                    break;
                String message = "quote character " + ObjectUtil.bytesToString(this.quoteBytes, this.charsetName) + " doesn't end while data is begined with quote character.";
                if (!this.options.warnOnly)
                    throw ErrorFactory.create(message, 28678);
                addWarning(ErrorFactory.createWarning(message, 786694));
            }
            // trim is the delimiter bytes scanRows consumed without copying them into the buffer.
            int trim = step - (cursor.buffer.size() - offset);
            if (this.fieldSeparator == null) {
                // A fixed-length line must hold exactly recordSize bytes of content and is cut by
                // column precision.
                if (step - trim != this.tableInfo.recordSize)
                    throw ErrorFactory.create("Failed to read a correct row for FixedLength file.", 28678);
                int start = offset;
                for (int i = 0; i < this.tableInfo.columns.length; i++) {
                    cursor.fields.add(start, start + this.tableInfo.columns[i].getPrecision() - 1);
                    start += this.tableInfo.columns[i].getPrecision();
                }
                continue;
            }
            quote = scanQuoted(cursor.fields, cursor.stats, this.fieldSeparator, this.quoteBytes, quote, cursor.buffer.ensureBuffer(step), offset, step - trim);
            if (quote) {
                readInnerAt(index - trim, cursor.buffer.ensureBuffer(cursor.buffer.size() + trim), cursor.buffer.size(), trim);
                cursor.buffer.setSize(cursor.buffer.size() + trim);
            }
        } while (quote);
    }

    // quoted: the last field of output was opened by a quote in a previous chunk
    private boolean scanQuoted(FieldPositions output, IntHashMap stats, byte[] fieldSeparator, byte[] quote, boolean quoted, byte[] buffer, int offset, int length) throws SQLException {
        boolean inQuotes = quoted;
        if (length == 0)
            return inQuotes;
        int columnStart = offset;
        int pos;
        for (pos = 0; pos < length; pos++) {
            byte chr = buffer[offset + pos];
            if (CursorOptions.matchesAt(fieldSeparator, buffer, offset + pos, length - pos)) {
                if (!inQuotes) {
                    if (quoted) {
                        (output.boundsAt(output.size() - 1))[1] = offset + pos - 1;
                        quoted = false;
                    } else {
                        output.add(columnStart, offset + pos - 1);
                    }
                    columnStart = offset + pos + fieldSeparator.length;
                    pos += fieldSeparator.length - 1;
                }
                continue;
            }
            if (quote != null && CursorOptions.matchesAt(quote, buffer, offset + pos, length - pos)) {
                stats.putInt(output.size(), offset + pos);
                pos += quote.length - 1;
                if (inQuotes) {
                    pos++;
                    int offsetEnd = 0;
                    while (pos < length && CursorOptions.matchesAt(this.spaceBytes, buffer, offset + pos, length - pos)) {
                        offsetEnd += this.spaceBytes.length;
                        pos += this.spaceBytes.length;
                    }
                    if (pos < length) {
                        chr = buffer[offset + pos];
                        if (CursorOptions.matchesAt(quote, buffer, offset + pos, length - pos)) {
                            pos += quote.length - 1;
                            continue;
                        }
                        if (CursorOptions.matchesAt(fieldSeparator, buffer, offset + pos, length - pos)) {
                            if (quoted) {
                                (output.boundsAt(output.size() - 1))[1] = offset + pos - 1 - offsetEnd;
                                quoted = false;
                            } else {
                                output.add(columnStart, offset + pos - 1 - offsetEnd);
                            }
                            columnStart = offset + pos + fieldSeparator.length;
                            pos += fieldSeparator.length - 1;
                            inQuotes = false;
                            continue;
                        }
                        int start = (output.size() > 0) ? (output.boundsAt(output.size() - 1))[0] : 0;
                        String value = new String(buffer, start, offset + pos + 1 - start);
                        String warn = "character " + ((char)(chr & 0xFF)) + " can't follow quote character " + ObjectUtil.bytesToString(quote, this.charsetName) + " while data is begined with quote character. Data: " + value;
                        if (!this.options.warnOnly)
                            throw ErrorFactory.create(warn, 28678);
                        addWarning(ErrorFactory.createWarning(warn, 786694));
                        continue;
                    }
                    if (quoted) {
                        (output.boundsAt(output.size() - 1))[1] = offset + pos - 1 - offsetEnd;
                        quoted = false;
                    } else {
                        output.add(columnStart, offset + pos - 1 - offsetEnd);
                    }
                    columnStart = offset + pos;
                    inQuotes = false;
                    continue;
                }
                // A quote opens a quoted field only at the field's first byte; anywhere else in an
                // unquoted field it is an error or warning.
                if (columnStart + quote.length - 1 == offset + pos) {
                    inQuotes = true;
                    continue;
                }
                String warn = "quote character " + ObjectUtil.bytesToString(quote, this.charsetName) + " can't exist in data, which doesn't begined with quote character.";
                if (!this.options.warnOnly)
                    throw ErrorFactory.create(warn, 28678);
                addWarning(ErrorFactory.createWarning(warn, 786694));
            }
        }
        // A last field is added when bytes remain after the last separator, or, when the range
        // ends with a separator, as an empty field whose start exceeds its end. Example: "a,b,"
        // yields a at 0–0, b at 2–2 and an empty field at 4–3.
        if (columnStart < offset + length || (columnStart == offset + length && !quoted &&
                CursorOptions.matchesAt(fieldSeparator, buffer, offset + length - fieldSeparator.length, fieldSeparator.length)))
            if (quoted) {
                (output.boundsAt(output.size() - 1))[1] = offset + pos - 1;
                int i = 0;
            } else {
                output.add(columnStart, offset + length - 1);
            }
        return inQuotes;
    }

    /**
     * Reads up to max(1024, buffer size) bytes at index into buff after its current content,
     * copies one line's content and returns the bytes consumed, delimiters included. A run of
     * delimiters is consumed with the line, so blank lines become part of the row's trailer until
     * maxFieldLength delimiter bytes; the first non-delimiter after a delimiter ends the line. A
     * line longer than the chunk continues by recursion at index + length, carrying the delimiter
     * count and state. Example: "a,b", three LF and "c" return 6 and copy 3 bytes.
     */
    private int scanRows(long index, SerialBuffer buff, int offset, boolean triggerLF, byte[] rowDelimiter) throws SQLException {
        int copied = buff.size();
        int size = (buff.size() < 1024) ? 1024 : buff.size();
        byte[] bytes = buff.ensureBuffer(copied + size);
        int length = readInnerAt(index, bytes, copied, size);
        if (length < 0)
            return 0;
        int len = offset;
        int offset2 = copied;
        int end = copied + length - 1;
        for (; copied <= end; copied++) {
            boolean triggerLFAny = false;
            if (this.utf8Mode) {
                triggerLFAny = Utf8Util.isLineBreak(bytes[copied]);
            } else {
                triggerLFAny = (bytes[copied] == this.rowDelimiter[0]);
                if (triggerLFAny && this.rowDelimiter.length != 1) {
                    if (copied + this.rowDelimiter.length - 1 <= end) {
                        for (int i = 1; i < this.rowDelimiter.length; i++) {
                            if (bytes[copied + i] != this.rowDelimiter[i]) {
                                triggerLFAny = false;
                                break;
                            }
                        }
                        if (triggerLFAny)
                            copied += this.rowDelimiter.length - 1;
                    } else {
                        if (length >= size) {
                            end = --copied;
                            break;
                        }
                        triggerLFAny = false;
                    }
                }
            }
            if (triggerLF && !triggerLFAny) {
                copied--;
                break;
            }
            if (triggerLFAny) {
                // utf8Mode counts one byte per break; otherwise each match counts the delimiter's
                // full length.
                len += this.utf8Mode ? 1 : this.rowDelimiter.length;
                if (len >= this.maxFieldLength)
                    break;
            }
            triggerLF = triggerLFAny;
        }
        int advance = copied + 1 - offset2;
        if (copied > end) {
            advance--;
        }
        buff.write(bytes, offset2, advance - (len - offset));
        if (copied > end && length == size)
            advance += scanRows(index + length, buff, len, triggerLF, rowDelimiter);
        return advance;
    }

    protected SQLWarning getWarnings() {
        return this.warnings;
    }

    /**
     * Warnings keep their arrival order, since setNextWarning adds to the end of the chain.
     */
    private void addWarning(SQLWarning warning) {
        if (this.warnings == null) {
            this.warnings = warning;
        } else {
            this.warnings.setNextWarning(warning);
        }
    }

    /**
     * TextTable drains the chain after each read and clears it here.
     */
    protected void clearWarnings() {
        this.warnings = null;
    }

    /**
     * Index entries take 9 bytes below largeIndexStart and 13 from it on; headerPadding is the 5
     * bytes after the offset, 4 for the length and defaultFlag's 1 for the trailer, so the offset
     * takes 4 or 8 bytes.
     */
    private static final int smallIndexSize = 9;

    private static final int largeIndexSize = 13;

    private static final int doubleIndexSize = 8;

    private static final int headerPadding = 5;

    private static final int lengthFieldSize = 4;

    private static final int defaultFlag = 1;

    private StorageConfig config;

    private Backend indexFile = null;

    /**
     * File offset where the next unparsed row starts.
     */
    private long dataOffset;

    /**
     * Rows indexed so far; readIndexEntry treats higher row numbers as past the end.
     */
    private long parsedRows;

    /**
     * First row number with a large index entry; Integer.MAX_VALUE while none has been needed.
     */
    private long largeIndexStart;

    private TableDescriptor tableInfo = null;

    private CursorOptions options;

    private boolean utf8Mode;

    private byte[] rowDelimiter;

    private byte[] fieldSeparator;

    private byte[] quoteBytes;

    private byte[] spaceBytes;

    private ByteFactory lobStore = null;

    final int SCALED = 6;

    protected String charsetName;

    /**
     * detectColumnTypes treats a candidate list still holding all seven types as undecided.
     */
    private static final int[] defaultTypes = new int[] { 4, -5, 8, 91, 92, 93, -7 };

    private RowState readCursor = null;

    private RowState streamCursor = null;

    private RowState writeCursor = null;

    private int maxFieldLength = 255;

    /**
     * Last row visit has measured; 0 before the first scan.
     */
    private long lastIndexedRow = 0L;

    private PermitSemaphore monitor = null;

    private SQLWarning warnings = null;

    /**
     * Set by write when an updated row had to move to the end, to the row number of its new copy;
     * TextTable reads it and sets it back to 0.
     */
    protected long pendingRowNo;
}
