package com.valsalia.sql.text;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.CharsetUtil;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectArrayUtil;
import com.valsalia.global.ByteBuilder;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueUtils;
import com.valsalia.sql.ByteBuffer;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.common.TypeNames;
import com.valsalia.storage.ShareCounter;
import com.valsalia.storage.WrappingFile;
import com.valsalia.storage.DatabaseConfig;
import com.valsalia.storage.FileEntry;
import com.valsalia.storage.FileWriter;
import com.valsalia.storage.IndexFile;
import com.valsalia.storage.LobFile;
import com.valsalia.storage.RootFileEntry;
import com.valsalia.util.PositionList;
import com.valsalia.util.RangeList;

import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Types;

/**
 * Table over a delimited or fixed-length text file. The offsets of the rows are kept
 * in an index file that is built up while the text file is scanned.
 */
class TextFileTable
    extends WrappingFile implements RecordSource {

    /**
     * The current record number, 0 is the position before the first record.
     */
    private int rowNumber;

    /**
     * The file offset where the current record begins.
     */
    private long rowOffset;

    /**
     * The data length of the current record, without the line suffix.
     */
    private int rowLength;

    /**
     * The length of the line suffix of the current record (line terminators and space left
     * by a shorter rewritten record), at most 255.
     */
    private int rowSuffixLength;

    /**
     * The line terminator used while scanning the file.
     */
    private byte[] eolBytes;

    /**
     * The text file format settings.
     */
    private CsvSettings format;

    /**
     * Holds the current line, read from or to be written to the file.
     */
    private ByteBuilder lineBuffer;

    /**
     * Holds a single value while it is unquoted or escaped.
     */
    private ByteBuilder valueBuffer;

    /**
     * Begin and end offset of each field in lineBuffer.
     */
    private RangeList fieldRanges;

    /**
     * The quote positions of quoted fields.
     */
    private PositionList quotedFields;

    /**
     * The table structure.
     */
    private TableInfo table = null;

    /**
     * Stores LOB values that are too long to be kept inline in a row.
     */
    private LobFile lobStore = null;

    /**
     * temporary buffer for reading/writing index entries.
     */
    private byte[] indexBuffer = new byte[12];

    /**
     * The index of row offset, data length and suffix length. Entries before indexWidthLimit
     * are 8 bytes wide, entries from indexWidthLimit on are 12 bytes wide.
     */
    private IndexFile index = null;

    /**
     * The first row whose index entry is 12 bytes wide.
     */
    private int indexWidthLimit;

    /**
     * The file offset where the next not yet indexed row begins.
     */
    private long nextOffset;

    /**
     * The number of rows indexed so far.
     */
    private int indexedCount;

    /**
     * The page size of the index.
     */
    private int indexPageSize;

    /**
     * The charset found in the byte order mark of the file.
     */
    protected String charset;

    /**
     * The access lock, null after the file has been closed.
     */
    private ShareCounter lock = null;

    private DatabaseConfig fileInfo;

    /**
     * The warning chain.
     */
    private SQLWarning warning = null;

    /**
     * Candidate types for the type detection of each column.
     */
    private static final int[] unsupportedTypes = new int[] {
        Types.INTEGER,
        Types.BIGINT,
        Types.DOUBLE,
        Types.DATE,
        Types.TIME,
        Types.TIMESTAMP,
        Types.BIT
    };

    /**
     * Opens a text table.
     * @param file the text file
     * @param entry the directory entry of the file
     * @param table TableInfo to describe the structure of table.
     * @param lobStore stores long LOB values
     * @throws SQLException if something cause the file can't be read or written.
     */
    protected TextFileTable(FileWriter file, FileEntry entry, TableInfo table, LobFile lobStore,
                            int questionType, int hasTimeZone, DatabaseConfig fileInfo) throws SQLException {
        super(file);

        // The page size is a quarter of the buffer size, at least 131072. A bufferSize of 1048576
        // gives 262144.
        indexPageSize = fileInfo.bufferSize / 4;
        if (indexPageSize < 131072) {
            indexPageSize = 131072;
        }
        this.lock = new ShareCounter(1, fileInfo.lockTimeout);
        this.fileInfo = fileInfo;
        this.table = table;
        this.lobStore = lobStore;
        lineBuffer = new ByteBuilder(1024);
        int columnCount = table.columns == null ? 25 : table.columns.length;
        fieldRanges = new RangeList(columnCount);
        quotedFields = new PositionList(columnCount);
        valueBuffer = new ByteBuilder(1024);

        format = table.format;
        eolBytes = table.format.eol;

        // This is a reference comparison with the array from SQLState.getEOL(). A separator made
        // of CR and LF bytes is scanned as CRLF, and because terminators are matched byte by byte
        // against this set, lines ending in CR, LF or CRLF are all recognized.
        if (eolBytes == SQLState.getEOL() || (eolBytes[0] == '\r' || eolBytes[0] == '\n') &&
            (eolBytes.length == 1 || eolBytes[1] == '\r' || eolBytes[1] == '\n')) {
            eolBytes = SQLState.CRLF;
        }

        // read table character set from the byte order mark
        String charSet = fileInfo.charset;
        table.dataOffset = 0;
        byte[] buf = new byte[4];
        file.readAt(0L, buf, 0, buf.length);
        int signatureIdx = CharsetUtil.detectBom(buf);
        if (signatureIdx >= 0) {
            byte[] signature = CharsetUtil.getBom(signatureIdx);
            if (signature != null) {
                // The data starts after the byte order mark, and the charset named by the mark
                // replaces the configured one.
                table.dataOffset += signature.length;
            }
            charSet = charset = CharsetUtil.getCharsetName(signatureIdx);
        }

        if (format.commentCount > 0) {
            int size = 0;

            // skip the predefined comment lines
            int sp = table.dataOffset;

            ByteBuilder ob = new ByteBuilder(100);
            byte[] content = new byte[512];
            int offset;
            while ( (offset = readLine(file, sp, ob, 0, (byte) 0, eolBytes)) > 0) {
                sp += offset;
                size++;
                if (size == format.commentCount) {
                    break;
                }
            }

            // A file with fewer lines than the configured comment lines is rejected.
            if (size < format.commentCount) {
                throw SQLState.SQLException("Failed to find predefined comment", 139264);
            }
            table.dataOffset = sp;
        }

        String[] fieldNames = null;

        // The first line is parsed even without a header, because the column count is taken from
        // its fields.
        if (table.columns == null || format.header) {
            // read the first line, return data length read.
            int readLen = scanRecordLength(table.dataOffset);

            // There is one name slot per field of the first line. Without a header the names stay
            // null.
            fieldNames = new String[fieldRanges.size()];

            for (int i = 0; i < fieldNames.length; i++) {
                if (!table.format.header) {
                    break;
                }

                int[] range = fieldRanges.get(i);
                int[] quotedRange = quotedFields.get(i);
                if (quotedRange == null) {
                    if (range[0] <= range[1]) {

                        fieldNames[i] = CharsetUtil.decode(lineBuffer.buffer(0), range[0], range[1] - range[0] + 1, charSet);
                        if (fieldNames[i] != null) {
                            fieldNames[i] = fieldNames[i].trim();
                        }
                    }
                } else {

                    valueBuffer.reset();
                    writeSegments(valueBuffer, lineBuffer.buffer(0), range, quotedRange);
                    if (valueBuffer.size() > 0) {
                        fieldNames[i] = CharsetUtil.decode(valueBuffer.buffer(0), 0, valueBuffer.size(), charSet);
                    }
                }
            }

            if (table.format.header) {
                // the data begins after the header
                table.dataOffset += readLen;
            }
        }

        // This must run after dataOffset is final, because scanning for the index starts at
        // nextOffset = dataOffset.
        resetIndex();

        // If false, the column types are detected from the data below.
        boolean needEnterDataRow = table.format.fixedStructure;

        if (fieldNames != null) {

            // If table info not be set, it is built from the header and sample data.
            if (table.columns == null) {

                needEnterDataRow = false;

                // Initial the number of columns.
                columnCount = fieldNames.length;
                // An empty first line gives no fields, so the default count is used and no header
                // names are taken.
                if (columnCount == 0) {
                    columnCount = format.emptyColumnCount;
                    table.format.header = false;
                }

                // Maximum number of lines scanned for the column count, 0 means unlimited.
                int maxLine = table.format.maxScanRows4ColumnCount;

                // 0 scans to the end of the file, and a positive value scans rows 1 to maxLine -
                // 1. The widest row sets the count. A negative value is the count itself, so -5
                // gives 5 columns.
                if (maxLine >= 0) {
                    if (maxLine == 0) {
                        maxLine = Integer.MAX_VALUE;
                    }

                    // To detect the column count of table information.
                    for (int i = 1; i < maxLine; i++) {

                        // expand the index table to rowNumber line.
                        ensureIndexed(i);
                        if (!moveToRecord(i)) {

                            // None data.
                            break;
                        }

                        // Empty lines never lower the count.
                        if (rowLength > 0) {
                            // has data in file, read the record
                            file.setPosition(rowOffset);
                            file.readBytes(lineBuffer.buffer(rowLength), 0, rowLength);
                            fieldRanges.clear();
                            quotedFields.clear();
                            if (parseFields(fieldRanges, quotedFields, format.separator, format.quoter,
                                            false, lineBuffer.buffer(rowLength), 0, rowLength)) {
                                throw SQLState.SQLException("Inner error when read data from " + rowOffset + " to " +
                                                            (rowOffset + rowLength), 393216);
                            }

                            if (columnCount < fieldRanges.size()) {
                                columnCount = fieldRanges.size();
                            }
                        }
                    }
                } else {

                    // a negative value gives the column count directly.
                    columnCount = -maxLine;
                }

                // initialize the table information.
                table.columnCount = columnCount;
                table.columns = new TextColumn[columnCount];
                ColumnInfo tmp = new ColumnInfo(-1, 20, 0, null);
                for (int i = 0; i < table.columns.length; i++) {
                    tmp.setColumnName(null);

                    if (table.format.header && i < fieldNames.length) {
                        tmp.setColumnName(fieldNames[i]);
                    }

                    // Missing or empty header names become column1, column2 and so on, by
                    // position.
                    if (tmp.getColumnName() == null) {
                        tmp.setColumnName("column" + (i + 1));
                    }

                    table.columns[i] = new TextColumn(tmp, table, charSet);
                    table.columns[i].index = i;
                    // Offsets are the running sum of widths, so each column's slot in the row
                    // image follows the previous one.
                    table.columns[i].offset = table.recordLength;

                    table.recordLength += table.columns[i].getWidth();
                }

            }
            // table info had been set, Compare to the column names from header,
            // if mismatch, Generate warnings by 2 pointer to detect
            // missed, inserted or wrong column names.
            else if (format.header && needEnterDataRow && table.columns.length != fieldRanges.size()) {
                StringBuffer generatedMessage = new StringBuffer("Found " + fieldRanges.size() + " column names in csv header of " + file +
                                                                 ", but the predefined table information has " + table.columns.length +
                                                                 " columns.");
                // Two pointers with one step of lookahead on each side. A header name before a
                // matching column is reported as missed, a column before a matching header name as
                // inserted, and anything else as replaced, with both sides advancing.
                int i = 0, j = 0;
                while (i < fieldNames.length && j < table.columns.length) {
                    if (!table.columns[j].name.equalsIgnoreCase(fieldNames[i])) {
                        if (i < fieldNames.length - 1 && table.columns[j].name.equalsIgnoreCase(fieldNames[i + 1])) {
                            generatedMessage.append(" Missed column " + fieldNames[i++] + " before column" +
                                                    table.columns[j].name + ".");
                        } else if (j < table.columns.length - 1 &&
                                   table.columns[j + 1].name.equalsIgnoreCase(fieldNames[i])) {
                            generatedMessage.append(" Inserted column " + table.columns[j++].name + " before column" +
                                                    table.columns[j].name + ".");
                        } else {
                            generatedMessage.append(" Replaced column " + fieldNames[i++] + " with column" +
                                                    table.columns[j++].name + ".");
                        }
                    } else {
                        i++;
                        j++;
                    }
                }

                while (i < fieldNames.length) {
                    generatedMessage.append(" Missed column " + fieldNames[i++] + ".");
                }

                while (j < table.columns.length) {
                    generatedMessage.append(" Appended column " + table.columns[j++].name + ".");
                }

                addWarning(SQLState.SQLWarning(generatedMessage.toString(), 172032));
            }
        }

        // Delete an existing CSVINDEX or CSI entry.
        FileEntry indexEntry = entry.getChild("CSVINDEX");
        // At most one entry is deleted. CSI is looked at only when CSVINDEX was not deleted.
        if (indexEntry instanceof RootFileEntry && indexEntry.exists() && indexEntry.isWritable()) {
            indexEntry.delete();
        } else {
            indexEntry = entry.getChild("CSI");
            if (indexEntry instanceof RootFileEntry && indexEntry.exists() && indexEntry.isWritable()) {
                indexEntry.delete();
            }
        }

        // Types are sampled only when the structure was built here or is not marked fixed. A
        // negative maxScanRows turns sampling off.
        if (!needEnterDataRow && table.format.maxScanRows >= 0) {
            // detect the column types from the data.
            readFixedRecords(charSet);
        }
    }

    /**
     * Read records to determine the type of specific columns.
     */
    private void readFixedRecords(String charSet) throws SQLException {
        // number of rows sampled, 0 means all rows.
        int thresh = table.format.maxScanRows;
        if (thresh == 0) {
            // MAX_VALUE - 1 keeps i <= thresh from staying true after i wraps around at the last
            // increment.
            thresh = Integer.MAX_VALUE-1;
        }

        // the candidate types of each column.
        IntList[] typeLists = IntList.createArray(table.columns.length, 6);
        for (int k = 0; k < typeLists.length; k++) {
            typeLists[k].appendArray(unsupportedTypes);
        }

        // collects width information too when all rows are sampled.
        int[][] quotedFlags = table.format.maxScanRows == 0 && table.format.detectWidths ? new int[table.columns.length][2] : null;

        for (int i = 1; i <= thresh; i++) {

            // expand the index table to rowNumber line.
            ensureIndexed(i);
            // locate to the record, return false if no more lines.
            if (!moveToRecord(i)) {
                break;
            }

            if (rowLength > 0) {

                // read
                delegate.setPosition(rowOffset);
                delegate.readBytes(lineBuffer.buffer(rowLength), 0, rowLength);

                // parse
                fieldRanges.clear();
                quotedFields.clear();

                if (format.separator==null) {
                    if(rowLength != table.recordLength){
                        throw SQLState.SQLException("Failed to read a correct row for FixedLength file.", 28678);
                       }

                     int tmp =0;
                     for(int k=0;k<table.columns.length;k++){
                         fieldRanges.add(tmp,tmp + table.columns[k].getWidth()-1);
                         tmp = tmp + table.columns[k].getWidth();
                     }

                } else {
                    if (parseFields(fieldRanges, quotedFields, format.separator, format.quoter,
                                    false, lineBuffer.buffer(rowLength), 0, rowLength)) {
                        throw SQLState.SQLException("Inner error when read data from " + rowOffset + " to " +
                                                    (rowOffset + rowLength), 393216);
                    }
                }
                // Update the types that each column looks like.
                int length = table.columns.length<=fieldRanges.size()?table.columns.length:fieldRanges.size();
                int typeInited = 0;
                for (int k = 0; k < length; k++) {

                    // a column without candidates is already decided.
                    if (typeLists[k].size() == 0) {
                        typeInited++;
                    } else {
                        int[] range = fieldRanges.get(k);

                        if (quotedFields.get(k) == null) {
                            if (range[0] <= range[1]) {
                                if (quotedFlags == null) {
                                    TextColumn.inferType(typeLists[k], CharsetUtil.
                                                                decode(lineBuffer.buffer(0),
                                                                      range[0], range[1] - range[0] + 1,
                                                                      charSet), charSet, table);
                                } else {
                                    TextColumn.inferTypeAndWidth(typeLists[k], quotedFlags[k], range[1] - range[0] +
                                                     1, CharsetUtil.decode(lineBuffer.buffer(0),
                                                                range[0], range[1] - range[0] + 1,
                                                                charSet), charSet, table);
                                }
                            }
                        } else {

                            // A quoted field is a string, drop the other candidates.
                            if (typeLists[k].size() > 0) {
                                typeLists[k].clear();
                            }
                        }
                    }
                }

                // all columns are decided.
                if (typeInited == table.columns.length) {
                    break;
                }
            }
        }

        // generate the result.
        table.recordLength = 0;

        for (int i = 0; i < table.columns.length; i++) {
            TextColumn tmp = table.columns[i];

            tmp.offset = table.recordLength;

            // A list that still holds all seven candidates never saw a usable value, and an
            // emptied list (as after a quoted value) is settled as it is. Neither gets a type
            // here, except VARCHAR when widths were collected.
            if (typeLists[i].size() > 0 && typeLists[i].size() < unsupportedTypes.length) {
                TextColumn.applyType(tmp,
                                  TextColumn.resolveType(typeLists[i]),
                                  quotedFlags == null ? null : quotedFlags[i],
                                  table);
            } else if (quotedFlags != null) {
                TextColumn.applyType(tmp, Types.VARCHAR, quotedFlags[i], table);
            }
            table.recordLength += tmp.getWidth();
        }
    }

    /**
     * Expands the index by scanning the file and recording the rows' offsets.
     *
     * @param rowNumber the number of rows that required to be indexed, 1-based.
     */
    private void ensureIndexed(int rowNumber) throws SQLException {
        long fileLen = delegate.length();

        if (nextOffset < fileLen) {

            // Scanning stops at the requested row, at the end of the file, or at a read of no
            // bytes.
            while (nextOffset < fileLen && indexedCount < rowNumber) {

                int length = scanRecordLength(nextOffset);

                if (length <= 0) {
                    break;
                }

                // the bytes beyond the parsed line are the line suffix
                final int suffixLength = length - lineBuffer.size();

                writeIndexEntry(indexedCount+1, nextOffset, lineBuffer.size(), suffixLength);
            }
        }
    }

    /**
     * Writes the index entry of a row, overwriting an existing entry.
    */
    private void writeIndexEntry(int rowNumber, long rowOffset, int rowDataLength, int rowSuffixLength)
        throws SQLException {
        // An entry for the row right after the indexed ones is an append. Rewriting an existing
        // entry leaves indexedCount and nextOffset alone.
        if (indexedCount + 1 == rowNumber) {
            // A new row at the end: count it and move nextOffset behind it.
            indexedCount++;
            nextOffset += rowDataLength + rowSuffixLength;
        }

        // An index entry holds the row offset, a three-byte data length and a one-byte suffix
        // length. Entries before indexWidthLimit keep the offset in 4 bytes (8 in all), later
        // entries keep it in 8 bytes (12 in all). With indexWidthLimit 5, row 7 starts at 6 * 8 +
        // 2 * 4 = 56, after the 12-byte entries of rows 5 and 6 at 32 and 44.
        int recordWidth = 8;
        long indexBase = (long) (rowNumber - 1) * recordWidth;

        // An offset from Integer.MAX_VALUE on no longer fits the 4-byte field, so the wide entries
        // begin at this row. The limit only moves down here and goes back to Integer.MAX_VALUE
        // only in resetIndex.
        if (rowOffset >= Integer.MAX_VALUE && rowNumber < indexWidthLimit) {
            indexWidthLimit = rowNumber;
        }
        if (rowNumber >= indexWidthLimit) {
            indexBase += (long) ((rowNumber - indexWidthLimit) * 4);
            recordWidth = 12;
        }

        ByteUtil.writeLong(rowOffset, indexBuffer, 0, recordWidth - 4);
        ByteUtil.writeInt(rowDataLength, indexBuffer, recordWidth - 4, 3);
        // The suffix length has a single byte, which is why readLine and writeRecords cap it at
        // 255.
        ByteUtil.writeInt(rowSuffixLength, indexBuffer, recordWidth - 1, 1);

        index.write(indexBase, indexBuffer, 0, recordWidth);
    }

    /**
     * Drops all indexed data and starts a new index.
     * @throws SQLException
     */
    private void resetIndex() throws SQLException {

        // reset nextOffset for incremental index.
        nextOffset = table.dataOffset;
        indexedCount = 0;

        indexWidthLimit = Integer.MAX_VALUE;

        if (index != null) {
            // free old index resources.
            index.close();
        }

        index = new IndexFile(fileInfo, indexPageSize);

    }

   /**
    * Get the table length, which is the data offset plus the number of rows multiplied by the record length.
    * @throws SQLException can't read the true file length.
    * @return the table length.
    */
    public long fileLength() throws SQLException {
        ensureIndexed(Integer.MAX_VALUE); // Expand the index to end.
        // Positions are virtual. Row n begins at dataOffset + (n - 1) * recordLength, as if every
        // row had the fixed record length. 100 rows of 40 bytes after a 3-byte byte order mark end
        // at 4003.
        return table.dataOffset + (long) indexedCount * table.recordLength;
    }

    /**
     * Reads a line into the buffer, 256 bytes at a time. Line terminators following the line
     * are counted but not stored, up to 255 of them.
     * @param reader the file
     * @param pos the file offset to read from
     * @param buffer the buffer the line data is appended to
     * @param N the number of line terminator bytes counted so far
     * @param start the last byte read before pos
     * @param eolBytes the line terminator bytes
     * @throws SQLException reading error
     * @return the number of bytes consumed, including the line terminators.
     */
    private static int readLine(FileWriter reader, final long pos, ByteBuilder buffer,
                                final int N, byte start, byte[] eolBytes) throws SQLException {

        final int bufLen = 256;
        int current = buffer.size();
        byte[] buf = buffer.buffer(current + bufLen);
        reader.setPosition(pos);
        int readLen = reader.readBytes(buf, current, bufLen);
        if (readLen < 0) {
            return 0;
        }

        int eolCount = N;
        int start1 = current;

        int lastRead1 = current + readLen - 1;
        // Example with "ab\r\ncd": the CR and LF are counted (eolCount 2), and at 'c' the previous
        // byte was a terminator, so current steps back to the LF. consumed is 4 and only "ab" is
        // stored.
        for (; current <= lastRead1; current++) {
            // start is the byte before current. Once it was a terminator, the first non-terminator
            // byte begins the next line, so a run of terminators (empty lines included) all
            // belongs to this line's suffix.
            if (CsvSettings.contains(eolBytes, start)) {
                if (!CsvSettings.contains(eolBytes, buf[current])) {
                    // the next line begins here
                    --current;
                    break;
                }
                // The count stops at 255 because the suffix length is kept in one index byte.
                if (++eolCount >= 255) {
                    break;
                }
            }
            else if (CsvSettings.contains(eolBytes, buf[current]) && ++eolCount >= 255) {
                break;
            }
            start = buf[current];
        }

        // When the loop ran past the last byte read, current is one too far and the decrement
        // below makes consumed equal readLen.
        int consumed = current + 1 - start1;
        if (current > lastRead1) {
            consumed--;
        }
        // Only data bytes are stored. The eolCount - N terminators counted in this call are left
        // out.
        buffer.write(buf, start1, consumed - (eolCount - N));
        // A full 256-byte chunk without a line end continues with the next chunk. The terminator
        // count and the last byte carry over, so a terminator run split across chunks still ends
        // the line correctly.
        if (current > lastRead1 && readLen == bufLen) {
            consumed += readLine(reader, pos + readLen, buffer, eolCount, start, eolBytes);
        }

        return consumed;
    }

    /**
     * Acquires the access lock.
     *
     * @throws SQLException the file has been closed or the wait was interrupted twice.
     */
    protected void acquireLock() throws SQLException {
        if (lock == null) {
            throw SQLState.SQLException("Failed to access file " + this + " for it has been closed.", 393216);
        }

        try {
            lock.exit();
        }
        catch (InterruptedException e) {
            // An interrupted wait is retried once, and a second interrupt fails.
            try {
                lock.exit();
            } catch (InterruptedException e1) {
                throw SQLState.SQLException(e1.getMessage(), 721152);
            }
        }
    }

    /**
     * Releases the access lock.
     */
    protected void releaseLock() {
        if (lock != null) {
            lock.leave();
        }
    }

    /**
     * Close the file. The index will be closed, too.
     * @throws SQLException some exception occurs.
     */
    protected void releaseResources() throws SQLException {
        // The lock is cleared first so that acquireLock rejects further use even if closing fails.
        lock = null;

        // The close runs only once, since a second call finds index null.
        if (index != null) {
            SQLException e = null;
            try {
                super.releaseResources();
            }
            catch (SQLException e1) {
                e = e1;
            }

            // The index is closed even when closing the data file failed, and that failure is
            // rethrown afterwards.
            index.close();
            index = null;

            if (e != null) {
                throw e;
            }
        }
    }

    /**
     * Truncates the file to the data offset and resets the index. Other lengths are ignored.
     *
     * @param len the new length
     *
     * @throws SQLException can't truncate file length
     */
    public void setLength(long len) throws SQLException {
        // Only truncation to the data offset is carried out. It empties the table and keeps the
        // byte order mark, comment lines and header.
        if (len == table.dataOffset) {
            super.setLength(len);
            resetIndex();
        }
    }

    /**
     * Sets the file position to some record.
     * @param pos any value between 0 and the file size.
     * @throws SQLException
     */
    public void setPosition(final long pos) throws SQLException {

        if (pos < table.dataOffset) {
            rowNumber = 0;
        }
        else {
            // Inverse of fileLength. With dataOffset 3 and recordLength 40, position 83 maps
            // to row 3.
            rowNumber = (int) ( (pos - table.dataOffset) /
                               table.recordLength + 1);
        }

        moveToRecord(rowNumber);
    }

    /**
     * To move pointer to i-th row.
     * @param rowNumber one-based, 0 is the position before the first row
     * @throws SQLException can't read the true information.
     * @return true if the row exists or rowNumber is 0, false if the row doesn't exist.
     */
    private boolean moveToRecord(int rowNumber) throws SQLException {

        // check parameter.
        if (rowNumber < 0) {
            throw SQLState.SQLException("Record number is less than 1.", 786693);
        }
        else if (rowNumber == 0) {
            return true;
        }

        // May need increase indexed
        if (rowNumber > indexedCount) {
            ensureIndexed(rowNumber);
        }

        // out of table don't generate error.
        if (rowNumber >= indexedCount + 1) {

            // Past the end, the position is the file length, where an appended row goes, and
            // rowLength 0 means no data.
            rowOffset = delegate.length();
            rowLength = 0;
            rowSuffixLength = 0;
            return false;
        }

        // The entry position must be computed exactly as in writeIndexEntry, or rows at or after
        // indexWidthLimit are read from the wrong bytes.
        final int recordWidth = 8;
        long indexBase = (long) (rowNumber - 1) * recordWidth;
        int _recordWidth = recordWidth;
        if (rowNumber >= indexWidthLimit) {
            indexBase += (long) ((rowNumber - indexWidthLimit) * 4);
            _recordWidth += 4;
        }

        int size = index.read(indexBase, indexBuffer, 0, _recordWidth);

        if (size == _recordWidth) {

            rowOffset = ByteUtil.readLong(indexBuffer, 0,
                               _recordWidth - 4);
            rowLength = ByteUtil.readInt(indexBuffer,
                                   _recordWidth - 4, 3);
            rowSuffixLength = ByteUtil.readInt(indexBuffer,
                                    _recordWidth - 1, 1);
            return true;
        } else {
            throw SQLState.SQLException("Inner Error: a corrupted CSV Index File.", 786692);
        }
    }

    public synchronized int getColumnWidth(int column) {

        // Widths for all columns are computed together, the first time any column with an unset
        // width is asked for.
        if (table.columns[column].displayWidth < 0) {

            for (int i = 0; i < table.columns.length; i++) {
                table.columns[i].displayWidth = 0;
            }

            // A read or parse failure ends the scan, and the widths found so far are kept.
            try {
                // Expand to end
                ensureIndexed(Integer.MAX_VALUE);
                for (int j = 1; j <= indexedCount; j++) {
                    if (moveToRecord(j)) {
                        if (rowLength > 0) {

                            // read
                            delegate.setPosition(rowOffset);
                            delegate.readBytes(lineBuffer.buffer(rowLength), 0, rowLength);

                            // parse
                            fieldRanges.clear();
                            quotedFields.clear();

                            if (format.separator==null) {
                                if(rowLength != table.recordLength){
                                    throw SQLState.SQLException("Failed to read a correct row for FixedLength file.",
                                            28678);
                                }

                                int tmp =0;
                                for(int k=0;k<table.columns.length;k++){
                                       fieldRanges.add(tmp,tmp + table.columns[k].getWidth()-1);
                                       tmp = tmp + table.columns[k].getWidth();
                                }

                            } else {
                                if (parseFields(fieldRanges, quotedFields, format.separator, format.quoter,
                                                false, lineBuffer.buffer(rowLength), 0, rowLength)) {
                                    throw SQLState.SQLException("Inner error when read data from " + rowOffset + " to " +
                                                                (rowOffset + rowLength),
                                                                393216);
                                }

                            }
                            int length = table.columns.length<=fieldRanges.size()?table.columns.length:fieldRanges.size();
                            for (int k = 0; k < length; k++) {

                                int[] range = fieldRanges.get(k);
                                int[] quotedRange = quotedFields.get(k);

                                if (quotedRange == null) {
                                    if (range[0] <= range[1]) {
                                        int len = range[1] - range[0] + 1;
                                        if (len > table.columns[k].displayWidth) {
                                            table.columns[k].displayWidth = len;
                                        }

                                    }
                                } else {

                                    valueBuffer.reset();
                                    writeSegments(valueBuffer, lineBuffer.buffer(0), range, quotedRange);
                                    if (valueBuffer.size() > 0) {
                                        int len = valueBuffer.size();
                                        if (len > table.columns[k].displayWidth) {
                                            table.columns[k].displayWidth = len;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // has no data here
                        break;
                    }
                }
            }
            catch (SQLException e) {
            }

            for (int i = 0; i < table.columns.length; i++) {
                if (table.columns[i].displayWidth == 0) {
                    // A column with no non-empty value gets width 20.
                    table.columns[i].displayWidth = 20;
                }
            }
        }

        return table.columns[column].displayWidth;
    }

    /**
     * Reads up to endToStartRow rows beginning at startFromRow into buffer.
     * @param startFromRow the first row to read, 1 is the first data row.
     * @param endToStartRow the number of rows to read.
     * @param buffer The storage area for the values
     * @param columns the columns to be read.
     * @return the number of rows read.
     */
    protected int readRecords(int startFromRow, int endToStartRow, ByteBuffer buffer, TextColumn[] columns,
                              int encodingSettings, String charSet) throws SQLException {

        // Afterwards rowNumber is left on the row after the last one read.
        rowNumber = startFromRow;
        int readedLines = 0;
        while (readedLines < endToStartRow) {

            if (moveToRecord(rowNumber)) {

                // An empty line yields the blank row image but still counts as a row read.
                if (rowLength > 0) {

                    // read
                    delegate.setPosition(rowOffset);
                    delegate.readBytes(lineBuffer.buffer(rowLength), 0, rowLength);

                    // parse
                    fieldRanges.clear();
                    quotedFields.clear();

                    if (format.separator==null) {
                        if(rowLength != table.recordLength){
                            throw SQLState.SQLException("Failed to read a correct row for FixedLength file.",
                                    28678);
                         }

                       int tmp =0;
                       for(int k=0;k<table.columns.length;k++){
                           fieldRanges.add(tmp,tmp + table.columns[k].getWidth()-1);
                           tmp = tmp + table.columns[k].getWidth();
                       }
                    } else {
                        if (parseFields(fieldRanges, quotedFields, format.separator, format.quoter,
                                        false, lineBuffer.buffer(rowLength), 0, rowLength)) {
                            throw SQLState.SQLException("Inner error when read data from " + rowOffset + " to " +
                                                        (rowOffset + rowLength), 393216);
                        }
                    }

                    // convert to value objects and put them into the buffer.
                    readRecord(buffer, readedLines, columns, encodingSettings, charSet);
                } else {
                    // set blank to blank row
                    System.arraycopy(blankRow, 0, buffer.data, readedLines * table.recordLength, table.recordLength);
                }
            } else {
                break;
            }

            // record read data.
            ++readedLines;
            ++rowNumber;
        }

        return readedLines;
    }

    private void readRecord(ByteBuffer buffer, int recordOffset, TextColumn[] columns, int encodingSettings, String charSet) throws
        SQLException {

            // Fields beyond the columns are ignored, and columns beyond the fields present read as
            // null.
            int length = table.columns.length<=fieldRanges.size()?table.columns.length:fieldRanges.size();
            for (int i = 0; i < length; i++) {
            int[] range = fieldRanges.get(i);
            int[] quotedRange = quotedFields.get(i);
            buffer.fetched[recordOffset][i] = true;

            if (quotedRange == null) {
                if (range[0] <= range[1]) {

                    buffer.values[recordOffset][i] = convertValue(lineBuffer.buffer(0),
                        range[0], range[1] - range[0] + 1,
                        columns[i], format, encodingSettings, charSet);
                }
                else { // empty string
                    buffer.values[recordOffset][i] = null;
                }
            }
            else {

                // remove the quotes before converting the value.
                valueBuffer.reset();
                writeSegments(valueBuffer, lineBuffer.buffer(0), range, quotedRange);

                if (valueBuffer.size() > 0) {
                    buffer.values[recordOffset][i] = convertValue(valueBuffer.buffer(0), 0,
                        valueBuffer.size(), columns[i],
                        format, encodingSettings, charSet);
                } else {
                    buffer.values[recordOffset][i] = null; // empty string
                }
            }
        }

        for (int i = length; i < buffer.fetched[recordOffset].length; i++) {
            buffer.fetched[recordOffset][i] = true;
            buffer.values[recordOffset][i] = null;
        }
    }

    private Object convertValue(byte[] value, int offset, int length, TextColumn column, CsvSettings format,
                                             int encodingSettings, String charSet) throws SQLException {

        // Binary LOBs are returned as raw bytes, character LOBs after the optional XML check, and
        // other LOB types through ObjectArrayUtil.toObject.
        if (column.isLob) {
                byte[] objects = ArrayUtil.subArray(value, offset, length);
                switch (column.getSqlType()) {
                    case Types.LONGVARBINARY:
                    case Types.BLOB:
                        break;
                    case Types.LONGVARCHAR:
                    case Types.CLOB:
                        if (format.ignoreDirtyXml &&
                            checkXmlValue(ObjectArrayUtil.toStringValue(objects, charSet), column)) {
                            return null;
                        }
                        break;
                    default:
                        return ObjectArrayUtil.toObject(objects);
                }
                return objects;
            }
            try{
                switch (column.getSqlType()) {
                    case Types.BIGINT:
                        return ObjectArrayUtil.parseLong(ArrayUtil.subArray(value, offset, length), charSet);
                    case Types.CHAR:
                    case Types.VARCHAR:
                        if (format.ignoreDirtyXml &&
                            checkXmlValue(ObjectArrayUtil.toStringValue(TextColumn.
                            parseValue(value, offset, length, column,
                                    encodingSettings, charSet), charSet),
                                           column)) {
                            return null;
                        }
                        break;
                    case Types.INTEGER:
                        return ObjectArrayUtil.parseInteger(ArrayUtil.subArray(value, offset, length), charSet);
                    case Types.REAL:
                        return ObjectArrayUtil.parseFloat(ArrayUtil.subArray(value, offset, length), charSet);
                    case Types.DOUBLE:
                        return ObjectArrayUtil.parseDouble(ArrayUtil.subArray(value, offset, length), charSet,
                                   table.numberFormat);
                    default:
                        break;
                }
                return TextColumn.parseValue(value, offset, length, column,
                        encodingSettings, charSet);
            }catch(SQLException e){
                String  generatedMessage = "Value "+
                    CharsetUtil.decode(value, offset, length, charSet)+
                    "(row "+rowNumber + ", column "+column.getName()+") is not "+
                    TypeNames.getTypeName(column.getSqlType(), false)+" type";
                // A mismatch yields null with a warning when ignoreDirtyData is set, and fails
                // otherwise.
                if (format.ignoreDirtyData) {
                     addWarning(SQLState.SQLWarning(generatedMessage, 786694));
                     return null;
                }
                throw SQLState.SQLException(generatedMessage, 139264);
            }
        }

    /**
     * Checks whether a value holds only characters allowed in XML.
     *
     * @param value the value to be checked
     * @param column the column which the value located, only for warning purpose
     * @return true means the value invalid, a warning has been added.
     * @throws SQLException if something bad happens in adding warning.
     */
    private boolean checkXmlValue(String value, TextColumn column) throws
        SQLException {
        if (value != null) {
            for (int i = 0; i < value.length(); i++) {
                char ch = value.charAt(i);
                // Control characters other than tab, LF and CR, as well as 0xFFFE and 0xFFFF, make
                // the value invalid.
                if ( (ch >= 0x20 && ch <= 0xD7FF) ||
                    (ch >= 0xE000 && ch <= 0xFFFD) ||
                    (ch >= 0x10000 && ch <= 0x10FFFF) || ch == 0x9 ||
                    ch == 0xA || ch == 0xD) {
                    continue;
                }
                else {
                    addWarning(SQLState.SQLWarning("Value " +
                        value +
                        "(row " + rowNumber + ", column " +
                        column.getName() + ") is invalid XML.",
                                                   786694));
                    return true;
                }
            }
        }
        return false;
    }

    public int readBytes(byte[] target,int offset,int len) throws SQLException {
       // Row 0 reads raw file bytes from offset 0, including any byte order mark, comment lines
       // and header.
       if(rowNumber==0){

          delegate.setPosition(0L);
          return delegate.readBytes(target,offset,len);

       } else {

          // Only whole row images are filled. A part of len smaller than recordLength stays
          // untouched.
          int recordNumbers = len/table.recordLength;
       int recordCount = 0;

       while (recordCount < recordNumbers) {
           if (moveToRecord(rowNumber)) {
               // Each image starts as the blank row, so columns without a field stay blank.
               System.arraycopy(blankRow, 0, target, offset + recordCount * table.recordLength, table.recordLength);
               if (rowLength > 0) {

               // read
               delegate.setPosition(rowOffset);
               delegate.readBytes(lineBuffer.buffer(rowLength), 0, rowLength);

               // parse
               fieldRanges.clear();
               quotedFields.clear();
               if (format.separator==null) {
                   if(rowLength != table.recordLength){
                       throw SQLState.SQLException("Failed to read a correct row for FixedLength file.",
                                                              28678);
                      }

                 int tmp =0;
                  for(int k=0;k<table.columns.length;k++){
                      fieldRanges.add(tmp,tmp + table.columns[k].getWidth()-1);
                      tmp = tmp + table.columns[k].getWidth();
                  }
               } else {
                   if (parseFields(fieldRanges, quotedFields, format.separator, format.quoter,
                                   false, lineBuffer.buffer(rowLength), 0, rowLength)) {
                       throw SQLState.SQLException("Inner error when read data from " + rowOffset + " to " +
                                                   (rowOffset + rowLength), 393216);
                   }
               }

                   // convert the values into the row image.
                   readColumns(target, offset + recordCount * table.recordLength);
               }
           } else {
               break;
           }

           // record read data.
           ++recordCount;
           ++rowNumber;
       }


     // This is the number of bytes filled, a multiple of recordLength.
     return recordCount*table.recordLength;
       }
    }

    private void readColumns(byte[] target, int offset) throws
        SQLException {

            int length = table.columns.length<=fieldRanges.size()?table.columns.length:fieldRanges.size();
            for (int i = 0; i < length; i++) {

            int[] range = fieldRanges.get(i);
            int[] quotedRange = quotedFields.get(i);

            // This is the field length: range [4, 9] gives 6.
            int writeLen = range[1] - range[0] + 1;
            if (quotedRange == null) {
                if (writeLen >= 1) {
                    writeValue(target, offset, table.columns[i], lineBuffer.buffer(0),
                               range[0], writeLen, format.lobByReference);
                }
            }
            else {

                    valueBuffer.reset();
                    writeSegments(valueBuffer, lineBuffer.buffer(0), range, quotedRange);

                    if (valueBuffer.size() > 0) {
                        // An unquoted value exactly two bytes shorter
                        // than the field had no doubled quotes. The bytes after the opening quote
                        // in the file are then the value itself, and a LOB can refer to them
                        // instead of being copied.
                        if (format.lobByReference && (valueBuffer.size() == writeLen - 2)) {
                           writeValue(target, offset, table.columns[i], lineBuffer.buffer(0), range[0] + 1,
                                      writeLen - 2, true);
                        }
                        else {
                           writeValue(target, offset, table.columns[i], valueBuffer.buffer(0), 0, valueBuffer.size(),
                                      false);
                        }
                    }
            }
        }
    }

    private void writeValue(byte[] target, int offset, TextColumn column, byte[] value, int valueOffset,
                            int length, boolean quoted) throws SQLException {

        offset += column.offset;

        if (format.ignoreDirtyXml) {
            // Filter out invalid data for xml
            switch (column.getSqlType()) {
                case Types.LONGVARCHAR:
                case Types.CHAR:
                case Types.VARCHAR:
                case Types.CLOB:
                    if (checkXmlValue(CharsetUtil.decode(value, valueOffset, length, charset), column)) {
                        // An invalid value is stored as empty after its warning has been added.
                        length = 0;
                    }
                    break;
                default:
                    break;
            }
        }

        // The first byte of a LOB slot selects its layout. 0 is empty. 1 to 19 is an inline length
        // followed by the bytes. -1 is an 8-byte file offset at +1 plus a 3-byte length at +9. 20
        // is a 4-byte LOB store id at +1.
        if (column.isLob) {
            if (length == 0) {
                // empty value
                target[offset] = 0;
            }
            else if (length < 20) {
                // store in the first length+1 bytes
                target[offset] = (byte) length;
                ArrayUtil.copyBytes(value, valueOffset, target,
                                  offset + 1, length);
            }
            else if (quoted) {
                // refer to the value in the text file
                target[offset] = -1;
                // valueOffset is relative to lineBuffer, which holds the row read from rowOffset,
                // so the sum is the value's offset in the text file.
                ByteUtil.writeLong(this.rowOffset + valueOffset, target,
                                   offset + 1, 8);
                ByteUtil.writeInt(length, target, offset + 9, 3);
            }
            else {
                // store into the LOB store

                int id = lobStore.store(column.getSqlType(), value, valueOffset, length, false, 10000);

                target[offset] = 20;
                ByteUtil.writeInt(id, target, offset + 1, 4);
            }

        }
        else {

            // These types are copied as bytes. The others are parsed into objects and written with
            // TextColumn.writeObject.
            switch (column.getSqlType()) {
                case Types.VARBINARY:
                case Types.BINARY:
                case Types.CHAR:
                case Types.NUMERIC:
                case Types.DECIMAL:
                case Types.VARCHAR:
                    TextColumn.writeBytes(target, offset,
                                      column.getWidth(), column, value, valueOffset, length);
                    break;

                default:

                    // other types are converted to objects first
                    Object obj;

                    try{
                    switch (column.getSqlType()) {
                        case Types.BIGINT:
                            obj = ObjectArrayUtil.parseLong(ArrayUtil.subArray(value, valueOffset, length), null);
                            break;
                        case Types.INTEGER:
                            obj = ObjectArrayUtil.parseInteger(ArrayUtil.subArray(value, valueOffset, length), null);
                            break;
                        case Types.REAL:
                            obj = ObjectArrayUtil.parseFloat(ArrayUtil.subArray(value, valueOffset, length), null);
                            break;
                        case Types.DOUBLE:
                            obj = ObjectArrayUtil.parseDouble(ArrayUtil.subArray(value, valueOffset, length), null,
                                                   table.numberFormat);
                            break;
                        default:
                            obj = TextColumn.parseValue(value, valueOffset, length, column, 0, null);
                            break;
                    }

                    }catch(SQLException e){
                     String generatedMessage = "Value "+
                        CharsetUtil.decode(value, valueOffset, length, null)+
                        "(row "+rowNumber + ", column "+column.getName()+") is not "+
                        TypeNames.getTypeName(column.getSqlType(), false)+" type";
                     // Like convertValue, a value that does not parse is either an error or null
                     // with a warning.
                     if(!format.ignoreDirtyData){
                         throw SQLState.SQLException(generatedMessage, 139264);
                     }
                     addWarning(SQLState.SQLWarning(generatedMessage, 786694));
                     obj = null;
                    }

                    TextColumn.writeObject(target, offset,
                                      column.getWidth(), column, obj, null);
                    break;
            }
        }
    }

    public void writeBytes(byte[] sourceBuffer, int offset, int len) throws
            SQLException {
        int recordNumbers = len / table.recordLength;

        boolean write = false;
        boolean insert = false;
        int recordCount = 0;

        while (recordCount < recordNumbers) {

            write = false;
            insert = false;

            // This is a reference comparison with the array given to setBlankRow and marks a
            // deletion. The whole space of the line, data included, becomes separator bytes, so
            // the row reads back as empty and later rows keep their offsets.
            if (sourceBuffer == this.blankRow) {
                // the whole space of the row becomes line suffix
                rowSuffixLength = rowLength + rowSuffixLength;
                rowLength = 0;
                write = true;
            }
            else {

                writeRecord(sourceBuffer, offset + recordCount * table.recordLength);
                // moveToRecord loads the old row's offset and lengths. False means rowNumber is
                // past the end, and the record is appended.
                if (moveToRecord(rowNumber)) { // overwrite the existing record in place
                    write = true;
                    // the space left over becomes line suffix
                    rowSuffixLength = rowLength + rowSuffixLength - lineBuffer.size();
                    rowLength = lineBuffer.size();
                    // At least 2 suffix bytes are kept so that the line still ends with separator
                    // bytes. Example: old data 10 and suffix 2 with new data 11 gives suffix 1. A
                    // negative value means the new line is longer than the old space.
                    if (rowSuffixLength < 2) {
                        if (rowNumber == this.indexedCount) { // the last line in file
                            // For the last line the file simply grows. writeIndexEntry moves
                            // nextOffset only for a new row, so it is adjusted here by 2 -
                            // rowSuffixLength, even when that length is negative.
                            nextOffset += (long) (2 - rowSuffixLength);
                            rowSuffixLength = 2;
                        }
                        else {
                            // doesn't fit: blank the old place and append the record
                            rowSuffixLength = rowLength + rowSuffixLength;
                            rowLength = 0;
                            insert = true;
                        }
                    }

                }
                else {
                    insert = true;
                }
            }

            if (write) {
                delegate.setPosition(rowOffset);
                if(rowLength>0)delegate.writeBytes(lineBuffer.buffer(rowLength), 0, rowLength);
                // The suffix is filled with separator bytes. With CRLF and a suffix of 5, this
                // writes two CRLF pairs and one CR.
                if(format.eol.length == 1){
                    for(int i = 0;i<rowSuffixLength;i++){
                          delegate.writeBytes(format.eol,0,1);
                        }
                }else{
                    for(int i = rowSuffixLength/format.eol.length;i>0;i--){
                        delegate.writeBytes(format.eol,0,format.eol.length);
                     }

                    if(rowSuffixLength%format.eol.length != 0){
                        delegate.writeBytes(format.eol,0,rowSuffixLength%format.eol.length);
                    }
                }
                // The file keeps all suffix bytes, but the index field is one byte wide.
                if(rowSuffixLength>255){
                    rowSuffixLength = 255;
                }
                writeIndexEntry(rowNumber, rowOffset, rowLength, rowSuffixLength);
            }

            if (insert) {
                // make sure the last record ends with a line separator
                if (indexedCount > 0) {
                    // The last index byte is the suffix length of the last row. 0 means the file
                    // does not end with a separator, so one is added before the new row and that
                    // row's entry and nextOffset grow with it.
                    index.read(index.length() - 1L,
                                  indexBuffer, 0, 1);
                    if (indexBuffer[0] == 0) {
                        delegate.setPosition(delegate.length());
                        delegate.writeBytes(format.eol, 0, format.eol.length);
                        indexBuffer[0] = (byte) format.eol.length;
                        index.write(index.
                                          length() - 1L, indexBuffer, 0, 1);
                        nextOffset += format.eol.length;
                    }
                }
                // new inserted records will be at the end
                rowOffset = delegate.length();
                rowLength = lineBuffer.size();
                rowSuffixLength = 0;

                delegate.setPosition(rowOffset);
                delegate.writeBytes(lineBuffer.buffer(rowLength), 0, rowLength);

                delegate.setPosition(delegate.length());
                delegate.writeBytes(format.eol, 0, format.eol.length);
                rowSuffixLength = format.eol.length;
                // The row number is indexedCount + 1, so writeIndexEntry appends the entry and
                // moves nextOffset past the new line.
                writeIndexEntry(indexedCount+1, rowOffset, rowLength, rowSuffixLength);
            }

            recordCount++;
            ++this.rowNumber;
        }

    }

    private void writeRecord(byte[] record, int offset) throws SQLException {

        lineBuffer.reset();
        for (int i = 0; i < table.columns.length; i++) {
            TextColumn column = table.columns[i];
            writeColumn(record, offset + column.offset,
                        column.getWidth(), column);

            // The delimiter goes only between columns. A fixed-length format writes the fields
            // back to back.
            if (table.format.separator != null && i < table.columns.length - 1) {
                lineBuffer.write(table.format.separator);
            }
        }
    }

    /**
     * Reads len bytes at pos from the data file.
     */
    protected byte[] readRaw(long pos, int len) throws SQLException {
        // writeColumn reads LOB values stored as references into the text file through this.
        byte[] buf = new byte[len];
        delegate.readAt(pos, buf, 0, len);
        return buf;
    }

    private void writeColumn(byte[] value, int offset, int length, TextColumn column) throws
            SQLException {

        if (!TextColumn.isBlank(value, offset, length, column)) {
            if (column.isLob) {
                byte lead = value[offset];
                byte[] buf;
                // Decodes the lead byte written by writeValue: 1 to 19 is inline, negative is a
                // reference into the text file, anything else is a LOB store id.
                if (lead < 20 && lead > 0) {
                    buf = ArrayUtil.subArray(value, offset + 1, value[offset]);
                }
                else if (lead < 0) {
                    buf = readRaw(ByteUtil.readLong(value, offset + 1, 8), ByteUtil.readInt(value, offset + 9, 3));
                }
                else {
                    int id = ByteUtil.readInt(value, offset + 1, 4);
                    buf = lobStore.read(id);
                }

                if (buf!=null) {
                    writeField(buf, 0, buf.length);
                }

            }
            else {
                switch (column.getSqlType()) {
                    case Types.VARBINARY:
                    case Types.VARCHAR:
                        {
                            // drop the trailing padding
                            byte trimmedValue = (byte) (column.getSqlType() == Types.
                                                              VARCHAR ? ' ' : 0);
                            // Trailing spaces of VARCHAR and trailing zero bytes of VARBINARY are
                            // dropped before writing.
                            for (int i = length - 1; i >= 0; i--) {
                                if (value[offset + i] != trimmedValue) {
                                    length = i + 1;
                                    break;
                                }
                            }

                            break;
                        }

                    case Types.BINARY:
                    case Types.CHAR:
                    case Types.DATE:
                    case Types.TIME:
                    case Types.TIMESTAMP:
                        break;

                    case Types.NUMERIC:
                    case Types.DECIMAL:
                        // ignore the leading space
                        for (; length > 0 && value[offset] == ' '; offset++, length--) {
                        }

                        break;

                    default:
                        {
                            Object v = TextColumn.parseValue(value, offset, length, column, 0, null);
                            if (v != null) {
                                switch (column.getSqlType()) {
                                    case Types.BIGINT:
                                    case Types.INTEGER:
                                    case Types.REAL:
                                    case Types.DOUBLE:
                                        // Numbers are written in their toString form.
                                        v = v.toString();
                                        break;
                                    default:
                                        break;
                                }
                            }
                            value = ValueUtils.toBytes(v, null);

                            offset = 0;
                            length = value == null ? 0 : value.length;
                            break;
                        }
                }
                writeField(value, offset, length);
            }
        }
    }

    /**
     * Appends a value to lineBuffer, doubling quote characters and quoting the value when needed.
     */
    private void writeField(byte[] value, int offset, int length) throws SQLException {

        boolean quoted = false;
        valueBuffer.reset();

        for (int i = 0; i < length; i++) {
            byte ch = value[offset+i];

            // A quote character is written twice and forces quoting, so it parses back as a
            // doubled quote.
            if (format.quoter!=null && ch == format.quoter.byteValue()) {
                valueBuffer.append(ch);
                quoted = true;
            }
            else if (format.separator != null &&
                     (format.needsQuote(ch)|| format.startsWithDelimiter(value,offset+i,length-i))) {
                quoted = true;
            }

            valueBuffer.append(ch);
        }

        if (quoted) {
            // A value that needs quoting cannot be written when no quote character is defined.
            if (format.quoter==null) {

                throw SQLState.SQLException(
                    "Hasn't defined quote character, but has a value need to be quoted",
                    139264);
            }
            lineBuffer.append(format.quoter.byteValue());
        }

        lineBuffer.write(valueBuffer.buffer(0),
                                 0, valueBuffer.size());

        if (quoted) {
            lineBuffer.append(format.quoter.byteValue());
        }

    }

    /**
     * Writes the field in range to the buffer, leaving out the bytes at the quote positions.
     */
    private static void writeSegments(ByteBuilder valueBuffer2, byte[] value,
                                   int[] range, int[] quotedRange) {
        // quotedRange holds this field's quote positions, and the bytes at those positions are
        // left out. parseFields records only the first quote of a doubled pair, so the second is
        // kept as a literal quote.
        int offset = range[0];
        for (int i = 0; i < quotedRange.length; i++) {
            valueBuffer2.write(value, offset, quotedRange[i] - offset);
            offset = quotedRange[i] + 1;
        }
        // range[1] is the field's last byte, the closing quote when there is one.
        valueBuffer2.write(value, offset, range[1] - offset + 1);

    }

    /**
     * Reads the record at filePos into lineBuffer and splits it into fields. A quoted field
     * may span several lines.
     *
     * @param filePos the file offset of the record.
     *
     * @return the number of bytes consumed, 0 at the end of the file.
     */
    private int scanRecordLength(long filePos) throws SQLException {

        lineBuffer.reset();
        fieldRanges.clear();
        quotedFields.clear();

        // true while a quoted field continues on the next line
        boolean joiner = false;
        int readedLength = 0;
        do {

            // This is where this line's data begins in lineBuffer, which still holds earlier lines
            // of a multi-line record.
            int index = lineBuffer.size();
            delegate.setPosition(filePos);
            int length = readLine(delegate, filePos, lineBuffer, 0, (byte) 0, eolBytes);
            filePos += length;
            readedLength += length;

            if (length == 0) {
                // The file ended inside a quoted field.
                if (joiner) {
                    throw SQLState.SQLException(
                        "quote character " + (char) (format.quoter.
                                                          byteValue() & 0xff) +
                        " doesn't end while data is begined with quote character.",
                        28678);
                }

                return readedLength;
            }

            // the line terminator bytes that were not stored
            final int suffixLength = length - (lineBuffer.size() - index);

            // divide
            if (format.separator==null) {
                // Every line of a fixed-length file must be exactly recordLength bytes long
                // without its terminators.
                if(length-suffixLength != table.recordLength){
                    throw SQLState.SQLException("Failed to read a correct row for FixedLength file.",
                            28678);
                   }

                int currentIndex = index;
                for(int j =0;j<table.columns.length;j++){
                fieldRanges.add(currentIndex,currentIndex + table.columns[j].getWidth()-1);
                currentIndex += table.columns[j].getWidth();
                    }

            } else {
                // When joiner is true, the next line continues the last quoted field.
                joiner = parseFields(fieldRanges, quotedFields, format.separator, format.quoter,
                                     joiner, lineBuffer.buffer(length), index, length - suffixLength);

                if (joiner) {
                    byte[] eol = new byte[suffixLength];
                    delegate.setPosition(filePos - suffixLength);
                    delegate.readBytes(eol, 0, suffixLength);
                    lineBuffer.write(eol, 0, suffixLength);
                }
            }

        }
        while (joiner);

        return readedLength;
    }

    /**
     * This method will divide the input to fields and validate, find quotes.
     *
     * @param fieldRanges store the field's location.
     * @param quotedArray store the quote positions.
     * @param terminator the field terminator
     * @param quote the quote
     * @param isBegined true if the input continues a quoted field of the previous line.
     * @param input the data to be divided or continued.
     * @param offset the begining offset in the array for field inspecting.
     * @param length the length of the data to inspect.
     *
     * @return true if the input ends inside a quoted field.
     */

    private static boolean parseFields(RangeList fieldRanges, PositionList quotedArray,
                                 byte[] terminator, Byte quote, boolean isBegined, byte[] input, int offset,
                                 int length) throws SQLException {

        boolean inQuote = isBegined;
        // An empty line gives no field at all, not one empty field.
        if (length == 0) {
            return inQuote;
        }

        // Example with "a,,b": the ranges are [0,0], [2,1] and [3,3]. An empty field has begin >
        // end, which readers test with range[0] <= range[1].
        int begin = offset;

        // do the division
        int i;
        for (i = 0; i < length; i++) {
            byte ch = input[offset + i];

            // The delimiter may be longer than one byte, so its remaining bytes are skipped.
            if (CsvSettings.startsWith(terminator, input, offset + i, length-i)) {
                if (!inQuote) {
                    // The first field of a continuation line extends the last range of the
                    // previous line rather than adding one.
                    if(isBegined){
                        // the field continues the last one of the previous line
                        fieldRanges.get(fieldRanges.size()-1)[1] =  offset+i-1;
                        isBegined = false;
                    }else fieldRanges.add(begin, offset + i - 1);
                    begin = offset + i + terminator.length;
                    i+=terminator.length-1;
                }
            }
            else if (quote!=null && (ch == quote.byteValue())) {
                // Quote positions are keyed by the index of the field being parsed.
                quotedArray.add(fieldRanges.size(),offset + i);

                if (inQuote) {

                    if (++i < length) {

                        byte ch1 = input[offset + i];
                        // a doubled quote stands for the quote character itself
                        if (ch1 != quote.byteValue()) {
                            // Only a delimiter or the end of the line may follow a closing quote.
                            if (!CsvSettings.startsWith(terminator, input,offset + i, length-i)) {
                                throw SQLState.SQLException("character " +
                                    (char) (ch1 & 0xff) +
                                    " can't follow " +
                                    "quote character " +
                                    (char) (quote.byteValue()) +
                                    " while data is begined with quote character.",
                                    28678);
                            }
                            // a new field start
                            if(isBegined){
                                fieldRanges.get(fieldRanges.size()-1)[1] =  offset+i-1;
                                isBegined = false;
                            }else fieldRanges.add(begin, offset + i - 1);
                            begin = offset + i+terminator.length;
                            i+=terminator.length-1;
                            inQuote = false;
                        }
                    }
                    else {
                        // it has reached the end of line
                        if(isBegined){
                            fieldRanges.get(fieldRanges.size()-1)[1] =  offset+i-1;
                            isBegined = false;
                        }else fieldRanges.add(begin, offset + i - 1);
                        begin = offset + i;
                        inQuote = false;
                    }
                }
                else {
                    // A quote may only open a field.
                    if (begin != offset + i) {
                        throw SQLState.SQLException("quote character " +
                            (char) (quote.byteValue() & 0xff) +
                            " can't exist in data, which doesn't begined with quote character.",
                            28678);
                    }
                    // went to a new field.
                    inQuote = true;
                }
            }
        }

        // the rest
        if (begin < offset + length) {
            if(isBegined){
                fieldRanges.get(fieldRanges.size()-1)[1] =  offset+i-1;
                int  read =0;
            }else fieldRanges.add(begin, offset + length - 1);

        }

        return inQuote;
    }

    /**
     * The image of a blank row.
     */
    private byte[] blankRow = null;

    /**
     * writeRecords recognizes this array by reference as a deletion.
     */
    protected void setBlankRow(byte[] blankRow) {
        this.blankRow = blankRow;
    }

    protected SQLWarning getWarnings() {
        return warning;
    }

    private void addWarning(SQLWarning warning){

        if(this.warning == null){
          this.warning = warning;
        } else {
            // setNextWarning appends to the end of the chain, so warnings keep their order.
            this.warning.setNextWarning(warning);
        }
    }

    protected void clearWarnings(){
      this.warning = null;
  }
}
