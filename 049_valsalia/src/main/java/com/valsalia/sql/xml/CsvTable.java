/*
 * Presents a delimited text file as a sequence of fixed-width binary records, so the buffered file
 * layer can seek, read and write it like a record file. Records are found lazily. scanRecord and
 * scanLine read one logical line, in which a quoted field may span several physical lines.
 * parseFields splits that line into inclusive byte ranges and notes the positions of quote
 * characters. writeIndexEntry stores each record's offset, text length and terminator width in a
 * block cache. moveToRow looks a record up there; read and readRows parse it into the column
 * layout in tableInfo, and write turns a fixed-width image back into quoted text. Record N (1
 * based) sits at virtual position tableInfo.rowCount + (N - 1) * tableInfo.byteLength, with record
 * 0 standing for the header bytes, and every parse reuses the same instance buffers and cached row
 * fields.
 */
package com.valsalia.sql.xml;

import com.valsalia.collection.PositionLists;
import com.valsalia.util.IndexRanges;
import com.valsalia.concurrent.AbstractDataFile;
import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.TimedSemaphore;
import com.valsalia.concurrent.BlockCache;
import com.valsalia.concurrent.BufferedFileBase;
import com.valsalia.concurrent.FileDataSource;
import com.valsalia.concurrent.FileOptions;
import com.valsalia.concurrent.LobStore;
import com.valsalia.global.SQLState;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.BatchResult;
import com.valsalia.global.ByteConverter;
import com.valsalia.global.CallArgs;
import com.valsalia.global.CharUtil;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.ByteBlock;
import com.valsalia.sql.common.HashUtil;

import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Types;

/**
 * Also implements TypeMapper through mapType, which reports the longest field seen in a column.
 */
class CsvTable extends BufferedFileBase implements TypeMapper {

    /**
     * Holds the cache size, timeout and encoding given to the constructor; resetIndex builds each
     * new block cache from it.
     */
    private FileOptions fileInfo;

    private BlockCache indexFile = null; // offset, length and terminator width of each record
    /**
     * File offset where the first record not yet indexed begins; it starts at the data start and
     * advances by each indexed record's full length, terminators included.
     */
    private long scanOffset;
    /**
     * Number of records indexed so far; since records are 1 based this is also the highest indexed
     * record number.
     */
    private int scannedRecords;
    /**
     * First record number whose index entry is 12 bytes wide with an 8-byte offset;
     * Integer.MAX_VALUE means every entry so far is 8 bytes wide with a 4-byte offset.
     */
    private int indexLimit;
    /**
     * Sized for the widest index entry, 12 bytes. write also uses it as scratch.
     */
    private byte[] indexBuffer = new byte[12];

    /**
     * Column layout of the fixed-width record; its rowCount field is used here as the byte offset
     * where data records begin, and byteLength as the width of one record.
     */
    private TableInfo tableInfo = null;
    /**
     * Format settings from tableInfo.owner: encodingId is the field delimiter byte, encodingTag
     * the quote byte or null, bomBytes the terminator written by write, and further flags are
     * checked in getValue and writeField.
     */
    private CharsetDescriptor formatOptions;
    /**
     * Bytes that end a line while scanning; any run of them ends the line, so when the constructor
     * turns a CR or LF setting into CRLF, both CR and LF end lines.
     */
    private byte[] lineTerminator;
    /**
     * Receives streamed values of 20 bytes or more that are not written as references into the
     * data file.
     */
    private LobStore lobStore = null;
    /**
     * Image of a record with no field values; read copies it before each record, readRows copies
     * it for empty lines, and write treats a buffer that is this very array as a record to blank
     * out.
     */
    private byte[] rowData = null;
    /**
     * Raw bytes of the current record; the ranges in fieldPositions and quoteRanges index into it.
     */
    private CallArgs fieldBuffer;
    /**
     * Inclusive [start, end] byte range of each field in fieldBuffer, in field order.
     */
    private IndexRanges fieldPositions;
    /**
     * For each field that has quotes, the buffer positions that writeSegments drops; a doubled
     * quote records only its first byte, so one quote survives.
     */
    private PositionLists quoteRanges;
    /**
     * Work buffer for a field with its quotes removed, and in appendValue for a value with its
     * quotes doubled.
     */
    private CallArgs scratchBuffer;
    /**
     * Block cache size for the index: a quarter of the configured cache, but never below 128 KiB.
     */
    private int bufferSize;

    protected String charset; // 保存本文件采用的字符集

    /**
     * Candidate types for detecting a column's type in loadRows; a column whose list still holds
     * all of them after sampling gets no type from the data.
     */
    private final static int[] supportedTypes = { Types.INTEGER, Types.BIGINT,
            Types.DOUBLE, Types.DATE, Types.TIME, Types.TIMESTAMP,
            Types.BIT };

    private int currentRow; // RecordNo(1 based). rowOffset,rowLength,fieldWidth are cache of corresponding record
    /**
     * File offset of the cached record.
     */
    private long rowOffset;
    /**
     * Number of text bytes in the cached record, terminators excluded.
     */
    private int rowLength;
    /**
     * Number of terminator or padding bytes after the text, kept in one byte of the index.
     */
    private int fieldWidth;

    /**
     * Semaphore with one permit and fi.timeout; close sets it to null, after which acquireLock
     * throws and releaseLock does nothing.
     */
    private TimedSemaphore fileAccess = null;

    /**
     * Splits buff[start, start+len) into fields on the delimiter. It adds inclusive ranges to
     * fieldPositions and quote positions to quoteRanges, and returns true when the block ends
     * inside a quoted value. When continued is true, the first field extends the last range
     * already in fieldPositions; scanRecord relies on this for quoted values that span lines.
     * Example with ',' and '"' on a,"b""c",d: ranges [0,0], [2,7] and [9,9], with quotes at 2, 4
     * and 7 for the second field.
     */
    private static boolean parseFields(IndexRanges fieldPositions, PositionLists quoteRanges,
            byte delimitor, Byte quotation, boolean continued, byte[] buff,
            int start, int len) throws SQLException {

        // Starts in the quoted state when the previous block ended inside quotes.
        boolean insideQuote = continued;

        // An empty block leaves both lists unchanged and keeps the quoted state.
        if (len == 0) return insideQuote;

        int fieldStart = start;
        int j;

        for (j = 0; j < len; j++) {
            byte _c = buff[start + j];
            // A delimiter inside quotes is data, so only an unquoted one closes the field.
            if (_c == delimitor) { // delimiter
                if (!insideQuote) {
                    // continued means the field already has a range from the earlier block, so
                    // only its end is moved.
                    if (continued) {
                        // close the field begun in the previous block
                        fieldPositions.get(fieldPositions.size() - 1)[1] = start + j
                                - 1;
                        continued = false;
                    }
                    else
                        fieldPositions.add(fieldStart, start + j - 1);

                    fieldStart = start + j + 1;
                } // else do nothing
            }
            else if (quotation != null && _c == quotation.byteValue()) { // quote
                // character

                quoteRanges.add(continued ? fieldPositions.size() - 1 : fieldPositions.size(), start + j);

                // Inside quotes the byte after the quote decides the outcome: a second quote is an
                // escaped quote and keeps the field open, a delimiter closes the field, and
                // reaching the end of the block also closes it. The index is advanced past that
                // byte, so the doubled quote or the delimiter is not examined again.
                if (insideQuote) {

                    if (++j < len) {
                        byte nextChar = buff[start + j];

                        // For a closing quote followed by a delimiter, the range ends at the byte
                        // before the delimiter, so it still contains both quotes.
                        if (nextChar != quotation.byteValue()) {
                            // a closing quote must be followed by the field terminator.
                            if (nextChar != delimitor)
                                throw SQLState
                                        .SQLException(
                                                "character "
                                                        + (char) (nextChar & 0xFF)
                                                        + " can't follow "
                                                        + "quote character "
                                                        + (char) quotation
                                                                .byteValue()
                                                        + " while data is begined with quote character.",
                                                28678);

                            if (continued) {
                                fieldPositions.get(fieldPositions.size() - 1)[1] = start
                                        + j - 1;
                                continued = false;
                            }
                            else
                                fieldPositions.add(fieldStart, start + j - 1);

                            fieldStart = start + j + 1;
                            insideQuote = false;
                        } // a doubled quote character stands for one quote in data
                    } // end field at the end of record buffer.
                    else {
                        if (continued) {
                            fieldPositions.get(fieldPositions.size() - 1)[1] = start
                                    + j - 1;
                            continued = false;
                        }
                        else
                            fieldPositions.add(fieldStart, start + j - 1);

                        // Here the closing quote is the last byte, so the range ends on it, and
                        // fieldStart moves past the block so the trailing-field step adds no
                        // further field.
                        fieldStart = start + j;
                        insideQuote = false;
                    }
                }
                else { // if not insideQuote
                    if (fieldStart != start + j) // a quote may only begin a field
                        throw SQLState
                                .SQLException(
                                        "quote character "
                                                + (char) (quotation.byteValue() & 0xFF)
                                                + " can't exist in data, which doesn't begined with quote character.",
                                        28678);

                    insideQuote = true;
                }
            } // meet quote character

        } // scan current record

        // The last field has no delimiter after it.
        if (fieldStart < start + len) {
            // A trailing field left open by the previous block is extended to the end of this
            // block.
            if (continued) {
                fieldPositions.get(fieldPositions.size() - 1)[1] = start + j - 1;
                continued = false;
            }
            else
                fieldPositions.add(fieldStart, start + len - 1);
        }

        return insideQuote;
    } // parseFields

    /**
     * Sets the empty-record image; read, readRows and write copy from it or compare against it, so
     * it must be set before they run.
     */
    protected void setRowData(byte[] buff) {
        rowData = buff;
    }

    /**
     * Works out where data records start: after a BOM, a number of comment lines and an optional
     * header line. It then builds or checks the column list from the first line, deletes old index
     * files, starts an empty index and may detect column types from the data. Both
     * tableInfo.rowCount and tableInfo.byteLength, on which the virtual layout depends, are set
     * here.
     */
    protected CsvTable(AbstractDataFile dataFile, AbstractFile csvFile,
            TableInfo tableInfo, LobStore lobStore, int quoteChar, int fieldDelim,
            FileOptions fi) throws SQLException {
        super(dataFile);

        // For example, a maxCacheSize of 2 MiB gives 512 KiB, while 256 KiB gives 64 KiB, which is
        // then raised to 128 KiB.
        this.bufferSize = fi.maxCacheSize / 4;
        if (bufferSize < 128 * 1024)
            bufferSize = 128 * 1024;

        fileAccess = new TimedSemaphore(1, fi.timeout);
        this.fileInfo = fi;

        this.tableInfo = tableInfo;
        this.lobStore = lobStore;

        fieldBuffer = new CallArgs(1024);
        // Without predefined columns, the field lists are created with 25 as their size argument.
        int maxFields = (tableInfo.columns == null) ? 25 : tableInfo.columns.length;
        fieldPositions = new IndexRanges(maxFields);
        quoteRanges = new PositionLists(maxFields);

        scratchBuffer = new CallArgs(1024);

        formatOptions = tableInfo.owner;
        // The terminator used for scanning comes from tableInfo.owner.bomBytes.
        lineTerminator = tableInfo.owner.bomBytes;

        // A terminator equal to the platform EOL, or one or two bytes made only of CR and LF,
        // becomes CRLF. Because scanLine treats any byte of the terminator as a line end, lines
        // ending in LF, CR or CRLF are then all found.
        if (lineTerminator == SQLState.getEOL()
                || ((lineTerminator[0] == 13 || lineTerminator[0] == 10) && (lineTerminator.length == 1
                        || lineTerminator[1] == 13 || lineTerminator[1] == 10)))
            lineTerminator = SQLState.CRLF;

        // The configured encoding applies unless a BOM is found below.
        String charset = fi.encoding;

        {//detect BOM and set charset

            // Detect there is a BOM in the top of file
            tableInfo.rowCount = 0;

            // tableInfo.rowCount was just set to 0 and from here on holds the byte offset where
            // records begin; the first four bytes are read to look for a BOM.
            byte bom[] = new byte[4];
            dataFile.readAt(0L, bom);

            // A negative index means no BOM was found, and the data start stays 0.
            int index = CharsetDescriptor.detectBom(bom);

            // A BOM sets the charset, overriding fi.encoding, and dataOffset starts after it.
            if (index >= 0) {
                bom = CharsetDescriptor.getBom(index);
                if (bom != null)
                    tableInfo.rowCount += bom.length;

                // Only a BOM sets the charset field; otherwise it is not set here, and writeField
                // falls back to fileInfo.encoding when it is null.
                charset = this.charset = CharsetDescriptor.getEncodingName(index);
            }
        } // detect BOM

        // skip comment area, if exist.
        if (formatOptions.byteCount > 0) {
            // formatOptions.byteCount is the number of lines to skip, and each length from
            // readLineTo moves the data start forward. Example: a 3-byte BOM followed by lines of
            // 10 and 12 bytes leaves the data start at 25.
            int skipLines = 0;
            int headerLength, fileData = tableInfo.rowCount;
            CallArgs buffer = new CallArgs(100);

            while ((headerLength = dataFile.readLineTo(fileData, buffer)) > 0) {

                fileData += headerLength;

                if (++skipLines == formatOptions.byteCount)
                    break;
            }

            // If the file runs out before enough lines are found, this throws with code 139264
            // rather than starting data inside the comment area.
            if (skipLines < formatOptions.byteCount)
                throw SQLState.SQLException("Failed to find predefined comment",
                        139264);

            tableInfo.rowCount = fileData;
        }

        // The owner's isEnabled flag keeps loadRows from running unless it is cleared below when
        // columns are built from the file.
        boolean canReadNamesFromHeader = tableInfo.owner.isEnabled;

        // Scan the first line when there are no predefined columns or when
        // the file has a header line.
        if (tableInfo.columns == null || formatOptions.hasIndex) {
            // The data start has not moved past the first line yet, so scanRecord parses that line
            // into fieldPositions and quoteRanges and returns its length including terminators.
            int lineLen = scanRecord(tableInfo.rowCount);

            // A name stays null when its field is empty, only quotes, or when the file has no
            // header line.
            String names[] = new String[fieldPositions.size()];

            for (int index = 0; index < names.length; index++) {

                if (tableInfo.owner.hasIndex) {
                    int pieceRanges[], pos[] = fieldPositions.get(index);
                    if ((pieceRanges = quoteRanges.get(index)) == null) {
                        if (pos[0] <= pos[1])
                            names[index] = ByteConverter.decode(fieldBuffer
                                    .buffer(0), pos[0], pos[1] - pos[0] + 1,
                                    charset);
                    } else {
                        // Remove duplication quote character.
                        scratchBuffer.reset();
                        writeSegments(scratchBuffer, fieldBuffer
                                .buffer(0), pos, pieceRanges);

                        if (scratchBuffer.size() > 0)
                            names[index] = ByteConverter.decode(scratchBuffer
                                    .buffer(0), 0, scratchBuffer.size(), charset);
                    }
                } //if
            }//for

            if (tableInfo.columns == null) { // build the column list from the file

                canReadNamesFromHeader = false;
                int fieldCount = names.length;
                // A first line with no fields gives formatOptions.headerLength columns and turns
                // off the header flag; only a real header line is then added to the data start,
                // and without one the first line counts as data.
                if (fieldCount == 0) {
                    fieldCount = formatOptions.headerLength;
                    tableInfo.owner.hasIndex = false;
                }
                else if (tableInfo.owner.hasIndex)
                    tableInfo.rowCount += lineLen;

                tableInfo.columnCount = fieldCount;
                tableInfo.columns = new ColumnValue[fieldCount];

                // One ColumnInfo is reused for every column, with only its name changed before
                // each ColumnValue is built from it.
                ColumnInfo meta = new ColumnInfo(-1, 20, 0, null);

                for (int index = 0; index < tableInfo.columns.length; index++) {
                    meta.setColumnName(null);
                    if (tableInfo.owner.hasIndex
                            && index < names.length)
                        meta.setColumnName(names[index]);

                    // Columns without a name are called column1, column2 and so on by position.
                    if (meta.getColumnName() == null)
                        meta.setColumnName("column" + (index + 1));

                    tableInfo.columns[index] = new ColumnValue(meta,
                            tableInfo, charset);
                    // radix holds the field position, and precision holds the column's byte offset
                    // within the record. byteLength is the running total, so with lengths 8 and 20
                    // the offsets are 0 and 8, and byteLength ends at 28.
                    tableInfo.columns[index].radix = index;
                    tableInfo.columns[index].precision = tableInfo.byteLength;
                    tableInfo.byteLength += tableInfo.columns[index].getLength();
                }
            }
            else if (formatOptions.hasIndex) {

                // Notify the user of difference between the predefined columns
                // and the csv header
                if (canReadNamesFromHeader
                        && tableInfo.columns.length != fieldPositions
                                .size()) {

                    // The warning text walks both lists. Equal names advance both lists; a header
                    // name followed by the current column is reported as missed; a column followed
                    // by the current header name is reported as inserted; anything else is
                    // reported as replaced. Example: header a,b,c against columns a,c reports
                    // column b as missed before column c.
                    StringBuffer errorText = new StringBuffer("Found "
                            + fieldPositions.size() + " column"
                            + " names in csv header of " + dataFile
                            + ", but the predefined table information has "
                            + tableInfo.columns.length + " columns.");

                    int iData, iRule;

                    iRule = iData = 0;
                    while (iData < names.length
                            && iRule < tableInfo.columns.length) {
                        if (tableInfo.columns[iRule].columnName
                                .equalsIgnoreCase(names[iData])) {
                            iData++;
                            iRule++;
                        }
                        else if (iData < names.length - 1
                                && tableInfo.columns[iRule].columnName
                                        .equalsIgnoreCase(names[iData + 1])) {
                            errorText.append(" Missed column " + names[iData]
                                    + " before column"
                                    + tableInfo.columns[iRule].columnName + ".");
                            iData++;
                        }
                        else if (iRule < tableInfo.columns.length - 1
                                && tableInfo.columns[iRule + 1].columnName
                                        .equalsIgnoreCase(names[iData])) {
                            errorText.append(" Inserted column "
                                    + tableInfo.columns[iRule].columnName
                                    + " before column"
                                    + tableInfo.columns[iRule + 1].columnName
                                    + ".");
                            iRule++;
                        }
                        else { // map to other column
                            errorText.append(" Replaced column " + names[iData]
                                    + " with column"
                                    + tableInfo.columns[iRule].columnName + ".");
                            iData++;
                            iRule++;
                        }
                    } //while both not rearch end.
                    // Names left after the columns run out are reported as missed, and columns
                    // left after the names run out as appended.
                    while (iData < names.length) {
                        errorText.append(" Missed column " + names[iData]
                                + ".");
                        iData++;
                    }
                    while (iRule < tableInfo.columns.length) {
                        errorText.append(" Appended column "
                                + tableInfo.columns[iRule].columnName + ".");
                        iRule++;
                    }

                    // A mismatch only adds a warning; the predefined columns stay in use.
                    addWarning(SQLState.SQLWarning(errorText
                            .toString(), 172032));
                }

                // With predefined columns, the header line is always skipped when reading data.
                tableInfo.rowCount += lineLen;
            }
        }

        // forget previous built indexes
        {
            // At most one stale index file is deleted: CSI is only checked when the XMLINDEX file
            // is not a writable, uncompressed FileDataSource.
            AbstractFile f = csvFile.withExtension("XMLINDEX");
            // If have uncompressed could writable index file, delete it.
            if (f instanceof FileDataSource && f.isUncompressedFile()
                    && f.isWritable()) {
                f.delete();
            }
            else {
                f = csvFile.withExtension("CSI");
                if (f instanceof FileDataSource && f.isUncompressedFile()
                        && f.isWritable()) {
                    f.delete();
                }
            }
        }
        // Must come after scanRecord, which moved the data offset past the header.
        resetIndex();

        // Types are taken from the data only when the column list was built from the file or
        // isEnabled is false, and flags is not negative.
        if (!canReadNamesFromHeader && tableInfo.owner.flags >= 0)
            loadRows(charset);
    } // CsvTable

    // Detects column types and lengths from the leading rows.
    private void loadRows(String charset) throws SQLException {
        // flags gives the number of rows to sample, and 0 samples every row.
        int actualCount, maxRows = tableInfo.owner.flags;
        if (maxRows == 0)
            maxRows = Integer.MAX_VALUE - 1;

        // Each column starts with every supported type as a candidate, and its list is handed to
        // filterConvertible or adjustLength with each sampled value.
        BatchResult results[] = BatchResult
                .createArray(tableInfo.columns.length, 6); // Record data type information of each column

        for (int j = 0; j < results.length; j++) {
            for (int k = 0; k < supportedTypes.length; k++) {
                results[j].add(supportedTypes[k]);
            }
        }

        int ranges[][] = null;
        // If no table information, need record maximum length of each column,
        // use ranges to store.
        if (tableInfo.owner.flags == 0 && tableInfo.owner.isUnicode) {
            // Per-column lengths are tracked only when every row is sampled and
            // tableInfo.owner.isUnicode is set.
            ranges = new int[tableInfo.columns.length][2];
        }

        for (int row = 1; row <= maxRows; row++) { // row 1 based, keep repeatable with moveToRow

            // Indexing runs just ahead of the sample, so moveToRow either finds the row or reports
            // the end of the file.
            ensureRowsScanned(row);
            if (!moveToRow(row))
                break;

            if (rowLength <= 0)
                continue; // don't scan empty lines.

            // The record is read again from its file offset, so fieldBuffer holds exactly its raw
            // bytes and the ranges from parseFields index them.
            dataFile.seek(rowOffset);
            dataFile.read(fieldBuffer.buffer(rowLength), 0, rowLength);
            fieldPositions.clear();
            quoteRanges.clear();

            // scanRecord only indexes records whose quotes close, so a true result here is
            // reported as an internal error with code 393216.
            if (parseFields(fieldPositions, quoteRanges, formatOptions.encodingId, formatOptions.encodingTag,
                    false, fieldBuffer.buffer(rowLength), 0, rowLength))
                // if quotation reach end
                throw SQLState.SQLException("Inner error when read data from " + rowOffset + " to " + (rowOffset + rowLength),
                        393216);

            // Fields beyond the column count are ignored, and columns beyond the field count get
            // no value from this row.
            actualCount = (tableInfo.columns.length <= fieldPositions.size()) ? tableInfo.columns.length // fields from file is not enough for table
                : fieldPositions.size();

            // Counts columns with no candidate type left; when every column is counted, sampling
            // stops early.
            int earlyEnd = 0;

            for (int k = 0; k < actualCount; k++) {
                if (results[k].size() == 0) { // no type is left for this column.
                    earlyEnd++;
                    continue;
                }

                int pieces[], range[] = fieldPositions.get(k);
                if ((pieces = quoteRanges.get(k)) == null) {
                    if (range[0] <= range[1]) {
                        int len = range[1] - range[0] + 1;
                        if (ranges == null) {
                            String val = ByteConverter.decode(fieldBuffer.buffer(0),
                                    range[0], len, charset);
                            ColumnValue.filterConvertible(results[k], val, charset, tableInfo);
                        }
                        else {
                            byte buffer[] = fieldBuffer.buffer(0);
                            String val = ByteConverter.decode(buffer,
                                    range[0], len, charset);
                            ColumnValue.adjustLength(results[k], ranges[k], len, val, charset, tableInfo);
                        }
                    }
                }
                else {
                    // Remove duplication quote character.
                    scratchBuffer.reset();
                    writeSegments(scratchBuffer, fieldBuffer
                            .buffer(0), range, pieces);

                    if (scratchBuffer.size() > 0) {
                        String val = ByteConverter.decode(scratchBuffer
                                .buffer(0), 0, scratchBuffer.size(), charset);
                        if (ranges == null) {
                            ColumnValue.filterConvertible(results[k], val, charset, tableInfo);
                        }
                        else {
                            ColumnValue.adjustLength(results[k], ranges[k],
                                    scratchBuffer.size(), val, charset, tableInfo);
                        }
                    }
                }
            } // read all actual field value and process.

            if (earlyEnd == tableInfo.columns.length)
                break; // no further values.

        } // for

        // The layout is rebuilt so that each column's offset is the sum of the lengths before it.
        // A column gets a picked type only when some, but not all, candidates remain. Otherwise it
        // keeps its current setup, unless lengths were tracked, in which case it becomes VARCHAR.
        tableInfo.byteLength = 0;
        for (int j = 0; j < tableInfo.columns.length; j++) {
            ColumnValue val = tableInfo.columns[j];
            val.precision = tableInfo.byteLength;

            if (results[j].size() > 0
                    && results[j].size() < supportedTypes.length) {
                ColumnValue.setupStorage(val, ColumnValue.pickType(results[j]),
                        ranges == null ? null : ranges[j], tableInfo);

            } else if (ranges != null) // All other columns are handled as VARCHAR.
                ColumnValue.setupStorage(val, Types.VARCHAR, ranges[j], tableInfo);

            tableInfo.byteLength += val.getLength();
        } //for
    } //loadRows

    /**
     * Indexes records from scanOffset until index records are known or the file ends;
     * Integer.MAX_VALUE indexes the whole file.
     */
    private void ensureRowsScanned(int index) throws SQLException {

        long fileLength = length();

        if (scanOffset < fileLength) {
            while (scanOffset < fileLength && scannedRecords < index) {
                int recordSize = scanRecord(scanOffset);

                // A length of zero means scanRecord found no more bytes.
                if (recordSize <= 0)
                    break;

                // fieldCount here is the number of terminator bytes after the record's text: a
                // 12-byte record whose text is 10 bytes, ended by CRLF, gives 2.
                int fieldCount = recordSize - fieldBuffer.size();

                writeIndexEntry(scannedRecords + 1, scanOffset, fieldBuffer
                        .size(), fieldCount);
            }
        }
    } // ensureRowsScanned

    /**
     * Stores the entry for record start. When start is the next record to index, it also counts
     * the record and moves scanOffset past its text and terminators. Entries are 8 bytes wide
     * (4-byte offset, 3-byte length, 1-byte terminator width) up to the first offset at or above
     * Integer.MAX_VALUE. From that record on they are 12 bytes wide with an 8-byte offset.
     */
    private void writeIndexEntry(int start, long offset, int size,
            int fieldCount) throws SQLException {

        if (scannedRecords + 1 == start) {
            ++scannedRecords;
            scanOffset += size + fieldCount;
        }

        int indexEntrySize = 8;

        // Example with indexLimit 5: record 4 is at byte 24, record 5 at 32, and record 6 at 40 +
        // 4 = 44, since record 5's entry is 4 bytes wider.
        long where = (long) (start - 1) * indexEntrySize;

        // Entries from indexLimit on hold an 8-byte offset instead of a 4-byte one.
        if (offset >= Integer.MAX_VALUE && start < indexLimit)
            indexLimit = start;

        if (start >= indexLimit) {
            where += (start - indexLimit) * 4;
            indexEntrySize = 12;
        }

        // Write offset, length and terminator width.
        CharUtil.putLong(offset, indexBuffer, 0, indexEntrySize - 4);
        // The length is kept in 3 bytes and the terminator width in the entry's last byte; write
        // reads that byte back to see whether the last line has a terminator.
        CharUtil.putInt(size, indexBuffer, indexEntrySize - 4, 3);
        CharUtil.putInt(fieldCount, indexBuffer, indexEntrySize - 1, 1);

        indexFile.write(where, indexBuffer, 0, indexEntrySize);
    } // writeIndexEntry

    /**
     * Drops the index and starts scanning again at the data start. The constructor calls it after
     * the header has been passed, and setLength calls it after truncating to the header.
     */
    private void resetIndex() throws SQLException {
        scanOffset = tableInfo.rowCount; // scannable area begin with index
        scannedRecords = 0;
        indexLimit = Integer.MAX_VALUE;

        if (indexFile != null)
            indexFile.close();

        // Specify file buffer size, or there will be out of memory as file
        // length is very huge.
        indexFile = new BlockCache(fileInfo, bufferSize);
    } // resetIndex

    /**
     * Returns the virtual file length rather than a count of rows. It indexes the whole file, then
     * adds records times record width to the data start; for example, a 40-byte header, 3 records
     * and byteLength 100 give 340.
     */
    public long getRowCount() throws SQLException {
        ensureRowsScanned(Integer.MAX_VALUE);
        return (tableInfo.rowCount + (long) scannedRecords * tableInfo.byteLength);
    } //getRowCount

    /**
     * Later lock requests fail at once. super.close and the index close run only when an index
     * exists.
     */
    protected void close() throws SQLException {
        fileAccess = null;
        if (indexFile != null) {
            SQLException err = null;

            try {
                super.close();
            }
            catch (SQLException _e) {
                err = _e;
            }

            // The index is disposed even when super.close fails; that failure is rethrown
            // afterwards.
            indexFile.close();
            indexFile = null;

            if (err != null)
                throw err;

        } // if index file was created, close it.
    } // close

    /**
     * Only truncation to the data start is carried out, removing every record and resetting the
     * index; any other length is ignored.
     */
    protected void setLength(long position) throws SQLException {

        if (position == tableInfo.rowCount) { // kill all data.
            super.setLength(position);
            resetIndex();
        }

    } //setLength

    /**
     * Turns a virtual position into a record number and loads its index entry. Example: with data
     * start 40 and byteLength 100, position 240 falls in record 3, and any position below 40 falls
     * in the header, record 0.
     */
    public void seek(long position) throws SQLException {
        if (position < tableInfo.rowCount) {// file position is used to point header too
            currentRow = 0;
        }
        else
            currentRow = (int) ((position - tableInfo.rowCount) / tableInfo.byteLength + 1);

        moveToRow(currentRow);
    } // seek

    /**
     * Loads rowOffset, rowLength and fieldWidth for a record, indexing more of the file when
     * needed; returns false past the last record, after setting an empty record at the file end.
     */
    private boolean moveToRow(int row) throws SQLException {
        // row: 1 based, 0 is the header
        if (row < 0)
            throw SQLState.SQLException("Record number is less than 1.",
                    786693);

        // The header has no index entry, so the cached row fields are left as they are.
        if (row == 0)
            return true;

        if (row > scannedRecords)
            ensureRowsScanned(row);

        if (row >= scannedRecords + 1) { // if move to file end
            rowOffset = length();
            rowLength = 0;
            fieldWidth = 0;

            return false;
        }

        int indexEntrySize = 8;
        long where = (long) (row - 1) * indexEntrySize;

        if (row >= indexLimit) {
            where += (row - indexLimit) * 4;
            indexEntrySize = 12;
        }

        // A short read of the entry is reported as a corrupted index with code 786692.
        if (indexFile.read(where, indexBuffer, 0, indexEntrySize) == indexEntrySize) {
            rowOffset = CharUtil.getLong(indexBuffer, 0, indexEntrySize - 4);
            rowLength = CharUtil.getInt(indexBuffer, indexEntrySize - 4, 3);
            fieldWidth = CharUtil.getInt(indexBuffer, indexEntrySize - 1, 1);

            return true;
        }

        throw SQLState.SQLException(
                "Inner Error: a corrupted XML Index File.",
                786692);
    } // moveToRow

    /**
     * row selects an entry of tableInfo.columns. A negative maxLength marks a column not yet
     * measured: every column's maxLength is then reset, and the whole file is scanned for each
     * column's longest field. A quoted field is counted after its quotes are removed. Measured
     * columns return the stored value, and a failure during the scan is dropped, leaving the
     * lengths found up to that point.
     */
    public synchronized int mapType(int row) {

        // Compute the maximum length of every column once.
        if (tableInfo.columns[row].maxLength < 0) {

            for (int j = 0; j < tableInfo.columns.length; j++)
                tableInfo.columns[j].maxLength = 0;

            try {

                ensureRowsScanned(Integer.MAX_VALUE);

                for (int j = 1; j <= scannedRecords; j++) {
                    if (!moveToRow(j))
                        break;

                    if (rowLength <= 0)
                        continue; // don't scan empty lines.

                    dataFile.seek(rowOffset);
                    dataFile.read(fieldBuffer.buffer(rowLength), 0,
                            rowLength);
                    fieldPositions.clear();
                    quoteRanges.clear();

                    if (parseFields(fieldPositions, quoteRanges,
                            formatOptions.encodingId, formatOptions.encodingTag, false,
                            fieldBuffer.buffer(rowLength), 0,
                            rowLength))
                        throw SQLState.SQLException("Inner error when read data from " + rowOffset
                                + " to " + (rowOffset + rowLength),
                                393216);

                    int actualCount = (tableInfo.columns.length <= fieldPositions
                            .size()) ? tableInfo.columns.length
                            : fieldPositions.size();

                    for (int k = 0; k < actualCount; k++) {

                        int pieces[], range[] = fieldPositions.get(k);
                        if ((pieces = quoteRanges.get(k)) == null) {
                            if (range[0] <= range[1]) {
                                int len = range[1] - range[0] + 1;
                                if (len > tableInfo.columns[k].maxLength)
                                    tableInfo.columns[k].maxLength = len;
                            }
                        }
                        else {
                            // Remove duplication quote character.
                            scratchBuffer.reset();
                            writeSegments(scratchBuffer, fieldBuffer
                                    .buffer(0), range, pieces);

                            if (scratchBuffer.size() > 0) {
                                int len = scratchBuffer
                                        .size();
                                if (len > tableInfo.columns[k].maxLength)
                                    tableInfo.columns[k].maxLength = len;
                            }
                        }
                    } // read all field value
                } // for

            } //try
            catch (SQLException error) {
            } // catch
        }

        return tableInfo.columns[row].maxLength;
    } // mapType

    /**
     * Fills up to rows entries of context starting at record from. Each record's fields go into
     * context.values; an empty line instead copies the empty-record image into context.data.
     * Returns the number of records loaded, which is fewer at the end of the file, and leaves
     * currentRow at the first record not loaded.
     */
    protected int readRows(int from, int rows, ByteBlock context,
            ColumnValue columns[], int len, String charset) throws SQLException {
        int loadedCount = 0;
        currentRow = from;

        while (loadedCount < rows && moveToRow(currentRow)) {
            if (rowLength > 0) { // not empty record.
                dataFile.seek(rowOffset);
                dataFile.read(fieldBuffer.buffer(rowLength), 0, rowLength);
                fieldPositions.clear();
                quoteRanges.clear();

                if (parseFields(fieldPositions, quoteRanges,
                        formatOptions.encodingId, formatOptions.encodingTag, false,
                        fieldBuffer.buffer(rowLength), 0, rowLength))
                    throw SQLState.SQLException("Inner error when read data from " + rowOffset
                            + " to " + (rowOffset + rowLength),
                            393216);

                fillRow(context, loadedCount, columns, len, charset);
            }
            else
                System.arraycopy(rowData, 0, context.data, loadedCount
                        * tableInfo.byteLength, tableInfo.byteLength);
            loadedCount++;
            currentRow++;
        }

        return loadedCount;
    } // readRows

    /**
     * Converts each parsed field of the current record with getValue and marks every column as
     * set. Empty fields, fields that are only quotes, and columns without a field in this record
     * become null.
     */
    private void fillRow(ByteBlock context, int index, ColumnValue columns[],
            int len, String charset) throws SQLException {
        int actualCount = (tableInfo.columns.length <= fieldPositions.size()) ? tableInfo.columns.length : fieldPositions
                .size();

        for (int k = 0; k < actualCount; k++) {

            int range[] = fieldPositions.get(k);
            int pieces[] = quoteRanges.get(k);
            context.flags[index][k] = true;

            if (pieces == null) {
                if (range[0] <= range[1])
                    context.values[index][k] = getValue(fieldBuffer
                            .buffer(0), range[0], range[1] - range[0] + 1,
                            columns[k], formatOptions, len, charset);
                else
                    context.values[index][k] = null;
            }
            else {
                // Remove duplication quote character.
                scratchBuffer.reset();
                writeSegments(scratchBuffer, fieldBuffer.buffer(0),
                        range, pieces);

                if (scratchBuffer.size() > 0)
                    context.values[index][k] = getValue(scratchBuffer
                            .buffer(0), 0, scratchBuffer.size(), columns[k],
                            formatOptions, len, charset);
                else
                    context.values[index][k] = null;

            }
        } // read all field value and process.

        // Columns without a field in this record are null.
        for (int k = actualCount; k < context.flags[index].length; k++) {
            context.flags[index][k] = true;
            context.values[index][k] = null;
        }

    } // fillRow

    // check characters of value is a valid XML string combination.
    private boolean checkXmlChars(String val, ColumnValue column)
            throws SQLException {
        // Returns true and adds a warning when val holds a character XML 1.0 does not allow: a
        // control character other than tab, LF and CR, a lone surrogate, U+FFFE or U+FFFF. A null
        // value passes.
        if (val != null) {
            for (int index = 0; index < val.length(); index++) {
                int c = val.codePointAt(index);
                // A supplementary character takes two chars, so its low surrogate is skipped.
                if (c > 0xFFFF)
                    index++;
                if ((c < 0x20 || c > 0xD7FF) && (c < 0xE000 || c > 0xFFFD)
                        && (c < 0x10000 || c > 0x10FFFF) && c != 0x9
                        && c != 0xA && c != 0xD) {
                    addWarning(SQLState.SQLWarning("Value "
                            + val
                            + "(row "
                            + currentRow
                            + ", column "
                            + column.getColumnName()
                            + ") is invalid XML.",
                            786694));

                    return true;
                }
            }//for
        }

        return false;
    } //checkXmlChars

    /**
     * Converts one field's bytes to the Java value for its column. For streamed columns, binary
     * and large character types return the raw bytes (after the optional XML check), and any other
     * type is deserialized. Numeric types are parsed in the file's charset, and everything else
     * goes through ColumnValue.toObject. A failure becomes a warning and null when
     * formatOptions.skipHeader is set, and is thrown otherwise.
     */
    private Object getValue(byte buff[], int start, int len,
            ColumnValue column, CharsetDescriptor formatOptions, int quoteChar,
            String charset) throws SQLException {

        if (column.streamed) {
            byte data[] = ArrayUtil.subArray(buff, start, len);

            switch (column.getSqlType()) {
                case Types.LONGVARBINARY:
                case Types.BLOB:
                    break; // just return binary data

                case Types.LONGVARCHAR:
                case Types.CLOB:
                    // With formatOptions.checkBom set, a character value that fails the XML check
                    // is returned as null.
                    if (formatOptions.checkBom
                            && checkXmlChars(ValueConverter.toText(data, charset), column))
                        return null;

                    break;
                default:
                    return ValueConverter.deserialize(data);
            }

            return data;
        }

        try {
            switch (column.getSqlType()) {
                case Types.BIGINT:
                    return ValueConverter.parseLong(ArrayUtil.subArray(buff,
                            start, len), charset);

                case Types.CHAR:
                case Types.VARCHAR:
                    if (formatOptions.checkBom
                            && checkXmlChars(ValueConverter.toText(ColumnValue.toObject(buff, start, len, column,
                                    quoteChar, charset), charset), column))
                        return null;
                    break;

                case Types.INTEGER:
                    return ValueConverter.parseInt(ArrayUtil
                            .subArray(buff, start, len), charset);

                case Types.REAL:
                    return ValueConverter.parseReal(ArrayUtil.subArray(buff,
                            start, len), charset);

                case Types.DOUBLE:
                    return ValueConverter.parseDouble(ArrayUtil.subArray(buff,
                            start, len), charset, tableInfo.decimalSymbols);

                default:
                    break;
            } //switch

            return ColumnValue.toObject(buff, start, len, column,
                    quoteChar, charset);
        }
        catch (SQLException error) {
            if (formatOptions.skipHeader) {
                this.addWarning(SQLState.SQLWarning("Value "
                        + ByteConverter.decode(buff, start, len, charset)
                        + "(row "
                        + currentRow
                        + ", column "
                        + column.getName(charset)
                        + ") is not "
                        + HashUtil.typeName(column.getSqlType(), false)
                        + " type",
                        786694));

                return null;
            }
            throw error;
        }
    } // getValue

    /*
     * File Lock methods
     */

    protected void acquireLock() throws SQLException {
        // After close the lock is refused with code 393216.
        if (fileAccess == null)
            throw SQLState.SQLException("Failed to access file " + this
                    + " for it has been closed.", 393216);

        // An interrupted wait is retried once; a second interruption becomes an SQLException with
        // code 721152.
        try {
            fileAccess.acquire();
        } catch (InterruptedException thrown) {
            // try once more after an interruption.
            try {
                fileAccess.acquire();
            } catch (InterruptedException ie) {
                throw SQLState.SQLException(ie.getMessage(),
                        721152);
            }
        }
    } // acquireLock

    protected void releaseLock() {
        // Does nothing after close, since the semaphore has been dropped.
        if (fileAccess != null)
            fileAccess.release();
    } // releaseLock

    //*************************************************************************
    // implements BufferedFileBase.abstract methods
    //*************************************************************************

    public int read(byte buff[], int from, int len) throws SQLException {
        // Fills buff with whole records starting at currentRow. Record 0 instead reads the raw
        // file from byte 0, so the header bytes are returned as they are.
        if (currentRow == 0) { // if is read file header
            dataFile.seek(0L);
            return dataFile.read(buff, from, len);
        }

        // Only whole records are returned: len 250 with byteLength 100 reads at most two records
        // and returns 200, or fewer bytes at the end of the file.
        int rows = len / tableInfo.byteLength, loadedCount = 0;

        while (loadedCount < rows && moveToRow(currentRow)) {
            // Each record starts as the empty-record image, so columns with an empty or missing
            // field keep its default bytes.
            System.arraycopy(rowData, 0, buff, from + loadedCount
                    * tableInfo.byteLength, tableInfo.byteLength);

            if (rowLength > 0) { // not empty record.

                dataFile.seek(rowOffset);
                dataFile.read(fieldBuffer.buffer(rowLength), 0, rowLength);
                fieldPositions.clear();
                quoteRanges.clear();

                if (parseFields(fieldPositions, quoteRanges, formatOptions.encodingId, formatOptions.encodingTag,
                        false, fieldBuffer.buffer(rowLength), 0, rowLength))
                    throw SQLState.SQLException("Inner error when read data from " + rowOffset
                            + " to " + (rowOffset + rowLength),
                            393216);

                decodeRow(buff, from + loadedCount * tableInfo.byteLength);
            }

            loadedCount++;
            currentRow++;
        }

        return loadedCount * tableInfo.byteLength;
    } // read

    /**
     * Writes each parsed field of the current record into the record image at from. An empty field
     * is skipped and keeps the image's value.
     */
    private void decodeRow(byte buff[], int from) throws SQLException {
        int actualCount = (tableInfo.columns.length <= fieldPositions.size()) ? tableInfo.columns.length : fieldPositions
                .size();

        for (int k = 0; k < actualCount; k++) {
            int pieces[], range[] = fieldPositions.get(k);
            // For a quoted field this length includes both quotes.
            int length = range[1] - range[0] + 1;

            // Unquoted fields pass the soloMode flag (bigEndian), so long streamed values may be stored as a
            // reference into the file.
            if ((pieces = quoteRanges.get(k)) == null) {
                if (length >= 1) // if is null value, length == 0
                    writeField(buff, from, tableInfo.columns[k], fieldBuffer
                            .buffer(0), range[0], length, formatOptions.bigEndian);
            }
            else {
                // Remove duplication quote character.
                scratchBuffer.reset();
                writeSegments(scratchBuffer, fieldBuffer.buffer(0),
                        range, pieces);

                if (scratchBuffer.size() > 0) { // if is null value, length == 0
                    // A quoted field without doubled quotes loses exactly its two outer quotes, so
                    // its text equals the file bytes between them. For example, "abc" has length 5
                    // and 3 bytes once unquoted. With bigEndian set, such a field is written from
                    // fieldBuffer as one block, so a long value can be stored as a file reference.
                    if (!formatOptions.bigEndian
                            || scratchBuffer.size() != length - 2)
                        writeField(buff, from, tableInfo.columns[k], scratchBuffer
                                .buffer(0), 0, scratchBuffer.size(), false);
                    else
                        writeField(buff, from, tableInfo.columns[k], fieldBuffer
                                .buffer(0), range[0] + 1, length - 2, true);

                }
            }
        } // read all field value.
    } //decodeRow

    /**
     * Stores one field value at column.precision bytes past from. A streamed column gets a tag
     * byte: 0 for null, 1 to 19 for that many bytes following inline, -1 for an 8-byte file offset
     * plus a 3-byte length, or 20 for a 4-byte lobStore id. Other columns are copied with padding,
     * or parsed and then encoded at the column's length.
     */
    private void writeField(byte buff[], int from, ColumnValue column,
            byte src[], int offset, int len, boolean onlyContainOneBlock)
            throws SQLException {

        int type = column.getSqlType(), to = from + column.precision;

        // With the XML check on, a character value that fails it is written with length 0; for a
        // streamed column that gives the null tag.
        if (formatOptions.checkBom) {
            switch (type) {
                case Types.CHAR:
                case Types.VARCHAR:
                case Types.CLOB:
                case Types.LONGVARCHAR:
                    if (checkXmlChars(ByteConverter.decode(src,
                            offset, len, charset != null ? charset : fileInfo.encoding), column))
                        len = 0;

                    break;
                default:
                    break;
            }
        } // if (formatOptions.checkBom)

        if (column.streamed) {

            if (len == 0)
                buff[to] = (byte) 0; // NULL_VALUE

            else if (len < 20) {
                buff[to] = (byte) len;
                System.arraycopy(src, offset, buff, to + 1, len);
            }
            else if (onlyContainOneBlock) { // keep a reference to the value in the data file
                buff[to] = (byte) -1;
                // fieldBuffer holds the record as read from rowOffset, so rowOffset plus the
                // buffer position is the value's file offset: a record at 1000 whose value starts
                // at buffer position 5 is referenced as 1005.
                CharUtil.putLong((rowOffset + offset), buff, to + 1, 8);
                CharUtil.putInt(len, buff, to + 9, 3);
            }
            else {
                // Keep the value in the lob store and record its id.
                int lobId = lobStore.write(type, src, offset,
                        len, false, 10000);

                // Tag 20 followed by the id tells decodeField to read the value back from
                // lobStore.
                buff[to] = 20;
                CharUtil.putInt(lobId, buff, to + 1, 4);
            } //if len >= 20 bytes
        }
        else {
            switch (type) {
                case Types.VARBINARY:
                case Types.BINARY:
                case Types.CHAR:
                case Types.NUMERIC:
                case Types.DECIMAL:
                case Types.VARCHAR:
                    // Text, binary and decimal types are copied as bytes into the column's fixed
                    // width.
                    ColumnValue.copyPadded(buff, to, column
                            .getLength(), column, src, offset, len);
                    break;

                default:

                    Object obj;

                    try {

                        switch (type) {
                            case Types.BIGINT:
                                obj = ValueConverter.parseLong(ArrayUtil.subArray(
                                        src, offset, len), null);
                                break;

                            case Types.INTEGER:
                                obj = ValueConverter.parseInt(ArrayUtil.subArray(
                                        src, offset, len), null);
                                break;

                            case Types.REAL:
                                obj = ValueConverter.parseReal(ArrayUtil.subArray(
                                        src, offset, len), null);
                                break;

                            case Types.DOUBLE:
                                obj = ValueConverter.parseDouble(ArrayUtil
                                        .subArray(src, offset, len), null,
                                        tableInfo.decimalSymbols);
                                break;

                            default:
                                obj = ColumnValue.toObject(src, offset, len, column,
                                        0, null);
                                break;
                        }
                    }
                    catch (SQLException error) {
                        // With formatOptions.skipHeader set, a value that does not parse becomes a
                        // warning and is stored as null; otherwise the error is thrown.
                        if (!formatOptions.skipHeader)
                            throw error;

                        addWarning(SQLState.SQLWarning("Value "
                                + ByteConverter.decode(src, offset, len, null)
                                + "(row "
                                + currentRow
                                + ", column "
                                + column.getColumnName()
                                + ") is not "
                                + HashUtil.typeName(column.getSqlType(), false)
                                + " type",
                                786694));

                        obj = null;
                    } // catch

                    ColumnValue.encodeObject(buff, to, column.getLength(),
                            column, obj, null);
                    break;
            }
        } // if is a streamed field
    } //writeField

    /**
     * Writes whole records from buff back into the text file as delimited, quoted lines, starting
     * at currentRow. A record that fits in the old line's text plus terminator bytes overwrites
     * it, and the rest of the old space is filled with terminator bytes, so no later record moves.
     * A record that does not fit blanks the old line and is appended at the end of the file with
     * its own terminator.
     */
    public void write(byte buff[], int from, int len) throws SQLException {
        int to, newLine, rows = len / tableInfo.byteLength;
        // Lines are indexed to the file end first, so the last line and the number of an
        // appended one are exact.
        ensureRowsScanned(Integer.MAX_VALUE);

        for (int k = 0; k < rows; k++, from += tableInfo.byteLength) {
            newLine = 0;
            to = 0;

            // An empty record: the old content becomes padding.
            if (buff == rowData) {
                // rowOffset, rowLength and fieldWidth are taken as describing currentRow, and the
                // whole old line becomes terminator bytes.
                fieldWidth += rowLength;
                rowLength = 0;
                to = 1;
            }
            else {
                // Encode the record into fieldBuffer.
                encodeRow(buff, from);

                // Overwrite the existing line in place when possible.
                if (moveToRow(currentRow)) {
                    // fieldWidth becomes the space left after the new text. Example: an old line
                    // of 10 text bytes plus CRLF, rewritten with 7 bytes, leaves 2 + 10 - 7 = 5
                    // terminator bytes.
                    fieldWidth = fieldWidth + rowLength - fieldBuffer.size();
                    rowLength = fieldBuffer.size();
                    to = 1;

                    if (fieldWidth < 2) { // there is no enough space to write EOL.
                        if (currentRow == scannedRecords) { // the last line may grow.
                            // The last line may run past the old file end, so scanOffset moves on
                            // by the 2 - fieldWidth bytes it grows.
                            scanOffset += 2 - fieldWidth;
                            fieldWidth = 2;
                        }
                        else { // blank the old line and append the record at the end.
                            // The whole old span becomes terminators: for an old 10-byte line with
                            // CRLF and 11 bytes of new text, fieldWidth 1 plus 11 gives 12, the
                            // full old line.
                            fieldWidth += rowLength;
                            rowLength = 0;
                            newLine = 1;
                        }
                    }
                }
                else
                    newLine = 1;
            }

            if (to == 1) { // write old record.
                dataFile.seek(rowOffset);

                if (rowLength > 0)
                    dataFile.write(fieldBuffer.buffer(rowLength), 0, rowLength);

                // Fill the rest of the line with line terminator bytes.
                if (formatOptions.bomBytes.length == 1)
                    for (int i = 0; i < fieldWidth; i++)
                        dataFile.write(formatOptions.bomBytes, 0, 1);
                else {
                    // A multi-byte terminator is written as whole copies followed by a prefix of
                    // it: 5 bytes of CRLF padding become CR LF CR LF CR.
                    for (int i = fieldWidth / formatOptions.bomBytes.length; i > 0; i--)
                        dataFile.write(formatOptions.bomBytes, 0,
                                formatOptions.bomBytes.length);

                    if (fieldWidth % formatOptions.bomBytes.length != 0)
                        dataFile.write(formatOptions.bomBytes, 0, fieldWidth
                                % formatOptions.bomBytes.length);
                }

                // The index keeps one byte for the terminator width.
                if (fieldWidth > 255)
                    fieldWidth = 255;

                // The entry is rewritten for an existing record, so scannedRecords and scanOffset
                // do not change.
                writeIndexEntry(currentRow, rowOffset, rowLength,
                        fieldWidth);
            }

            if (newLine == 1) { // append new record
                // Add a line terminator to the last line if it has none.
                if (scannedRecords > 0) {
                    // The last byte of the index is the terminator width of the last indexed
                    // record; it is patched below once a terminator has been added.
                    indexFile.read(indexFile.length() - 1, indexBuffer, 0, 1);
                    if (indexBuffer[0] == 0) {
                        dataFile.seek(length());
                        dataFile.write(formatOptions.bomBytes, 0,
                                formatOptions.bomBytes.length);
                        indexBuffer[0] = (byte) formatOptions.bomBytes.length;
                        indexFile.write(indexFile.length() - 1, indexBuffer, 0, 1);

                        scanOffset += formatOptions.bomBytes.length;
                    }
                }

                // The new record goes at the current file end, and writeIndexEntry with
                // scannedRecords + 1 counts it and moves scanOffset past its text and terminator.
                rowOffset = length();
                rowLength = fieldBuffer.size();
                fieldWidth = 0;

                dataFile.seek(rowOffset);
                dataFile.write(fieldBuffer.buffer(rowLength), 0, rowLength);

                dataFile.seek(length());
                dataFile.write(formatOptions.bomBytes, 0, formatOptions.bomBytes.length);
                fieldWidth = formatOptions.bomBytes.length;

                writeIndexEntry(scannedRecords + 1, rowOffset, rowLength,
                        fieldWidth);
            }

            currentRow++;
        } // for
    } // write

    /**
     * Builds the text of one record in fieldBuffer from the fixed-width image at from. Each column
     * is read at its offset and length, with the delimiter byte between fields and none after the
     * last.
     */
    private void encodeRow(byte buff[], int from) throws SQLException {
        fieldBuffer.reset();

        for (int k = 0; k < tableInfo.columns.length; k++) {
            ColumnValue column = tableInfo.columns[k];

            decodeField(buff, from + column.precision, column.getLength(), column);

            if (k < tableInfo.columns.length - 1)
                fieldBuffer.writeByte(tableInfo.owner.encodingId);
        }
    } // encodeRow

    /**
     * Reads len bytes at a file offset; decodeField uses it to load values stored as file
     * references.
     */
    protected byte[] readBytes(long offset, int len) throws SQLException {
        byte r[] = new byte[len];
        dataFile.readAt(offset, r);
        return r;
    }

    // Appends one field of a record to fieldBuffer as csv text.
    private void decodeField(byte src[], int from, int to, ColumnValue column)
            throws SQLException {
        // from and to are the column's offset and length; a blank value adds nothing, which leaves
        // the field empty between its delimiters.
        int fieldStart = from, fieldLength = to;

        if (ColumnValue.isBlankValue(src, fieldStart, fieldLength, column))
            return;

        if (column.streamed) {
            byte a[];

            // Tag bytes are read signed, so the reference tag -1 falls in the negative branch and
            // tag 20 in the lobStore branch.
            if (src[fieldStart] < 20 && src[fieldStart] > 0) // value is kept inline
                a = ArrayUtil.subArray(src, fieldStart + 1,
                        (int) src[fieldStart]);

            else if (src[fieldStart] < 0) // value is referenced in the data file
                a = readBytes(CharUtil.getLong(src,
                        fieldStart + 1, 8), CharUtil.getInt(
                        src, fieldStart + 9, 3));
            else {// LOB, read from lobStore now.
                int lobId = CharUtil.getInt(
                        src, fieldStart + 1, 4);

                a = lobStore.read(lobId);

            }

            if (a != null)
                appendValue(a, 0, a.length);
        }
        else {
            int type = column.getSqlType();

            switch (type) {
                case Types.VARBINARY: // remove ending null character
                case Types.VARCHAR: // remove ending space
                    byte padding = (byte) (type == Types.VARCHAR ? ' ' : 0x00);

                    // Trailing padding is trimmed by finding the last byte that is not padding:
                    // "ab  " in a 4-byte VARCHAR gives length 2.
                    for (int k = fieldLength - 1; k >= 0; k--) {
                        if (src[fieldStart + k] != padding) {
                            fieldLength = k + 1;
                            break;
                        }
                    }

                    break;

                case Types.BINARY:
                case Types.CHAR:
                case Types.DATE:
                case Types.TIME:
                case Types.TIMESTAMP:
                    break;

                case Types.NUMERIC: // remove leading spaces
                case Types.DECIMAL:
                    // Leading spaces are dropped, so "  12" is written as 12.
                    while (fieldLength > 0 && src[fieldStart] == ' ') {
                        fieldLength--;
                        fieldStart++;
                    }
                    break;

                default:
                    // Other types are read back as objects, and numbers are turned into text with
                    // toString. The result becomes bytes through ValueConverter.toBytes, and a
                    // null result gives an empty field.
                    Object f = ColumnValue.toObject(src, fieldStart, fieldLength,
                            column, 0, null);

                    if (f != null) {
                        switch (type) {
                            case Types.BIGINT:
                            case Types.INTEGER:
                            case Types.REAL:
                            case Types.DOUBLE:
                                f = f.toString();
                                break;

                            default:
                                break;
                        } //switch
                    } //if

                    src = ValueConverter.toBytes(f, null);

                    fieldStart = 0;
                    fieldLength = src == null ? 0 : src.length;
                    break;
            } // switch

            appendValue(src, fieldStart, fieldLength);
        }
    } //decodeField

    /**
     * Writes a value to fieldBuffer, quoted when it holds the quote byte, a terminator byte or the
     * delimiter, with quote bytes doubled inside. Example with ',' and '"': ab"c becomes "ab""c"
     * and a,b becomes "a,b".
     */
    private void appendValue(byte a[], int fieldStart, int fieldLength)
            throws SQLException {

        boolean needQuote = false;
        int to;
        scratchBuffer.reset();

        for (int k = 0; k < fieldLength; k++) {
            to = fieldStart + k;

            if (formatOptions.encodingTag != null && a[to] == formatOptions.encodingTag.byteValue()) {
                scratchBuffer.writeByte(a[to]); // double the quote character
                needQuote = true;
            }
            else if (formatOptions.isBomByte(a[to]))
                needQuote = true;
            else if (a[to] == formatOptions.encodingId)
                needQuote = true;

            scratchBuffer.writeByte(a[to]);
        }

        if (needQuote) {
            // A value that needs quotes when no quote byte is set throws with code 139264 before
            // anything of it reaches fieldBuffer.
            if (formatOptions.encodingTag == null) {
                throw SQLState
                        .SQLException(
                                "Hasn't defined quote character, but has a value need to be quoted",
                                139264);
            }
            else
                fieldBuffer.writeByte(formatOptions.encodingTag.byteValue());
        }

        fieldBuffer.write(scratchBuffer.buffer(0), 0,
                scratchBuffer.size());

        if (needQuote)
            fieldBuffer.writeByte(formatOptions.encodingTag.byteValue());
    } //appendValue

    /**
     * Copies the bytes of range into dest, leaving out each position in pieces; the positions must
     * ascend and lie within the range. Example: range [2,7] over "b""c" with pieces 2, 4 and 7
     * writes b"c.
     */
    private static void writeSegments(CallArgs dest, byte src[], int range[],
            int pieces[]) {

        // Remove duplication quote character.
        int offset = range[0];

        for (int k = 0; k < pieces.length; k++) {
            dest.write(src, offset, pieces[k] - offset);
            offset = pieces[k] + 1;
        }

        dest.write(src, offset, range[1] + 1 - offset);
    }

    // Reads one record into fieldBuffer and returns its length including line terminators.
    private int scanRecord(long from) throws SQLException {

        // The buffer and field lists are cleared, so fieldPositions and quoteRanges describe only
        // this record, starting at field 0.
        fieldBuffer.reset();
        fieldPositions.clear();
        quoteRanges.clear();
        boolean isInQuote = false;
        int len, totalLen = 0, quoteCount, terminatorLength;

        do {

            // quoteCount marks where this line's bytes start in fieldBuffer, which is where
            // parseFields begins.
            quoteCount = fieldBuffer.size();

            // Read a line from dataFile.
            dataFile.seek(from);
            len = scanLine(dataFile, from, fieldBuffer, 0, (byte) 0, lineTerminator);

            from += len;
            totalLen += len;

            // No bytes read means end of file. If a quoted value is still open, the record is
            // rejected with code 28678; otherwise the length so far is returned, which is 0 when
            // there is no record.
            if (len == 0) {
                if (isInQuote)
                    throw SQLState.SQLException("quote character "
                            + (char) (formatOptions.encodingTag.byteValue() & 0xFF)
                            + " doesn't end while data is begined with quote character.",
                            28678);
                return totalLen;
            }

            // line terminator bytes that weren't kept in fieldBuffer
            terminatorLength = len - (fieldBuffer.size() - quoteCount);

            // The line's text is parsed, continuing the open field when the previous line ended
            // inside quotes.
            isInQuote = parseFields(fieldPositions, quoteRanges,
                    formatOptions.encodingId, formatOptions.encodingTag, isInQuote, fieldBuffer
                    .buffer(len), quoteCount, len - terminatorLength);

            if (isInQuote) { // a quoted value goes on in the next line
                // The quoted value goes on: terminatorLength more bytes are appended to
                // fieldBuffer, so the next parseFields call starts after them.
                dataFile.seek(from - terminatorLength);
                // Example: the record "x CRLF y" keeps x, CR, LF and y in fieldBuffer, so the
                // value holds the line break, and the returned length counts both lines.
                byte terminatorBytes[] = new byte[terminatorLength];
                dataFile.read(terminatorBytes, 0, terminatorLength);
                fieldBuffer.write(terminatorBytes, 0, terminatorLength);
            }
        } while (isInQuote);

        return totalLen;
    } // scanRecord

    /* Reads a line in blocks of 256 bytes, up to 255 line terminator bytes
     * or EOF. Line terminator bytes aren't copied into buff.
     *
     * @return The number of bytes read for the line. */

    private static int scanLine(AbstractDataFile file, long from, CallArgs buff,
            int quoteCount, byte lastByte, byte terminator[])
            throws SQLException {

        // Bytes are appended after buff's current content; start marks where this call's block
        // begins.
        int start = buff.size();
        byte scratchBuffer[] = buff
                .buffer(start + 256);
        file.seek(from);
        int len = file.read(scratchBuffer, start, 256);

        if (len < 0)
            return 0; // eof

        // endCount counts the terminator bytes seen so far in the line, starting from the count a
        // recursive call carries in.
        int offset = start, endCount = quoteCount, endOfBlock = start + len - 1;

        while (offset <= endOfBlock) {
            // Once a terminator has been seen, more terminator bytes extend the run, and the first
            // other byte ends the line; offset is stepped back so that byte is left for the next
            // line.
            if (CharsetDescriptor.containsByte(terminator, lastByte)) {
                // terminator bytes in a row belong to the same line
                if (CharsetDescriptor.containsByte(terminator, scratchBuffer[offset])) {
                    if (++endCount >= 255)
                        break;
                    else
                        lastByte = scratchBuffer[offset];
                }
                else { // the next line begins here
                    offset--;
                    break;
                }
            }
            else if (CharsetDescriptor.containsByte(terminator, scratchBuffer[offset])) {
                if (++endCount >= 255)
                    break;
                else
                    lastByte = scratchBuffer[offset];
            }
            else
                lastByte = scratchBuffer[offset];

            offset++;
        } // scan new lines for 255 times, or until EOF

        // vlen is the number of this block's bytes that belong to the line, or the whole block
        // when the loop ran past it. Example: "ab\r\ncd" gives vlen 4, with ab copied and 2
        // terminator bytes left out.
        int vlen = offset + 1 - start;
        if (offset > endOfBlock)
            --vlen;

        // Only text is kept: the terminator bytes counted in this call are left out, and they
        // always sit at the end of the line.
        buff.write(scratchBuffer, start, vlen - (endCount - quoteCount));

        // The whole block was read without reaching the end of the line.
        if (offset > endOfBlock && len == 256)
            vlen += scanLine(file, from + 256, buff, endCount, lastByte, terminator);

        return vlen;
    } // scanLine

    //for exception warnings
    private SQLWarning warning = null;

    /**
     * Returns the first warning of the chain, or null when there is none.
     */
    protected SQLWarning getWarning() {
        return warning;
    }

    /**
     * A new warning goes to the end of the chain started by the first one.
     */
    private void addWarning(SQLWarning add) {
        if (warning == null)
            warning = add;
        else
            warning.setNextWarning(add);
    } //addWarning

    protected void clearWarning() {
        // Drops the whole chain.
        warning = null;
    }

}//CsvTable
